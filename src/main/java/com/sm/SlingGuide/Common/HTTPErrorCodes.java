/*
 * Declares integer HTTP error codes as interface constants, each offset from the base
 * KSE_HTTP_Error.
 */
package com.sm.SlingGuide.Common;

public interface HTTPErrorCodes {
	/**
	 * Each code is KSE_HTTP_Error plus a fixed offset, e.g. KSE_HTTP_ConnFailed = 0 + 5 = 5, so
	 * the values run 0 through 8 with no gaps.
	 */
	public final static int KSE_HTTP_Error = 0,
		KSE_HTTP_InvReqType = (KSE_HTTP_Error + 1),
		KSE_HTTP_HostResolveFailed = (KSE_HTTP_Error + 2),
		KSE_HTTP_ProxyResolveFailed = (KSE_HTTP_Error + 3),
		KSE_HTTP_ReqTimedOut = KSE_HTTP_Error + 4,
		KSE_HTTP_ConnFailed = KSE_HTTP_Error + 5,
		KSE_HTTP_RequestNotCached = KSE_HTTP_Error + 6,
		KSE_HTTP_RecvFailed = KSE_HTTP_Error + 7,
		KSE_HTTP_Cancelled = KSE_HTTP_Error + 8;
		

}
