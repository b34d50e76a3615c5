package com.sm.SlingGuide.Engine;

/**
 * Receives engine results; the constants are keys for reading response information.
 */
public interface SGEventsListener {
	//Constants used as keys for response information
	public static final String RESPONSE_STATUS = "Status";
	public static final String RESPONSE_INFO = "Data";
	public static final String ERR_CODE = "ErrCode";
	public static final String REQUEST_ID = "ReqID";
	public static final String ERR_MODULE = "ModuleId";
	public static final String PARTIAL_RESPONSE_INFO = "PartialData";
	
	/**
	 * Passes the event code, the request ID it answers and a handle to that response's data.
	 */
	public void handleSGEvents(int a_iEventCode, int a_iReqID, int a_iDataHandle);
	public void onError(int a_iModuleID, int iErrCode, int aRequestID, int iErrStatus);
}
