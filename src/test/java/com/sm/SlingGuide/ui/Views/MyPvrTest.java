/*
 * Robolectric tests for My PVR, using the PvrScreens helpers on the tabdvr frame. The list button
 * chooses an index into R.array.dvr_filters. Each choice changes the rows, the status text and the
 * list the app reopens on. The tests also check the title and date sort toggles, and the
 * confirm-then-result dialog pairs for deleting, skipping and restoring. Those pairs always run in
 * order: click, check the confirm message, ok, check the result message, ok.
 */
package com.sm.SlingGuide.ui.Views;

import static com.sm.SlingGuide.ui.Views.PvrScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.data.DVREventsInfo;
import com.sm.SlingGuide.JobTestSupport;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

/** My PVR: its lists, their sort, the recordings and the scheduled events. */
@RunWith(RobolectricTestRunner.class)
public class MyPvrTest {

	@Test
	public void listButtonSwitchesListsAndMyPvrReopensOnTheLastChosen() throws Exception {
		SGSlingGuide activity = openPvr();
		String[] lists = activity.getResources().getStringArray(R.array.dvr_filters);
		// The default list's status is its row count, a space, then the entries string.
		assertEquals(rows(activity, R.id.tabdvr, R.id.schedulelist).size() + " " + activity.getString(R.string.entries),
				text(top(activity, R.id.tabdvr), R.id.dvr_status));
		// Index 0 is the default list, checked above, so its slot is null and the loop starts at
		// 1. Each index names a show expected in that list.
		String[] shows = {null, "Comet Season", "Kids Zone 10:00", "Night Shift"};
		for (int i = 1; i < shows.length; i++) {
			chooseList(activity, i);
			View list = top(activity, R.id.tabdvr);
			assertEquals(lists[i], text(list, R.id.dvr_options));
			// A chosen list's status ends with a space and that list's name.
			assertTrue(text(list, R.id.dvr_status).endsWith(" " + lists[i]));
			assertTrue(names(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name).contains(shows[i]));
		}
		// List 4 starts empty, so both the no-records status and the no-result error are shown.
		chooseList(activity, 4);
		assertEquals(activity.getString(R.string.err_no_records), text(top(activity, R.id.tabdvr), R.id.dvr_status));
		assertEquals(activity.getString(R.string.err_no_result), text(top(activity, R.id.tabdvr), R.id.error));

		chooseList(activity, 2);
		// Reopening the main activity goes back to My PVR on list 2, so the last choice is kept
		// across activity instances in this test's process.
		SGSlingGuide again = JobTestSupport.openMain();
		assertTrue(again.findViewById(R.id.tabdvr).isShown());
		// List 2 holds one row per entry of the guide data's timers array.
		assertEquals(guideData().getJSONArray("timers").length() + " " + lists[2], text(top(again, R.id.tabdvr), R.id.dvr_status));
	}

	@Test
	public void sortTogglesOrderByTitleOrDate() throws Exception {
		SGSlingGuide activity = openPvr();
		chooseList(activity, 1);
		View list = top(activity, R.id.tabdvr);
		List<String> byTitle = names(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name);
		List<String> sorted = new ArrayList<String>(byTitle);
		Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		// The default order is by title, ignoring case.
		assertEquals(sorted, byTitle);

		click(list.findViewById(R.id.dvr_sort_date));
		assertTrue(((ToggleButton) list.findViewById(R.id.dvr_sort_date)).isChecked());
		assertFalse(((ToggleButton) list.findViewById(R.id.dvr_sort_title)).isChecked());
		List<String> byDate = names(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name);
		// Date order must differ from title order for this check to mean something.
		assertNotEquals(byTitle, byDate);
		ListView rows = (ListView) list.findViewById(R.id.schedulelist);
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			String before = ((DVREventsInfo) rows.getAdapter().getItem(i - 1)).m_Time;
			// m_Time strings are compared as text, so ascending date order relies on that format
			// sorting the same as time.
			assertTrue(before.compareTo(((DVREventsInfo) rows.getAdapter().getItem(i)).m_Time) <= 0);
		}

		click(list.findViewById(R.id.dvr_sort_title));
		// Toggling back to title gives the same rows as before, in the same order.
		assertEquals(byTitle, names(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name));
	}

	@Test
	public void recordingOpensDetailsWatchesAndIsDeleted() throws Exception {
		SGSlingGuide activity = openPvr();
		clickRow(activity, R.id.tabdvr, R.id.schedulelist, "Harbour Lights");
		// An episodic recording opens an episode list, not details.
		assertTrue(topOf(activity, R.id.tabdvr) instanceof SGEpisodesListing);
		assertEquals(2, rows(activity, R.id.tabdvr, R.id.episodes_list).size());
		back(activity);

		clickRow(activity, R.id.tabdvr, R.id.schedulelist, "Tin Heart");
		View details = top(activity, R.id.tabdvr);
		assertEquals("Tin Heart", text(details, R.id.programname));
		assertEquals(activity.getString(R.string.prgdetails_delete), text(details, R.id.record_delete));

		click(details.findViewById(R.id.watch));
		// The watch dialog offers the items of R.array.watch_dvr_options.
		assertArrayEquals(activity.getResources().getStringArray(R.array.watch_dvr_options), shadowOf(dialog()).getItems());
		// The second watch option opens the remote view on top of the details.
		choose(1);
		assertTrue(topOf(activity, R.id.tabdvr) instanceof SGRemoteView);
		back(activity);

		click(details.findViewById(R.id.record_delete));
		assertEquals(activity.getString(R.string.delete_record_confirm), message());
		ok();
		assertEquals(activity.getString(R.string.deleted_recording, "Tin Heart"), message());
		ok();
		List<String> left = names(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name);
		assertFalse(left.contains("Tin Heart"));
		// Other recordings stay after the delete.
		assertTrue(left.contains("How It Was Built"));
	}

	@Test
	public void skippedEventMovesToSkippedAndRestoreBringsItBack() throws Exception {
		SGSlingGuide activity = openPvr();
		chooseList(activity, 1);
		View row = row(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name, "Comet Season");
		// The date and time are kept so the skipped entry can be matched to the event that was
		// skipped.
		String when = text(row, R.id.dvr_date) + text(row, R.id.dvr_time);
		click(row.findViewById(R.id.dvr_skip));
		assertEquals(activity.getString(R.string.skip_confirm), message());
		ok();
		assertEquals(activity.getString(R.string.skip_success), message());
		ok();
		// The skipped event leaves the scheduled list.
		assertNull(row(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name, "Comet Season"));

		chooseList(activity, 4);
		View skipped = row(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name, "Comet Season");
		assertEquals(when, text(skipped, R.id.dvr_date) + text(skipped, R.id.dvr_time));
		// The skipped entry keeps its date and time and is marked as skipped by the user.
		assertEquals(activity.getString(R.string.skipped_type_user_decision), text(skipped, R.id.dvr_type));
		click(skipped.findViewById(R.id.dvr_restore));
		assertEquals(activity.getString(R.string.restore_confirm), message());
		ok();
		assertEquals(activity.getString(R.string.restore_success), message());
		ok();
		// After the restore, the skipped list is empty again.
		assertEquals(activity.getString(R.string.err_no_records), text(top(activity, R.id.tabdvr), R.id.dvr_status));

		chooseList(activity, 1);
		assertNotNull(row(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name, "Comet Season"));
	}
}
