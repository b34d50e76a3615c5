/*
 * Builds DetailedProgramInfo objects that differ only in advisory text and episode count, and
 * checks how the constructor derives the advisory codes, the unescaped title and the episodic
 * flag.
 */
package com.sm.SlingGuide.Engine.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a program's details decode what the engine sends. */
@RunWith(RobolectricTestRunner.class)
public class DetailedProgramInfoTest {

	/**
	 * Every call passes the same channel, times and ratings, so each assertion depends only on
	 * these two arguments.
	 */
	private static DetailedProgramInfo program(String advisory, int episodes) {
		return new DetailedProgramInfo(200, "2026-12-16 10:00:00Z", "2026-12-16 11:00:00Z", "Night \\u0026 Day",
				"A show", "news", "News", false, false, false, false, "PG", "3", 60, 0, 30, advisory,
				"City News", "200", 1, episodes, 10, 0, 2, 77);
	}

	@Test
	public void advisoryBitsBecomeCodes() {
		// The advisory text is read as a number whose set bits each add a code, joined by a comma
		// and space: 5 is 4 + 1 and gives two codes, 514 is 512 + 2 and gives two others, and zero
		// or empty gives none.
		assertEquals("AC, BN", program("5", 1).m_szAdvisory);
		assertEquals("AL, V", program("514", 1).m_szAdvisory);
		assertEquals("", program("0", 1).m_szAdvisory);
		assertEquals("", program("", 1).m_szAdvisory);
	}

	@Test
	public void titleIsUnescapedAndEpisodicNeedsTwoEpisodes() {
		assertEquals("Night & Day", program("0", 1).m_szProgramTitle);
		assertFalse(program("0", 1).isEpisodic());
		assertTrue(program("0", 2).isEpisodic());
	}
}
