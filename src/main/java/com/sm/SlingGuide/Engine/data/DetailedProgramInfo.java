/*
 * Holds the full description of one program: channel, times, title and description, ratings, DVR
 * and recording state, and episode, program, DVR, theme and schedule IDs. The constructor stores
 * its arguments, passing title, description, genre and rating through SGUtil.parseSpecialChars,
 * and turns the numeric advisory text into a comma-separated list of codes with getAdvisoryString.
 */
package com.sm.SlingGuide.Engine.data;

import android.graphics.Bitmap;

import com.sm.SlingGuide.Utils.SGUtil;

public class DetailedProgramInfo {
	public int m_ChannelID;
	public int m_ProgramID;
	public int m_DvrId;
	public int m_EpisodeID;
	public int m_UniqueScheduleID;
	public String m_szAdvisory;
	public int m_NumEpisodes;
	public int m_iOrgAirDate;//Original air Date
	public int m_ThemeID;
	public String m_szProgramTitle;
	public String m_szProgramDescription;
	public String m_szStartTime;
	public String m_szEndTime;
	public String m_szProgramLogo;
	public String m_szChannelName;
	public String m_szChannelNum;
	public String m_szGenre;
	public boolean m_bIsDVR;//To check whether a particular program is DVR or not
	public boolean m_bIsRecording;
	public boolean m_bIsHD;//To check whether channel is HD
	public String m_szRating;
	public String m_szStarRating;
	public int m_iRemainingTime;//Remaining time
	public int m_iDuration;//Duration of Program
	public boolean m_bIsNew;
	public Bitmap m_progBmp = null;
	public boolean m_bSelected = false;
	public String m_yearID;//Year of Program

	//Advisory string parsing related constants
	private static final String m_szAdvisoryArray[] = {"AC", "AL", "BN", "GL", "GV", "MV", "N", "RP", "SC", "V"};
	/**
	 * The two arrays are parallel: the code at index i is added when bit value m_iAdvisoryArray[i]
	 * is set in the advisory number, so their order and lengths must stay matched.
	 */
	private static final int m_iAdvisoryArray[] = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
	
	public DetailedProgramInfo(int a_ChannelID, String a_szStartTime, String a_szEndTime, String a_szProgramTitle, 
			String a_szProgramDesc, String a_szProgramLogo, String a_szGenre, boolean a_bIsDVR, boolean a_bIsRecording, 
			boolean a_bIsHD, boolean a_bIsNew, String a_szRating, String a_szStarRating, int a_iDuration, int a_iOrgAirDate,
			int a_iRemainingTime, String a_szAdvisory, String a_szChannelName, String a_szChannelNum, int a_EpisodeID, int a_NumEpisodes,
			int a_ProgID, int a_dvrId, int a_ThemeID, int a_UniqueScheduleID) {
		String szTitle = SGUtil.parseSpecialChars(a_szProgramTitle); 
		String szProgDesc = SGUtil.parseSpecialChars(a_szProgramDesc); 
		String szGenre = SGUtil.parseSpecialChars(a_szGenre);
		
		// getAdvisoryString reads only the static arrays, so calling it before any instance field
		// is set is fine.
		this.m_szAdvisory = getAdvisoryString(a_szAdvisory);
		this.m_ChannelID = a_ChannelID;
		this.m_szProgramTitle = szTitle;
		this.m_szProgramDescription = szProgDesc;
		this.m_szStartTime = a_szStartTime;
		this.m_szEndTime = a_szEndTime;
		this.m_szProgramLogo = a_szProgramLogo;
		this.m_szGenre = szGenre;
		this.m_bIsDVR = a_bIsDVR;
		this.m_bIsRecording = a_bIsRecording;
		this.m_bIsHD = a_bIsHD;
		this.m_bIsNew = a_bIsNew;
		this.m_szRating = SGUtil.parseSpecialChars(a_szRating);
		
		this.m_szStarRating = a_szStarRating;
		this.m_EpisodeID = a_EpisodeID;
		this.m_NumEpisodes = a_NumEpisodes;
		this.m_ProgramID = a_ProgID;
		this.m_DvrId = a_dvrId;
		this.m_ThemeID = a_ThemeID;
		this.m_UniqueScheduleID = a_UniqueScheduleID;
		this.m_iOrgAirDate = a_iOrgAirDate;
		this.m_iRemainingTime = a_iRemainingTime;
		this.m_iDuration = a_iDuration;
		this.m_szChannelName = a_szChannelName;
		this.m_szChannelNum = a_szChannelNum;
	}
	
	public boolean isEpisodic(){
		// Two or more episodes count as episodic; 0 or 1 gives false.
		return (m_NumEpisodes > 1);
	}
	
	/**
	 * Decodes the advisory bit mask from decimal text into codes in array order. Example: "5" has
	 * bits 1 and 4 set, so the loop appends "AC", then ", " and "BN", giving "AC, BN".
	 */
	private String getAdvisoryString(String a_szAdvisory){
		String szAdvisory = "";
		int iAdvisoryArraySize = m_szAdvisoryArray.length;

		// Null or empty input returns an empty string.
		if(a_szAdvisory != null && a_szAdvisory.length() > 0) {
			// Non-numeric text throws NumberFormatException, which escapes the constructor.
			int iAdvisory = Integer.parseInt(a_szAdvisory);
			// Zero or negative values give an empty string; bits above 512 have no entry and are
			// ignored.
			if(iAdvisory > 0){
				for(int iIndex = 0; iIndex < iAdvisoryArraySize; iIndex++){
					if((m_iAdvisoryArray[iIndex] & iAdvisory) != 0){
						// The separator is added only before the second and later codes, so the
						// result never starts with ", ".
						if(szAdvisory.length() > 0){
							szAdvisory += ", ";
						}
						
						szAdvisory += m_szAdvisoryArray[iIndex];
					}
				}
			}
		}
		
		return szAdvisory;
	}
}
