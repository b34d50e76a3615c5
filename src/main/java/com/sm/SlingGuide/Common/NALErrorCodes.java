/*
 * Lists network-layer error codes as an enum whose declaration order fixes their integer values,
 * and maps a raw integer back to its constant through convert.
 */
package com.sm.SlingGuide.Common;

public enum NALErrorCodes {
	KSE_NAL_Error, 
	KSE_NAL_ErrorArugment, 
	KSE_NAL_NoMemory, 
	KSE_NAL_InvalidObject, 
	KSE_NAL_AddressInUse, 
	KSE_NAL_AlreadyConnected, 
	KSE_NAL_OptionNotSupported, 
	KSE_NAL_BuffersNotAvailable, 
	KSE_NAL_WouldBlock, 
	KSE_NAL_ProcessingRequest, 
	KSE_NAL_InvalidConnection, 
	KSE_NAL_InvalidMsgSize, 
	KSE_NAL_RequestTimedOut, 
	KSE_NAL_NoConnection, 
	KSE_NAL_InvalidProxyConnection, 
	KSE_NAL_ConnAborted, 
	KSE_NAL_HostUnreach, 
	KSE_NAL_NetUnreach, 
	KSE_NAL_HostUnknown, 
	KSE_NAL_ConnReset;
	/**
	 * The lookup is by ordinal, so 0 gives KSE_NAL_Error and 19 gives KSE_NAL_ConnReset.
	 * Reordering or inserting constants shifts every mapping, and a value outside 0..19 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static NALErrorCodes convert(int error) {
		return NALErrorCodes.class.getEnumConstants()[error];
	}

}
