/*
 * Shows the episodes of one program as a paged list under a header of that program's details, and
 * can schedule a one-time recording of every listed episode that is not already a DVR recording.
 * setEpisodeDetails must run before a fetch, since it sets the program ID, schedule code, DVR flag
 * and filter that fetchProgramList sends to the engine. Engine responses come back through
 * updateListView, which either appends a page through populateList or moves the record chain on.
 * The record chain shares miCurrSelection and miRecordCount: SetRecording sends one request, and
 * each success or skipped failure calls AddNextForRecording until no entries remain. When the
 * receiver is offline, a timer-status request runs first to check that enough timers are free.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.ReceiverStatus;
import com.sm.SlingGuide.Common.SDKScopeValues;
import com.sm.SlingGuide.Common.SGLogger;
import com.sm.SlingGuide.Common.SGRecordFrequency;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Common.ScheduleCode;
import com.sm.SlingGuide.Common.SlingGuideErrorCodes;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Engine.data.SatTimerInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.SlingGuideApp;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.EpisodeListAdapter;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Common.SGImageListener;
import com.sm.SlingGuide.ui.Common.SGListView;
import com.sm.SlingGuide.ui.Common.SGTitleViewHandler;
import com.sm.SlingGuide.ui.Common.SGUIUtil;

import java.util.ArrayList;

public class SGEpisodesListing extends SGListView {
	private int mScheduleCode = ScheduleCode.ESchedule_Now;
	private boolean mIncludeDVR = false;
	
	
	private ArrayList<DetailedProgramInfo> mEpisodesList = null;
	private EpisodeListAdapter mEpisodesAdapter = null;
	
	private int mProgramID = 0;

	private SGFrameLayout mContainerFrame = null;
	
	private TextView mProgTitle = null;
	private TextView mCaption = null;
	private TextView mGenre = null;
	private TextView mAdvisory = null;
	private TextView mRating = null;
	private RatingBar mStarRating = null;
	private TextView mNumEpisodes = null;
	private Button mRecordAll = null;
	private ImageView mProgIcon = null;
	
	
	/**
	 * Baseline of the app-wide deleted-record count, taken at construction and refreshed in
	 * onDisplayView; a change means the list may hold deleted items.
	 */
	private long mNoOfRecordsDeleted = 0;
	
	private SGEpisodesListImageListener mImageListener = null;
	private Bitmap mPrgBitmap = null;
	private String mIconPath = null;
		
	/**
	 * Cursor into the episode list for the record chain; reset to 0 on each Record All click.
	 */
	private int miCurrSelection = 0;
	/**
	 * Number of record requests that succeeded in the current chain; AddNextForRecording needs at
	 * least one to report success.
	 */
	private int miRecordCount = 0;
	
	/**
	 * Stays null until a timer-status response arrives, so the offline timer adjustment in
	 * AddNextForRecording only happens after that check.
	 */
	private SatTimerInfo mSatTimerStatus = null;
	
	private DetailedProgramInfo mProgDetails = null;
	
	/**
	 * Filter captured by setEpisodeDetails and applied only for the duration of each episode
	 * request.
	 */
	private int mCurFilterCategory = 0;
	private int mCurFilterID = 0;

	public SGEpisodesListing(Activity actParent, 
						LayoutInflater lytInfl, 
						int schCode, 
						SGFrameLayout containerFrame, 
						AdapterView.OnItemClickListener listener) {
		super(R.layout.episodes_listing, 
			  R.id.episodes_list, 
			  actParent, 
			  lytInfl);
		
		RelativeLayout sortBar = (RelativeLayout) m_prgListView.findViewById(R.id.sort_bar);
		if(sortBar != null) {
			sortBar.setVisibility(View.GONE);
		}
	
		mScheduleCode = schCode;
		mContainerFrame = containerFrame;
		mProgTitle = (TextView) m_prgListView.findViewById(R.id.prog_name);
		mCaption = (TextView) m_prgListView.findViewById(R.id.dvr_caption);
		mGenre = (TextView) m_prgListView.findViewById(R.id.genre_value);
		mAdvisory = (TextView) m_prgListView.findViewById(R.id.advisory_value);
		mRating = (TextView) m_prgListView.findViewById(R.id.rating_value);
		mStarRating = (RatingBar) m_prgListView.findViewById(R.id.star_rating);
		mNumEpisodes = (TextView) m_prgListView.findViewById(R.id.no_of_episodes);
		mRecordAll = (Button) m_prgListView.findViewById(R.id.record_all);
		// Record All clicks go to this class's onClick; other clicks fall through to the
		// superclass.
		mRecordAll.setOnClickListener(this);
		mProgIcon = (ImageView) m_prgListView.findViewById(R.id.prog_icon);
		mImageListener = new SGEpisodesListImageListener();
		
		m_ProgramList.setOnItemClickListener(listener);
		// Taking the baseline here means the first return to this view only refreshes if records
		// were deleted after construction.
		mNoOfRecordsDeleted = SlingGuideApp.getNoOfRecordsDeleted();
	}

	@Override
	public void onDisplayView(boolean bPushedOnStack) {
		
		// Only on returning to this view (not when first pushed) and only for the Now, None or All
		// schedule codes is a refresh considered; for example a baseline of 3 and a current count
		// of 4 triggers updateList, while equal counts keep the loaded pages.
		if(!bPushedOnStack && 
			(ScheduleCode.ESchedule_Now == mScheduleCode || 
			 mScheduleCode == ScheduleCode.ESchedule_None || 
			 ScheduleCode.ESchedule_All == mScheduleCode)) {
		
			long prevCount = mNoOfRecordsDeleted;
			mNoOfRecordsDeleted = SlingGuideApp.getNoOfRecordsDeleted();

			if(prevCount != mNoOfRecordsDeleted) {
				updateList();
			}
		}

		// Runs after any refresh has been requested above.
		super.onDisplayView(bPushedOnStack);		
	}

	@Override
	protected void fetchProgramList(boolean a_bGetTotalSize) {
		// The engine takes the total-size request as an int flag, 1 or 0.
		int iReqTotalSize = 0;
		if(a_bGetTotalSize) {
			iReqTotalSize = 1;
		}
		
		int iGlobalFilterCategory = SGTitleViewHandler.getGlobalFilterCategory();
		int iGlobalFilterID = SGTitleViewHandler.getGlobalFilterID();
		boolean bFilterChanged = false;
		
		// Temporarily apply this listing's filter for the request, then restore the global one
		if(mCurFilterCategory != iGlobalFilterCategory ||
		   mCurFilterID != iGlobalFilterID) {
		
			SlingGuideEngine.JNISetActiveFilterParams(mCurFilterCategory, mCurFilterID);
			bFilterChanged = true;
		}
		
		// Asks for the episodes in the index range m_iStartIndex to m_iEndIndex; the answer
		// arrives later in updateListView under SG_GET_EPISODES.
		SlingGuideEngine.JNIGetEpisodesListReq(this,
		                                   	   SGRequestID.SG_GET_EPISODES, 
		                                   	   mProgramID, 
		                                   	   mScheduleCode, 
		                                   	   (mIncludeDVR ? 1 : 0), 
		                                   	   -1, 
		                                   	   iReqTotalSize, 
		                                   	   m_iStartIndex, 
		                                   	   m_iEndIndex);
		
		((SGSlingGuide)m_Activity).showBusyDialog(R.string.episode_loading);
		
		if(bFilterChanged) {
			SlingGuideEngine.JNISetActiveFilterParams(iGlobalFilterCategory, iGlobalFilterID);
		}
	}

	@Override
	protected void updateListView(int a_respHandle, int a_iReqID, int a_iStatus) {
		switch(a_iReqID) {
		case SGRequestID.SG_GET_EPISODES:
			populateList(a_respHandle);
			break;
			
		// Each successful record request releases its handle, counts the success, logs the program
		// title, then starts the next episode.
		case SGRequestID.SG_PROGRAM_RECORD:
			SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
			++miRecordCount;
			
			SGLogger.logField(SGLogger.SG_LOGGER_REC, mProgDetails.m_szProgramTitle);
			AddNextForRecording();
			break;
			
        case SGRequestID.SG_GET_SAT_TIMER_STATUS:
        	((SGSlingGuide)m_Activity).hideBusyDialog();
        	
        	mSatTimerStatus = SlingGuideEngine.JNIGetSatTimerStatus(a_respHandle);
        	SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
        	// Needs as many free timers as loaded non-DVR episodes; for example 5 available
        	// against 6 needed shows the max-timers and duration message and records nothing.
        	if(mSatTimerStatus.m_Available >= getNoOfEpisodesForRecording()) {
        		SetRecording();
        	} else {
        		String strMessage = String.format(m_Activity.getResources().getString(R.string.offline_record_error), mSatTimerStatus.m_MaxTimers, mSatTimerStatus.m_Duration);
        		SGUIUtil.showMessage(m_Activity, strMessage);
        	}
        	
        	break;
		}
	}
	
	@Override
	protected void handleError(int iReqID, int iErrModule, int iErrCode) {
		// Any failure other than a record request, or any connection error, ends the busy dialog
		// and is shown at once. A failed record of another kind skips to the next episode, and the
		// error is shown only if the chain then ends with nothing recorded.
		if((iErrModule == SDKScopeValues.KSE_ScopeGUIDE && iErrCode == SlingGuideErrorCodes.KSE_GUIDE_CONNECTION_ERROR) ||
		   iReqID != SGRequestID.SG_PROGRAM_RECORD) {
			((SGSlingGuide)m_Activity).hideBusyDialog();
			
			SGUIUtil.handleError(m_Activity, iErrModule, iErrCode);
		} else if(!AddNextForRecording()) {
			SGUIUtil.handleError(m_Activity, iErrModule, iErrCode);
		}
	}
	
	private void populateList(int a_iRespHandle) {
		// No total is known yet, so this is the first page: the list and adapter are made lazily
		// and the total count is read from the response.
		if (m_TotalItems <= 0) {
			if (mEpisodesList == null) {
				mEpisodesList = new ArrayList<DetailedProgramInfo>(4);
			}
			
			if (mEpisodesAdapter == null) {
				mEpisodesAdapter = new EpisodeListAdapter(m_Activity, mContainerFrame, mEpisodesList);
			}
			
			updateItemCount(a_iRespHandle);
			
			// With zero or one episode the list is not shown and the view is popped; the handle is
			// released here because the early return skips the release below.
			if(m_TotalItems <= 1) {
				((SGSlingGuide)m_Activity).hideBusyDialog();
				SlingGuideEngine.JNIReleaseResponseInfo(a_iRespHandle);
				mContainerFrame.popView();
				return;
			}
			
			// The adapter is attached only on the first page; later pages just append to it.
			m_ProgramList.setAdapter(mEpisodesAdapter);
		}
		
		// Reads one page by position in the response; for example start 20 and end 40 reads
		// positions 0 to 19, and null entries are skipped.
		for(int i = 0; i < m_iEndIndex - m_iStartIndex; ++i) {
			DetailedProgramInfo prgInfo = SlingGuideEngine.JNIGetProgramDetails(a_iRespHandle, i);
			if(prgInfo != null) {
				mEpisodesAdapter.add(prgInfo);
			}
		}
		
		updateFooterInfo();
		
		SlingGuideEngine.JNIReleaseResponseInfo(a_iRespHandle);
		
		// Replaces the header count from setEpisodeDetails with the total the engine reported.
		String caption = String.format("%d %s", m_TotalItems, m_Activity.getString(R.string.episodes_label));
		mNumEpisodes.setText(caption);
			
		((SGSlingGuide)m_Activity).hideBusyDialog();
		
	}
	
	public void setEpisodeDetails(DetailedProgramInfo progInfo, 
			int schCode, 
			boolean includeDVR, 
			int filterCategory, 
			int filterID) {

		mProgramID = progInfo.m_ProgramID;
		// Kept for the title and channel name used in the record messages.
		mProgDetails = progInfo;
		mCurFilterCategory = filterCategory;
		mCurFilterID = filterID;
		
		// Clears episodes of a previously shown program so pages of two programs do not mix.
		if (mEpisodesAdapter != null) {
			mEpisodesAdapter.clear();
		}
		
		mPrgBitmap = null; 
		mProgIcon.setImageBitmap(mPrgBitmap);
		
		// Stored so the image listener's updateIcon can reload the same path later.
		mIconPath = progInfo.m_szProgramLogo;
		
		mPrgBitmap = mImageListener.getProgIcon(mIconPath);

		mProgIcon.setImageBitmap(mPrgBitmap);
		
		String caption = progInfo.m_NumEpisodes + " " + m_Activity.getString(R.string.episodes_label);
		mNumEpisodes.setText(caption);
		
		mProgTitle.setText(progInfo.m_szProgramTitle);
		mCaption.setText(progInfo.m_szProgramTitle);
		mGenre.setText(progInfo.m_szGenre);
		mRating.setText(progInfo.m_szRating);
		// An empty advisory shows the "none" string rather than a blank field.
		if(progInfo.m_szAdvisory.length() == 0) {
			mAdvisory.setText(R.string.none);
		} else {
			mAdvisory.setText(progInfo.m_szAdvisory);
		}
		
		mScheduleCode = schCode;
		mIncludeDVR = includeDVR;
		
		// A program that is itself a DVR recording offers no Record All.
		if(progInfo.m_bIsDVR) {
			mRecordAll.setVisibility(View.GONE);
		} else {
			mRecordAll.setVisibility(View.VISIBLE);
		}
		
		SGUIUtil.setRatingBarValues(mStarRating, progInfo.m_szStarRating);
	}
	
	/**
	 * Starting at miCurrSelection, skips DVR entries and sends a one-time record request for the
	 * first other entry, returning true. It returns false when the cursor is past the end or only
	 * DVR entries remain; for example entries [DVR, DVR, new] with the cursor at 0 move it to 2
	 * and record that one.
	 */
	private boolean SetRecording() {
		if(miCurrSelection < mEpisodesList.size()) {
			
			DetailedProgramInfo prgInfo = (DetailedProgramInfo) mEpisodesAdapter.getItem(miCurrSelection);
			while(prgInfo != null && prgInfo.m_bIsDVR) {
				++miCurrSelection;
				if(miCurrSelection >= mEpisodesList.size()) {
					return false;//All are DVRs
				}
				prgInfo = (DetailedProgramInfo) mEpisodesAdapter.getItem(miCurrSelection);
			}
			
			if(prgInfo != null) {				
				SlingGuideEngine.JNIRecordEpisodeReq(this,
		    		  								 SGRequestID.SG_PROGRAM_RECORD,
		    		  								 prgInfo.m_ChannelID,
		    		  								 prgInfo.m_UniqueScheduleID,
		    		  								 SGRecordFrequency.EOneTime.ordinal(),
		    		  								 null);
		    
				String strMessage = String.format(m_Activity.getResources().getString(R.string.setting_recording), mProgDetails.m_szProgramTitle);
				((SGSlingGuide)m_Activity).showBusyDialog(strMessage);
				
				return true;
			} else {
				return false;
			}			
		}
		return false;
	}
	
	/**
	 * Moves past the entry just handled and tries the next. It returns false only when no entries
	 * remain and nothing was recorded, letting handleError show the error; otherwise it returns
	 * true, after showing a summary if the chain has ended.
	 */
	private  boolean AddNextForRecording() {
		++miCurrSelection;
		
		if(!SetRecording()) {
			((SGSlingGuide)m_Activity).hideBusyDialog();
			
			if(miRecordCount < 1) {//At least one episode must have been recorded
				return false;
			}
			
			((SGSlingGuide)m_Activity).setPVRRefreshFlag(true);
			
			String strMessage = String.format(m_Activity.getResources().getString(R.string.episodic_recording_set),
											  mProgDetails.m_szProgramTitle,
											  mProgDetails.m_szChannelName); 
			if(mSatTimerStatus != null) {
				// While offline the timer counts are updated locally; for example Used 2 and
				// Available 8 with 3 recorded become 5 and 5 before they go into the message.
				if (((SGSlingGuide)m_Activity).getReceiverStatus() != ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE) {
					mSatTimerStatus.m_Used += miRecordCount;
					mSatTimerStatus.m_Available -= miRecordCount;
					
					String msg = String.format(m_Activity.getResources().getString(R.string.record_offline_msg), mSatTimerStatus.m_Used, mSatTimerStatus.m_Duration, mSatTimerStatus.m_MaxTimers, mSatTimerStatus.m_Duration);
					strMessage += msg;
				}
			}
			
			// Both OK and cancel pop this view, so the summary always closes the listing.
			SGUIUtil.showMessageWithOK(m_Activity,
									   new DialogInterface.OnClickListener() {
										   @Override
										   public void onClick(DialogInterface dialog, int whichButton) {
											   mContainerFrame.popView();
										   }
									   },
									   strMessage, 
									   R.string.app_name,
									   new DialogInterface.OnCancelListener() {
										  @Override
										  public void onCancel(DialogInterface dialog) {
											  mContainerFrame.popView();
										  }
										  
								        });
			
			return true;
		}
		
		return true;
	}

	/**
	 * Counts the episodes the list holds: the pages loaded so far.
	 */
	public int getNoOfEpisodesForRecording() {
		// Only non-DVR entries are counted, the same entries SetRecording will request, and only
		// among pages loaded so far.
		int iCount = 0;
		for(int i = 0; i < mEpisodesList.size(); ++i) {
			DetailedProgramInfo prgInfo = (DetailedProgramInfo) mEpisodesAdapter.getItem(i);
			if(!prgInfo.m_bIsDVR) ++iCount;
		}
		
		return iCount;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.record_all:
				// Resets the chain so a repeated Record All starts from the first entry.
				miCurrSelection = 0;
				miRecordCount = 0;
				
				// Online receivers record at once; otherwise the timer status is fetched first and
				// the chain starts from its response in updateListView.
				if(((SGSlingGuide)m_Activity).getReceiverStatus() == ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE) {
					SetRecording();
				} else {
					SlingGuideEngine.JNIGetSatTimerStatusReq(this, SGRequestID.SG_GET_SAT_TIMER_STATUS);
					String strMsg = String.format(m_Activity.getResources().getString(R.string.loading_sattimer_status), mProgDetails.m_szProgramTitle);
					((SGSlingGuide)m_Activity).showBusyDialog(strMsg);
				}
				
				break; 

			default:			
				super.onClick(v);
				break;
		}
	}
	
	/**
	 * Updates the header icon for the current program when its image becomes available.
	 */
	class SGEpisodesListImageListener extends SGImageListener {

		@Override
		protected void updateIcon() {
			// Uses mIconPath, which setEpisodeDetails overwrites, so the icon loaded here always
			// belongs to the program shown last.
			mPrgBitmap = getImage(mIconPath);
			mProgIcon.setImageBitmap(mPrgBitmap);
		}

		public Bitmap getProgIcon(String strImagePath) {
			return getImage(strImagePath);
		}
	}
}
