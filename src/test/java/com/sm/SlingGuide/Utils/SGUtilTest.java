/*
 * Checks SGUtil's URL splitting, minute formatting, unescaping, guide-time parsing and epoch
 * conversions, the last against a fixed device clock and a made-up time zone that is restored
 * afterwards.
 */
package com.sm.SlingGuide.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversions that the login chain and the program screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SGUtilTest {

	@Test
	public void splitUrlGivesServerAndResource() {
		// The server part keeps scheme, host and port without the slash, the resource part drops
		// the leading slash, and a URL with no path or a null one gives null.
		assertEquals("http://127.0.0.1:18089", SGUtil.getSplitURL("http://127.0.0.1:18089/member/validate-ticket", true));
		assertEquals("member/validate-ticket", SGUtil.getSplitURL("http://127.0.0.1:18089/member/validate-ticket", false));
		assertNull(SGUtil.getSplitURL("http://127.0.0.1:18089", true));
		assertNull(SGUtil.getSplitURL(null, false));
	}

	@Test
	public void intuitiveTimeCountsHoursAndDays() {
		assertEquals("0:05", SGUtil.getIntuitiveTime(5));
		assertEquals("1:30", SGUtil.getIntuitiveTime(90));
		// Whole days drop the clock part; 1530 minutes is 1440 + 90, giving "1 day, 1:30", and
		// 3000 is 2 × 1440 + 120, giving "2 days, 2:00".
		assertEquals("1 day", SGUtil.getIntuitiveTime(1440));
		assertEquals("1 day, 1:30", SGUtil.getIntuitiveTime(1530));
		assertEquals("2 days, 2:00", SGUtil.getIntuitiveTime(3000));
	}

	@Test
	public void specialCharsAreUnescapedAndLineBreaksDropped() {
		// The escapes for é, the quotes and the tab become real characters, while the literal CR
		// and LF at the end are removed.
		assertEquals("Caf\u00e9 \"A\"\tB", SGUtil.parseSpecialChars("Caf\\u00e9 \\\"A\\\"\\tB\r\n"));
		// An escaped newline becomes a line break and is kept; only literal line breaks are
		// dropped.
		assertEquals("x\ny", SGUtil.parseSpecialChars("x\\ny"));
		assertEquals("", SGUtil.parseSpecialChars(""));
	}

	@Test
	public void guideTimesReadAsLocalTimeAndRoundToHalfHours() {
		Time time = SGUtil.getBiasCorrectedTime("2026-12-16 10:47:00Z");
		// The parsed time is shifted by the current UTC bias, so 10:47 plus the bias in minutes; a
		// string not shaped as "yyyy-MM-dd HH:mm:ssZ" gives null.
		assertEquals(10 * 60 + 47 + SGUtil.getUTCBiasInMinutes(), time.hour * 60 + time.minute);
		assertNull(SGUtil.getBiasCorrectedTime("16/12/2026 10:47"));

		Time rounded = new Time(Time.TIMEZONE_UTC);
		// Time.set takes second, minute, hour, day, zero-based month and year, so this is 10:47:00
		// on 16 December 2026, and roundOff brings 47 minutes down to 30.
		rounded.set(0, 47, 10, 16, 11, 2026);
		SGUtil.roundOff(rounded);
		assertEquals(10 * 60 + 30, rounded.hour * 60 + rounded.minute);
	}

	@Test
	public void epochSecondsAndZoneOffsetsAreExactOnASummerTimeSwitchDay() {
		// The assertion below ties this count to 2026-03-08 16:00:01 UTC, so the device clock and
		// the parser must agree to the second.
		long secs = 1772985601L;
		SystemClock.setCurrentTimeMillis(secs * 1000);
		assertEquals(secs, SGUtil.getCurTimeInSecs());
		assertEquals(secs, SGUtil.getTimeInSeconds("2026-03-08 16:00:01Z"));

		// A zone that moves from UTC to summer time (+1 h) at 00:00:01 today
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		today.setTime(new Date(System.currentTimeMillis()));
		int month = today.get(Calendar.MONTH);
		TimeZone zone = TimeZone.getDefault();
		// With day-of-week 0, SimpleTimeZone starts summer time on today's exact date at 1000 ms
		// past midnight and ends it six months later; with its default one-hour saving, 16:00:01
		// lies inside summer time, so the bias is 60 and the corrected seconds gain 3600.
		TimeZone.setDefault(new SimpleTimeZone(0, "Switch", month, today.get(Calendar.DAY_OF_MONTH), 0, 1000, (month + 6) % 12, 1, 0, 0));
		try {
			assertEquals(60, SGUtil.getUTCBiasInMinutes());
			assertEquals(secs + 3600, SGUtil.getBiasCorrectedTimeInSecs("2026-03-08 16:00:01Z"));
		} finally {
			// Restoring the default keeps the made-up zone out of later tests in the same JVM.
			TimeZone.setDefault(zone);
		}
	}
}
