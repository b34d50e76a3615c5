/*
 * Lets the user choose the default receiver. Engine callbacks (handleSGEvents, onError) are packed
 * into Bundles and posted to m_UICallbackHandler, so updateScreen and handleError run in that
 * handler. onDisplayView(true) requests the list, and updateScreen stores the response handle and
 * rebuilds the adapter. A selection click calls JNISetDefaultReceiver with that handle. The
 * SG_SET_ACTIVE_RECEIVER response then updates the default id, rebuilds the rows, notifies the
 * activity and releases the handle.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.slingmedia.slingPlayer.UiUtilities.SBLogger;
import com.sm.SlingGuide.Common.ReceiverStatus;
import com.sm.SlingGuide.Common.SGLogger;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Engine.SGEventsListener;
import com.sm.SlingGuide.Engine.data.ReceiverInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.ISGViewBase;
import com.sm.SlingGuide.ui.Common.ReceiversListAdapter;
import com.sm.SlingGuide.ui.Common.SGUIUtil;

import java.util.ArrayList;

public class SGReceiversListView implements ISGViewBase, SGEventsListener, View.OnClickListener {
	//Layout which holds the list and the header
	private LinearLayout m_ReceiverListView = null;
	//Shows all the receiver in a list
	private ListView m_ReceiversList = null;
	//Handler to receive callbacks from JNI
	private Handler m_UICallbackHandler = null;
	
	//Id of the receiver currently set as default
	private String m_DefaultReceiverid = null;
	
	//Receiver which the user selects to switch
	private ReceiverInfo m_SelectedReceiver = null;
	
	//Adapter for the list of receiver.
	private ReceiversListAdapter m_ReceiverAdapter = null;
	
	//Arraylist to hold the received receiver info
	private ArrayList<ReceiverInfo> m_ReceiverList = null;
	
	//Response handle
	private int m_RespHandle = 0;
	
	private Activity m_Activity;
	private LayoutInflater m_Inflater;

	public SGReceiversListView(Activity a_ActParent, LayoutInflater a_LytInflater) {

		m_Activity=a_ActParent;
		m_Inflater=a_LytInflater;
		initializeReceiverListScreen();
		
		// The default id is read once here and matched by id in populateReceiverList.
		ReceiverInfo receiver = SlingGuideEngine.JNIGetDefaultReceiverInfo();
		if (receiver != null) {
			m_DefaultReceiverid = receiver.m_ReceiverID;
		}
		
	} // SGReceiversListView()
	
	/*
	 * To do the Initialization For the ReceiverListView
	 */
	private void initializeReceiverListScreen() {

		// The guard makes inflation and handler setup happen only once.
		if (m_ReceiverListView == null) {

			/*
			 * Inflate the receiver list layout
			 */
			m_ReceiverListView = (LinearLayout) m_Inflater.inflate(
					R.layout.receiver_list, null);

			m_ReceiversList = (ListView) m_ReceiverListView
					.findViewById(R.id.receiverlist);

			LinearLayout LytStatusBar = (LinearLayout) m_ReceiverListView
					.findViewById(R.id.dvr_status_bar);

			if (LytStatusBar != null) {

				((TextView) LytStatusBar.findViewById(R.id.dvr_info))
						.setText(R.string.choose_receiver);
			}

			// UI handler
			setupUIHandler();

		}

	} // initializeReceiverListScreen()

	/*
	 * To create the handler to receive the Callbacks from JNI
	 */
	private void setupUIHandler() {

		/*
		 * Handler to receive the response from the JNI
		 */
		m_UICallbackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				Bundle b = msg.getData();

				// "Data" holds the response handle, or the data argument from handleSGEvents or
				// onError.
				int iRespHandle = b.getInt("Data");

				int iReqID = b.getInt("ReqID");

				int iErrCode = b.getInt("ErrCode");

				// A non-zero error code takes the error path; handleSGEvents always sends 0, so
				// its messages reach updateScreen.
				if (iErrCode != 0) {

					/*
					 * Error returned
					 */
					int iErrModule = b.getInt("ModuleId");
					
					// This response handle will be either NULL/Valid handle
					// which should be deleted.
					if (iRespHandle != 0) {

						SlingGuideEngine.JNIReleaseResponseInfo(iRespHandle);

					}
					
					handleError(iReqID, iErrModule, iErrCode);
				}

				else {

					// Success .
					
					int iEvtStatus = b.getInt("Status");

					updateScreen(iRespHandle, iReqID, iEvtStatus);
				}

			}
		};

	} // setupUIHandler()
	
	protected void handleError(int iReqID, int iErrModule, int iErrCode) {
		
		((SGSlingGuide) m_Activity).hideBusyDialog();
		// The busy dialog is hidden first, so an error never leaves it showing.
		SGUIUtil.handleError(m_Activity, iErrModule, iErrCode);
	}

	/*
	 * To update the Screen
	 */
	private void updateScreen(int iRespHandle, int iReqID, int iEvtStatus) {

		if ( iReqID == SGRequestID.SG_GET_RECEIVER_LIST) {
			
			// The previous list response is released before it is replaced, so only one is held at
			// a time.
			if (m_RespHandle != 0) {
				SlingGuideEngine.JNIReleaseResponseInfo(m_RespHandle);
			}
			
			m_RespHandle = iRespHandle;
			
			// Each list response gets a new list and adapter, which drops any rows from an earlier
			// fetch.
			m_ReceiverList = null;
			m_ReceiverList = new ArrayList<ReceiverInfo>(4);
			m_ReceiverAdapter = new ReceiversListAdapter(
					m_Activity, this, m_ReceiverList);
			m_ReceiversList.setAdapter(m_ReceiverAdapter);
			populateReceiverList();	
			
			((SGSlingGuide) m_Activity).hideBusyDialog();
		}
		
		else if(iReqID == SGRequestID.SG_SET_ACTIVE_RECEIVER) {
			SlingGuideEngine.JNIReleaseResponseInfo(iRespHandle);
			// m_SelectedReceiver was set in onClick before the switch request was sent.
			m_DefaultReceiverid = m_SelectedReceiver.m_ReceiverID;
			((SGSlingGuide) m_Activity).hideBusyDialog();
			// The rows are rebuilt so that m_bSelected moves to the new default.
			m_ReceiverAdapter.clear();
			populateReceiverList();
			m_ReceiverAdapter.notifyDataSetChanged();
			
			((SGSlingGuide) m_Activity).handleSGEvents(SGRequestID.SG_DEFAULT_RECEIVER_CHANGED,0,1);
			
			//Release response handle after sending the event
        	if (m_RespHandle != 0)
        	{
        		SlingGuideEngine.JNIReleaseResponseInfo(m_RespHandle);
        		// Zeroed so that onDisplayView(false) and the next list response do not release it
        		// again.
        		m_RespHandle = 0;
        	}
		}

	} // updateScreen()
	
	
	private void populateReceiverList() {

		// The count and details come directly from the engine by index. Example: with three
		// receivers, only the one whose id equals the default is marked selected; if no default id
		// is known, none is marked.
		int iCount = SlingGuideEngine.JNIGetReceiverListCount();
		for (int i = 0; i < iCount; i++) {

			ReceiverInfo receiver = SlingGuideEngine.JNIGetReceiverListDetails(i);
			
			if (receiver.m_ReceiverID.equals(m_DefaultReceiverid)) {
				receiver.m_bSelected=true;
			} else {
				receiver.m_bSelected=false;
			}
			
			m_ReceiverAdapter.add(receiver);
		}

	}

	@Override
	public View getView() {
		return m_ReceiverListView;
	}

	@Override
	public void onDisplayView(boolean bPushedOnStack) {
		
		// true sends a fetch with a busy dialog; false releases the held list response.
		if(bPushedOnStack){
			//Show a dialog during the receiver list fetch request.
			SlingGuideEngine.JNIGetReceiverListReq(this, SGRequestID.SG_GET_RECEIVER_LIST);
			((SGSlingGuide) m_Activity).showBusyDialog(R.string.loading_receviers);
		}
		else
		{
			if (m_RespHandle != 0) {
				SlingGuideEngine.JNIReleaseResponseInfo(m_RespHandle);
				m_RespHandle = 0;
			}
		}

	}

	@Override
	public void onHD(int isHDOn) {
		
	}

	@Override
	public void onUnDisplayView() {
		
	}

	@Override
	public void refresh(int aIData) {
		
	}

	@Override
	public void handleSGEvents(int sgActionId, int evtStatus, int data) {
		SBLogger.LOGString(
				"SGReceiversListView handleSGEvents",
				"Operation completed" + sgActionId);

		Bundle evtBundle = new Bundle();

		evtBundle.putInt("Data", data);

		evtBundle.putInt("ReqID", sgActionId);

		evtBundle.putInt("Status", evtStatus);

		// ErrCode 0 routes the message to updateScreen with Status set to evtStatus.
		evtBundle.putInt("ErrCode", 0);

		Message m = Message.obtain();

		m.setData(evtBundle);

		m.setTarget(m_UICallbackHandler);

		m.sendToTarget();
	}

	@Override
	public void onError(int sgActionId, int iModule, int iErrorCode, int data) {
		SBLogger.LOGString_Error("onError", "Failed Module " + iModule
				+ "Error Code " + iErrorCode);

		Bundle evtBundle = new Bundle();

		evtBundle.putInt("Data", data);

		evtBundle.putInt("ReqID", sgActionId);

		evtBundle.putInt("ModuleId", iModule);

		// Status is not set here; handleMessage reads ModuleId and ErrCode and calls handleError.
		evtBundle.putInt("ErrCode", iErrorCode);

		Message m = Message.obtain();

		m.setData(evtBundle);

		m.setTarget(m_UICallbackHandler);

		m.sendToTarget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selection:
			// The clicked view's tag is read as the receiver's index in the engine list.
			int iReceiverIndex = (Integer) v.getTag();
			m_SelectedReceiver = SlingGuideEngine.JNIGetReceiverListDetails(iReceiverIndex);
			// Clicking the current default does nothing.
			if(m_DefaultReceiverid !=null && m_DefaultReceiverid.compareTo(m_SelectedReceiver.m_ReceiverID) == 0)
				break;
			
			if(((SGSlingGuide)m_Activity).getReceiverStatus() != ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE)
				SGLogger.logField(SGLogger.SG_LOGGER_RCVR_IP, "false");
			else
				SGLogger.logField(SGLogger.SG_LOGGER_RCVR_IP, "true");
			
			// A negative result means the request was not sent: the rows are rebuilt and a failure
			// message is shown. Otherwise the busy dialog stays until SG_SET_ACTIVE_RECEIVER
			// arrives.
			if(SlingGuideEngine.JNISetDefaultReceiver(this, m_RespHandle ,SGRequestID.SG_SET_ACTIVE_RECEIVER, iReceiverIndex, m_SelectedReceiver.m_ReceiverID.getBytes()) < 0)
			{
				m_ReceiverAdapter.clear();
				populateReceiverList();
				SGUIUtil.showMessage(m_Activity,R.string.err_request_failed);
			}
			else
			{
				((SGSlingGuide) m_Activity).showBusyDialog(R.string.set_receiver);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setAutoRefresh(boolean aBAutoRefresh) {
		
	}

}
