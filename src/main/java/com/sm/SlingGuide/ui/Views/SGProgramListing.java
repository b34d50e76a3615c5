/*
 * Shows a paged list of programs for one schedule (NOW, TODAY or LATER) inside a container frame.
 * The constructor caches the global HD flag and filter from SGTitleViewHandler, and for NOW it
 * also caches the deletion counter. onDisplayView compares those cached values with the current
 * globals when the view is shown again, and calls refresh if anything differs. fetchProgramList
 * sends a native request through SlingGuideEngine and opens a busy dialog. The response arrives in
 * updateListView, which either loads the filter list or fills the adapter through populateList and
 * then closes the dialog.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Common.ScheduleCode;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Engine.data.FilterList;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.SlingGuideApp;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.RecordListAdapter;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Common.SGListView;
import com.sm.SlingGuide.ui.Common.SGTitleViewHandler;

import java.util.ArrayList;

public class SGProgramListing extends SGListView {

	/**
	 * Selects the request variant in fetchProgramList and the caption in getCaptionId; it is fixed
	 * at construction.
	 */
	private int mScheduleCode = ScheduleCode.ESchedule_Now; // 1 for NOW, 2 for TODAY and 3 for LATER .
	private SGFrameLayout mContainerFrame = null;
	
	private SGTitleViewHandler mTitleHandler = null;
	private FilterList mFilterList = null;

	private RecordListAdapter m_RecordsAdapter = null;
	/**
	 * Created once on the first non-empty response and passed to every RecordListAdapter built
	 * after that.
	 */
	private ArrayList<DetailedProgramInfo> m_RecordsList = null;
	/**
	 * mCurFilterCategory, mCurFilterID and mIsHD are snapshots of the global title settings, used
	 * by onDisplayView to detect changes made while another view was on top.
	 */
	private int mCurFilterCategory = 0;
	private int mCurFilterID = 0;
	private int mIsHD = 0;
	/**
	 * Set from outside through setAutoRefresh and cleared by refresh, so it forces at most one
	 * refresh on the next return.
	 */
	private boolean mAutoRefresh = false;
	/**
	 * Snapshot of the app-wide deletion counter, kept only for the NOW schedule.
	 */
	private long mNoOfRecordsDeleted; 
	
	public SGProgramListing(Activity actParent, LayoutInflater lytInfl,
			int schCode, SGFrameLayout containerFrame) {
		// Call the parent constructor to load the view.
		super(R.layout.dvr_main, R.id.schedulelist, actParent, lytInfl);

		mScheduleCode = schCode;
		mContainerFrame = containerFrame;

		RelativeLayout sortBar = (RelativeLayout) m_prgListView.findViewById(R.id.dvr_sort_bar);
		if (sortBar != null) {
			sortBar.setVisibility(View.GONE);
		}

		if (ScheduleCode.ESchedule_Now == mScheduleCode) {
			// Only NOW compares this counter later, so other schedules never read it.
			mNoOfRecordsDeleted = SlingGuideApp.getNoOfRecordsDeleted();
		}
		
		// Setup the title handler.
		mTitleHandler = new SGTitleViewHandler(actParent, m_prgListView,
				getCaptionId(), containerFrame, this, true);
		
		mIsHD = SGTitleViewHandler.getGlobalIsHD();  
		mCurFilterCategory = SGTitleViewHandler.getGlobalFilterCategory();
		mCurFilterID = SGTitleViewHandler.getGlobalFilterID();
				
		// Setup the required handlers.
		mFilterList = FilterList.getInstance();
		
		// Item clicks go to the container frame, which opens either an episode list or a
		// single-show view.
		m_ProgramList.setOnItemClickListener(mContainerFrame);
	}
	
	@Override
	public void onDisplayView(boolean bPushedOnStack) {
		// false means the view is shown again rather than first pushed. SGProgramListingFrame
		// makes this call on its topmost view when it becomes visible again.
		if(!bPushedOnStack) {
			boolean needRefresh = false;
	        // The checks run in order: HD, then filter, then deletions. The deletion snapshot is
	        // updated only when HD and the filter are both unchanged.
	        if (mIsHD != SGTitleViewHandler.getGlobalIsHD()) {
	        	// The HD field is updated here, but the filter fields are only updated later,
	        	// inside refresh().
	        	mIsHD = SGTitleViewHandler.getGlobalIsHD();
	        	needRefresh = true;
	        } else if (mCurFilterCategory != SGTitleViewHandler.getGlobalFilterCategory() ||
	                mCurFilterID != SGTitleViewHandler.getGlobalFilterID()) {
	        	needRefresh = true;
	        } else if (ScheduleCode.ESchedule_Now == mScheduleCode) {
	        	long prevCount = mNoOfRecordsDeleted;
	        	mNoOfRecordsDeleted = SlingGuideApp.getNoOfRecordsDeleted();
	        	if (prevCount != mNoOfRecordsDeleted) {
	        		needRefresh = true;
	        	}
	        }
	        // Example: HD and filter are unchanged, the schedule is NOW, and the deletion count
	        // went from 2 to 3. needRefresh becomes true, so both the title and the list reload.
	        if (needRefresh || mAutoRefresh) {
	        	mTitleHandler.refresh();
	        	// The argument is not used by this class's refresh.
	        	refresh(0);
	        }
		} else {
			super.onDisplayView(bPushedOnStack);
		}
	}
	
	@Override
	public void onHD(int isHDOn) {
		// Recorded here so that the next onDisplayView does not treat this HD change as a new
		// difference.
		mIsHD = isHDOn;
		super.onHD(isHDOn);
	}
	
	@Override
	public void onUnDisplayView() {
		
	}
	
	@Override
	public void refresh(int a_iData) {
		// Clears the one-shot flag and re-reads the filter snapshot before reloading through the
		// inherited updateList.
		mAutoRefresh = false;
		mCurFilterCategory = SGTitleViewHandler.getGlobalFilterCategory();
		mCurFilterID = SGTitleViewHandler.getGlobalFilterID();
		updateList();
	}
	
	@Override
	protected void fetchProgramList(boolean a_bGetTotalSize) {

		// Gets the activated filter too.
		int iReqTotalSize = 0;
		// Passes this view as the listener; a resulting SG_GET_FILTER_LIST response is handled in
		// updateListView by mFilterList.load.
		mFilterList.getFilters(this);
		
		// When the total size is requested, the adapter is dropped and the flag 1 asks the engine
		// to return the total count along with the page.
		if (a_bGetTotalSize) {
			m_RecordsAdapter = null;
			iReqTotalSize = 1;
		}

		mTitleHandler.setHDOption();
		mTitleHandler.setActiveFilter();

		if (ScheduleCode.ESchedule_Now == mScheduleCode) {
			// The requested window is m_iStartIndex to m_iEndIndex from the parent list view; NOW
			// passes 1 as the fourth argument where the other schedules pass 0.
			SlingGuideEngine.JNIGetProgramsReq(this,
					SGRequestID.SG_GET_PROGRAM_LISTING, ScheduleCode.ESchedule_Now, 1, -1,
					iReqTotalSize, m_iStartIndex, m_iEndIndex, null);
		} else if (ScheduleCode.ESchedule_Later == mScheduleCode) {
			// These filter categories are not listed for LATER; an error is shown instead.
			int curFilterCategory = SGTitleViewHandler.getGlobalFilterCategory();
			// For LATER, filter categories 0, 1, 3 and 4 skip the request and show the
			// too-many-results message. The early return also skips the busy dialog.
			if (curFilterCategory == 0 || 1 == curFilterCategory || 3 == curFilterCategory || 4 == curFilterCategory) {
				SlingGuideApp appInst = SlingGuideApp.GetInstance();
				// The filter name is read from the SG_FILTER_NAME preference, falling back to the
				// default filter name string.
				String filterName = appInst.getStringPref("SG_FILTER_NAME", appInst.getString(R.string.deffiltername));
				String errorMsg = String.format(appInst.getString(R.string.err_too_many_results), filterName, appInst.getString(R.string.menu_later));
				showErrorView(errorMsg);
				return;
			}
			SlingGuideEngine.JNIGetProgramsReq(this,
					SGRequestID.SG_GET_PROGRAM_LISTING, ScheduleCode.ESchedule_Later, 0, -1,
					iReqTotalSize, m_iStartIndex, m_iEndIndex, null);
		} else if (ScheduleCode.ESchedule_Today == mScheduleCode) {
			SlingGuideEngine.JNIGetProgramsReq(this,
					SGRequestID.SG_GET_PROGRAM_LISTING, ScheduleCode.ESchedule_Today, 0, -1,
					iReqTotalSize, m_iStartIndex, m_iEndIndex, null);
		}
		
		// The busy dialog opens after the request is sent and closes in updateListView once a
		// program listing response arrives.
		SlingGuideApp appInst = SlingGuideApp.GetInstance();
		String filterName = appInst.getStringPref("SG_FILTER_NAME", appInst.getString(R.string.deffiltername));
		String loadingMsg = String.format(appInst.getString(R.string.loading_programs), filterName, appInst.getString(getCaptionId()));
		((SGSlingGuide) m_Activity).showBusyDialog(loadingMsg);
	}

	@Override
	protected void updateListView(int aRespHandle, int a_iReqID, int a_iStatus) {
		
		// A filter-list response returns early so that the busy dialog stays up until the program
		// listing response arrives.
		if (SGRequestID.SG_GET_PROGRAM_LISTING == a_iReqID) {
			populateList(aRespHandle);
		} else if (SGRequestID.SG_GET_FILTER_LIST == a_iReqID) {
			mFilterList.load(aRespHandle);
			return;
		}
		
		((SGSlingGuide) m_Activity).hideBusyDialog();
	}

	private void populateList(int aRespHandle) {

		// A total of zero or less means this is the first page of a new listing, so the count is
		// read from the response before items are added.
		if (m_TotalItems <= 0) {
			
			// Read the total item count from the program list response.
			updateItemCount(aRespHandle);
			
			// No results: the code shows the error view, sets the status text and releases the
			// handle. The adapter is left as it was.
			if (m_TotalItems <= 0) {
				
				SlingGuideApp appInst = SlingGuideApp.GetInstance();
				String filterName = appInst.getStringPref("SG_FILTER_NAME", appInst.getString(R.string.deffiltername));
				String errorMsg = String.format(appInst.getString(R.string.err_no_records_found), filterName, appInst.getString(getCaptionId()));
				showErrorView(errorMsg);
				m_StatusTxt.setText(R.string.err_no_records);
				SlingGuideEngine.JNIReleaseResponseInfo(aRespHandle);
				return;
			}
			
			// Example: 25 items give the caption "25" followed by the entries string.
			String caption = m_TotalItems + " " + m_Activity.getResources().getString(R.string.entries);			
			m_StatusTxt.setText(caption);
			
			if (m_RecordsList == null) {
				m_RecordsList = new ArrayList<DetailedProgramInfo>(4);
			}
			// Each new listing gets a fresh adapter over the shared list, and that adapter is set
			// on the list view.
			m_RecordsAdapter = new RecordListAdapter(
					m_Activity, mContainerFrame, m_RecordsList);
			m_ProgramList.setAdapter(m_RecordsAdapter);
		}
		
		// Items are read at response-relative indexes. Example: with start 20 and end 40, entries
		// 0 to 19 are read, and any null entries are skipped.
		for (int i = 0; i < m_iEndIndex - m_iStartIndex; i++) {
			DetailedProgramInfo prgInfo = SlingGuideEngine.JNIGetProgramDetails(aRespHandle, i);
			if (prgInfo != null) {
				m_RecordsAdapter.add(prgInfo);
			}
		}

		updateFooterInfo();
		// The handle is released only after every detail has been read from it.
		SlingGuideEngine.JNIReleaseResponseInfo(aRespHandle);
	}
	
	/**
	 * Maps the schedule code to a caption string resource; any code other than LATER or TODAY gets
	 * the NOW caption.
	 */
	private int getCaptionId() {
		int captionId = R.string.menu_now;
		if (ScheduleCode.ESchedule_Later == mScheduleCode) {
			captionId = R.string.menu_later;
		} else if (ScheduleCode.ESchedule_Today == mScheduleCode) {
			captionId = R.string.menu_today;
		}
		
		return captionId;
	}
	
	@Override
	public void setAutoRefresh(boolean a_bAutoRefresh) {
		mAutoRefresh = a_bAutoRefresh;
	}
}
