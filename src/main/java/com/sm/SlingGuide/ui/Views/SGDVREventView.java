/*
 * Edit screen for one DVR timer. setTimerDetails loads a timer from an engine response handle,
 * snapshots its five editable fields into m_prevTimerInfo, decides whether it is editable and
 * fills the option list. Tapping a row opens a single-choice dialog, and the choice is written
 * into m_currTimerInfo by updateTimer. Engine replies reach handleSGEvents or onError, are posted
 * to the UI handler and are dispatched by request ID in updateScreen. The loaded handle in
 * m_hRespHandle is owned here until another timer is loaded, the view is undisplayed, a delete is
 * confirmed or an update is acknowledged.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ca.evtara.android.BellRpvr.R;

import com.slingmedia.slingPlayer.UiUtilities.SBLogger;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Engine.SGEventsListener;
import com.sm.SlingGuide.Engine.data.DVRTimerInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.ISGViewBase;
import com.sm.SlingGuide.ui.Common.SGImageListener;
import com.sm.SlingGuide.ui.Common.SGUIUtil;
import com.sm.SlingGuide.ui.Common.TimerEditAdapter;

public class SGDVREventView extends SGImageListener implements ISGViewBase,SGEventsListener,AdapterView.OnItemClickListener,
	DialogInterface.OnClickListener,View.OnClickListener{
	/**
	 * Value of m_iTimerType that setTimerDetails treats as a dish pass timer.
	 */
	private static final int EDishTimer = 4;
	// 0 = DVR event (editable), 1 = dish pass, 2 = manual timer
	private int m_timerType = 0;
	private LinearLayout m_DVRDetails = null;
	/**
	 * m_currTimerInfo collects the user's edits; m_prevTimerInfo keeps only the five editable
	 * fields as loaded, so the save button can tell whether anything changed.
	 */
	private DVRTimerInfo m_currTimerInfo = null,m_prevTimerInfo = null;
	private ListView m_optionsList = null;
	private TimerEditAdapter m_TimerEditAdapter =  null;
	Button m_deleteTimerBtn,m_saveTimerBtn;
	private Handler m_UICallbackHandler = null;
	/**
	 * The dialogs for start early, end late and max recordings choose an index into one of these
	 * three tables, and updateTimer stores the value at that index; for example, picking the
	 * fourth start-early entry stores 5.
	 */
	private int m_startEarly[] = {0,1,2,5,10,15,30,60};
	private int m_endLate[] = {0,1,2,3,5,10,15,30,45,60,90};
	private int m_recFrequency[] = {0,1,2,3,4,5,6,7,10,15,20,25};
	TextView m_ProgramName = null,m_DVRTitle = null;
	private AlertDialog m_OptionsDialog = null;	
	private String[] m_RecordOptions = null;
	/**
	 * m_iCurrSelection remembers which list row (0 to 4) opened the current dialog so that
	 * updateTimer knows which field to set; m_hRespHandle is 0 whenever no engine handle is held.
	 */
	private int  m_iCurrSelection = -1,m_hRespHandle = 0;
	private Bitmap		m_IconBitmap				=	null;
	ImageView 			m_prgIcon;
	private String[]	m_PriorityList =	null;
	private Activity 		m_Activity = null;
	private LayoutInflater  m_Inflater = null;
	private SGDVRView		m_parentView = null;
	/**
	 * The layout is inflated here, but setTimerDetails must run before any list tap or save,
	 * because m_currTimerInfo stays null until then.
	 */
	public SGDVREventView(int dvrEdittimer,Activity a_Activity,LayoutInflater a_Inflator, SGDVRView a_ParentView){
		m_Activity = a_Activity;
		m_Inflater = a_Inflator;
		m_parentView = a_ParentView;
		updateTimerEditScreen();
	}
	
	private void updateTimerEditScreen(){
		// Inflation, listener wiring and handler creation happen only once, however often this is
		// called.
		if(m_DVRDetails == null) {
			m_DVRDetails = (LinearLayout) m_Inflater.inflate(R.layout.dvr_edit_timer, null);
			m_optionsList = (ListView)m_DVRDetails.findViewById(R.id.edittimerlist);
			m_optionsList.setOnItemClickListener(this);
			m_deleteTimerBtn = (Button)m_DVRDetails.findViewById(R.id.delete_timer);
			m_deleteTimerBtn.setOnClickListener(this);
			m_saveTimerBtn = (Button)m_DVRDetails.findViewById(R.id.save_timer);
			m_saveTimerBtn.setOnClickListener(this);
			m_ProgramName = (TextView)m_DVRDetails.findViewById(R.id.dvr_prg_name);
			m_DVRTitle = (TextView)m_DVRDetails.findViewById(R.id.dvr_caption);
			m_prgIcon = (ImageView) m_DVRDetails.findViewById(R.id.dvr_prg_icon);
			setupUIHandler();
			
		}
	}
	private boolean setupUIHandler(){
		// A Handler built without a Looper is bound to the current thread's looper, so engine
		// callbacks are handled on the thread that built this view, whatever thread the engine
		// calls back on.
		m_UICallbackHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData(); 
				int iRespHandle = b.getInt("Data");
				int iReqID = b.getInt("ReqID");
				int iErrCode = b.getInt("ErrCode");				

				// On failure the handle is released only when it is non-zero, the busy dialog is
				// hidden, and pressing OK sends the user back through the parent view.
				if(iErrCode != 0) {
					if(0 != iRespHandle) {
						SlingGuideEngine.JNIReleaseResponseInfo(iRespHandle);
					}
					// Hide Progress bar & show Error msg
					((SGSlingGuide)m_Activity).hideBusyDialog();				
					SGUIUtil.showMessageWithOK(m_Activity, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							m_parentView.handleTimerDeletion();
						}
					}, R.string.err_failed_timer_update, R.string.app_name);
				}
				else {
					// Status is read only on this branch, because onError never puts it in the
					// bundle.
					int iEvtStatus = b.getInt("Status");					

					updateScreen(iRespHandle, iReqID, iEvtStatus);
				}
			}

		};
		return true;
	}
	
	protected void updateScreen(final int iRespHandle,int iReqID,int iEvtStatus) {
		// 20 = timer priorities request
		if(iReqID == SGRequestID.SG_GET_TIMER_PRIORITIES) {
				// Builds labels such as "1. name". Stored priorities count from 1, so the
				// preselected row is m_iPriority - 1; for example, priority 3 preselects the third
				// entry. The list is cached until setTimerDetails loads another timer.
				int iCount= SlingGuideEngine.JNIGetListCount(iRespHandle);
				m_PriorityList = new String[iCount];				
				for(int i =0;i < iCount; i++) {					
					String name = SlingGuideEngine.JNIGetTimerPriorityDetails(iRespHandle, i);
					m_PriorityList[i]= (i+1)+". "+name;				
				}
				m_OptionsDialog = SGUIUtil.singleChoiceListWithCancel(m_Activity, this, m_PriorityList, m_currTimerInfo.m_iPriority -1, R.string.select_priority);
				m_OptionsDialog.show();
				((SGSlingGuide)m_Activity).hideBusyDialog();
			}
			// 19 = delete timer request
			else if(iReqID == SGRequestID.SG_DELETE_TIMER) {
				((SGSlingGuide)m_Activity).hideBusyDialog();

				SGUIUtil.showMessageWithOK(m_Activity, new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {	
						m_parentView.handleTimerDeletion();
					}
				}, R.string.timer_delete_success, R.string.app_name);

				
			}
			// 22 = update timer request
			else if(iReqID == SGRequestID.SG_UPDATE_TIMER) {
				((SGSlingGuide)m_Activity).hideBusyDialog();

				SGUIUtil.showMessageWithOK(m_Activity, new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {	
						// The loaded timer's handle is released only after the user acknowledges,
						// just before leaving the screen.
						if(0 != m_hRespHandle){
							SlingGuideEngine.JNIReleaseResponseInfo(m_hRespHandle);
							m_hRespHandle = 0;
						}
						m_parentView.handleTimerDeletion();	
					}
				}, R.string.timer_update_success, R.string.app_name);	
			}
			// Runs after every branch, so the response handle of each dispatched reply is released
			// whatever its request ID.
			SlingGuideEngine.JNIReleaseResponseInfo(iRespHandle);
		
	}
	@Override
	public View getView() {
		return m_DVRDetails;
	}	
	@Override
	public void onDisplayView(boolean bPushedOnStack) {
		

	}
	@Override
	public void onHD(int isHDOn) {

	}
	@Override
	public void onUnDisplayView() {
		// Leaving the screen releases the held timer handle and resets it to 0 so it cannot be
		// released twice.
		if(0 != m_hRespHandle){
			SlingGuideEngine.JNIReleaseResponseInfo(m_hRespHandle);
			m_hRespHandle = 0;
		}
	}
	@Override
	public void refresh(int a_iData) {

	}
	@Override
	public void setAutoRefresh(boolean aBAutoRefresh) {
		// No auto refresh required for timer edit
	
	}
	/**
	 * Any handle from a previous timer is released first, and this view then takes over a_hResp.
	 */
	public void setTimerDetails(int a_hResp){
		if(0 != m_hRespHandle){
			SlingGuideEngine.JNIReleaseResponseInfo(m_hRespHandle);
			m_hRespHandle = 0;
		}
		m_currTimerInfo = SlingGuideEngine.JNIGetTimerDetails(a_hResp);
		if(m_prevTimerInfo == null)
			m_prevTimerInfo = new DVRTimerInfo(0,null, null, null,0,0 , 0, 0, 0,0);
		m_prevTimerInfo.m_iFrequency = m_currTimerInfo.m_iFrequency;
		m_prevTimerInfo.m_iPriority = m_currTimerInfo.m_iPriority;
		m_prevTimerInfo.m_iMinEarly = m_currTimerInfo.m_iMinEarly;
		m_prevTimerInfo.m_iMinLate = m_currTimerInfo.m_iMinLate;
		m_prevTimerInfo.m_iMaxRecordings = m_currTimerInfo.m_iMaxRecordings;
		// The priority cache is dropped so that the first priority tap fetches it again for this
		// timer.
		m_PriorityList = null;
		m_TimerEditAdapter = new TimerEditAdapter(m_Activity, m_currTimerInfo);
		m_optionsList.setAdapter(m_TimerEditAdapter);
		m_ProgramName.setText(m_currTimerInfo.m_ProgramName);
		// A dish pass is checked first; otherwise a non-empty upid marks an editable DVR event,
		// and anything else counts as manual.
		if(m_currTimerInfo.m_iTimerType == EDishTimer) {
			m_timerType = 1;
			m_DVRTitle.setText(m_Activity.getResources().getString(R.string.dish_pass));
		} else if(m_currTimerInfo.m_upid != null && m_currTimerInfo.m_upid.length() > 0) {
			m_timerType = 0;
			m_DVRTitle.setText(m_Activity.getResources().getString(R.string.dvr_event));
		} else {
			m_timerType = 2;
			m_DVRTitle.setText(m_Activity.getResources().getString(R.string.manual));
		}
		m_IconBitmap = getImage(m_currTimerInfo.m_ProgramIcon);
		m_prgIcon.setImageBitmap(m_IconBitmap);
		// Save stays hidden until updateTimer records an edit.
		m_saveTimerBtn.setVisibility(View.INVISIBLE);
		// The handle is stored last and is later passed with the update request.
		m_hRespHandle = a_hResp;
		
	}
	@Override
	public void handleSGEvents(int sgActionId,int evtStatus, int data)
	{
		// The keys match those read by the UI handler; an ErrCode of 0 routes the message to
		// updateScreen.
		Bundle evtBundle = new Bundle();
		evtBundle.putInt("Data", data);
		evtBundle.putInt("ReqID", sgActionId);		
		evtBundle.putInt("Status", evtStatus);		
		evtBundle.putInt("ErrCode", 0);

		Message msg = Message.obtain();
		msg.setData(evtBundle);

		msg.setTarget(m_UICallbackHandler);
		msg.sendToTarget();			
	}
	@Override
	public void onError(int sgActionId,int iModule, int iErrorCode,int data) 
	{
		// Module and error code are logged; a non-zero error code sends the message down the
		// handler's failure path.
		SBLogger.LOGString_Error("onError", "Failed Module " + iModule + "Error Code " + iErrorCode);

		Bundle evtBundle = new Bundle();
		evtBundle.putInt("Data", data);
		evtBundle.putInt("ReqID", sgActionId);
		evtBundle.putInt("ModuleId", iModule);		
		evtBundle.putInt("ErrCode", iErrorCode);
		Message msg = Message.obtain();
		msg.setData(evtBundle);
		msg.setTarget(m_UICallbackHandler);
		msg.sendToTarget();	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Only DVR events can be edited; other types get a centred toast naming the timer type.
		if(m_timerType != 0) {
			String str =  m_Activity.getResources().getString(R.string.edit_timer_not_allowed) ;
			if(m_timerType == 1)
				str = String.format(str, m_Activity.getResources().getString(R.string.dish_pass)) ;
			else
				str = String.format(str, m_Activity.getResources().getString(R.string.manual)) ;
			Toast t = Toast.makeText(m_Activity, str, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
			t.show();
		}
		else {
			m_iCurrSelection = position;
			switch (position){
			case 0:{// priority
				// The first tap sends an asynchronous request, and updateScreen shows the dialog
				// when the priorities arrive.
				if(m_PriorityList == null){
					SlingGuideEngine.JNIGetTimerPrioritiesReq(this, SGRequestID.SG_GET_TIMER_PRIORITIES);
					((SGSlingGuide)m_Activity).showBusyDialog(R.string.dvr_timerpriorities_loading);
				}
				else{
					m_OptionsDialog = SGUIUtil.singleChoiceListWithCancel(m_Activity, this, m_PriorityList, m_currTimerInfo.m_iPriority -1, R.string.select_priority);
					m_OptionsDialog.show();
				}
			}
			break;
			case 1:{//record
				if(m_RecordOptions == null) {
					m_RecordOptions = m_Activity.getResources().getStringArray(R.array.timer_record_options);
				}	
				int index;
				// The record list has no entry for frequency 4, so values above 3 sit one row
				// lower; for example, frequency 5 maps to row 4. An index beyond the list falls
				// back to row 0.
				if(m_currTimerInfo.m_iFrequency < 4){
					index = m_currTimerInfo.m_iFrequency;
				}
				else{
					index = m_currTimerInfo.m_iFrequency -1;
				}
				if(index >= m_RecordOptions.length) {
					index = 0;
				}
				m_OptionsDialog = SGUIUtil.singleChoiceListWithCancel(m_Activity, this, m_RecordOptions, index, R.string.select_frequency);
				m_OptionsDialog.show();
			}
			break;
			case 2:{//Max
				// Row 0 is labelled as all recordings, row 1 uses the singular label and later
				// rows the plural; if the stored maximum matches no table value, row 0 is
				// preselected.
				String[] optionslist = new String[m_recFrequency.length];
				optionslist[0] = m_Activity.getString(R.string.timer_all_recordings);
				optionslist[1] = m_recFrequency[1]+" "+m_Activity.getString(R.string.timer_recording_single);
				int index = 0;
				if(m_currTimerInfo.m_iMaxRecordings == 1)
					index = 1;
				for (int i=2; i < m_recFrequency.length; ++i) {
					optionslist[i]= m_recFrequency[i]+" "+m_Activity.getString(R.string.timer_recordings);
					
					if(m_currTimerInfo.m_iMaxRecordings == m_recFrequency[i])
						index = i;
				}
				m_OptionsDialog = SGUIUtil.singleChoiceListWithCancel(m_Activity, this, optionslist, index, R.string.select_max_recordings);
				m_OptionsDialog.show();		
			}
			break;
			case 3:{ //start early
				String[] optionslist = new String[m_startEarly.length];
				int index = 0;

				// The row whose value equals the stored minutes is preselected; if none matches,
				// row 0 is used.
				for (int i=0; i < m_startEarly.length; ++i) {
					optionslist[i]= m_startEarly[i]+" "+m_Activity.getString(R.string.timer_start_early_values);
					
					if(m_currTimerInfo.m_iMinEarly == m_startEarly[i])
						index = i;
				}
				m_OptionsDialog = SGUIUtil.singleChoiceListWithCancel(m_Activity, this, optionslist, index, R.string.select_start_early);
				m_OptionsDialog.show();		
			}
			break;
			case 4: {//end late
				String[] optionslist = new String[m_endLate.length];
				int index =0;

				for (int i=0; i < m_endLate.length; ++i) {
					optionslist[i]= m_endLate[i]+" "+m_Activity.getString(R.string.timer_end_late_values);
					
					if(m_currTimerInfo.m_iMinLate == m_endLate[i])
						index = i;
				}
				m_OptionsDialog = SGUIUtil.singleChoiceListWithCancel(m_Activity, this, optionslist, index, R.string.select_start_late);
				m_OptionsDialog.show();		
			}
			break;
			}
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int btn) {
		// Any button except the negative one applies the dialog's checked row to the field picked
		// earlier.
		if(DialogInterface.BUTTON_NEGATIVE != btn) {
			int iCurSelection = m_OptionsDialog.getListView().getCheckedItemPosition();
			updateTimer(iCurSelection);
			m_OptionsDialog.dismiss();
		}
	}
	private void updateTimer(int a_iCurSelection){
		// m_iCurrSelection picks the field, and a_iCurSelection is the row chosen in the dialog.
		switch(m_iCurrSelection) {
		case 0:
		{
			m_currTimerInfo.m_iPriority = a_iCurSelection+1;
		}
		break;
		case 1:{
			// frequency value 4 has no entry in the record options list
			if(a_iCurSelection < 4)
				m_currTimerInfo.m_iFrequency = a_iCurSelection;
			else {
				// Skips frequency 4 on the way back; for example, row 4 stores frequency 5.
				m_currTimerInfo.m_iFrequency = a_iCurSelection +1;
			}
		}
		break;
		case 2:{
			m_currTimerInfo.m_iMaxRecordings = m_recFrequency[a_iCurSelection];
		}
		break;
		case 3:{
			m_currTimerInfo.m_iMinEarly = m_startEarly[a_iCurSelection];
		}
		break;
		case 4: {
			m_currTimerInfo.m_iMinLate = m_endLate[a_iCurSelection];
		}
		break;
		}
		// The list is redrawn with the edited values and save becomes available, even if the
		// chosen value equals the old one.
		m_TimerEditAdapter.updateList(m_currTimerInfo);
		m_saveTimerBtn.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.save_timer:
			// A request is sent only if one of the five fields differs from the snapshot; if the
			// user changed a value and then changed it back, the button is simply hidden again.
			if(m_prevTimerInfo.m_iPriority != m_currTimerInfo.m_iPriority || m_prevTimerInfo.m_iMinEarly != m_currTimerInfo.m_iMinEarly 
				|| m_prevTimerInfo.m_iMinLate != m_currTimerInfo.m_iMinLate || m_prevTimerInfo.m_iMaxRecordings != m_currTimerInfo.m_iMaxRecordings
				|| m_prevTimerInfo.m_iFrequency != m_currTimerInfo.m_iFrequency)
				SGUIUtil.showMessageWithOKCancel(m_Activity, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The update carries the held handle and the upid; the reply comes back
						// through handleSGEvents with SG_UPDATE_TIMER.
						SlingGuideEngine.JNIUpdateTimerReq(SGDVREventView.this,SGRequestID.SG_UPDATE_TIMER,m_hRespHandle,m_currTimerInfo.m_iPriority,m_currTimerInfo.m_iMinEarly,
								m_currTimerInfo.m_iMinLate,m_currTimerInfo.m_iMaxRecordings,m_currTimerInfo.m_iFrequency,m_currTimerInfo.m_upid);
						((SGSlingGuide)m_Activity).showBusyDialog(R.string.updating_timer);
					}
				}, R.string.save_changes, R.string.app_name);
			else
				m_saveTimerBtn.setVisibility(View.INVISIBLE);
		break;
		case R.id.delete_timer:
			SGUIUtil.showMessageWithOKCancel(m_Activity, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {					
					// The timer handle is released before the delete request, which needs only the
					// timer ID.
					SlingGuideEngine.JNIReleaseResponseInfo(m_hRespHandle);
					m_hRespHandle = 0;
					SlingGuideEngine.JNIDeleteTimerReq(SGDVREventView.this, SGRequestID.SG_DELETE_TIMER,m_currTimerInfo.m_iTimerID);
					((SGSlingGuide)m_Activity).showBusyDialog(R.string.deleting_timer);
				}
			}, R.string.delete_timer_confirm, R.string.app_name);
			break;
		}
		
	}
	@Override
	protected void updateIcon() {
		// Fetches the program icon again and shows it; this relies on m_currTimerInfo having been
		// set by setTimerDetails.
		m_IconBitmap = getImage(m_currTimerInfo.m_ProgramIcon);
	    m_prgIcon.setImageBitmap(m_IconBitmap);
	}
}
