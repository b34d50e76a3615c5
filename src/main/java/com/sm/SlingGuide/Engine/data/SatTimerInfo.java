/*
 * Holds four timer figures exactly as given: maximum timers, available, used and duration.
 */
package com.sm.SlingGuide.Engine.data;

public class SatTimerInfo {
	public int m_MaxTimers;
	public int m_Available;
	public int m_Used;
	public int m_Duration;
	
	public SatTimerInfo(int a_MaxTimers, int a_Available, int a_Used, int a_Duration) {
		this.m_MaxTimers = a_MaxTimers;
		this.m_Available = a_Available;
		this.m_Used = a_Used;
		this.m_Duration = a_Duration;
	}
}
