/*
 * Tests My PVR's timer list, which openTimers reaches by opening the PVR screens and choosing list
 * 2; each test opens a timer row into its edit view on the same tab. Settings change through the
 * edittimerlist rows, each opening a choice dialog. save_timer stays invisible until a choice is
 * made. Save and Delete each ask for confirmation and then report success, and both dialogs are
 * closed with ok. List 1 holds the scheduled events that a deleted timer takes with it.
 */
package com.sm.SlingGuide.ui.Views;

import static com.sm.SlingGuide.ui.Views.PvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

/** My PVR's timers: the edit screen, its choices, Save and Delete, and the timers that can't be edited. */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {

	private static SGSlingGuide openTimers() {
		SGSlingGuide activity = openPvr();
		chooseList(activity, 2);
		return activity;
	}

	@Test
	public void timerChoicesAreSavedAndTheListShowsThem() throws Exception {
		SGSlingGuide activity = openTimers();
		// The scheduled text is kept from before editing so the test can show later that saving
		// changed it.
		String scheduled = text(row(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name, "Comet Season"), R.id.dvr_scheduled);
		clickRow(activity, R.id.tabdvr, R.id.schedulelist, "Comet Season");
		View edit = top(activity, R.id.tabdvr);
		assertEquals("Comet Season", text(edit, R.id.dvr_prg_name));
		assertEquals(activity.getString(R.string.dvr_event), text(edit, R.id.dvr_caption));
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.save_timer).getVisibility());

		int[] titles = {R.string.select_priority, R.string.select_frequency, R.string.select_max_recordings,
				R.string.select_start_early, R.string.select_start_late};
		int[] picks = {1, 3, 2, 3, 2};
		// Row i of the edit list must open the dialog titled titles[i] and is answered with
		// picks[i], so both arrays must follow the row order.
		for (int i = 0; i < titles.length; i++) {
			clickRow(activity, R.id.tabdvr, R.id.edittimerlist, i);
			assertEquals(activity.getString(titles[i]), shadowOf(dialog()).getTitle().toString());
			choose(picks[i]);
		}
		List<String> values = names(rows(activity, R.id.tabdvr, R.id.edittimerlist), R.id.timer_value);
		// Row 1 is frequency, picked at index 3, so it must show timer_record_options[3], tying
		// the dialog index to the shown value.
		assertEquals(activity.getResources().getStringArray(R.array.timer_record_options)[3], values.get(1));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.save_timer).getVisibility());

		click(edit.findViewById(R.id.save_timer));
		assertEquals(activity.getString(R.string.save_changes), message());
		ok();
		assertEquals(activity.getString(R.string.timer_update_success), message());
		ok();
		// After saving, the row's scheduled text differs from before, and reopening the timer
		// shows the same five values as before Save.
		assertNotEquals(scheduled, text(row(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name, "Comet Season"), R.id.dvr_scheduled));
		clickRow(activity, R.id.tabdvr, R.id.schedulelist, "Comet Season");
		assertEquals(values, names(rows(activity, R.id.tabdvr, R.id.edittimerlist), R.id.timer_value));
	}

	@Test
	public void deletedTimerGoesWithItsScheduledEvents() throws Exception {
		SGSlingGuide activity = openTimers();
		clickRow(activity, R.id.tabdvr, R.id.schedulelist, "Comet Season");
		click(top(activity, R.id.tabdvr).findViewById(R.id.delete_timer));
		assertEquals(activity.getString(R.string.delete_timer_confirm), message());
		ok();
		assertEquals(activity.getString(R.string.timer_delete_success), message());
		ok();
		assertNull(row(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name, "Comet Season"));
		// Deleting a timer also removes its events from list 1, while other programs such as Night
		// Shift stay.
		chooseList(activity, 1);
		List<String> scheduled = names(rows(activity, R.id.tabdvr, R.id.schedulelist), R.id.dvr_prg_name);
		assertFalse(scheduled.contains("Comet Season"));
		assertTrue(scheduled.contains("Night Shift"));
	}

	@Test
	public void passAndManualTimersCannotBeEdited() throws Exception {
		SGSlingGuide activity = openTimers();
		String[] names = {"Hockey Night", "Kids Zone 10:00"};
		int[] types = {R.string.dish_pass, R.string.manual};
		for (int i = 0; i < names.length; i++) {
			clickRow(activity, R.id.tabdvr, R.id.schedulelist, names[i]);
			// Pass and manual timers open with their type as caption, but tapping a setting only
			// toasts edit_timer_not_allowed with that type and opens no dialog.
			assertEquals(activity.getString(types[i]), text(top(activity, R.id.tabdvr), R.id.dvr_caption));
			clickRow(activity, R.id.tabdvr, R.id.edittimerlist, 1);
			assertEquals(activity.getString(R.string.edit_timer_not_allowed, activity.getString(types[i])), ShadowToast.getTextOfLatestToast());
			assertNull(dialog());
			// Returns to the timer list before the next name is opened.
			back(activity);
		}
	}

	@Test
	public void saveWithoutChangeSendsNothing() throws Exception {
		SGSlingGuide activity = openTimers();
		clickRow(activity, R.id.tabdvr, R.id.schedulelist, "Comet Season");
		View edit = top(activity, R.id.tabdvr);
		clickRow(activity, R.id.tabdvr, R.id.edittimerlist, 3);
		// Pick 0 on row 3 counts as no change here: Save still appears, yet pressing it opens no
		// dialog and hides Save again.
		choose(0);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.save_timer).getVisibility());
		click(edit.findViewById(R.id.save_timer));
		assertNull(dialog());
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.save_timer).getVisibility());
	}
}
