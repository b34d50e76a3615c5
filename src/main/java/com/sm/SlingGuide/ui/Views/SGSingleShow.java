/*
 * Shows the full details of one program in an inflated layout and lets the user record, delete or
 * watch it through the native SlingGuideEngine. Each engine request names this object as its
 * listener. Both callbacks, handleSGEvents and onError, pack the request id, status, error code
 * and a response handle into a Bundle and post it to mCallbackHandler. That handler then
 * dispatches successes to updateProgramView. mProgDetails, mSatTimerStatus, m_SelRecordFreq and
 * m_iShowListHandle carry state between clicks, dialogs and responses. setProgramDetails must be
 * called before onDisplayView or any click, and engine response handles must be released with
 * JNIReleaseResponseInfo once they are no longer read.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.slingmedia.slingPlayer.UiUtilities.SBLogger;
import com.sm.SlingGuide.Common.ReceiverStatus;
import com.sm.SlingGuide.Common.SGLogger;
import com.sm.SlingGuide.Common.SGProgramStatus;
import com.sm.SlingGuide.Common.SGRecordFrequency;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Common.ScheduleCode;
import com.sm.SlingGuide.Common.SlingGuideErrorCodes;
import com.sm.SlingGuide.Engine.SGEventsListener;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Engine.data.SatTimerInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.SlingGuideApp;
import com.sm.SlingGuide.Utils.SGUtil;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.ISGViewBase;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Common.SGImageListener;
import com.sm.SlingGuide.ui.Common.SGUIUtil;

/**
 * Serves as its own engine listener, button click listener, spinner selection listener and
 * watch-options dialog listener. The record-options dialog uses mAlertOnClickListener instead, so
 * it keeps its own onClick.
 */
public class SGSingleShow extends SGImageListener implements SGEventsListener, View.OnClickListener, ISGViewBase, AdapterView.OnItemSelectedListener, DialogInterface.OnClickListener {
	public static final String PROG_DETAILS_OBJ = "PROG_DETAILS_OBJ";
	/**
	 * Frame stack that sub-views are pushed on and popped from; its frame handler also receives
	 * watch results.
	 */
	SGFrameLayout mContainer = null;
	private View mSingleShowView = null;
	private Handler mCallbackHandler = null;
	private TextView mProgDesc = null;
	private TextView mProgName = null;
	private TextView mCaption = null;
	private TextView mOrgAirDate = null;	
	private TextView mGenre = null;
	private ImageView mImgHD = null;
	private ImageView mImgNew = null;
	private ImageView mprgIcon = null;
	private RatingBar mStarRating = null;
	private TextView mRating = null;
	private TextView mChNameNum = null;
	private ProgressBar mDuration = null;
	private TextView mProgBarLabel = null;
	private TextView mRemainingLabel = null;
	private TextView mAdvisory = null;
	private TextView mDate = null;
	/**
	 * Program currently shown. A spinner selection replaces it, so later record and watch requests
	 * act on the showing the user picked.
	 */
	private DetailedProgramInfo mProgDetails = null;
	/**
	 * Set only by the SG_GET_SAT_TIMER_STATUS response on the offline record path and cleared by
	 * setProgramDetails. When it is non-null and the receiver is not online, the offline record
	 * messages are chosen.
	 */
	private SatTimerInfo mSatTimerStatus = null;
	private Button mRecordDelete = null;
	private Button mWatch = null;
	/**
	 * Chosen in the record-options dialog; its ordinal is what recordProgram sends to the engine.
	 */
	private SGRecordFrequency m_SelRecordFreq = SGRecordFrequency.EOneTime; 
	private SGOfflineReceiverView mOfflineView = null;
	/**
	 * ESchedule_None suppresses the showings request in onDisplayView.
	 */
	private int mScheduleCode = ScheduleCode.ESchedule_Now;
	private Spinner mDateSelector = null;
	private ArrayAdapter<String> m_ShowlistAdapter = null;
	/**
	 * Engine handle for the showings list, where 0 means none is held. It stays open while the
	 * view is displayed because onItemSelected reads entries from it.
	 */
	private int m_iShowListHandle = 0;
	/**
	 * Kept as a field because mAlertOnClickListener reads the checked position from its list view.
	 */
	private AlertDialog mRecordAlert = null;
	private Activity mActParent = null;
	private LayoutInflater mInflator = null;
	private DialogInterface.OnClickListener mAlertOnClickListener = null;
	private SGMultipleShowListing m_MultipleShowView = null;
	
	/**
	 * The layout is inflated before initialize looks views up in it. The Handler is created here,
	 * so it is bound to the looper of the constructing thread.
	 */
	public SGSingleShow(Activity actParent, LayoutInflater lytInfl, SGFrameLayout containerFrame) {
		// Create and initialize the Handler.
		mContainer = containerFrame; 
		mActParent = actParent;
		mInflator = lytInfl;
		mSingleShowView = lytInfl.inflate(R.layout.single_show, null);
		initialize();
		setupUIHandler();
		setupAlertDlgHandler();
	}

	private void initialize() {
		mProgDesc = (TextView) mSingleShowView.findViewById(R.id.programdesc);
		mProgName = (TextView) mSingleShowView.findViewById(R.id.programname);
		mCaption = (TextView) mSingleShowView.findViewById(R.id.dvr_caption);
		mImgHD = (ImageView) mSingleShowView.findViewById(R.id.dvr_ishd);
		mImgNew = (ImageView) mSingleShowView.findViewById(R.id.dvr_isnew);
		mprgIcon = (ImageView) mSingleShowView.findViewById(R.id.dvr_prg_icon);
		mOrgAirDate = (TextView) mSingleShowView.findViewById(R.id.airdatelabel);
		mStarRating = (RatingBar) mSingleShowView.findViewById(R.id.prograting);
		mRating = (TextView) mSingleShowView.findViewById(R.id.rating);
		mChNameNum = (TextView) mSingleShowView.findViewById(R.id.chnl_name_num);
		mGenre = (TextView) mSingleShowView.findViewById(R.id.genre);
		
		mDuration = (ProgressBar) mSingleShowView.findViewById(R.id.duration_progress);
		mProgBarLabel = (TextView) mSingleShowView.findViewById(R.id.progressbar_label);
		mRemainingLabel = (TextView) mSingleShowView.findViewById(R.id.time_left);
		mAdvisory = (TextView) mSingleShowView.findViewById(R.id.advisory);
		mDate = (TextView) mSingleShowView.findViewById(R.id.date);
		mRecordDelete = (Button) mSingleShowView.findViewById(R.id.record_delete);
		mWatch = (Button) mSingleShowView.findViewById(R.id.watch);
		mDateSelector = (Spinner)mSingleShowView.findViewById(R.id.date_btn);
		// Selections on this spinner call onItemSelected, which swaps mProgDetails for the chosen
		// showing.
		mDateSelector.setOnItemSelectedListener(this);
		
		mRecordDelete.setOnClickListener(this);
		mWatch.setOnClickListener(this);
	}
	
	/**
	 * Only stores the program and resets the date widgets and any old satellite timer status. The
	 * views are filled later, when onDisplayView(true) calls populateProgramDetails.
	 */
	public void setProgramDetails(DetailedProgramInfo progDetails, int iScheduleCode) {
		mProgDetails = progDetails;
		mScheduleCode = iScheduleCode;
		mDate.setVisibility( View.VISIBLE );
		mDateSelector.setVisibility( View.GONE );
		mSatTimerStatus = null;
	}
	
	public DetailedProgramInfo getProgramDetails() {
		return mProgDetails;
	}
	
	public SGSingleShow getInstance(){
		return this;
	}

	/**
	 * Success path: ErrCode is written as 0, which is how the handler tells a completed request
	 * from an error.
	 */
	public void handleSGEvents(int sgActionId, int evtStatus, int data){
		// Use the Handler to pass the response messages.
		SBLogger.LOGString_Error("SGSingleShow","Operation completed"+sgActionId);
		Bundle DVRBundle = new Bundle();
		//Prepare the bundle to be sent to callback Handler
		DVRBundle.putInt("Data",data);
		DVRBundle.putInt("ReqID", sgActionId);
		DVRBundle.putInt("Status", evtStatus);
        DVRBundle.putInt("ErrCode", 0);
		Message m = Message.obtain();
		m.setData(DVRBundle);
		m.setTarget(mCallbackHandler);
		m.sendToTarget();                       
	}
	
	/**
	 * No Status key is written; if iErrorCode were 0, Bundle.getInt would give 0 for both keys and
	 * the handler would treat the message as a success with status 0.
	 */
	public void onError(int sgActionId, int iModule, int iErrorCode, int data) {
		SBLogger.LOGString_Error("SGSingleShow","Error received: "+sgActionId+"Module - "+ iModule + "iErrorCode "+ iErrorCode);
		Bundle b =  new Bundle();
		b.putInt("Data", data);
		b.putInt("ReqID",sgActionId);
		b.putInt("ErrCode", iErrorCode);
		b.putInt("ModuleId", iModule);
		Message m = Message.obtain();
		m.setData(b);
		m.setTarget(mCallbackHandler);
		m.sendToTarget();
	}

	/**
	 * Ignores clicks until setProgramDetails has supplied a program.
	 */
	public void onClick(View v) {
		if(null == mProgDetails) {
			SBLogger.LOGString("SingleShow", "Invalid click event, No need to do anything.");
			return ;	
		}
		
		switch (v.getId())
		{
			case R.id.record_delete:
				// populateProgramDetails sets the tag to 1 for Record and 0 for Delete on DVR
				// items.
				Integer intTag = (Integer) v.getTag();
				if(1 == intTag.intValue()) {
					// Online receivers go straight to the record options. Offline ones first
					// request the satellite timer status, and
					// updateProgramView(SG_GET_SAT_TIMER_STATUS) opens the options only if timers
					// are available.
					if(((SGSlingGuide)mActParent).getReceiverStatus() == ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE) {
						showRecordOptions();
					}	else { //If receiver is not present.
						SlingGuideEngine.JNIGetSatTimerStatusReq(this, SGRequestID.SG_GET_SAT_TIMER_STATUS);
						String strMsg = String.format(mActParent.getResources().getString(R.string.loading_sattimer_status), mProgDetails.m_szProgramTitle);
						((SGSlingGuide)mActParent).showBusyDialog(strMsg);
					}
				} else {
					// The delete request is sent only from the confirmation dialog's OK callback.
					SGUIUtil.showMessageWithOKCancel(mActParent, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String strMessage = String.format(mActParent.getResources().getString(R.string.deleting_record), mProgDetails.m_szProgramTitle); 
							// SGSingleShow.this is needed because plain this inside the anonymous
							// class is the dialog listener, not the engine listener.
							SlingGuideEngine.JNIDeleteProgramReq(SGSingleShow.this, SGRequestID.SG_PROGRAM_DELETE, mProgDetails.m_DvrId);
							((SGSlingGuide)mActParent).showBusyDialog(strMessage);
						}
					}, R.string.delete_record_confirm, R.string.app_name);
				}
			break;
			
			case R.id.watch:
				SGLogger.logField(SGLogger.SG_LOGGER_WATCH, mProgDetails.m_szProgramTitle);
				// When the receiver is not online, an offline notice view is pushed instead of
				// starting playback; it is created once and then reused.
				if(((SGSlingGuide)mActParent).getReceiverStatus() != ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE) {
					if(null == mOfflineView){
						mOfflineView = new SGOfflineReceiverView(mActParent);
					}
					mContainer.pushView(mOfflineView);
				} else {
					// Live programs are watched by channel id. DVR recordings switch to m_DvrId
					// below.
					int iProgId = mProgDetails.m_ChannelID;
					int iProgress = 0;
					mOfflineView = null;
					String strMessage = String.format(mActParent.getResources().getString(R.string.watch_channel), mProgDetails.m_szProgramTitle);
					
					if(mProgDetails.m_bIsDVR) {
						iProgId = mProgDetails.m_DvrId;
						// The bar's progress is the watched part of the recording (duration minus
						// remaining), as set by populateProgramDetails.
						iProgress = mDuration.getProgress();
						
						// A partly watched recording opens a choice dialog and sends no request
						// here; onClick(DialogInterface, int) sends it with the resume flag.
						if(iProgress > 0) {
							AlertDialog watchOptionsDlg = SGUIUtil.singleChoiceListWithCancel(mActParent, this, R.array.watch_dvr_options, 0, R.string.prgdetails_watch);
							watchOptionsDlg.show();
						}
					}
					
					// Covers live channels and unwatched recordings, which start at once without
					// resuming.
					if(iProgress <= 0) {
						((SGSlingGuide)mActParent).showBusyDialog(strMessage);
						SlingGuideEngine.JNIWatchProgramReq(this, SGRequestID.SG_PROGRAM_WATCH, iProgId, null, 0, mProgDetails.m_bIsDVR, false);
					}
				}
			break;
			
			default:
		}//end of switch
	
	}//end of OnClick


	/**
	 * ThemeID 1 uses the record_option array; every other value uses the episodic array. Item 0 is
	 * preselected, and positions 1 and 2 map to all and new episodes in mAlertOnClickListener.
	 */
	private void showRecordOptions() {
		int iResId = 0;
		
		if(1 != mProgDetails.m_ThemeID) {
			iResId = R.array.record_options_episodic;
		} else {
			iResId = R.array.record_option;
		}
		
		// The dialog has no OK button. Tapping an item fires the listener at once, and the same
		// listener also handles Cancel.
		mRecordAlert = new AlertDialog.Builder(mActParent).setNegativeButton(R.string.cancel, mAlertOnClickListener)
		.setSingleChoiceItems(iResId, 0, mAlertOnClickListener)
		.setTitle(R.string.record_options)
		.create();
		
		mRecordAlert.show();
	}

	public View getView() {
		return mSingleShowView;
	}

	/**
	 * Views are filled only when pushed, not when uncovered by a pop. Showings are fetched only
	 * for non-DVR programs whose schedule code is not ESchedule_None.
	 */
	public void onDisplayView(boolean bPushedOnStack) {
		if(bPushedOnStack) {
			populateProgramDetails();
			
			if(mScheduleCode != ScheduleCode.ESchedule_None && !mProgDetails.m_bIsDVR) {
				fetchProgramShowings();
			}
		}
	}

	/**
	 * The response comes back as SG_GET_PROGRAM_SHOWINGS, and its handle is kept in
	 * m_iShowListHandle.
	 */
	private void fetchProgramShowings(){
		SlingGuideEngine.JNIGetProgramShowingReq(getInstance(), SGRequestID.SG_GET_PROGRAM_SHOWINGS, mProgDetails.m_ProgramID, mProgDetails.m_EpisodeID, mProgDetails.m_iOrgAirDate, mScheduleCode, 0);
		String strMsg = String.format(mActParent.getResources().getString(R.string.loading_showings), mProgDetails.m_szProgramTitle);
		((SGSlingGuide)mActParent).showBusyDialog(strMsg);
	}

	public void onHD(int isHDOn) {
	}

	/**
	 * Resetting to 0 keeps the same handle from being released twice and tells onItemSelected and
	 * other code that no list is held.
	 */
	public void onUnDisplayView() {
		if(m_iShowListHandle != 0) {
			SlingGuideEngine.JNIReleaseResponseInfo(m_iShowListHandle);
			m_iShowListHandle = 0;
		}
	}

	public void refresh(int a_iData) {
		
	}

	/**
	 * With 0 or 1 entries, the list is released and the program is recorded directly. With more,
	 * the handle is not released here but handed to SGMultipleShowListing together with the chosen
	 * frequency.
	 */
	private void populateProgramList(int a_hProgDetails) {
		if(SlingGuideEngine.JNIGetListCount(a_hProgDetails) <= 1) {
			SlingGuideEngine.JNIReleaseResponseInfo(a_hProgDetails);
			recordProgram();
		}else{
			m_MultipleShowView = null;
			m_MultipleShowView = new SGMultipleShowListing(mActParent, mInflator, mContainer);
			
			if(m_MultipleShowView != null) {
				m_MultipleShowView.setProgramDetails(mProgDetails, mSatTimerStatus, a_hProgDetails, m_SelRecordFreq);
				mContainer.pushView(m_MultipleShowView);
			}
		}
	}

	/**
	 * Turns the start and end strings into corrected times and classifies the program as live,
	 * ended or upcoming. It then derives duration and remaining time to drive the buttons,
	 * progress bar and labels.
	 */
	public void populateProgramDetails() {
		boolean showProgressBar = false;
		Time timeStart = SGUtil.getBiasCorrectedTime(mProgDetails.m_szStartTime);
		Time timeEnd = SGUtil.getBiasCorrectedTime(mProgDetails.m_szEndTime);
		
		mProgDesc.setText(mProgDetails.m_szProgramDescription);	
		mProgName.setText(mProgDetails.m_szProgramTitle);
		mCaption.setText(mProgDetails.m_szProgramTitle);

		// If the air date is positive but cannot be converted, the label keeps whatever visibility
		// it already had.
		if(mProgDetails.m_iOrgAirDate > 0) {
			Time time = SGUtil.getCorrectedAirDate(mProgDetails.m_iOrgAirDate);

			if(time != null) {
				mOrgAirDate.setText(mContainer.getResources().getString(R.string.prgdetails_airdate) + " "+ time.format("%B %d, %Y"));
				mOrgAirDate.setVisibility(View.VISIBLE);				
			}
		}else {
			mOrgAirDate.setVisibility(View.GONE);
		}
		
		mGenre.setText(mProgDetails.m_szGenre);
		SGUIUtil.setRatingBarValues(mStarRating,mProgDetails.m_szStarRating);
		Bitmap prgBitmap = getImage(mProgDetails.m_szProgramLogo);
		mprgIcon.setImageBitmap(prgBitmap);
		SGProgramStatus isLive = SGUtil.isLive(timeStart, timeEnd);
		int iProgDuration = SGUtil.sgGetDuration(timeStart, timeEnd, mProgDetails.m_iDuration);
		int iProgRemaining = SGUtil.sgGetRemaining(timeStart, timeEnd, mProgDetails.m_iRemainingTime, iProgDuration, (SGProgramStatus.SG_PROGRAM_LIVE == isLive));
		// Defaults to Record (tag 1); only the DVR branch switches it to Delete (tag 0).
		mRecordDelete.setTag(1);
		
		// While recording, both Record/Delete and Watch are hidden.
		if(mProgDetails.m_bIsRecording) {
			mRecordDelete.setVisibility(View.GONE);
			mWatch.setVisibility(View.GONE);
			mProgBarLabel.setText(mContainer.getResources().getString(R.string.prgdetails_recording));			
		} else {
			mRecordDelete.setVisibility(View.VISIBLE);
			
			if(mProgDetails.m_bIsDVR){
				mRecordDelete.setText(R.string.prgdetails_delete);
				mRecordDelete.setTag(0);
				mWatch.setVisibility(View.VISIBLE);
				mProgBarLabel.setText(mContainer.getResources().getString(R.string.prgdetails_watched));	
				showProgressBar = true;	
			}else { //not a DVR
				mRecordDelete.setText(R.string.prgdetails_record);
				if(SGProgramStatus.SG_PROGRAM_LIVE == isLive) {
					mWatch.setVisibility(View.VISIBLE);
					mProgBarLabel.setText(mContainer.getResources().getString(R.string.prgdetails_time_left));
					showProgressBar = true;
				} else { //Not live: program has ended or is a future program
					if(SGProgramStatus.SG_PROGRAM_ENDED_AT == isLive) {
						mProgBarLabel.setText(mContainer.getResources().getString(R.string.prgdetails_ended_at));
						mWatch.setVisibility(View.GONE);
						mRecordDelete.setVisibility(View.GONE);
						// For ended or upcoming programs, remaining is replaced by the time
						// difference to the end or start time, and that value feeds the label
						// below.
						iProgRemaining = SGUtil.sgTimeDiff(timeEnd);
					} else {
						mProgBarLabel.setText(mContainer.getResources().getString(R.string.prgdetails_starts_in));
						mWatch.setVisibility(View.GONE);
						iProgRemaining = SGUtil.sgTimeDiff(timeStart);
					}
				}
			}
		}//end of else
				
		// Example: duration 60 and remaining 15 give max 60 and progress 45. When remaining is not
		// positive, progress is 0.
		if(showProgressBar) {
			mDuration.setMax(iProgDuration);
			
			if(iProgRemaining > 0) {
				mDuration.setProgress(iProgDuration - iProgRemaining);
			} else {
				mDuration.setProgress(0);
			}
			
			mDuration.setVisibility(View.VISIBLE);
		} else {
			mDuration.setVisibility(View.GONE);
		}
		
		// -1 leaves the label untouched. A remaining value of 0 shows the whole duration instead.
		if(-1 != iProgRemaining) {
			String strRemainingTime;
			
			if(iProgRemaining > 0) {
				strRemainingTime = SGUtil.getIntuitiveTime(iProgRemaining);
			} else {
				strRemainingTime = SGUtil.getIntuitiveTime(iProgDuration);
			}
			
			// Ended broadcasts show their clock end time rather than a span.
			if((SGProgramStatus.SG_PROGRAM_ENDED_AT == isLive) && !mProgDetails.m_bIsDVR) {
				mRemainingLabel.setText(timeEnd.format("%l:%M %p"));
			} else {
				mRemainingLabel.setText(strRemainingTime);
			}
		}
		
		// An empty advisory shows the "none" string.
		if(mProgDetails.m_szAdvisory.length() == 0) {
			mAdvisory.setText(R.string.none);
		} else {
			mAdvisory.setText(mProgDetails.m_szAdvisory);
		}
		
		if(mProgDetails.m_bIsNew) {
			mImgNew.setVisibility(View.VISIBLE);
		} else {
			mImgNew.setVisibility(View.GONE);
		}
		
		if(mProgDetails.m_bIsHD) {
			mImgHD.setVisibility(View.VISIBLE);
		} else {
			mImgHD.setVisibility(View.GONE);
		}
		
		mChNameNum.setText(mProgDetails.m_szChannelName+ " "+ mProgDetails.m_szChannelNum);
		
		// formattedDate moves timeStart forward to the end time, so it must stay after every other
		// use of timeStart here.
		if (timeStart != null) {
			String strStart = formattedDate(timeStart, mProgDetails.m_iDuration, mProgDetails.m_szChannelName, mProgDetails.m_szChannelNum);
			mDate.setText(strStart);
		}
		mRating.setText(mProgDetails.m_szRating);
	}

	/**
	 * Fills the date spinner from m_iShowListHandle.
	 */
	private void populateProgramShowing() {
		int iCount = SlingGuideEngine.JNIGetListCount(m_iShowListHandle);

		// The spinner is used only for 2 to 999 showings. An entry stays empty if its details or
		// start time are missing.
		if(iCount > 1 && iCount <= 999) {
			String[] strItems = new String[iCount];
			mDate.setVisibility( View.GONE );
			mDateSelector.setVisibility( View.VISIBLE );
			for(int i=0; i < iCount; i++){
				strItems[i] = "";
				// Reads entry i from the engine list; a null entry or unparsable start time leaves
				// the item text empty.
				DetailedProgramInfo prgInfo = SlingGuideEngine.JNIGetProgramDetails(m_iShowListHandle, i);

				if(prgInfo != null) {				
					Time timeStart = SGUtil.getBiasCorrectedTime(prgInfo.m_szStartTime);
					
					if(timeStart != null) {
						strItems[i] = formattedDate(timeStart, prgInfo.m_iDuration, 
								prgInfo.m_szChannelName, prgInfo.m_szChannelNum);
					}
				}
			}

			m_ShowlistAdapter = null;
			// Once the adapter is set, the Spinner reports its initial selection through
			// onItemSelected, which reloads the view from entry 0.
			m_ShowlistAdapter = new ArrayAdapter<String>(mActParent, android.R.layout.simple_spinner_item, strItems);
			m_ShowlistAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mDateSelector.setAdapter(m_ShowlistAdapter);						
		}
		else {
			mDate.setVisibility(View.VISIBLE);
			mDateSelector.setVisibility( View.GONE );						
		}		
	}
	
	/**
	 * Builds a "date, start - end, channel" label; the duration is in minutes. Example: 7:30 PM on
	 * May 14 with 30 minutes on channel News and 12 gives "05/14, 7:30 - 8:00" plus the AM/PM
	 * marker, then ", News12". %l pads single-digit hours with a space, and name and number are
	 * joined with no separator. The passed Time is advanced to the end time.
	 */
	private String formattedDate(Time timeStart, int aDuration, String aChannelName, String aChannelNo){
		String strResult = timeStart.format("%m/%d,");
		strResult +=timeStart.format("%l:%M") + " -";
		timeStart.set(timeStart.toMillis(false) + (aDuration * 60 * 1000));	
		strResult +=timeStart.format("%l:%M%p, ");
		strResult += aChannelName + aChannelNo;
		return strResult;
	}

	/**
	 * Every message first hides the busy dialog. ErrCode 0 goes to updateProgramView; anything
	 * else is reported here, and any non-zero response handle is released first.
	 */
	private boolean setupUIHandler() {	
		mCallbackHandler = new Handler() {
			@Override
			// Create handleMessage function
			public void handleMessage(Message msg)
			{
				((SGSlingGuide)mActParent).hideBusyDialog();
				Bundle b = msg.getData();
				int iReqID = b.getInt("ReqID");
				int iErrCode = b.getInt("ErrCode");

				int iRespHandle = b.getInt("Data");

				if(iErrCode==0) {		
					int iEvtStatus = b.getInt("Status");
					updateProgramView(iRespHandle, iReqID, iEvtStatus);						
				} else {
					int iModuleID = b.getInt("ModuleId");
					if(iRespHandle != 0) {
						SlingGuideEngine.JNIReleaseResponseInfo(iRespHandle);
					}
					
					// Record failures: offline with a known timer status shows the timer limits.
					// Otherwise a guide conflict gets its own message and other errors a generic
					// one. The view is popped in every case.
					if(iReqID == SGRequestID.SG_PROGRAM_RECORD) {						
						int stringID = 0;
						
						if(mSatTimerStatus != null && ((SGSlingGuide)mActParent).getReceiverStatus() != ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE) {
							String strMessage = String.format(mActParent.getResources().getString(R.string.offline_record_failure), mProgDetails.m_szProgramTitle, mSatTimerStatus.m_MaxTimers, mSatTimerStatus.m_Duration);
							SGUIUtil.showMessage(mActParent, strMessage);
						} else {
							if(iErrCode == SlingGuideErrorCodes.KSE_GUIDE_CONFLICTS) {
								stringID = R.string.record_conflict_error;
							} else {
								stringID = R.string.record_failure_error;
							}
							
							String strMessage = String.format(mActParent.getResources().getString(stringID), mProgDetails.m_szProgramTitle);
							SGUIUtil.showMessage(mActParent, strMessage);
						}						
						
						// close the dialog
						mContainer.popView();
					}	else {
						// Watch errors go to the container's frame handler with the received
						// Bundle, including ErrCode and ModuleId. No message is shown here and no
						// pop is done.
						if(SGRequestID.SG_PROGRAM_WATCH == iReqID) {
							Message m = Message.obtain();
							Bundle bPlayerInfo = new Bundle();
							bPlayerInfo.putInt("ReqID", iReqID);
							m.setData(b);
							m.setTarget(mContainer.getFrameHandler());
							m.sendToTarget();
						} else {
							SGUIUtil.handleError(mActParent, iModuleID, iErrCode);
						 	// close the dialog
							mContainer.popView();
						}
					}
				}
			}
		};
		return true;	
	}

	/**
	 * Dispatches successful responses by request id. Most branches release the handle at once; the
	 * showings handle is kept for the spinner, and the record-program list is handed to
	 * populateProgramList.
	 */
	protected void updateProgramView(int iRespHandle, int iReqID, int iEvtStatus) {
		switch (iReqID) {

		// Tells the container's frame handler that playback was set up; only ReqID is sent.
		case SGRequestID.SG_PROGRAM_WATCH:
			SlingGuideEngine.JNIReleaseResponseInfo(iRespHandle);
			
			Message m = Message.obtain();
			Bundle b = new Bundle();
			b.putInt("ReqID", iReqID);
			m.setData(b);
			m.setTarget(mContainer.getFrameHandler());
			m.sendToTarget();			
			break;
		case SGRequestID.SG_PROGRAM_RECORD:
			SlingGuideEngine.JNIReleaseResponseInfo(iRespHandle);				
			String strMessage = String.format(mActParent.getResources().getString(R.string.recording_set), mProgDetails.m_szProgramTitle, mProgDetails.m_szChannelName);
			SGLogger.logField(SGLogger.SG_LOGGER_REC, mProgDetails.m_szProgramTitle);
			
			// Offline timers are counted locally without asking again. Example: Used 3 and
			// Available 2 become 4 and 1, and the totals are appended to the success message.
			if(mSatTimerStatus != null && ((SGSlingGuide)mActParent).getReceiverStatus() != ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE) {
				mSatTimerStatus.m_Used++;
				mSatTimerStatus.m_Available--;
				String msg = String.format(mActParent.getResources().getString(R.string.record_offline_msg), mSatTimerStatus.m_Used, mSatTimerStatus.m_Duration, mSatTimerStatus.m_MaxTimers, mSatTimerStatus.m_Duration);
				strMessage += msg;
			}
			
			// Both OK and cancel on the confirmation pop this view off the stack.
			SGUIUtil.showMessageWithOK(mActParent, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// close the dialog
					mContainer.popView();
				}

			}, strMessage, R.string.app_name, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mContainer.popView();
				}
			});
			
			((SGSlingGuide)mActParent).setPVRRefreshFlag(true);
			break;

		case SGRequestID.SG_PROGRAM_DELETE:
			SlingGuideEngine.JNIReleaseResponseInfo(iRespHandle);
			String strMessage1 = String.format(mActParent.getResources().getString(R.string.deleted_recording), mProgDetails.m_szProgramTitle);
			// Increments the app-wide count of deleted recordings.
			SlingGuideApp.addNoOfRecordsDeleted();
			
			SGUIUtil.showMessageWithOK(mActParent, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// close the dialog
					mContainer.popView();
				}

			}, strMessage1, R.string.app_name, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mContainer.popView();
				}
			});
			break;
		case SGRequestID.SG_GET_PROGRAM_SHOWINGS:
			m_iShowListHandle = iRespHandle;
			populateProgramShowing();
			break;
		case SGRequestID.SG_GET_RECPROGRAM_LIST:
			populateProgramList(iRespHandle);
			break;
		case SGRequestID.SG_GET_SAT_TIMER_STATUS:
			// The status is copied out of the response before the handle is released.
			mSatTimerStatus = SlingGuideEngine.JNIGetSatTimerStatus(iRespHandle);
			SlingGuideEngine.JNIReleaseResponseInfo(iRespHandle);
			
			// With no available timers, an error naming the limits is shown and no record dialog
			// opens.
			if(mSatTimerStatus.m_Available > 0) {
				showRecordOptions();
			} else {
				String strMsg = String.format(mActParent.getResources().getString(R.string.offline_record_error), mSatTimerStatus.m_MaxTimers, mSatTimerStatus.m_Duration);
				SGUIUtil.showMessage(mActParent, strMsg);
			}
		default:
		}
	}

	/**
	 * Position 0 means one time, 1 all episodes and 2 new episodes. One-time records at once. The
	 * others first request the recording program list, whose response reaches populateProgramList
	 * through SG_GET_RECPROGRAM_LIST.
	 */
	private boolean setupAlertDlgHandler() {
		mAlertOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				//record the selected program
				if(DialogInterface.BUTTON_NEGATIVE != which) {
					// Reset on every selection so an earlier choice does not carry over.
					m_SelRecordFreq = SGRecordFrequency.EOneTime;
					int iSelOption  = mRecordAlert.getListView().getCheckedItemPosition();

					if(1 == iSelOption){
						m_SelRecordFreq  = SGRecordFrequency.EAllEpisodes;
					}else if(2 == iSelOption) {
						m_SelRecordFreq = SGRecordFrequency.ENewEpisodes;
					}

					if(m_SelRecordFreq == SGRecordFrequency.EOneTime)
						recordProgram();
					else{
						//Do the request to get the list
						SlingGuideEngine.JNIGetRecordProgramlistReq(getInstance(), SGRequestID.SG_GET_RECPROGRAM_LIST, 
								mProgDetails.m_ProgramID, mProgDetails.m_EpisodeID, mProgDetails.m_iOrgAirDate);
						String strMsg = String.format(mActParent.getResources().getString(R.string.loading_showings), mProgDetails.m_szProgramTitle);
						((SGSlingGuide)mActParent).showBusyDialog(strMsg);
					}
				}

				// Dismissed for both Cancel and item taps.
				mRecordAlert.dismiss();			
			}								
		};
		return true;	
	}

	/**
	 * The frequency is sent as its enum ordinal, so the order of the SGRecordFrequency constants
	 * is part of the engine contract.
	 */
	protected void recordProgram(){
		SlingGuideEngine.JNIRecordEpisodeReq(getInstance(), SGRequestID.SG_PROGRAM_RECORD, 
				mProgDetails.m_ChannelID, mProgDetails.m_UniqueScheduleID, m_SelRecordFreq.ordinal(), null);
		
		String strMessage = String.format(mActParent.getResources().getString(R.string.setting_recording), mProgDetails.m_szProgramTitle);
		((SGSlingGuide)mActParent).showBusyDialog(strMessage);		
	}

	/**
	 * Reloads the program logo into the icon. If it runs before any program is set, it only logs.
	 */
	@Override
	protected void updateIcon() {
		if(null == mProgDetails) {
			SBLogger.LOGString("SingleShow", "null pointer access in update icon");
		} else {
			Bitmap prgBitmap = getImage(mProgDetails.m_szProgramLogo);
			mprgIcon.setImageBitmap(prgBitmap);		
		}
	}

	/**
	 * Replaces the shown program with the chosen showing and repopulates. A null entry keeps the
	 * current details.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		DetailedProgramInfo prgDetails = SlingGuideEngine.JNIGetProgramDetails(m_iShowListHandle, position);

		if(prgDetails != null){
			mProgDetails = prgDetails;
			populateProgramDetails();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Handles the watch-options dialog for partly watched recordings. The dialog is dismissed
	 * first; position 0 sends bResume false and any other position sends true.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if(DialogInterface.BUTTON_NEGATIVE != which) {
			String strMessage = String.format(mActParent.getResources().getString(R.string.watch_channel), mProgDetails.m_szProgramTitle);
			dialog.dismiss();			
			boolean bResume = false;
			
			 if(which == 0) {
				 bResume = false;
			 } else {
				 bResume = true;
			 }
			
			((SGSlingGuide)mActParent).showBusyDialog(strMessage);
			SlingGuideEngine.JNIWatchProgramReq(this, SGRequestID.SG_PROGRAM_WATCH, mProgDetails.m_DvrId, null, 0, mProgDetails.m_bIsDVR, bResume);
		}
	}

	public void setAutoRefresh(boolean aBAutoRefresh) {
		
	}	
}
