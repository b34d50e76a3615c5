/*
 * Parses loosely typed text values and converts guide times between text, android Time objects,
 * seconds and minutes. Time strings like "2009-12-31 17:57:37Z" become RFC 3339 by replacing the
 * first space with T, are parsed with Time.parse3339, and most results are then shifted by the
 * device's current UTC offset from getUTCBiasInMinutes. The static mTime is shared by
 * getTimeInSeconds and getCurTimeInMillisecs, each resetting it before use. The numeric parsers
 * return -1 for null, "null" or unparsable input, so -1 is both a possible value and the failure
 * result.
 */
package com.sm.SlingGuide.Utils;

import android.text.format.Time;
import android.util.TimeFormatException;

import com.slingmedia.slingPlayer.UiUtilities.SBLogger;
import com.sm.SlingGuide.Common.SGProgramStatus;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SGUtil {

	private static Time mTime = new Time();
	
	/**
	 * Case-insensitive match on three words: "Y", "YES" and "True" give true, while null, "1" or
	 * "no" give false.
	 */
	public static boolean getBooleanValueForString(String val) {
		if (val != null &&  ("y".equalsIgnoreCase(val) ||
			"yes".equalsIgnoreCase(val) ||
			"true".equalsIgnoreCase(val))) {
			return true;
		}
		return false;
	}
	
	public static int getIntValueForString(String val) {
		int i = -1;
		// The literal text "null" is treated like a null reference; input is trimmed, so " 42 "
		// gives 42 while "4.2" fails and gives -1.
		if (val != null && !val.equalsIgnoreCase("null")) {
			try {
				i = Integer.parseInt(val.trim());
			} catch (NumberFormatException e) {
			}
		}
		return i;
	}
	
	public static long getLongValueForString(String val) {
	    long l = -1;
	    if (val != null && !val.equalsIgnoreCase("null")) {
	            try {
	                // Integer.decode accepts hex and octal forms, so "0x1F" gives 31 and "010"
	                // gives 8; values outside int range fail and give -1 even though the result is
	                // a long.
	                l = Integer.decode(val.trim()).longValue();
	            } catch (NumberFormatException e) {
	            }
	        }
	        return l;
	}
	public static float getFloatValueForString(String val) {
		float f = -1;
		if (val != null && !val.equalsIgnoreCase("null")) {
			try {
				f = Float.parseFloat(val.trim());
			} catch (NumberFormatException e) {
			}
		}
		return f;
	}

	/**
	 * Starts from the zone's raw offset and, for zones with daylight time, replaces it with
	 * getOffset for the current date and millisecond of day; a UTC-5 zone in daylight time gives
	 * -14400000 ms, which the return divides into -240.
	 */
	public static int getUTCBiasInMinutes() {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(new Date(System.currentTimeMillis()));
		TimeZone mTimeZone = mCalendar.getTimeZone();
		int mGMTOffset = mTimeZone.getRawOffset();
		if (mTimeZone.useDaylightTime()) {

			mGMTOffset = mTimeZone.getOffset(
					GregorianCalendar.AD,
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH),
					mCalendar.get(Calendar.DAY_OF_WEEK),
					((mCalendar.get(Calendar.HOUR_OF_DAY) * 60
							+ mCalendar.get(Calendar.MINUTE)) * 60
							+ mCalendar.get(Calendar.SECOND)) * 1000
							+ mCalendar.get(Calendar.MILLISECOND));
		}

		// Integer division by 60000; whole-minute offsets divide exactly, +5:30 being 19800000 ms
		// and giving 330.
		return (mGMTOffset / (60 * 1000));
	}

	public static int getUTCBiasInSeconds() {
		return (getUTCBiasInMinutes() * 60);
	}
	
	public static int getUTCBiasInMillis() {
		return (getUTCBiasInMinutes() * 60 * 1000);
	}


	/**
	 * The argument must not be null, since replaceFirst is called on it; "2009-12-31 17:57:37Z"
	 * becomes "2009-12-31T17:57:37Z", and a TimeFormatException returns -1 with no offset applied.
	 */
	public static long getTimeInSeconds(String sgFormattedDateTime) {

		// SG format will be in: yyyy-MM-DD HH:SS:SSZ format
		// android will be in: yyyyMMdd"T"HHmmss"Z" format, eg.
		// 20091231T175737Z
		sgFormattedDateTime = sgFormattedDateTime.replaceFirst(" ", "T");
		mTime.setToNow();

		long sgGMTSecs = -1;
		try {
			mTime.parse3339(sgFormattedDateTime);
		} catch (TimeFormatException er) {
			return sgGMTSecs;
		}

		sgGMTSecs = Math.round(mTime.toMillis(false) / 1000D);
		return sgGMTSecs;
	}
	
	/**
	 * Same parsing as getTimeInSeconds but on a fresh Time, returning null on a bad string; the
	 * parsed instant is then moved by the local offset, e.g. back 5 hours at UTC-5.
	 */
	public static Time getBiasCorrectedTime(String strTime){
		Time refTime = new Time();
		String sgFormattedDateTime = null;
		sgFormattedDateTime = strTime.replaceFirst(" ", "T");
		try {
			refTime.parse3339(sgFormattedDateTime);
		} catch (TimeFormatException er) {
			return null;
		}

		refTime.set(refTime.toMillis(false) + getUTCBiasInMillis());
		return refTime;
	}
	
	/**
	 * Non-positive dates give null without parsing; %08d zero-pads to eight digits for Time.parse,
	 * so 20091231 stays as is, and an unparsable result also gives null.
	 */
	public static Time getCorrectedAirDate(int a_iOriginalDate)
	{
		Time refTime = null;
		String szOrgAirDate = null;
		
		if(a_iOriginalDate > 0)
		{
			refTime = new Time();
			szOrgAirDate = String.format("%08d", a_iOriginalDate);
			try {
				refTime.parse(szOrgAirDate);
				
			} catch (TimeFormatException er) {
				refTime = null;
			}
		}
			
		return refTime;
	}
	
	/**
	 * The start is shifted by the local offset and printed without am/pm, then moved forward by
	 * duration minutes and printed with it; a shifted start of 17:05 and duration 30 give "5:05 -
	 * 5:35 PM", with %l padding a one-digit hour with a space.
	 */
	public static String getFormattedTimePeriod(String strTime, int duration) {
		
		Time refTime = new Time();
		String retString = null;
		String sgFormattedDateTime = null;
		
		sgFormattedDateTime = strTime.replaceFirst(" ", "T");
		try {
			refTime.parse3339(sgFormattedDateTime);
		} catch (TimeFormatException er) {
			SBLogger.LOGString_Error("SGUtil", "Invalid time format: " + sgFormattedDateTime);
			return null;
		}

		refTime.set(refTime.toMillis(false) + getUTCBiasInMillis());

		retString = refTime.format("%l:%M") + " - ";
		refTime.set(refTime.toMillis(false) + duration * 60 * 1000);
		retString += refTime.format("%l:%M %p");
		
		return retString;
	}
	
	/**
	 * Either time null gives SG_PROGRAM_UNKNOWN; otherwise start <= now < end is live, an end
	 * before now has ended, and everything else, including an end exactly equal to now, falls to
	 * SG_PROGRAM_STARTS_IN.
	 */
	public static SGProgramStatus isLive(Time timeStart, Time timeEnd) {
		
		SGProgramStatus sgStatus = SGProgramStatus.SG_PROGRAM_UNKNOWN;
		if(timeStart != null && timeEnd != null) {
			
			long lCurTime = getCurTimeInMillisecs();
			
			long lStartTime = timeStart.toMillis(false);
			long lEndTime = timeEnd.toMillis(false);
			
			if(lStartTime <= lCurTime && lEndTime > lCurTime) {
				sgStatus = SGProgramStatus.SG_PROGRAM_LIVE;
			} else if(lEndTime < lCurTime) {
				sgStatus = SGProgramStatus.SG_PROGRAM_ENDED_AT;
			} else {
				sgStatus = SGProgramStatus.SG_PROGRAM_STARTS_IN;
			}
		}
		return sgStatus;
	}

	/**
	 * Adding the offset turns a UTC time into local seconds, e.g. -18000 at UTC-5. A parse
	 * failure's -1 is shifted too, so failure is not visible in the result.
	 */
	public static int getBiasCorrectedTimeInSecs(String strStartTime) {

		long bias = getUTCBiasInSeconds();
		long aStartTimeInSecs = bias + getTimeInSeconds(strStartTime);
		return (int) aStartTimeInSecs;
	}
	
	public static int getCurTimeInSecs() {

		return (int) Math.round(getCurTimeInMillisecs() / 1000D);
	}
	
	/**
	 * Resets the shared mTime to now before reading it, so contents left by getTimeInSeconds do
	 * not matter.
	 */
	public static long getCurTimeInMillisecs() {
		mTime.setToNow();
		return mTime.toMillis(false);
	}


	/**
	 * A positive duration is returned as is; otherwise minutes come from the two times, e.g.
	 * starts 1800 s apart give 30, and with either time null the non-positive input comes back
	 * unchanged.
	 */
	public static int sgGetDuration(Time timeStart, Time timeEnd, int duration) {
		long lStart = 0;
		long lEnd = 0;
		
		if (duration > 0) {
			return duration;
		}
		if(timeStart != null && timeEnd != null) {
			
			lStart = Math.round(timeStart.toMillis(false) / 1000D);
			lEnd = Math.round(timeEnd.toMillis(false) / 1000D);
			
			duration = (int) ((lEnd - lStart) / (60));
		}
		
		return duration;
	}

	/**
	 * A live program reporting 0 is reset to -1 so it is recomputed from timeEnd; a value above
	 * iProgDuration is taken as seconds, 1800 with a 60-minute program giving 30; otherwise a live
	 * program with an end time gets end minus now in minutes, and any other case returns the
	 * input.
	 */
	public static int sgGetRemaining(Time timeStart, Time timeEnd, int a_iRemainingTime, int iProgDuration, boolean bIsLive) {

		if(bIsLive && a_iRemainingTime == 0) {
			a_iRemainingTime = -1;
		}
		if(a_iRemainingTime != -1 && a_iRemainingTime > iProgDuration) {
			// Remaining time exceeds the duration; treat it as seconds and convert to minutes.
			
			a_iRemainingTime = a_iRemainingTime / 60;
		} else if (bIsLive && (timeEnd != null)) {
			int lEnd = (int) Math.round(timeEnd.toMillis(false) / 1000D);
			int currTime = getCurTimeInSecs();
			
			a_iRemainingTime = (int)(((long)lEnd - currTime) / 60);			
		}		
		return a_iRemainingTime;
	}
	
	/**
	 * Absolute distance from now in whole minutes, truncated, so 119 s gives 1 either way; a parse
	 * failure makes time -1, so the result becomes minutes since the epoch.
	 */
	public static int sgTimeDiff(String a_szTime) {

		int currTime = getCurTimeInSecs();

		int time = 0;
		int diff = 0;

		time = (int) getTimeInSeconds(a_szTime);

		if (currTime >= time) {

			diff = (currTime - time) / 60;

		}

		else {
			diff = (time - currTime) / 60;
		}

		return diff;
	}

	public static int sgTimeDiff(Time time) {

		if (time != null) {

			int currTime = getCurTimeInSecs();

			int timeInSecs = 0;
			int diff = -1;

			timeInSecs = (int) Math.round(time.toMillis(false) / 1000D);

			if (currTime >= timeInSecs) {

				diff = (currTime - timeInSecs) / 60;

			}

			else {
				diff = (timeInSecs - currTime) / 60;
			}

			return diff;
		}

		return -1;
	}
	
	/**
	 * Formats minutes as H:MM with a day prefix from 1440 up: 90 gives "1:30", 1440 gives "1 day",
	 * 1500 gives "1 day, 1:00" and 2880 gives "2 days, 0:00".
	 */
	public static String getIntuitiveTime(int iTime) {

		String strRemainingTime;
		if(iTime >= 24 * 60) {
			int noOfDays = iTime / (24 * 60);
			int mins = iTime % (24*60);
			if (noOfDays > 1) {
				strRemainingTime = String.format("%d days, %d:%02d", noOfDays,
						(mins/60), (mins)%60);
			} else {
				if(mins > 0) {
						strRemainingTime = String.format("1 day, %d:%02d", (mins/60), (mins)%60);
				} else {
					strRemainingTime = String.format("1 day");
				}
			}

		} else {

			strRemainingTime = String.format("%d:%02d", iTime / 60,
					iTime % 60);
		}

		return strRemainingTime;
	}
	
	/**
	 * The 30-minute boundary is taken on epoch milliseconds, so 17:47:10 UTC becomes 17:30:00, an
	 * exact boundary is left untouched, and local half hours match only where the UTC offset is a
	 * multiple of 30 minutes.
	 */
	public static void roundOff(Time time) {
		if (time != null) {
			long timeMillisecs = time.toMillis(false);
			// Round down to the previous hour or half hour.
			if(0L != (timeMillisecs % (30 * 60 * 1000))) {
				timeMillisecs  -= (timeMillisecs % (30 * 60 * 1000));
				time.set(timeMillisecs);
			}
		}

	}
	
    /**
     * Raw carriage returns, newlines and NUL characters are dropped; after a backslash, r is
     * dropped, n becomes a newline, u reads four hex digits and x two, and any other character is
     * kept as itself, so an escaped quote gives a quote. A trailing backslash or too few digits
     * make charAt or substring throw, and non-hex digits make parseInt throw.
     */
    public static String parseSpecialChars(String s) {
        
    	if (s == null || s.length() == 0) {
            return s;
        }

        StringBuffer sb = new StringBuffer();
        // Unescape all the JSON defined special characters

        char ch;

        for (int i = 0, iLen = s.length(); i < iLen; i++) {
            ch = s.charAt(i);
            switch (ch) {
            case '\r': // Strip off \r
                break;
            case '\n': // Strip off \n
                break;
            case '\\':
                ch = s.charAt(++i); // Look at next character.
                switch (ch) {
                case 't':
                    sb.append('\t');
                    break;
                case 'b':
                    sb.append('\b');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'r':
                    // Strip off escaped \r
                    break;
                case 'n':
                    sb.append('\n');
                    break;
                case 'u':
                    sb.append((char) Integer.parseInt(s.substring(i + 1,
                            i + 5), 16));
                    i += 4;
                    break;
                case 'x':
                    sb.append((char) Integer.parseInt(s.substring(i + 1,
                            i + 3), 16));
                    i += 2;
                    break;
                default:
                    sb.append(ch);
                    break;
                }
                break;
            case '\0':
                break;
            default:
                sb.append(ch);
                break;

            }
        }
        s = sb.toString();

        return s;
    }
    
    public static String getSplitURL(String szURL, boolean bNeedServerPart)
    {
    	String strRet = null;
    	String strSeparator = "/";
    	String  strIgnore = "://";
    	int index, totalLength;
    	int iStartFrom = 0;
    	
    	if(szURL != null)
		{
	    	totalLength = szURL.length();
	    	
	    	if(szURL.contains(strIgnore))
	    	{
	    		iStartFrom = szURL.indexOf(strIgnore) + strIgnore.length();
	    	}
			index = szURL.indexOf(strSeparator, iStartFrom);
					
			if(index >= 0 && index < totalLength)
			{
				if(bNeedServerPart)
				{
					strRet = szURL.substring(0, index);
				}
				else
				{
					strRet = szURL.substring(index + 1, totalLength);
				}
			}	
				
		}
		return strRet;    	
    }
}
