/*
 * Describes one DVR timer, built by one of two constructors that fill different fields. The first
 * takes the series-timer settings (priority, minutes early and late, maximum recordings,
 * frequency) and leaves the channel name null, the schedule and skip counts at 0 and both flags
 * false. The second takes the channel name, schedule and skip counts and the HD and new flags,
 * leaving every series setting at 0.
 */
package com.sm.SlingGuide.Engine.data;

import android.graphics.Bitmap;

import com.sm.SlingGuide.Utils.SGUtil;

public class DVRTimerInfo {
	public int m_iTimerID;
	public String m_ProgramName;
	public String m_upid;
	public String m_ProgramIcon;
	public String m_ChannelName;
	public int m_iTimerType;
	/**
	 * Left null by both constructors.
	 */
	public Bitmap m_progBmp = null;
	public int m_iNoOfSchedules;
	public int m_iNoOfSkipped;
	
	public int m_iPriority;//Priority for series timer
	public int m_iMinEarly;//MinEarly for series timer
	public int m_iMinLate;//MinLate for series timer
	public int m_iMaxRecordings;//Max recordings for series timer
	public int m_iFrequency;//Frequency for series timer
	
	public boolean m_isHD;//To check whether channel is HD
	public boolean m_bIsNew;//To check program is new or not
	
	public DVRTimerInfo ( int a_iTimerID, String a_ProgramName, String a_Icon, String a_upid, int a_iTimerType, int a_iPriority, int a_iMinEarly, int a_iMinLate, int a_iMaxRecordings, int a_iFrequency) {
		// Only the program name goes through SGUtil.parseSpecialChars; the icon and upid are
		// stored unchanged.
		String szTitle = SGUtil.parseSpecialChars(a_ProgramName);
		
		this.m_iPriority = a_iPriority;
		this.m_iMinEarly = a_iMinEarly;
		this.m_iMinLate = a_iMinLate;
		this.m_iMaxRecordings = a_iMaxRecordings;
		this.m_iFrequency = a_iFrequency;
		this.m_ProgramName = szTitle;
		this.m_ProgramIcon = a_Icon;
		this.m_iTimerID = a_iTimerID;
		this.m_upid = a_upid;
		this.m_iTimerType = a_iTimerType;
	}
	
	public DVRTimerInfo ( int a_iTimerID, String a_ProgramName, String a_ChannelName, String a_Icon, String a_upid, int a_iTimerType, int a_iNoOfSchedules, int a_iNoOfSkipped, boolean a_bIsHd, boolean a_bIsNew) {
		this.m_ProgramName = SGUtil.parseSpecialChars(a_ProgramName);
		this.m_ChannelName = a_ChannelName;
		this.m_iTimerType = a_iTimerType;
		this.m_iNoOfSchedules = a_iNoOfSchedules;
		this.m_iNoOfSkipped = a_iNoOfSkipped;
		this.m_ProgramIcon = a_Icon;
		this.m_iTimerID = a_iTimerID;
		this.m_upid = a_upid;
		this.m_isHD = a_bIsHd;
		this.m_bIsNew = a_bIsNew;
	}
}
