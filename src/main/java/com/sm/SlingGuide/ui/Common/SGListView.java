/*
 * Inflates a paged, sortable program list screen and moves engine results back onto the thread
 * that built it. The engine callbacks handleSGEvents and onError pack their arguments into a
 * Bundle and post it to a Handler made during construction. That Handler either releases the
 * response and reports the error, or passes the response handle to the subclass's updateListView.
 * Paging keeps a start/end window that grows by DVR_LOT_SIZE as the user scrolls to the bottom,
 * plus the previous window for rollback on error. updateList resets all of this and asks the
 * subclass for a fresh fetch.
 */
package com.sm.SlingGuide.ui.Common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import ca.evtara.android.BellRpvr.R;

import com.slingmedia.slingPlayer.UiUtilities.SBLogger;
import com.sm.SlingGuide.Common.ProgramSortOptions;
import com.sm.SlingGuide.Engine.SGEventsListener;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

/**
 *
 * SGListView is the base class for paginated, sortable program list views.
 *
 */
public abstract class SGListView
    implements SGEventsListener, View.OnClickListener, ISGViewBase, AdapterView.OnItemClickListener,
    AbsListView.OnScrollListener
{
    /**
     * Rows requested per page; also the block size used when deciding which icons to keep loaded
     * while scrolling.
     */
    public static final int DVR_LOT_SIZE = 30;
    /**
     * Created by setupUIHandler during construction; both engine callbacks post to it, so the work
     * they trigger runs on the looper of the thread that built this view.
     */
    Handler                   m_UICallbackHandler           = null;                                 // Response
                                                                                                     // Dispatcher
    protected LayoutInflater  m_Inflater                    = null;
    protected Activity        m_Activity                    = null;
    protected ViewGroup       m_prgListView                 = null;

    /**
     * Result count from the last response, set by updateItemCount; reset to 0 by updateList.
     */
    protected int             m_TotalItems                  = 0;
    // used with pagination...
    protected int             m_iStartIndex                 = 0;
    /**
     * End of the loaded window; onScroll compares it with the number of rows shown through the
     * bottom visible row to detect that the end was reached.
     */
    protected int             m_iEndIndex                   = 0;
    /**
     * Window as it was before the last page advance; handleError copies these back so a failed
     * page request leaves the window unchanged.
     */
    private int               m_iPrevStartIndex             = 0;
    private int               m_iPrevEndIndex               = 0;
    /**
     * Index of the DVR_LOT_SIZE block holding the bottom visible row; freeUnusedIcons is called
     * only when this changes.
     */
    private int               m_iCurVisibleSet              = 0;

    protected LinearLayout    m_LytStatusBar                = null;
    protected RelativeLayout  m_LytSortBar                  = null;

    protected ListView        m_ProgramList                 = null;

    protected TextView        m_StatusTxt                   = null;
    protected TextView        m_InfoTxt                     = null;

    /**
     * Decides which sort toggle is checked; every change made in onClick reloads the list from the
     * first page.
     */
    protected ProgramSortOptions   m_CurrentSortOption               = ProgramSortOptions.EProgramTitle;
    
    private TextView          mErrorView                    = null;
    
    /**
     * May be swapped by enablePrefSorting between the dvr_sort_title and dvr_sort_title3 views.
     */
    private ToggleButton      m_SortByTitle                 = null;
    private ToggleButton      m_SortByDate                  = null;
    private ToggleButton      m_SortByPref                  = null;

    /**
     * The root of the listViewId layout must be a LinearLayout for the cast below, and listID must
     * name a ListView inside it; the R.id.error view is optional.
     */
    public SGListView(int listViewId, int listID, Activity actParent, LayoutInflater lytInfl)
    {
        m_Activity = actParent;
        m_Inflater = lytInfl;

        m_prgListView = (LinearLayout) m_Inflater.inflate(listViewId, null);

        // Setup list view
        m_ProgramList = (ListView) m_prgListView.findViewById(listID);
        // for no programs message..
        mErrorView = (TextView) m_prgListView.findViewById(R.id.error);
        // Must run after m_ProgramList is found, because it installs the scroll and item listeners
        // on it and then creates the handler.
        initializeListView();
    }

    /**
     * Success path: ErrCode 0 makes the handler call updateListView with this status and handle
     * instead of handleError.
     */
    @Override
    public void handleSGEvents(int sgActionId, int evtStatus, int data)
    {
        Log.i("handleSGEvents", "SGListView Operation completed" + sgActionId);

        Bundle evtBundle = new Bundle();
        evtBundle.putInt("Data", data);
        evtBundle.putInt("ReqID", sgActionId);
        evtBundle.putInt("Status", evtStatus);
        evtBundle.putInt("ErrCode", 0);

        // sendToTarget needs the target set first; if the handler was never created there is no
        // target to deliver to.
        Message m = Message.obtain();
        m.setData(evtBundle);
        m.setTarget(m_UICallbackHandler);
        m.sendToTarget();
    }

    private boolean setupUIHandler()
    {
        // Create response handler
        m_UICallbackHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {

                Bundle b = msg.getData();
                int iRespHandle = b.getInt("Data");
                int iReqID = b.getInt("ReqID");
                int iErrCode = b.getInt("ErrCode");

                // On error updateListView is not called, so the response handle is released here
                // instead, and only when one was given.
                if (iErrCode != 0)
                {
                    int iErrModule = b.getInt("ModuleId");

                    if (iRespHandle != 0)
                    {
                        SlingGuideEngine.JNIReleaseResponseInfo(iRespHandle);
                    }

                    handleError(iReqID, iErrModule, iErrCode);
                }
                else
                {
                    int iEvtStatus = b.getInt("Status");
                    updateListView(iRespHandle, iReqID, iEvtStatus);
                }
            }
        };
        return true;
    }
    
    /**
     * Requires m_Activity to be an SGSlingGuide. Restoring the previous window means the next
     * scroll to the end asks for the same page again.
     */
    protected void handleError(int iReqID, int iErrModule, int iErrCode)
    {
        ((SGSlingGuide)m_Activity).hideBusyDialog();
        m_iStartIndex = m_iPrevStartIndex;
        m_iEndIndex = m_iPrevEndIndex;
        SGUIUtil.handleError(m_Activity, iErrModule, iErrCode);
    }
    
    /**
     * Same route as handleSGEvents, but adds ModuleId and the error code; an iErrorCode of 0 would
     * be read by the handler as success with Status 0.
     */
    @Override
    public void onError(int sgActionId, int iModule, int iErrorCode, int data)
    {
        SBLogger.LOGString_Error("SGListView onError", "Failed Module " + iModule + "Error Code " + iErrorCode);

        Bundle evtBundle = new Bundle();
        evtBundle.putInt("Data", data);
        evtBundle.putInt("ReqID", sgActionId);
        evtBundle.putInt("ModuleId", iModule);
        evtBundle.putInt("ErrCode", iErrorCode);

        Message m = Message.obtain();
        m.setData(evtBundle);
        m.setTarget(m_UICallbackHandler);
        m.sendToTarget();
    }

    /**
     * Swaps which title toggle is live: with preference sorting on, dvr_sort_title3 replaces
     * dvr_sort_title; the old one is hidden and the new one gets the listener. Needs the sort bar
     * and a title toggle to exist. It then re-checks the toggle for the current option by its
     * logical id, so the title case passes R.id.dvr_sort_title even when title3 is the live view.
     */
    protected void enablePrefSorting(boolean bEnable)
    {
        if (bEnable)
        {
            if(m_SortByPref!=null)
                m_SortByPref.setVisibility(View.VISIBLE);
            m_SortByTitle.setVisibility(View.GONE);
            m_SortByTitle = (ToggleButton)m_LytSortBar.findViewById(R.id.dvr_sort_title3);
            m_SortByTitle.setOnClickListener(this);
        }
        else
        {
            if(m_SortByPref!=null)
                m_SortByPref.setVisibility(View.GONE);
            m_SortByTitle.setVisibility(View.GONE);
            m_SortByTitle = (ToggleButton)m_LytSortBar.findViewById(R.id.dvr_sort_title);
            m_SortByTitle.setOnClickListener(this);
        }
        m_SortByTitle.setVisibility(View.VISIBLE);

        if (m_CurrentSortOption == ProgramSortOptions.EProgramTitle)
        {
            selectSortSelection(R.id.dvr_sort_title);
        }
        else if (m_CurrentSortOption == ProgramSortOptions.EProgramDate)
        {
            selectSortSelection(R.id.dvr_sort_date);
        }
        else 
        {
            selectSortSelection(R.id.dvr_sort_pref);
        }
    }
    
    /**
     * Checks only the toggle that matches resID and unchecks the rest, skipping null ones. The
     * title toggle is matched against R.id.dvr_sort_title whichever view m_SortByTitle holds at
     * the time.
     */
    private void selectSortSelection(int resID) 
    {
        if(m_SortByDate != null){
            if (resID == R.id.dvr_sort_date)
                m_SortByDate.setChecked(true);
            else
                m_SortByDate.setChecked(false);
        }
        
        if(m_SortByPref != null){
            if (resID == R.id.dvr_sort_pref)
                m_SortByPref.setChecked(true);
            else
                m_SortByPref.setChecked(false);
        }

        if(m_SortByTitle != null){
            if (resID == R.id.dvr_sort_title)
                m_SortByTitle.setChecked(true);
            else
                m_SortByTitle.setChecked(false);
        }
    }

    /**
     * A ToggleButton flips its own state when clicked, so each sort case re-applies the selection;
     * clicking the already chosen sort keeps it checked and does not refetch.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // Load the next page onto the list without a reset.
        case R.id.more_info:
            fetchProgramList(false);
            break;

        case R.id.dvr_sort_pref:
            selectSortSelection(R.id.dvr_sort_pref);
            if (m_CurrentSortOption != ProgramSortOptions.EUserPreference)
            {
                m_CurrentSortOption = ProgramSortOptions.EUserPreference;
                updateList();
            }
            break;

        // Both title toggles map to the same title sort.
        case R.id.dvr_sort_title3:
        case R.id.dvr_sort_title:
            selectSortSelection(R.id.dvr_sort_title);
            if (m_CurrentSortOption != ProgramSortOptions.EProgramTitle)
            {
                m_CurrentSortOption = ProgramSortOptions.EProgramTitle;
                updateList();
            }
            break;

        case R.id.dvr_sort_date:
            selectSortSelection(R.id.dvr_sort_date);
            if (m_CurrentSortOption != ProgramSortOptions.EProgramDate)
            {
                m_CurrentSortOption = ProgramSortOptions.EProgramDate;
                updateList();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public View getView()
    {
        return m_prgListView;
    }

    /**
     * Reload from the first page only when the view is newly pushed onto the stack.
     */
    @Override
    public void onDisplayView(boolean bPushedOnStack)
    {
        if (bPushedOnStack)
        {
            updateList();
        }
    }

    /**
     * The HD-only setting changes the result set, so the list restarts from the first page.
     */
    @Override
    public void onHD(int isHDOn)
    {
        updateList();
    }

    @Override
    public void refresh(int a_iData)
    {

    }

    @Override
    public void setAutoRefresh(boolean a_bAutoRefresh)
    {
    }

    @Override
    public void onUnDisplayView()
    {
    }

    /**
     * The status bar, sort bar and preference toggle are optional, but inside a present sort bar
     * the title and date toggles must exist.
     */
    private void initializeListView()
    {
        if (m_prgListView != null)
        {
            m_LytStatusBar = (LinearLayout) m_prgListView.findViewById(R.id.dvr_status_bar);
            if (m_LytStatusBar != null)
            {
                m_StatusTxt = (TextView) m_LytStatusBar.findViewById(R.id.dvr_status);
                m_InfoTxt = (TextView) m_LytStatusBar.findViewById(R.id.dvr_info);
            }

            m_ProgramList.setOnScrollListener(this);
            m_ProgramList.setOnItemClickListener(SGListView.this);

            m_LytSortBar = (RelativeLayout) m_prgListView.findViewById(R.id.dvr_sort_bar);
            if (m_LytSortBar != null)
            {
                m_SortByPref = (ToggleButton) m_LytSortBar.findViewById(R.id.dvr_sort_pref);
                if(m_SortByPref != null)
                    m_SortByPref.setOnClickListener(this);

                m_SortByTitle = (ToggleButton) m_LytSortBar.findViewById(R.id.dvr_sort_title);
                m_SortByTitle.setOnClickListener(this);

                m_SortByDate = (ToggleButton) m_LytSortBar.findViewById(R.id.dvr_sort_date);
                m_SortByDate.setOnClickListener(this);
            }

            setupUIHandler();
        }
    }

    /**
     * A handle of 0 means no response and counts as 0 items.
     */
    protected int getItemCount(int a_iRespHandle)
    {
        int count = 0;

        if (a_iRespHandle != 0)
        {
            count = SlingGuideEngine.JNIGetResultCount(a_iRespHandle);
        }

        return count;
    }

    /**
     * Example: end 30 of 45 total sets the more flag; once the end reaches 45 it is cleared.
     * Requires the list adapter to be an SGBaseAdapter.
     */
    protected void updateFooterInfo()
    {
        SGBaseAdapter adapter = (SGBaseAdapter) m_ProgramList.getAdapter();

        if (m_iEndIndex == m_TotalItems)
        {
            // No more items in lineup
            adapter.setMoreFlag(false);
        }
        else
        {
            adapter.setMoreFlag(true);
        }
    }

    /**
     * Clamps the window to the real total: with 12 results the end of 30 becomes 12, so
     * updateFooterInfo then sees end == total and clears the more flag.
     */
    protected void updateItemCount(int a_respHandle)
    {
        m_TotalItems = getItemCount(a_respHandle);

        if (m_iEndIndex > m_TotalItems)
        {
            m_iEndIndex = m_TotalItems;
        }

        // The list is never hidden here; only showErrorView hides it.
        if (m_TotalItems > 0)
        {
            m_ProgramList.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Resets the window to 0..30 with the rollback copy equal to it, clears the adapter, hides the
     * error and status text, then asks for a fresh first page.
     */
    public void updateList()
    {
        m_iStartIndex = 0;
        m_iPrevStartIndex = 0;
        m_iEndIndex = DVR_LOT_SIZE;
        m_iPrevEndIndex = DVR_LOT_SIZE;
        m_TotalItems = 0;

        SGBaseAdapter adapter = (SGBaseAdapter) m_ProgramList.getAdapter();
        if (adapter != null)
        {
            adapter.clear();
            // No more items in dvr list
            adapter.setMoreFlag(false);
        }

        if(mErrorView!=null)
        	mErrorView.setVisibility(View.GONE);
        
        if(m_StatusTxt!=null)
        	 m_StatusTxt.setText("");
        
        fetchProgramList(true);
    }

    /**
     * Example with 75 results: when the bottom row reaches 30, the previous end becomes 30 and the
     * end goes to 60; since only 15 remain, the end jumps to 75 so no short last page is left. The
     * start moves 0 to 30. If the adapter shows a More button the fetch waits for its click
     * instead.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Only react when data is present.
        if (totalItemCount > 0)
        {
            // Check if visible view touches end of list
            if (firstVisibleItem + visibleItemCount == m_iEndIndex && m_iEndIndex < m_TotalItems)
            {
                m_iPrevEndIndex = m_iEndIndex;
                m_iEndIndex += DVR_LOT_SIZE;
                if (m_iEndIndex > m_TotalItems)
                {
                    m_iEndIndex = m_TotalItems;
                }
                else if ((m_TotalItems - m_iEndIndex) < DVR_LOT_SIZE)
                {
                    m_iEndIndex = m_TotalItems;
                }

                m_iPrevStartIndex = m_iStartIndex;
                m_iStartIndex += DVR_LOT_SIZE;

                SGBaseAdapter adapter = (SGBaseAdapter) m_ProgramList.getAdapter();
                if (!adapter.showMoreButton())
                {
                    fetchProgramList(false);
                }
            }

            // Example: bottom row 45 gives block 1, keeping icons for rows 0 to 60; block 0 gives
            // a range of -30 to 30.
            int iCurVisibleSet = (firstVisibleItem + visibleItemCount) / (DVR_LOT_SIZE);
            if (m_iCurVisibleSet != iCurVisibleSet)
            {
                m_iCurVisibleSet = iCurVisibleSet;

                int iKeepLoadedStart = (iCurVisibleSet * DVR_LOT_SIZE) - DVR_LOT_SIZE;
                int iKeepLoadedEnd = (iCurVisibleSet * DVR_LOT_SIZE) + DVR_LOT_SIZE;

                SGBaseAdapter adapter = (SGBaseAdapter) m_ProgramList.getAdapter();
                adapter.freeUnusedIcons(iKeepLoadedStart, iKeepLoadedEnd);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {

    }

    /**
     * bReset is true from updateList to start over and false when appending the next page.
     */
    protected abstract void fetchProgramList(boolean bReset);

    /**
     * Receives each successful response on the handler's thread, with the handle still open.
     */
    protected abstract void updateListView(int iRespHandle, int iReqID, int iEvtStatus);
    
    /**
     * Hides the list even when there is no error view to show the message; updateItemCount shows
     * it again when results arrive.
     */
    public void showErrorView(String strErrMsg) 
    {
    	if(mErrorView!=null)
    	{
    		mErrorView.setText(strErrMsg);
    		mErrorView.setVisibility(View.VISIBLE);
    	}
    	
    	m_ProgramList.setVisibility(View.GONE);
    }
}
