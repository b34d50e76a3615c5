package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.DVREventCategory;
import com.sm.SlingGuide.Common.ProgramSortOptions;
import com.sm.SlingGuide.Common.ReceiverStatus;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Common.ScheduleCode;
import com.sm.SlingGuide.Engine.data.DVREventsInfo;
import com.sm.SlingGuide.Engine.data.DVRTimerInfo;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.SlingGuideApp;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.ConflictsListAdapter;
import com.sm.SlingGuide.ui.Common.RecordListAdapter;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Common.SGListView;
import com.sm.SlingGuide.ui.Common.SGTitleViewHandler;
import com.sm.SlingGuide.ui.Common.SGUIUtil;
import com.sm.SlingGuide.ui.Common.ScheduledListAdapter;
import com.sm.SlingGuide.ui.Common.SkippedListAdapter;
import com.sm.SlingGuide.ui.Common.TimersListAdapter;

import java.util.ArrayList;

/**
 * DVR tab view. m_iCurDVRSelection picks the list: 0 records (request 12), 1 scheduled (7), 2
 * timers (8), 3 conflicts (9), 4 skipped (10). Each response comes back through updateListView
 * under the same request ID.
 */
public class SGDVRView extends SGListView  {
	SGFrameLayout m_FrameLayout;
	private ArrayList<DVRTimerInfo> m_TimersList;
	private TimersListAdapter m_TimerAdapter;
	private int m_iCurDVRSelection;
	private ScheduledListAdapter m_ScheduledAdapter;
	private ConflictsListAdapter m_ConflictAdapter;
	private RecordListAdapter m_RecordsAdapter;
	private ArrayList<DetailedProgramInfo> m_RecordsList;
	private SkippedListAdapter m_SkippedPrgAdapter;
	private ArrayList<DVREventsInfo> m_DVREventsList;
	private SGDVREventView m_DVREventView;
	private SGConflictsProgramView m_ConflictsView;
	private DVRTimerInfo m_SelectedTimerEvent;
	private DVREventsInfo m_SelectedDVREvent;
	private SGTitleViewHandler m_TitleHandler;
	private String[] m_DVROptions;
	private int m_IsHD;
	public SGSingleShow m_SingleShow;
	private SGEpisodesListing mEpisodesListing;
	private long mNoOfRecordsDeleted;

	public SGDVRView(Activity actParent, LayoutInflater lytInfl,
			SGFrameLayout containerFrame) {
		super(R.layout.dvr_main, R.id.schedulelist, actParent, lytInfl);

		m_FrameLayout = null;
		m_TimerAdapter = null;
		m_ScheduledAdapter = null;
		m_ConflictAdapter = null;
		m_RecordsAdapter = null;
		m_RecordsList = null;
		m_SkippedPrgAdapter = null;
		m_DVREventsList = null;
		m_DVREventView = null;
		m_ConflictsView = null;
		m_SelectedTimerEvent = null;
		m_SelectedDVREvent = null;
		m_TitleHandler = null;
		m_IsHD = 0;
		m_SingleShow = null;
		mEpisodesListing = null;
		mNoOfRecordsDeleted = 0;
		m_iCurDVRSelection = 1;
		
		m_FrameLayout = containerFrame;
		m_DVROptions = actParent.getResources().getStringArray(
				R.array.dvr_filters);
		
		m_TitleHandler = new SGTitleViewHandler(actParent, m_prgListView,
				R.string.dvr_caption, m_FrameLayout, this, false);
		
		// The stored preference replaces the initial value of 1, and falls back to 0 when no
		// preference exists. For tabs 1 to 4 the value indexes m_DVROptions in the captions, so it
		// must stay within that array.
		m_iCurDVRSelection = SlingGuideApp.GetInstance().getIntPref("SG_DVR_INDEX", 0);
		
		// This baseline lets onDisplayView detect an HD change made while the view was hidden.
		m_IsHD = SGTitleViewHandler.getGlobalIsHD();
		// This baseline for the deletion counter is compared in onDisplayView when the records tab
		// is shown again.
		mNoOfRecordsDeleted = SlingGuideApp.getNoOfRecordsDeleted();
	}
	
	@Override
	public View getView(){
		return m_prgListView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dvr_skip: {
			Integer timerID = (Integer) v.getTag();
			// Both dialog callbacks read m_iSelItem when OK is pressed, not when the dialog opens.
			// If another skip or restore tap happens before confirming, it replaces the stored
			// value.
			m_iSelItem = timerID;
			SGUIUtil.showMessageWithOKCancel(m_Activity,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							DVREventsInfo program = m_ScheduledAdapter.getProgramInfo(m_iSelItem);
							// The reply arrives as request 11 in updateListView. It shows the skip
							// confirmation and then reloads the list.
							SlingGuideEngine.JNIDeleteDVREventsReq(
									SGDVRView.this, SGRequestID.SG_SKIP_SCHEDULED_RECORDING, program.m_iTimerID,
									DVREventCategory.EScheduledRecordings.ordinal());

							String strMessage = String.format(
									m_Activity.getResources().getString(
											R.string.dvr_skipping_withprgname),
									program.m_ProgramName);

							((SGSlingGuide) m_Activity)
									.showBusyDialog(strMessage);
						}
					}, R.string.skip_confirm, R.string.app_name);
		}
			break;
		case R.id.dvr_restore: {
			Integer timerID = (Integer) v.getTag();
			m_iSelItem = timerID;

			SGUIUtil.showMessageWithOKCancel(m_Activity,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							DVREventsInfo program = m_SkippedPrgAdapter
									.getProgramInfo(m_iSelItem);
							// The reply arrives as request 21 in updateListView. It shows the
							// restore confirmation and then reloads the list.
							SlingGuideEngine.JNIRestoreTimerReq(
									SGDVRView.this, SGRequestID.SG_RESTORE_TIMER, program.m_iTimerID);
							String strMessage = String.format(m_Activity
									.getResources().getString(
											R.string.dvr_restoring),
									program.m_ProgramName);

							((SGSlingGuide) m_Activity)
									.showBusyDialog(strMessage);
						}
					}, R.string.restore_confirm, R.string.app_name);
		}
			break;
		default:
			super.onClick(v);
		}
	}
	
	public int getCurrentSelection () {
		return m_iCurDVRSelection;
	}

	@Override
	protected void updateListView(final int a_respHandle, int a_iReqID,
			int a_iStatus) {
		((SGSlingGuide) m_Activity).hideBusyDialog();
		switch (a_iReqID) {
		case SGRequestID.SG_GET_TIMERS:
			populateTimersList(a_respHandle);
			break;
		case SGRequestID.SG_GET_SCHEDULED_RECORDINGS:
			populateSchedules(a_respHandle);
			break;
		case SGRequestID.SG_GET_CONFLICTS:
			populateConflictsList(a_respHandle);
			break;
		case SGRequestID.SG_GET_SKIPPED_PROGRAMS:
			populateSkippedPrograms(a_respHandle);
			break;
		case SGRequestID.SG_GET_TIMER_DETAILS:
			// populate timer event details
			populateTimerEvent(a_respHandle);
			break;
		case SGRequestID.SG_SKIP_SCHEDULED_RECORDING: {
			// The skip reply carries nothing used here, but its handle must still be released.
			SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
			// Show confirmation message
			SGUIUtil.showMessageWithOK(m_Activity,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							updateList();
						}
					}, R.string.skip_success, R.string.app_name);
		}
			break;
		case SGRequestID.SG_GET_RECORDINGS:
			populateRecordsList(a_respHandle);
			break;
		case SGRequestID.SG_RESTORE_TIMER: {
			SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);

			// Show confirmation message
			SGUIUtil.showMessageWithOK(m_Activity,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							updateList();
						}
					}, R.string.restore_success, R.string.app_name);
		}
			break;
		case SGRequestID.SG_GET_CONFLICTED_PROGRAMS:
			populateConflictedPrograms(a_respHandle);
			break;
		default:
			break;
		}
	}

	private void populateConflictedPrograms(final int a_respHandle) {
		// Each conflicts response builds a new view. It shows m_SelectedDVREvent, which
		// onItemClick sets before sending request 23.
		m_ConflictsView = null;
		m_ConflictsView = new SGConflictsProgramView(m_Activity,
				m_Inflater, m_FrameLayout, this);
		if (null != m_ConflictsView) {
			m_ConflictsView.setConflictDetails(m_SelectedDVREvent,
					a_respHandle);
		}
		m_FrameLayout.pushView(m_ConflictsView);
	}

	private void populateTimerEvent(final int a_respHandle) {
		// The event view is reused between responses. updateDVRView and handleTimerDeletion clear
		// it so the next response builds a new one.
		if (null == m_DVREventView) {
			m_DVREventView = new SGDVREventView(5,
					m_Activity, m_Inflater, this);
		}
		m_DVREventView.setTimerDetails(a_respHandle);
		m_FrameLayout.pushView(m_DVREventView);
	}

	private void ShowNoRecordsFoundErrMessage() {
		String errorMsg = SlingGuideApp.GetInstance().getString(R.string.err_no_result);
		showErrorView(errorMsg);
		// The error view is shown first, then the status line is replaced by the no-records text.
		m_StatusTxt.setText(R.string.err_no_records);
	}

	private void populateTimersList(final int a_respHandle) {
		// A total of zero or less marks the first page. Only then is the count read, the caption
		// set and a new adapter attached. Later pages append to the adapter already attached.
		if (m_TotalItems <= 0) {
			updateItemCount(a_respHandle);
			String caption = m_TotalItems + " " + m_DVROptions[m_iCurDVRSelection];

			m_StatusTxt.setText(caption);

			// The count is still empty after reading it, so release the handle here. The return
			// stops it from being released a second time at the end.
			if (m_TotalItems <= 0) {
				SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
				ShowNoRecordsFoundErrMessage();
				return;
			}

			if (m_TimersList == null) {
				m_TimersList = new ArrayList<DVRTimerInfo>(4);
			}
			// initialize our Array Adapter
			m_TimerAdapter = new TimersListAdapter(m_Activity, this,
					m_TimersList);

			// Set the List Adapter as the source for the list
			m_ProgramList.setAdapter(m_TimerAdapter);
		}

		// Rows are read from the handle starting at 0, not at m_iStartIndex. For example, start 20
		// and end 40 read handle rows 0 to 19.
		for (int i = 0; i < (m_iEndIndex - m_iStartIndex); i++) {
			DVRTimerInfo timerEvent = SlingGuideEngine.JNIGetTimerInfo(
					a_respHandle, i);
			// add to our array adapter
			m_TimerAdapter.add(timerEvent);
		}

		// Release only after every row is read. The handle must not be used after this.
		SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
		updateFooterInfo();
	}

	private void populateRecordsList(final int a_respHandle) {
		if (m_TotalItems <= 0) {
			updateItemCount(a_respHandle);
			String caption = m_TotalItems + " " + m_Activity.getString(R.string.entries);

			m_StatusTxt.setText(caption);
			if (m_TotalItems <= 0) {
				SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
				ShowNoRecordsFoundErrMessage();
				return;
			}

			if (null == m_RecordsList) {
				m_RecordsList = new ArrayList<DetailedProgramInfo>(4);
			}
			// initialize our Array Adapter
			m_RecordsAdapter = new RecordListAdapter(m_Activity, this,
					m_RecordsList);

			// Set the List Adapter as the source for the list
			m_ProgramList.setAdapter(m_RecordsAdapter);
		}

		// Null entries are skipped, so the adapter can hold fewer rows than the requested range.
		for (int i = 0; i < (m_iEndIndex - m_iStartIndex); i++) {
			DetailedProgramInfo prgInfo = SlingGuideEngine
					.JNIGetProgramDetails(a_respHandle, i);
			if (null != prgInfo) {
				// add to our array adapter
				m_RecordsAdapter.add(prgInfo);
			}
		}
		updateFooterInfo();
		
		// Take a new baseline after the records load, so onDisplayView forces a reload only for
		// deletions made after this point.
		mNoOfRecordsDeleted = SlingGuideApp.getNoOfRecordsDeleted();
		SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
	}

	private void populateSchedules(final int a_respHandle) {
		if (m_TotalItems <= 0) {
			updateItemCount(a_respHandle);
			String caption = m_TotalItems + " " + m_DVROptions[m_iCurDVRSelection];

			m_StatusTxt.setText(caption);
			if (m_TotalItems <= 0) {
				SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
				ShowNoRecordsFoundErrMessage();
				return;
			}
			if (null == m_DVREventsList) {
				m_DVREventsList = new ArrayList<DVREventsInfo>(4);
			}
			// initialize our Array Adapter
			m_ScheduledAdapter = new ScheduledListAdapter(m_Activity, this,
					m_DVREventsList);

			// Set the List Adapter as the source for the list
			m_ProgramList.setAdapter(m_ScheduledAdapter);
		}

		for (int i = 0; i < (m_iEndIndex - m_iStartIndex); i++) {
			DVREventsInfo dvrEvent = SlingGuideEngine
					.JNIGetDVREventsDetails(a_respHandle, i);
			if (null != dvrEvent) {
				// add to our array adapter
				m_ScheduledAdapter.add(dvrEvent);
			}
		}
		updateFooterInfo();
		SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
	}

	private void populateConflictsList(final int a_respHandle) {
		if (m_TotalItems <= 0) {
			updateItemCount(a_respHandle);
			String caption = m_TotalItems + " " + m_DVROptions[m_iCurDVRSelection];

			m_StatusTxt.setText(caption);
			if (m_TotalItems <= 0) {
				SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
				ShowNoRecordsFoundErrMessage();
				return;
			}
			if (null == m_DVREventsList) {
				m_DVREventsList = new ArrayList<DVREventsInfo>(4);
			}
			// initialize our Array Adapter
			m_ConflictAdapter = new ConflictsListAdapter(m_Activity, this,
					m_DVREventsList);

			// Set the List Adapter as the source for the list
			m_ProgramList.setAdapter(m_ConflictAdapter);
		}

		for (int i = 0; i < (m_iEndIndex - m_iStartIndex); i++) {
			DVREventsInfo dvrEvent = SlingGuideEngine
					.JNIGetDVREventsDetails(a_respHandle, i);
			if (null != dvrEvent) {
				// add to our array adapter
				m_ConflictAdapter.add(dvrEvent);
			}
		}
		updateFooterInfo();
		SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
	}

	private void populateSkippedPrograms(final int a_respHandle) {
		if (m_TotalItems <= 0) {
			updateItemCount(a_respHandle);
			String caption = m_TotalItems + " " + m_DVROptions[m_iCurDVRSelection];

			m_StatusTxt.setText(caption);
			if (m_TotalItems <= 0) {
				SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
				ShowNoRecordsFoundErrMessage();
				return;
			}

			if (null == m_DVREventsList) {
				m_DVREventsList = new ArrayList<DVREventsInfo>(4);
			}
			// initialize our Array Adapter
			m_SkippedPrgAdapter = new SkippedListAdapter(m_Activity, this,
					m_DVREventsList);

			m_ProgramList.setAdapter(m_SkippedPrgAdapter);
		}

		for (int i = 0; i < (m_iEndIndex - m_iStartIndex); i++) {
			DVREventsInfo dvrEvent = SlingGuideEngine
					.JNIGetDVREventsDetails(a_respHandle, i);
			if (null != dvrEvent) {
				// add to our array adapter
				m_SkippedPrgAdapter.add(dvrEvent);
			}
		}
		updateFooterInfo();
		SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
	}

	public void updateDVRView(int a_iCurrSel, boolean a_bForceUpdate) {
		mAutoRefresh = false;
		// The list reloads only when forced or when the tab changes. A value of -1 keeps the
		// current tab.
		if ((a_bForceUpdate) || (a_iCurrSel != m_iCurDVRSelection)) {
			m_DVREventView = null;
			if (a_iCurrSel != -1) {
				m_iCurDVRSelection = a_iCurrSel;
			}
			updateList();
		}
	}

	// override methods
	@Override
	public void onDisplayView(boolean bPushedOnStack) {
		if(!bPushedOnStack) {
			// This branch runs when the view is shown again rather than pushed. An HD change or a
			// pending auto refresh reloads the current tab in full.
			if (m_IsHD != SGTitleViewHandler.getGlobalIsHD() || mAutoRefresh) {
				// HD state has changed refresh the view.
				m_IsHD = SGTitleViewHandler.getGlobalIsHD();
				m_TitleHandler.refresh();
				refresh(-1);
				
			} else if(m_iCurDVRSelection == 0) {
				//Forced refresh is triggered only if there is deletion
				boolean bForcedRefresh = false;
				long noOfRecordsDeleted = mNoOfRecordsDeleted;
				mNoOfRecordsDeleted = SlingGuideApp
				.getNoOfRecordsDeleted();
				if (noOfRecordsDeleted != mNoOfRecordsDeleted) {
					bForcedRefresh = true;
				}
				updateDVRView(m_iCurDVRSelection, bForcedRefresh);
			} else if (((SGSlingGuide)m_Activity).getPVRRefreshFlag() == true){
				((SGSlingGuide)m_Activity).setPVRRefreshFlag(false);
				// Forced refresh is needed if some episodes's timer
				// is deleted from episodes listing and not from
				// deletion confirmed message box.
				updateDVRView(m_iCurDVRSelection, true);
			}
			
		} else {
			// The list is loaded only when the receiver status is 2. Otherwise the busy dialog is
			// just dismissed.
			if (((SGSlingGuide) m_Activity).getReceiverStatus() == ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE) {
				updateList();
			} else {
				((SGSlingGuide) m_Activity).hideBusyDialog();
			}
		}
		

	}

	@Override
	public void refresh(int a_iData) {
		mAutoRefresh = false;
		// refresh(-1) forces a reload of the current tab. Any other value switches to that tab,
		// and reloads only if it differs from the current one.
		if (-1 != a_iData) {
			updateDVRView(a_iData, false);
		} else {
			updateDVRView(a_iData, true);
		}
	}

	@Override
	public void onHD(int isHDOn) {
		m_IsHD = isHDOn;
		super.onHD(isHDOn);
	}

	@Override
	protected void fetchProgramList(boolean a_bGetTotalSize) {
		int iReqTotalSize = 0;
		
		m_TitleHandler.setHDOption();
		
		// When a_bGetTotalSize is true, the request asks for the total count and the tab's adapter
		// is dropped. The populate method then builds a new adapter on the first page.
		switch (m_iCurDVRSelection) {
		case 0:
			// Reset the records adapter when the total size is requested
			if (a_bGetTotalSize) {
				m_RecordsAdapter = null;
				iReqTotalSize = 1;
				m_TitleHandler.setHDBtnVisibility(View.VISIBLE);

				m_LytSortBar.setVisibility(View.VISIBLE);
				enablePrefSorting(true);
			}

			int iGlobalFilterCategory = SGTitleViewHandler
					.getGlobalFilterCategory();
			int iGlobalFilterID = SGTitleViewHandler.getGlobalFilterID();

			// Ensure any filter if specified whether by Global settings or by
			// voice command does not interfere the fetching of records for DVR
			// tab
			SlingGuideEngine.JNISetActiveFilterParams(0, 0);

			// The first 0 matches the inactive filter set just above. The global filter is
			// restored right after, so the order of these three calls matters.
			SlingGuideEngine.JNIGetProgramsReq(this, SGRequestID.SG_GET_RECORDINGS,
					0, 1, m_CurrentSortOption.ordinal(), iReqTotalSize,
					m_iStartIndex, m_iEndIndex, null);

			// Set back the global filters
			SlingGuideEngine.JNISetActiveFilterParams(iGlobalFilterCategory,
					iGlobalFilterID);

			((SGSlingGuide) m_Activity)
					.showBusyDialog(R.string.dvr_records_loading);
			break;
		case 1:
			// Reset the schedules adapter when the total size is requested
			if (a_bGetTotalSize) {
				m_ScheduledAdapter = null;
				// Scheduled, conflicts and skipped share m_DVREventsList. Clearing it keeps one
				// tab's rows out of the next tab's adapter.
				m_DVREventsList = null;
				iReqTotalSize = 1;
				m_LytSortBar.setVisibility(View.VISIBLE);
				m_TitleHandler.setHDBtnVisibility(View.VISIBLE);
				// Sorting by user preference is offered only for records. Scheduled and skipped
				// fall back to sorting by title.
				if (m_CurrentSortOption == ProgramSortOptions.EUserPreference) {
					m_CurrentSortOption = ProgramSortOptions.EProgramTitle;
				}
				enablePrefSorting(false);
			}
			SlingGuideEngine.JNIGetDVREventsReq(this,
					SGRequestID.SG_GET_SCHEDULED_RECORDINGS, DVREventCategory.EScheduledRecordings
							.ordinal(), m_CurrentSortOption.ordinal(),
					iReqTotalSize, m_iStartIndex, m_iEndIndex, null, 0);
			((SGSlingGuide) m_Activity)
					.showBusyDialog(R.string.dvr__schedule_loading);
			break;
		case 2:
			// Reset the timers adapter when the total size is requested
			if (a_bGetTotalSize) {
				m_TimerAdapter = null;
				m_TimersList = null;
				iReqTotalSize = 1;
				m_TitleHandler.setHDBtnVisibility(View.VISIBLE);
				m_LytSortBar.setVisibility(View.GONE);
			}
			SlingGuideEngine
					.JNIGetTimersReq(this, SGRequestID.SG_GET_TIMERS, m_CurrentSortOption
							.ordinal(), iReqTotalSize, m_iStartIndex,
							m_iEndIndex);
			((SGSlingGuide) m_Activity)
					.showBusyDialog(R.string.dvr_timers_loading);
			break;
		case 3:
			// Reset the conflicts adapter when the total size is requested
			if (a_bGetTotalSize) {
				m_ConflictAdapter = null;
				m_DVREventsList = null;
				// Sorting is disabled for Conflicts
				iReqTotalSize = 1;
				m_LytSortBar.setVisibility(View.GONE);
				m_TitleHandler.setHDBtnVisibility(View.VISIBLE);
			}
			SlingGuideEngine.JNIGetDVREventsReq(this,
					SGRequestID.SG_GET_CONFLICTS, DVREventCategory.EDVRConflicts
							.ordinal(), m_CurrentSortOption.ordinal(),
					iReqTotalSize, m_iStartIndex, m_iEndIndex, null, 0);
			((SGSlingGuide) m_Activity)
					.showBusyDialog(R.string.dvr_conflicts_loading);
			break;
		case 4:
			// Reset the skipped list adapter when the total size is requested
			if (a_bGetTotalSize) {
				m_SkippedPrgAdapter = null;
				m_DVREventsList = null;
				iReqTotalSize = 1;
				m_LytSortBar.setVisibility(View.VISIBLE);
				m_TitleHandler.setHDBtnVisibility(View.VISIBLE);
				if (m_CurrentSortOption == ProgramSortOptions.EUserPreference) {
					m_CurrentSortOption = ProgramSortOptions.EProgramTitle;
				}
				enablePrefSorting(false);
			}
			SlingGuideEngine.JNIGetDVREventsReq(this,
					SGRequestID.SG_GET_SKIPPED_PROGRAMS,
					DVREventCategory.ESkippedPrograms.ordinal(),
					m_CurrentSortOption.ordinal(), iReqTotalSize,
					m_iStartIndex, m_iEndIndex, null, 0);
			((SGSlingGuide) m_Activity)
					.showBusyDialog(R.string.dvr_skipped_list_loading);
			break;
		default:
			break;
		}

	}

	// Do something when a list item is clicked
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Tabs 1 and 4 have no item action. Their rows use the skip and restore buttons handled in
		// onClick.
		if (m_iCurDVRSelection == 2) {
			m_SelectedTimerEvent = (DVRTimerInfo) parent
					.getItemAtPosition(position);
			if (null != m_SelectedTimerEvent) {
				SlingGuideEngine.JNIGetTimersDetailsReq(this,
						SGRequestID.SG_GET_TIMER_DETAILS, m_SelectedTimerEvent.m_iTimerID);

				((SGSlingGuide) m_Activity)
						.showBusyDialog(R.string.dvr_timer_details_loading);
			}
		} else if (m_iCurDVRSelection == 0) {
			DetailedProgramInfo progDetails = 
					(DetailedProgramInfo) parent.getItemAtPosition(position);

			// Episodic recordings open the episodes listing. Anything else opens the single show
			// view. Each view is created once and reused.
			if (progDetails.isEpisodic() == true){
				if (null == mEpisodesListing) {
					mEpisodesListing = new SGEpisodesListing(m_Activity,
							m_Inflater, ScheduleCode.ESchedule_Now, m_FrameLayout, this);
				}
				mEpisodesListing.setEpisodeDetails(progDetails, ScheduleCode.ESchedule_None,
						true, 0, 0);
				m_FrameLayout.pushView(mEpisodesListing);
				
			} else {
				if (null == m_SingleShow) {
					m_SingleShow = new SGSingleShow(m_Activity, m_Inflater,
							m_FrameLayout);
				}
				m_SingleShow.setProgramDetails(progDetails, ScheduleCode.ESchedule_None);
				m_FrameLayout.pushView(m_SingleShow);
			}

		} else if (m_iCurDVRSelection == 3) {
			m_SelectedDVREvent = (DVREventsInfo) parent
					.getItemAtPosition(position);
			if (null != m_SelectedDVREvent) {
				// This asks for scheduled recordings that overlap the selected event's time and
				// duration, with -1 as the range. The reply arrives as request 23.
				SlingGuideEngine.JNIGetDVREventsReq(this,
						SGRequestID.SG_GET_CONFLICTED_PROGRAMS,
						DVREventCategory.EScheduledRecordings.ordinal(),
						m_CurrentSortOption.ordinal(), 1, -1, -1,
						m_SelectedDVREvent.m_Time.getBytes(),
						m_SelectedDVREvent.m_iDuration);

				String strMessage = String
						.format(
								m_Activity.getResources().getString(
										R.string.dvr_program_conflicts_loading),
								m_SelectedDVREvent.m_ProgramName);

				((SGSlingGuide) m_Activity).showBusyDialog(strMessage);
			}
		}
	}

	public void handleTimerDeletion() {
		// Pop the detail view first, so the reloaded list is the view on top. The cached views are
		// dropped so they are rebuilt on the next use.
		m_FrameLayout.popView();
		m_DVREventView = null;
		m_ConflictsView = null;
		updateDVRView(m_iCurDVRSelection, true);
	}

	/**
	 * The skip and restore dialogs share this field, and only the most recent tap is kept.
	 */
	private int m_iSelItem = 0;
	/**
	 * Set through setAutoRefresh and cleared by refresh and updateDVRView. onDisplayView checks it
	 * when the view is shown again.
	 */
	private boolean mAutoRefresh = false;
	
	@Override
	public void setAutoRefresh(boolean a_bAutoRefresh) {
		mAutoRefresh = a_bAutoRefresh;
	}

}
