/*
 * Defines integer receiver status codes: zero for unknown, positive for waiting or online,
 * negative for not online or old.
 */
package com.sm.SlingGuide.Common;

public interface ReceiverStatus {
	public final static int
	    DRA_RECEIVER_STATUS_UNKNOWN = 0,
	    DRA_RECEIVER_STATUS_WAITING = 1,
	    DRA_RECEIVER_STATUS_ONLINE = 2,
	    DRA_RECEIVER_STATUS_NOT_ONLINE = -1,
	    DRA_RECEIVER_STATUS_OLD = -2;

}
