/*
 * Builds a remote-control screen whose D-pad and buttons each send one remote key through the
 * native engine, and whose second page shows details of one program. Each key press shows a busy
 * spinner. Engine callbacks, on success or error, post a message to a Handler that hides the
 * spinner and releases the native response handle. setProgramDetails must run before
 * onDisplayView(true) for the details page to be filled, and a ViewAnimator flips between the
 * D-pad page and the details page.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.SGProgramStatus;
import com.sm.SlingGuide.Common.SGRemoteKeys;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Engine.SGEventsListener;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.Utils.SGUtil;
import com.sm.SlingGuide.ui.Common.DpadView;
import com.sm.SlingGuide.ui.Common.IDpadListener;
import com.sm.SlingGuide.ui.Common.ISGViewBase;
import com.sm.SlingGuide.ui.Common.SGImageListener;
import com.sm.SlingGuide.ui.Common.SGUIUtil;

/**
 * Gets logo bitmaps through the inherited getImage, and overrides updateIcon so the icon can be
 * set again later; it is also the engine listener for every key it sends.
 */
public class SGRemoteView extends SGImageListener implements SGEventsListener,
								                                     ISGViewBase, IDpadListener, View.OnClickListener
{
	private View mRemoteView = null;
	/**
	 * Made visible by each sendKey and hidden by each callback message, so with several keys in
	 * flight the first response hides it.
	 */
	private ProgressBar mBusyView = null;
	/**
	 * Target of every message built in handleSGEvents and onError; replaced each time
	 * setupUIHandler runs.
	 */
	private Handler mCallbackHandler = null;
	private ViewAnimator mAnimator = null;
	
	/**
	 * May be null; populateProgramDetails then leaves every field untouched.
	 */
	private DetailedProgramInfo mProgDetails = null;
	private TextView			                			mProgDesc = null;
	private TextView			                			mProgName = null;
	private TextView			                			mOrgAirDate = null;
	private TextView			                			mGenre = null;
	private ImageView			                			mImgHD = null;
	private ImageView			                			mImgNew = null;
	private ImageView			                			mPrgIcon = null;
	private RatingBar			                			mStarRating = null;
	private TextView			                			mRating = null;
	private TextView                             mChNameNum = null;
	private ProgressBar                          mDuration = null;
	private TextView                             mProgBarLabel = null;
	private TextView                             mRemainingLabel = null;
	private TextView                             mAdvisory = null;
	private TextView                             mDate = null;
	
	/**
	 * Shown only while program details are set, so the page toggles are hidden when there is
	 * nothing to show.
	 */
	ImageButton mProgDetailsBtn = null;
	ImageButton mRemoteBtn = null;
	private Activity mActParent = null;

	public SGRemoteView( Activity actParent, LayoutInflater lytInfl )
	{
		mActParent = actParent;
		initializeRemoteView( actParent, lytInfl );
	}
	
	/**
	 * Only stores the details and sets the toggle visibility; the widgets are filled later, when
	 * onDisplayView is called with true.
	 */
	public void setProgramDetails( DetailedProgramInfo progDetails )
	{
		mProgDetails = progDetails;
		
		int iVisibility = View.VISIBLE;
		if( progDetails == null )
			iVisibility = View.INVISIBLE;
		
		mProgDetailsBtn.setVisibility( iVisibility );
		mRemoteBtn.setVisibility( iVisibility );
	}
	
	private void initializeRemoteView( Activity actParent, LayoutInflater lytInfl )
	{
		// Inflated with no parent; the owner gets it through getView and attaches it.
		mRemoteView = lytInfl.inflate( R.layout.remote, null );
		setupUIHandler();
		
		// Arrow and OK presses on the D-pad go to onDpadClick rather than onClick.
		DpadView dpadView = (DpadView)mRemoteView.findViewById( R.id.dpad_control ); 
		dpadView.setOnDpadClickListener( this );
		
		Button btnCancel = (Button) mRemoteView.findViewById( R.id.remote_cancel );
		Button btnInfo = (Button) mRemoteView.findViewById( R.id.remote_info );
		Button btnLive = (Button) mRemoteView.findViewById( R.id.remote_live );
		mProgDetailsBtn = (ImageButton) mRemoteView.findViewById( R.id.details );
		mRemoteBtn = (ImageButton) mRemoteView.findViewById( R.id.remote );

		// All buttons share the one onClick, which dispatches on the view id.
		btnCancel.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
		btnLive.setOnClickListener(this);
		mProgDetailsBtn.setOnClickListener(this);
		mRemoteBtn.setOnClickListener(this);
		
		ImageView imgBack = (ImageView) mRemoteView
				.findViewById(R.id.remote_back);
		ImageView imgSkipBack = (ImageView) mRemoteView
				.findViewById(R.id.remote_skip_back);
		ImageView imgPause = (ImageView) mRemoteView
				.findViewById(R.id.remote_pause);
		ImageView imgPlay = (ImageView) mRemoteView
				.findViewById(R.id.remote_play);
		ImageView imgSkipFwd = (ImageView) mRemoteView
				.findViewById(R.id.remote_skip_fwd);
		ImageView imgFwd = (ImageView) mRemoteView
				.findViewById(R.id.remote_fwd);
		mBusyView = (ProgressBar) mRemoteView.findViewById( R.id.busy_view );
		mAnimator = (ViewAnimator) mRemoteView.findViewById( R.id.view_animator );

		imgBack.setOnClickListener(this);
		imgSkipBack.setOnClickListener(this);
		imgPause.setOnClickListener(this);
		imgPlay.setOnClickListener(this);
		imgSkipFwd.setOnClickListener(this);
		imgFwd.setOnClickListener(this);
		
		mProgDesc = (TextView)mRemoteView.findViewById( R.id.programdesc );
		mProgName = (TextView)mRemoteView.findViewById( R.id.programname );
		mImgHD = (ImageView)mRemoteView.findViewById( R.id.dvr_ishd );
		mImgNew = (ImageView)mRemoteView.findViewById( R.id.dvr_isnew );
		mPrgIcon = (ImageView)mRemoteView.findViewById( R.id.dvr_prg_icon );
		mOrgAirDate = (TextView)mRemoteView.findViewById( R.id.airdatelabel );
		
		mStarRating = (RatingBar)mRemoteView.findViewById( R.id.prograting );
		mChNameNum = (TextView)mRemoteView.findViewById( R.id.chnl_name_num );
		mGenre = (TextView)mRemoteView.findViewById( R.id.genre );
		mDuration = (ProgressBar)mRemoteView.findViewById ( R.id.duration_progress );
		mProgBarLabel = (TextView)mRemoteView.findViewById( R.id.progressbar_label );
		mRemainingLabel = (TextView)mRemoteView.findViewById( R.id.time_left );
		mAdvisory = (TextView)mRemoteView.findViewById( R.id.advisory );
		mDate = (TextView)mRemoteView.findViewById( R.id.date );
		mRating = (TextView)mRemoteView.findViewById( R.id.rating );

		setupUIHandler();
	}

	@Override
	public View getView()
	{
		return mRemoteView;
	}

	@Override
	public void onDisplayView( boolean bPushedOnStack )
	{
		// Details are filled only when the view is pushed on the stack, not when it shows again
		// after a view above it is removed.
		if( bPushedOnStack )
			populateProgramDetails();
	}

	@Override
	public void onUnDisplayView()
	{
	}
	
	@Override
	public void onHD(int isHDOn) {}

	@Override
	public void refresh(int a_iData)
	{
	}
	
	@Override
	public void setAutoRefresh(boolean aBAutoRefresh) {}
	
	private boolean setupUIHandler()
	{
		// A Handler built without a Looper binds to the creating thread's looper, so callback work
		// runs there; Android views may only be changed on the UI thread.
		mCallbackHandler = new Handler()
		{
			@Override
            public void handleMessage ( Message msg )
            {
				// Key response arrived: hide the busy indicator.
				mBusyView.setVisibility( View.GONE );
				
				Bundle bundleData = msg.getData();
				// The key must match the one written in handleSGEvents and onError.
				int iHandle = bundleData.getInt( "Data" );
				// Release handle.
				if( 0 != iHandle )
				{
	            SlingGuideEngine.JNIReleaseResponseInfo(iHandle);
				}
            }
		};

		return true;
	}
	
    @Override
    public void onDpadClick( final int iAction )
    {
        // OK sends the ENTER key; any action other than the five listed sends nothing.
        switch( iAction )
        {
          case LEFT:
        	  sendKey( SGRemoteKeys.SG_REMOTE_KEY_LEFT );
          break;
          case UP:
        	  sendKey( SGRemoteKeys.SG_REMOTE_KEY_UP );
          break;
          case RIGHT:
        	  sendKey( SGRemoteKeys.SG_REMOTE_KEY_RIGHT );
          break;  
          case DOWN:
        	  sendKey( SGRemoteKeys.SG_REMOTE_KEY_DOWN );
          break;  
          case OK:
        	  sendKey( SGRemoteKeys.SG_REMOTE_KEY_ENTER );
          break;
          default:
          break;
        }
    }

	@Override
	public void onClick( View v )
	{
			// Ids without a case fall through the switch and do nothing.
			switch( v.getId() )
			{
				case R.id.details:
				case R.id.remote:
				{   
					// Pressing the button for the page already shown does nothing; otherwise
					// showNext advances one child. Example: details shown and remote pressed gives
					// a current id of prog_details, which differs from dpad_view, so it advances.
					int displayedViewId = R.id.prog_details;
					if( R.id.remote == v.getId() )
					  displayedViewId = R.id.dpad_view;
					View vw = mAnimator.getCurrentView();
					if( vw == null || vw.getId() != displayedViewId )
					mAnimator.showNext();
				}
				break;
				
				case R.id.remote_cancel:
      				sendKey( SGRemoteKeys.SG_REMOTE_KEY_CANCEL );
				break;
				case R.id.remote_info:
					sendKey( SGRemoteKeys.SG_REMOTE_KEY_INFO );
				break;
				case R.id.remote_live:
					// The live button sends the VIEW key.
					sendKey( SGRemoteKeys.SG_REMOTE_KEY_VIEW );
				break;
				case R.id.remote_skip_back:
      			sendKey( SGRemoteKeys.SG_REMOTE_KEY_SKIP_BACK );
				break;
				case R.id.remote_back:
      			sendKey( SGRemoteKeys.SG_REMOTE_KEY_BACK );
				break;
				case R.id.remote_pause:
      			    sendKey( SGRemoteKeys.SG_REMOTE_KEY_PAUSE );
				break;
				case R.id.remote_play:
					sendKey( SGRemoteKeys.SG_REMOTE_KEY_PLAY );
				break;
				case R.id.remote_fwd:
					sendKey( SGRemoteKeys.SG_REMOTE_KEY_FWD );
				break;
				case R.id.remote_skip_fwd:
       			sendKey( SGRemoteKeys.SG_REMOTE_KEY_SKIP_FWD );
				break;
			}
	}   
	    
	private void sendKey( int iKeyCode )
	{
		// Passes this view as the listener, so the response comes back through handleSGEvents or
		// onError.
		SlingGuideEngine.JNISendKey( this, SGRequestID.SG_REMOTE_KEY, iKeyCode );
		mBusyView.setVisibility( View.VISIBLE );
	}

	@Override
	public void handleSGEvents( int sgActionId, int evtStatus, int data )
	{
		// The action id and status are ignored; only the data handle is passed on, so the handler
		// can release it.
		Message m = Message.obtain();
		 Bundle b = new Bundle();
		 b.putInt("Data", data );
		 m.setData(b);
		 m.setTarget( mCallbackHandler );
	   m.sendToTarget();
	}
	
	@Override
	public void onError( int sgActionId, int iModule, int iErrorCode, int data )
	{
		// Handled exactly like a success: the error code is not shown, and the spinner is hidden
		// and the handle released.
		Message m = Message.obtain();
		 Bundle b = new Bundle();
		 b.putInt("Data", data );
		 m.setData(b);
		 m.setTarget( mCallbackHandler );
	   m.sendToTarget();
	}
	
	private void populateProgramDetails()
	{
		if( null != mProgDetails )
		{
			// Both times pass through the bias correction before any status, duration or date is
			// derived from them.
			Time timeStart = SGUtil.getBiasCorrectedTime(mProgDetails.m_szStartTime);
			Time timeEnd = SGUtil.getBiasCorrectedTime(mProgDetails.m_szEndTime);
			
			boolean bShowProgressBar = false;
			mProgDesc.setText( mProgDetails.m_szProgramDescription );
			mProgName.setText( mProgDetails.m_szProgramTitle );
			// An air date of zero or less is treated as unknown and its label is hidden.
			if( mProgDetails.m_iOrgAirDate > 0 )
			{
				Time t = SGUtil.getCorrectedAirDate( mProgDetails.m_iOrgAirDate );
				mOrgAirDate.setText( mActParent.getResources().getString( R.string.prgdetails_airdate ) +
											  " " + t.format ("%B %d, %Y" ) );
			    mOrgAirDate.setVisibility(View.VISIBLE);
		   }
			else
			    mOrgAirDate.setVisibility(View.GONE);
			mGenre.setText( mProgDetails.m_szGenre );
			SGUIUtil.setRatingBarValues( mStarRating, mProgDetails.m_szStarRating );

			Bitmap prgBitmap = getImage( mProgDetails.m_szProgramLogo );
			mPrgIcon.setImageBitmap( prgBitmap );
			
			SGProgramStatus isLive = SGUtil.isLive( timeStart, timeEnd );

			int iProgDuration = SGUtil.sgGetDuration( timeStart, timeEnd, mProgDetails.m_iDuration );
			// Whether the program is live decides how SGUtil derives the remaining time.
			int iProgRemaining = SGUtil.sgGetRemaining( timeStart, timeEnd, mProgDetails.m_iRemainingTime, iProgDuration, ( SGProgramStatus.SG_PROGRAM_LIVE == isLive ) );

			// The label is chosen in order: recording (no bar), then DVR (bar), then live (bar),
			// ended or upcoming (no bar).
			if( mProgDetails.m_bIsRecording )
			{
				mProgBarLabel.setText( mActParent.getResources().getString( R.string.prgdetails_recording ));
			}
			else if( mProgDetails.m_bIsDVR )
			{
				bShowProgressBar = true;
				mProgBarLabel.setText( mActParent.getResources().getString( R.string.prgdetails_watched ) );	
			}
			else
			{
				if( SGProgramStatus.SG_PROGRAM_LIVE == isLive )
				{
						mProgBarLabel.setText( mActParent.getResources().getString( R.string.prgdetails_time_left ) );
						bShowProgressBar = true;
				}
				else if( SGProgramStatus.SG_PROGRAM_ENDED_AT == isLive )
				{
							mProgBarLabel.setText( mActParent.getResources().getString( R.string.prgdetails_ended_at ) );
							// For an ended program the remaining value is replaced by
							// SGUtil.sgTimeDiff of the end time.
							iProgRemaining = SGUtil.sgTimeDiff( timeEnd );
				}
				else
				{
							mProgBarLabel.setText( mActParent.getResources().getString( R.string.prgdetails_starts_in ) );
							// For an upcoming program it becomes SGUtil.sgTimeDiff of the start
							// time.
							iProgRemaining = SGUtil.sgTimeDiff( timeStart );
				}
			}
			
			if( bShowProgressBar )
			{
			mDuration.setMax( iProgDuration );
			
			// Progress is the elapsed part: duration 60 with 15 remaining gives 45; a remaining
			// value of zero or less gives 0.
			if( iProgRemaining > 0 )
				{
					mDuration.setProgress( iProgDuration - iProgRemaining );
				}
				else
				{
					mDuration.setProgress( 0 );
				}
				
				mDuration.setVisibility( View.VISIBLE );
			}
			else
			{
			    mDuration.setVisibility( View.GONE );
				}

			
			// A remaining value of -1 leaves the label with whatever text it held before; other
			// values of zero or less show the full duration instead.
			if( iProgRemaining != -1 )
			{
				String strRemainingTime; 
				if( iProgRemaining > 0 )
				    strRemainingTime  = SGUtil.getIntuitiveTime( iProgRemaining );
				   else
					strRemainingTime = SGUtil.getIntuitiveTime( iProgDuration );
				
				   mRemainingLabel.setText( strRemainingTime );
			}
			
			// The advisory string must be non-null, since length() is called on it; an empty one
			// shows the "none" resource.
			if( mProgDetails.m_szAdvisory.length() == 0 )
				mAdvisory.setText( R.string.none );
			else
				mAdvisory.setText( mProgDetails.m_szAdvisory );

			if( mProgDetails.m_bIsNew )
				mImgNew.setVisibility( View.VISIBLE );
			else
				mImgNew.setVisibility( View.GONE );

			if( mProgDetails.m_bIsHD )
				mImgHD.setVisibility( View.VISIBLE );
			else
				mImgHD.setVisibility( View.GONE );
			
			// Channel name and number are joined with one space.
			mChNameNum.setText( mProgDetails.m_szChannelName + " "
							+ mProgDetails.m_szChannelNum );
			
			// Month/day, then the hour without a leading zero, minutes and AM/PM.
			String strStart = timeStart.format("%m/%d %l:%M%p");
			mDate.setText( strStart );

			mRating.setText( mProgDetails.m_szRating );
		}
	}
	/**
	 * Loads the logo again from the current details and sets it on the icon; it reads
	 * mProgDetails, so it needs the details to be set.
	 */
	@Override
	protected void updateIcon()
	{
		Bitmap prgBitmap = getImage( mProgDetails.m_szProgramLogo );
		mPrgIcon.setImageBitmap( prgBitmap );
	}
}
