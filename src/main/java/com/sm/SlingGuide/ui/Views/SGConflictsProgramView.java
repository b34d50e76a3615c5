/*
 * Shows a scheduled recording's conflicts as a list. setConflictDetails takes an engine response
 * handle and the selected event, and the list shows that event plus the first event found on tuner
 * 0 and on tuner 1. A click either asks the engine to skip a recording after a confirmation, with
 * a busy dialog until updateListView gets the reply, or pushes a multi-conflict view for a tuner
 * onto the shared frame layout. The response handle is released when it is replaced or when the
 * view is undisplayed, and skip success or timer deletion is passed up to the parent DVR view.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.DVREventCategory;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Engine.data.DVREventsInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.ConflictsProgramListAdapter;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Common.SGListView;
import com.sm.SlingGuide.ui.Common.SGUIUtil;

import java.util.ArrayList;

public class SGConflictsProgramView extends SGListView {

	private SGMultiConflictsView m_ConflictsView;
	SGFrameLayout    m_FrameLayout = null;
    SGDVRView  m_ParentView = null; 
    /**
     * Engine response handle owned by this view, where zero means none is held.
     */
    private int      m_hDVRResp          = 0;
	private	ArrayList<DVREventsInfo>   m_DVREventsList = null;
	private ConflictsProgramListAdapter m_ConflictPrgAdapter = null;
    private int      m_iSelItem = 0;
    private DVREventsInfo m_SelectedDVREvent = null;
    
	public SGConflictsProgramView(Activity actParent,LayoutInflater lytInfl,SGFrameLayout containerFrame,SGDVRView ParentView ) {
		super(R.layout.dvr_main1,R.id.schedulelist,actParent,lytInfl);
		m_FrameLayout = containerFrame;
		m_ParentView  = ParentView;
	}
	@Override
	public void onClick(View v) {
		// The clicked view's tag is an int used as a timer id for skip this and as a tuner number
		// for other rows; it is kept in a field because the dialog listeners read it later.
		Integer timerID = (Integer) v.getTag();	 
		m_iSelItem = timerID;
        
		switch (v.getId()) {
		case R.id.dvr_skip_these:	
			SGUIUtil.showMessageWithOKCancel(m_Activity, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int whichButton) {
	            	   // Skips the range that starts at the selected event's time and lasts its
	            	   // duration; the reply reaches updateListView with the skip request id.
	            	   SlingGuideEngine.JNIDeleteInScheduleRangeReq(SGConflictsProgramView.this, SGRequestID.SG_SKIP_SCHEDULED, -1, m_SelectedDVREvent.m_Time.getBytes(), m_SelectedDVREvent.m_iDuration, m_iSelItem);
	            	   ((SGSlingGuide)m_Activity).showBusyDialog(R.string.dvr_skipping);
	                    }
	                }, R.string.skip_confirm, R.string.app_name);
			break;
			
		case R.id.dvr_skip_this:	
			SGUIUtil.showMessageWithOKCancel(m_Activity, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int whichButton) {
	            	  // A zero tag counts as no timer, so nothing is sent and no busy dialog is
	            	  // shown.
	            	  if(m_iSelItem !=0){
	            	   SlingGuideEngine.JNIDeleteDVREventsReq(SGConflictsProgramView.this, SGRequestID.SG_SKIP_SCHEDULED, m_iSelItem,DVREventCategory.EScheduledRecordings.ordinal());
	            	   ((SGSlingGuide)m_Activity).showBusyDialog(R.string.dvr_skipping);
	               }
	                }
	                }, R.string.skip_confirm, R.string.app_name);
			break;	
		default:
            // Any other clicked view opens the conflicts for the tuner held in its tag.
            populateConflictedPrograms(m_iSelItem);
            break;

    }

}


	public void onHD(int isHDOn) {

	}

	@Override
	public void onDisplayView(boolean bPushedOnStack) {
	}

	public void refresh(int a_iData) {

	}
    
	@Override
    public void onUnDisplayView()
    {
		// Releases the handle before handing off to the base class so it is not held after the
		// view leaves the screen.
		if (m_hDVRResp > 0)
		{
			SlingGuideEngine.JNIReleaseResponseInfo(m_hDVRResp);
			m_hDVRResp = 0;
		}
        super.onUnDisplayView();
    }

	@Override
	protected int getItemCount(int iResp) {
		// Matches the most rows populateConflictPrograms adds: the selected event plus one per
		// tuner.
		return 3;
	}
	
	@Override
	protected void fetchProgramList(boolean aBGetTotalSize) {
		
	}
	public void setConflictDetails(DVREventsInfo a_SelectedDVREvent,int a_hDVRResp)
	{

		// The previous handle is released before the new one is stored, so moving to another
		// conflict does not keep two handles.
		if (m_hDVRResp!=0)
	    { 
	     SlingGuideEngine.JNIReleaseResponseInfo(m_hDVRResp);
	     m_hDVRResp = 0;
	    }
		m_hDVRResp = a_hDVRResp;
		m_SelectedDVREvent = a_SelectedDVREvent;
		populateConflictPrograms();
	}
	
	private void populateConflictPrograms()
	 {
	  DVREventsInfo dvrInfo = null;	
	  m_InfoTxt.setText(R.string.resolve_conflict);
	  TextView captionTxt = (TextView) m_prgListView.findViewById(R.id.dvr_caption);
	  captionTxt.setText(m_SelectedDVREvent.m_ProgramName);
      // m_TotalItems bounds the scan in getDVREvent, so it must be set before that method runs.
      m_TotalItems = SlingGuideEngine.JNIGetListCount(m_hDVRResp);
      // An earlier conflict's rows are dropped first. With no events in the response, no adapter
      // is set and the list stays empty.
      if (m_ConflictPrgAdapter != null)
       m_ConflictPrgAdapter.clear();
      if (m_TotalItems > 0) 
       {
       if (m_DVREventsList ==null)
   	  	 m_DVREventsList = new ArrayList<DVREventsInfo>(4);
       /* Create the Adapter and use it to populate the data*/ 
       m_ConflictPrgAdapter = new ConflictsProgramListAdapter(m_Activity,this,m_DVREventsList);
       m_ProgramList.setAdapter(m_ConflictPrgAdapter);
       m_ConflictPrgAdapter.add(m_SelectedDVREvent);
       dvrInfo = getDVREvent(0);
       // Any event returned carries a conflict count of at least one, so the tuner's first event
       // is added whenever that tuner has any event.
       if (dvrInfo!=null && dvrInfo.m_iConflictCount >0)
        m_ConflictPrgAdapter.add(dvrInfo);
       dvrInfo = getDVREvent(1);
       if (dvrInfo!=null && dvrInfo.m_iConflictCount >0)
        m_ConflictPrgAdapter.add(dvrInfo);
      }
	}
	
	/* Returns the first event on the given tuner, with its conflict count set to the number of events on that tuner */
	private DVREventsInfo getDVREvent(int a_iTuner)
	 {
		int i;
		DVREventsInfo retInfo = null,tempInfo=null ;
		int iCount = 0;
		boolean bFound = false;
	    for (i = 0; i < m_TotalItems; ++i)
		{
	      tempInfo = SlingGuideEngine.JNIGetDVREventsDetails(m_hDVRResp, i); 
	      if (tempInfo.m_iTuner == a_iTuner)
	      {
	       iCount++;
	       // For events on tuners 1, 0, 1 and a_iTuner 1, the event at index 0 is kept and iCount
	       // ends at 2.
	       if (!bFound)
	       {
	         retInfo = tempInfo;
	         bFound = true;
	       }
	      }
		}
	    if (retInfo !=null)
	    	retInfo.m_iConflictCount = iCount;
		return retInfo;
		
	 }
	
	public void handleTimerDeletion() {
		// Drops the child view, removes this view from the frame stack, then passes the deletion
		// on to the parent.
		m_ConflictsView = null;
		m_FrameLayout.popView();
		m_ParentView.handleTimerDeletion();
	}
	
	@Override
	protected void updateListView(int a_respHandle, int a_iReqID, int a_iStatus) {	
		((SGSlingGuide)m_Activity).hideBusyDialog();
		// The reply's handle is released at once; only the request id decides what follows.
		SlingGuideEngine.JNIReleaseResponseInfo(a_respHandle);
		
		if (a_iReqID == SGRequestID.SG_SKIP_SCHEDULED) {
        	SGUIUtil.showMessageWithOK(m_Activity, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int whichButton) {
	           // Runs only after the user acknowledges the success message.
	           m_ParentView.handleTimerDeletion();
	             }
        	}, R.string.skip_success,R.string.app_name);
		}
	}
    
    private void populateConflictedPrograms(int a_Tuner) {
        // A tuner of -1 opens nothing.
        if (a_Tuner != -1) {
                m_ConflictsView = new SGMultiConflictsView(m_Activity, m_Inflater,this);
         if(m_ConflictsView != null)
            {
                m_ConflictsView.setConflictDetails(a_Tuner, m_SelectedDVREvent, m_hDVRResp);
            }
                m_FrameLayout.pushView(m_ConflictsView);
        }
    }
}
