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
	 * Passes the request ID, its status and a handle to that response's data.
	 */
	public void handleSGEvents(int sgActionId, int evtStatus, int data);
	public void onError(int sgActionId, int iModule, int iErrorCode, int data);
}
