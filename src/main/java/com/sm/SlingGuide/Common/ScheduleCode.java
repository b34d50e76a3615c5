/*
 * Schedule codes; the trailing comments give each value in eight-bit binary.
 */
package com.sm.SlingGuide.Common;

public interface ScheduleCode 
{
	int ESchedule_None  = 0;		// = 0000 0000
	int ESchedule_Now   = 1;		// = 0000 0001
	int ESchedule_Today = 2;		// = 0000 0010
	int ESchedule_Later = 3;		// = 0000 0011
	int ESchedule_All   = 6;		// = 0000 0110
}
