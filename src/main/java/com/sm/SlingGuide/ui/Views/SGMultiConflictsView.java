/*
 * Lists the DVR events from one response that share the selected tuner, and lets the user skip the
 * selected event. setConflictDetails stores the tuner and event, then fills the list. The skip
 * button asks for confirmation, sends a range-delete request tagged SG_SKIP_SCHEDULED with the
 * event's time, duration and tuner, and shows a busy dialog. The reply arrives through
 * updateListView, which shows an OK message and then has the parent conflicts view handle the
 * deleted timer. The remaining list callbacks do nothing here.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Engine.data.DVREventsInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.Utils.SGUtil;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.MultiConflictsAdapter;
import com.sm.SlingGuide.ui.Common.SGListView;
import com.sm.SlingGuide.ui.Common.SGUIUtil;

import java.util.ArrayList;

public class SGMultiConflictsView extends SGListView {
    private ArrayList<DVREventsInfo> m_DVREventsList = null;
    private MultiConflictsAdapter m_ConflictAdapter = null;
    private SGConflictsProgramView m_ParentView = null;
    private DVREventsInfo m_SelectedDVREvent = null;
    private int m_iTuner;

    public SGMultiConflictsView(Activity actParent, LayoutInflater lytInfl, SGConflictsProgramView a_ParentView) {
        super(R.layout.dvr_multiconflict_list, R.id.schedulelist, actParent, lytInfl);
        // The sort bar from the base list layout is not used for this list.
        if (m_LytSortBar != null) {
            m_LytSortBar.setVisibility(View.GONE);
        }
        m_ParentView = a_ParentView;
        RelativeLayout LytSkipBar = (RelativeLayout) m_prgListView.findViewById(R.id.dvr_skip_these_bar);
        // The skip bar and its button may be absent from the layout; the listener is attached only
        // when both are found.
        if (LytSkipBar != null) {
            Button skipBtn = (Button) LytSkipBar.findViewById(R.id.dvr_skip_these);
            if (skipBtn != null) {
                skipBtn.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dvr_skip_these) {
            SGUIUtil.showMessageWithOKCancel(m_Activity, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Reads m_SelectedDVREvent and m_iTuner, so setConflictDetails must have been
                    // called before the button is pressed; the time goes over as the raw bytes of
                    // its string.
                    SlingGuideEngine.JNIDeleteInScheduleRangeReq(SGMultiConflictsView.this, SGRequestID.SG_SKIP_SCHEDULED,
                            -1, m_SelectedDVREvent.m_Time.getBytes(), m_SelectedDVREvent.m_iDuration, m_iTuner);
                    ((SGSlingGuide) m_Activity).showBusyDialog(R.string.dvr_skipping);
                }
            }, R.string.skip_confirm, R.string.app_name);
        }
    }

    @Override
    public void onDisplayView(boolean bPushedOnStack) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    @Override
    public void refresh(int a_iData) {
    }

    @Override
    public void onHD(int isHDOn) {
    }

    @Override
    protected void updateListView(int a_respHandle, int a_iReqID, int a_iStatus) {
        // The response handle is released before the request id is checked, so every reply frees
        // it.
        SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
        switch (a_iReqID) {
            case SGRequestID.SG_SKIP_SCHEDULED:
                SGUIUtil.showMessageWithOK(m_Activity, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Runs only after the user dismisses the success message with OK.
                        m_ParentView.handleTimerDeletion();
                    }
                }, R.string.skip_success, R.string.app_name);
                break;
        }
    }

    @Override
    protected void fetchProgramList(boolean aBGetTotalSize) {
    }

    public void setConflictDetails(int a_iTuner, DVREventsInfo a_SelectedDVREvent, int a_hDVRResp) {
        // The tuner and event are stored first because populateConflictPrograms reads both.
        m_iTuner = a_iTuner;
        m_SelectedDVREvent = a_SelectedDVREvent;
        populateConflictPrograms(a_hDVRResp);
    }

    // populate the conflicting programs for the selected tuner
    private void populateConflictPrograms(int a_hDVRResp) {
        TextView captionTxt = (TextView) m_prgListView.findViewById(R.id.dvr_caption);
        captionTxt.setText(m_SelectedDVREvent.m_ProgramName);

        // This counts every event in the response, on all tuners; the caption below uses the
        // filtered count instead.
        m_TotalItems = SlingGuideEngine.JNIGetListCount(a_hDVRResp);
        Time prgTime = SGUtil.getBiasCorrectedTime(m_SelectedDVREvent.m_Time);
        // If no corrected time comes back, the previous info text is left as it was.
        if (prgTime != null) {
            m_InfoTxt.setText(DateFormat.format("MMM dd, h:mmaa", prgTime.toMillis(false)));
        }

        int count = 0;
        // An earlier response's rows are dropped first, so only this one's events are listed.
        if (m_ConflictAdapter != null) {
            m_ConflictAdapter.clear();
        }
        if (m_TotalItems > 0) {
            // Initialize listview and adapter
            if (m_DVREventsList == null) {
                // The list is created once and kept, emptied above; the adapter is rebuilt on each
                // call around that same list.
                m_DVREventsList = new ArrayList<DVREventsInfo>(4);
            }

            m_ConflictAdapter = new MultiConflictsAdapter(m_Activity, this, m_DVREventsList);
            m_ProgramList.setAdapter(m_ConflictAdapter);
            // add only the events on the selected tuner
            for (int i = 0; i < m_TotalItems; i++) {
                DVREventsInfo eventInfo = SlingGuideEngine.JNIGetDVREventsDetails(a_hDVRResp, i);
                // Example: a response with 5 events, 2 of them on this tuner, leaves m_TotalItems
                // at 5 but shows 2 rows and a count of 2.
                if (eventInfo.m_iTuner == m_iTuner) {
                    m_ConflictAdapter.add(eventInfo);
                    count++;
                }
            }
        }
        // Shown even for an empty response, as 0 followed by the entries string.
        String caption = count + " " + m_Activity.getString(R.string.entries);
        m_StatusTxt.setText(caption);
    }

}
