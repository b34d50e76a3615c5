package com.sm.SlingGuide.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversions that the login chain and the program screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SGUtilTest {

	@Test
	public void splitUrlGivesServerAndResource() {
		assertEquals("http://127.0.0.1:18089", SGUtil.getSplitURL("http://127.0.0.1:18089/member/validate-ticket", true));
		assertEquals("member/validate-ticket", SGUtil.getSplitURL("http://127.0.0.1:18089/member/validate-ticket", false));
		assertNull(SGUtil.getSplitURL("http://127.0.0.1:18089", true));
		assertNull(SGUtil.getSplitURL(null, false));
	}

	@Test
	public void intuitiveTimeCountsHoursAndDays() {
		assertEquals("0:05", SGUtil.getIntuitiveTime(5));
		assertEquals("1:30", SGUtil.getIntuitiveTime(90));
		assertEquals("1 day", SGUtil.getIntuitiveTime(1440));
		assertEquals("1 day, 1:30", SGUtil.getIntuitiveTime(1530));
		assertEquals("2 days, 2:00", SGUtil.getIntuitiveTime(3000));
	}

	@Test
	public void specialCharsAreUnescapedAndLineBreaksDropped() {
		assertEquals("Caf\u00e9 \"A\"\tB", SGUtil.parseSpecialChars("Caf\\u00e9 \\\"A\\\"\\tB\r\n"));
		assertEquals("x\ny", SGUtil.parseSpecialChars("x\\ny"));
		assertEquals("", SGUtil.parseSpecialChars(""));
	}

	@Test
	public void guideTimesReadAsLocalTimeAndRoundToHalfHours() {
		Time time = SGUtil.getBiasCorrectedTime("2026-12-16 10:47:00Z");
		assertEquals(10 * 60 + 47 + SGUtil.getUTCBaisInMinutes(), time.hour * 60 + time.minute);
		assertNull(SGUtil.getBiasCorrectedTime("16/12/2026 10:47"));

		Time rounded = new Time(Time.TIMEZONE_UTC);
		rounded.set(0, 47, 10, 16, 11, 2026);
		SGUtil.roundOff(rounded);
		assertEquals(10 * 60 + 30, rounded.hour * 60 + rounded.minute);
	}
}
