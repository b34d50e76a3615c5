/*
 * Hosts the search screens as a stack of views: the first time it becomes visible it pushes an
 * entry-mode SGSearch, and later it redisplays the topmost view. Child views post messages
 * carrying a "ReqID" to the handler returned by getFrameHandler, and the handler pushes a
 * result-mode SGSearch, the filter editor or the remote view. List item taps open an episode
 * listing or a single show depending on isEpisodic, passing the schedule, DVR and filter values
 * kept in SGSearch's static fields.
 */
package com.sm.SlingGuide.ui.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;

/**
 * This class will implement the search frame view. All the "children" of the search 
 * menu tree will be created and managed from here.
 * 
 */
public class SGSearchFrame extends SGFrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * mSearch is the entry screen created once, while mSearchResults is replaced by a new instance
	 * on every search.
	 */
	private SGSearch 	mSearch = null;
	private SGSearch 	mSearchResults = null;
	private Handler 	mCallbackHandler = null;
	private SGSingleShow		mSingleShow = null;
	private SGEpisodesListing	mEpisodesListing = null;
    private SGFiltersMasterListView mFiltersMasterList = null;
	private SGRemoteView mRemoteView = null;

	public SGSearchFrame( Context context )
	{
		super( context );
		setupUIHandler();
	}

	public SGSearchFrame( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		setupUIHandler();
	}

	@Override
	public Handler getFrameHandler()
	{
		return mCallbackHandler;
	}

	@Override
	public void onClick( View v )
	{
	}

	
	/**
	 * Episodic programs go to a reused episode listing with the current search schedule, DVR and
	 * filter; others go to a reused single show view.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		if(position >= 0)
		{
			DetailedProgramInfo progDetails = (DetailedProgramInfo) parent.getItemAtPosition(position);
			if(progDetails.isEpisodic())
			{
				if( mEpisodesListing == null)
					mEpisodesListing = new SGEpisodesListing(mActParent, mLytInflater, SGSearch.mScheduleCode, this, this);

				mEpisodesListing.setEpisodeDetails(progDetails, SGSearch.mScheduleCode, SGSearch.mIncludeDVR == 1, SGSearch.mCurFilterCategory, SGSearch.mCurFilterID);
				pushView(mEpisodesListing);
			}
			else
			{
				if( mSingleShow == null)
					mSingleShow = new SGSingleShow(mActParent, mLytInflater, this);
				mSingleShow.setProgramDetails(progDetails, SGSearch.mScheduleCode);
				pushView(mSingleShow);
			}
		}
	}

	
    /**
     * Creates and pushes the entry screen only on first display; after that it redisplays the
     * topmost view without treating it as newly pushed.
     */
    public void setVisibility( int visibility)
    {
		if (visibility  == View.VISIBLE)
		{
			if( mSearch == null )
			{
				mSearch = new SGSearch( mActParent, mLytInflater, this, false );
				
				pushView(mSearch);
			}
			else
			{
				getTopmostView().onDisplayView(false);
			}
		}
		super.setVisibility(visibility);
    }

	// Handler of incoming messages from child views.
	@SuppressLint("HandlerLeak")
	private boolean setupUIHandler() 
	{
		mCallbackHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				// Child views put the request identifier under the "ReqID" key of the message
				// bundle.
				int iReqId = msg.getData().getInt( "ReqID" );

				switch( iReqId )
				{
					case SGRequestID.SG_EDIT_FILTERS :
						{
                            mFiltersMasterList = new SGFiltersMasterListView( mActParent, mLytInflater, SGSearchFrame.this );
                            pushView( mFiltersMasterList );
                        }
						break;
					case SGRequestID.SG_SEARCH :
						{
							// Each search pushes a new result screen, which reads the search
							// string stored by the entry screen.
							mSearchResults = new SGSearch( mActParent, mLytInflater, SGSearchFrame.this, true );
							pushView( mSearchResults );
						}
						break;
					case SGRequestID.SG_PROGRAM_WATCH :
					{
						if( mRemoteView == null )
							mRemoteView = new SGRemoteView(mActParent, mLytInflater);
						// Takes the program from the single show view, so this request is expected
						// only after a show has been opened through onItemClick.
						mRemoteView.setProgramDetails(mSingleShow.getProgramDetails());
						pushView(mRemoteView);
						break;
					}
				}
			}	
		};
		return true;
	}
}
