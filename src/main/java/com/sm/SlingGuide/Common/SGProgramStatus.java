/*
 * Four status constants for a program's timing: unknown, live, starts-in, ended-at.
 */
package com.sm.SlingGuide.Common;

public enum SGProgramStatus 
{
	SG_PROGRAM_UNKNOWN,
	SG_PROGRAM_LIVE,
	SG_PROGRAM_STARTS_IN,
	SG_PROGRAM_ENDED_AT,
}
