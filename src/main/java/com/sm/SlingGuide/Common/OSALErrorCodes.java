/*
 * Lists operating-system-layer error codes as an enum and converts raw integer codes to constants
 * by declaration order.
 */
package com.sm.SlingGuide.Common;

public enum OSALErrorCodes {
	
	KSE_OSAL_Error, 
	KSE_OSAL_ErrorArgument, 
	KSE_OSAL_NoMemory, 
	KSE_OSAL_InvalidObject, 
	KSE_OSAL_SameThreads, 
	KSE_OSAL_DiffThreads,
    KSE_OSAL_WaitTimeout,
    KSE_OSAL_NoPoolMemory,
    KSE_OSAL_FileNotFound,
    KSE_OSAL_NotPermitted,
    KSE_OSAL_FileAlreadyExists,
    KSE_OSAL_EndOfFile,
    KSE_OSAL_InvalidTimerId,
    KSE_OSAL_DirectoryNotFound,
    KSE_OSAL_DirectoryExists,
    KSE_OSAL_NoMoreFiles;
	
	/**
	 * The lookup is by ordinal, so 0 gives KSE_OSAL_Error and 15 gives KSE_OSAL_NoMoreFiles;
	 * values outside 0..15 throw ArrayIndexOutOfBoundsException.
	 */
	public static OSALErrorCodes convert(int error) {
		return OSALErrorCodes.class.getEnumConstants()[error];
	}
}
