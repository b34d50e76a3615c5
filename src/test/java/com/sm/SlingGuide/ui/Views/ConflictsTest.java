/*
 * Checks My PVR's conflict screens through the static helpers of PvrScreens. openConflict opens
 * Night Shift's conflict from list 3, checks its caption and info, and returns its three rows.
 * Each test then skips one of the other events, confirms through two dialogs, and checks that the
 * conflict is gone and where the events now appear.
 */
package com.sm.SlingGuide.ui.Views;

import static com.sm.SlingGuide.ui.Views.PvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

/**
 * My PVR's conflicts: the data's three one-time timers record at the same time on two tuners, so the
 * one of lowest priority (Night Shift) has no tuner.
 */
@RunWith(RobolectricTestRunner.class)
public class ConflictsTest {

	/** Opens the conflict and returns its rows: the event without a tuner, then the first event of tuners 0 and 1. */
	private static List<View> openConflict(SGSlingGuide activity) {
		chooseList(activity, 3);
		clickRow(activity, R.id.tabdvr, R.id.schedulelist, "Night Shift");
		// The conflict screen shows the event without a tuner as its caption and the
		// resolve_conflict text as its info.
		View conflict = top(activity, R.id.tabdvr);
		assertEquals("Night Shift", text(conflict, R.id.dvr_caption));
		assertEquals(activity.getString(R.string.resolve_conflict), text(conflict, R.id.dvr_info));
		List<View> rows = rows(activity, R.id.tabdvr, R.id.schedulelist);
		assertEquals(Arrays.asList("Night Shift", "Comet Season", "Rain on Fifth Street"), names(rows, R.id.dvr_prg_name));
		return rows;
	}

	private static void confirmSkip(SGSlingGuide activity) {
		// Skipping shows two messages in order, the confirmation and then the success notice, and
		// each is closed with ok.
		assertEquals(activity.getString(R.string.skip_confirm), message());
		ok();
		assertEquals(activity.getString(R.string.skip_success), message());
		ok();
	}

	@Test
	public void skipThisSkipsOneEventAndTheConflictIsGone() throws Exception {
		SGSlingGuide activity = openPvr();
		View comet = openConflict(activity).get(1);
		// Skip this on Comet Season's row skips that one event.
		click(comet.findViewById(R.id.dvr_skip_this));
		confirmSkip(activity);
		// With one event skipped, Night Shift gets a tuner, so the conflict screen reports no
		// records.
		assertEquals(activity.getString(R.string.err_no_records), text(top(activity, R.id.tabdvr), R.id.dvr_status));
		chooseList(activity, 4);
		// List 4 then holds Comet Season alone.
		assertEquals(Arrays.asList("Comet Season"), names(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name));
	}

	@Test
	public void skipTheseOpensTheTunersEventsAndSkipsThem() throws Exception {
		SGSlingGuide activity = openPvr();
		// Tapping the Rain on Fifth Street row opens an SGMultiConflictsView of its tuner's
		// events.
		click(openConflict(activity).get(2));
		View tuner = top(activity, R.id.tabdvr);
		assertTrue(topOf(activity, R.id.tabdvr) instanceof SGMultiConflictsView);
		// The status counts the tuner's single entry.
		assertEquals("1 " + activity.getString(R.string.entries), text(tuner, R.id.dvr_status));
		assertEquals(Arrays.asList("Rain on Fifth Street"), names(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name));
		// Skip these skips every event listed for the tuner.
		click(tuner.findViewById(R.id.dvr_skip_these));
		confirmSkip(activity);
		assertEquals(activity.getString(R.string.err_no_records), text(top(activity, R.id.tabdvr), R.id.dvr_status));
		chooseList(activity, 1);
		// List 1 then includes Night Shift.
		assertTrue(names(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name).contains("Night Shift"));
	}
}
