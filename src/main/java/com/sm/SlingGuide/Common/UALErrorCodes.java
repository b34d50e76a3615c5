/*
 * Seven error codes looked up by position: convert(2) returns KSE_UAL_NoMemory, and any int
 * outside 0–6 throws ArrayIndexOutOfBoundsException.
 */
package com.sm.SlingGuide.Common;

public enum UALErrorCodes 
{
	KSE_UAL_Error,
	KSE_UAL_ErrorArugment,
	KSE_UAL_NoMemory,
	KSE_UAL_Full,
	KSE_UAL_NotFound,
	KSE_UAL_EndofList,
	KSE_UAL_EndOfStream;
	
	public static UALErrorCodes convert(int value) 
	{
	    UALErrorCodes[] values = UALErrorCodes.class.getEnumConstants();
	    return values[value];
	}
}
