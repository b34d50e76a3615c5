/*
 * Carries one recorded or scheduled DVR event for display: program text, channel, time, duration,
 * tuner, ratings and flags, all set once in the constructor. Only the title, description, genre
 * and advisory pass through SGUtil.parseSpecialChars; channel name and number, time, icon, rating
 * and star rating are stored exactly as given.
 */
package com.sm.SlingGuide.Engine.data;

import android.graphics.Bitmap;

import com.sm.SlingGuide.Utils.SGUtil;

public class DVREventsInfo {
	public String m_ProgramIcon;
	public String m_ProgramName;
	public String m_Time;
	public int m_Type;
	public int m_iTimerID;
	public String m_ChannelName;
	public String m_ChannelNo;
	/**
	 * The constructor never sets this, so it stays null until filled elsewhere.
	 */
	public Bitmap m_progBmp = null;
	public boolean m_isHD;
	public int m_iTuner;
	public String m_progAdvisory;
	public String m_progRating;
	public String m_progStarRating;
	public String m_programGenre;
	public boolean m_isNew;
	public int m_iDuration;
	public String m_ProgDesc;
	/**
	 * Not set by the constructor, so it starts at 0.
	 */
	public int m_iConflictCount;
	
	public DVREventsInfo ( int a_iTimerID, int a_iTuner, String a_ProgramName, String a_ProgDesc, String a_Icon, String a_ChannelName, String a_ChannelNo, String a_Time, 
			int a_iDuration, String a_programGenre, String a_progAdvisory, String a_progRating, String a_progStarRating, int a_Type,boolean a_bIsHd, boolean a_bIsNew) {
		String szTitle = SGUtil.parseSpecialChars(a_ProgramName);
		String szProgDesc = SGUtil.parseSpecialChars(a_ProgDesc); 
		String szGenre = SGUtil.parseSpecialChars(a_programGenre); 
		String szAdvisory = SGUtil.parseSpecialChars(a_progAdvisory);

		this.m_ProgramName = szTitle;
		this.m_ChannelName = a_ChannelName;
		this.m_ChannelNo = a_ChannelNo;
		this.m_Time = a_Time;
		this.m_iDuration = a_iDuration;
		this.m_ProgramIcon = a_Icon;
		this.m_iTimerID = a_iTimerID;
		this.m_isHD = a_bIsHd;
		this.m_Type = a_Type;
		this.m_isNew = a_bIsNew;
		this.m_iTuner = a_iTuner;
		this.m_programGenre = szGenre;
		this.m_progAdvisory = szAdvisory;
		this.m_progRating = a_progRating;
		this.m_progStarRating = a_progStarRating;
		this.m_ProgDesc = szProgDesc;
	}
}
