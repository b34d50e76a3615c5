package com.sm.SlingGuide.ui.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.slingmedia.slingPlayer.UiUtilities.SBLogger;
import com.sm.SlingGuide.Engine.SGEventsListener;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;

/**
 * Receives engine callbacks through SGEventsListener and forwards them as Messages to a Handler,
 * so that subclasses handle results in updateView and failures in handleError on the thread that
 * created the activity.
 */
public abstract class SGListenerActivity extends Activity implements SGEventsListener
{
    /* UI related variables */
    private Bundle              m_SGBundle = null;
    Handler                     m_UICallbackHandler = null;
    
    
    /* Progress Dialog used through out */
    public static final int LIST_LOADING_WAIT_DLG  = 1;
    private ProgressDialog  mProgressDlg;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        mProgressDlg = new ProgressDialog(this);

        setupUIHandler();

    }
    
    /* ***************************** Access to Engine *************************** */
    /**
     * Call back set in response to the operations on SG.
     *  
     */
    public void handleSGEvents(int sgActionId, int evtStatus, int data) 
    {
		SBLogger.LOGString("SGListenerActivity: handleSGEvents", "Operation completed" + sgActionId);
		
		// The keys written here must match the ones read in setupUIHandler. "ModuleId" is not set,
		// so this message always takes the success path.
		m_SGBundle = new Bundle();
		
		m_SGBundle.putInt("Data", data);
		m_SGBundle.putInt("ReqID", sgActionId);
		m_SGBundle.putInt("Status", evtStatus);
		// An error code of 0 is what sends the message to updateView rather than handleError.
		m_SGBundle.putInt("ErrCode", 0);
		
		Message m = Message.obtain();
		m.setData(m_SGBundle);
		// Callbacks must arrive only after onCreate has run, because that is where the target
		// handler is created.
		m.setTarget(m_UICallbackHandler);
		m.sendToTarget();
    }

    /**
     * Sets up the handler for UI related callbacks from Sling Media Engine.
     * 
     * @return true if the handler is setup successfully.
     */
    private boolean setupUIHandler()
    {
		// The handler is built inside onCreate, so it is bound to the main looper and
		// handleMessage runs on the UI thread whatever thread the engine calls back on.
		m_UICallbackHandler = new Handler()
		{
	        public void handleMessage(Message msg)
	        {
                Bundle b = msg.getData();
                int iReqID = b.getInt("ReqID");
                int iRespHandle = b.getInt("Data");
                int iErrCode = b.getInt("ErrCode");
                
                // A missing "ErrCode" reads as 0, so only messages from onError with a nonzero
                // code take this branch. "Status" is not read here because onError never puts it.
                if(0 != iErrCode)
                {
                    int iErrModule = b.getInt("ModuleId");
                    
                    /* Take action for error scenarios for the respective request */
                    
                    /* Release the respHandle */ 
                    if(0 != iRespHandle)
                    {
                        // The response handle is released before handleError runs, so subclasses
                        // must not use or release it again.
                        SlingGuideEngine.JNIReleaseResponseInfo(iRespHandle);
                    }
                    
                    /* Calling Derived class handler for further processing */
                    handleError(iReqID, iErrModule, iErrCode);
                    
                }
                else
                {
                	int iEvtStatus = b.getInt("Status");
                	
                	// On success the handle is not released here; it is passed on to updateView.
                	updateView(iReqID, iEvtStatus, iRespHandle);
                }
            }
		};
		
		return true;
    }
    
    /**
     * Dummy handler
     * Other listener class can make use of this implementation to handle 
     * error cases and perform the activity specific operations.
     * 
     */
    protected void handleError(int iReqID, int iErrModule, int iErrCode)
    {
    	/* to be overridden by the implementor if needed */
    }
    
    /**
     * An iErrorCode of 0 makes the handler treat this as success. It then calls updateView with
     * status 0, because "Status" is absent from this bundle.
     */
    public void onError(int sgActionId, int iModule, int iErrorCode, int data) {
		SBLogger.LOGString_Error("SGListenerActivity:onError", "Failed Module " + iModule + "Error Code " + iErrorCode);
		/* Convert the received Event Data into an message to be posted to the Handler */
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

	protected abstract void updateView(int iReqID, int iEvtStatus, int iRespHandle);
	
	/* ************************* Progress Dialog Management ************************* */
	
   /* Handle "Please Wait..." dialogs */
    protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog;
		switch (id) 
		{
            case LIST_LOADING_WAIT_DLG:
                // The same ProgressDialog instance is returned every time. Its message is set
                // directly on it in showBusyDialog, so a new message still takes effect when
                // showDialog reuses the dialog it created before.
                dialog = mProgressDlg;
            	break;
            default:
                dialog = super.onCreateDialog(id);
                break;
    	}
    	return dialog;
    }

    /**
     * Shows the progress dialog
     */
    
    public void showBusyDialog(int resID)
    {
    	mProgressDlg.setMessage(getText(resID));
        mProgressDlg.setIndeterminate(true);
        mProgressDlg.setCancelable(false);
        showDialog(LIST_LOADING_WAIT_DLG);
    }
    
    public void showBusyDialog(String strMessage)
    {
    	mProgressDlg.setMessage(strMessage);
        mProgressDlg.setIndeterminate(true);
        mProgressDlg.setCancelable(false);
        showDialog(LIST_LOADING_WAIT_DLG);
    }
    
    public void hideBusyDialog()
    {
    	if(null != mProgressDlg)
    	{
    		// hide() keeps the dialog object, so the next showBusyDialog shows the same instance
    		// again.
    		mProgressDlg.hide();
    	}
    }
}
