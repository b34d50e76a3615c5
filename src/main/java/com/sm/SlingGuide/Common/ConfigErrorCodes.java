/*
 * Defines a single configuration error code, KSE_CONFIG_Error, as an enum constant.
 */
package com.sm.SlingGuide.Common;

public enum ConfigErrorCodes {
	
	KSE_CONFIG_Error

}
