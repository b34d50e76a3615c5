/*
 * Robolectric tests for a receiver that is offline, chosen on the Receivers screen before the Now
 * screen opens. openOffline selects the Basement receiver and returns to Now. The tests then check
 * that Watch and My PVR show the offline page, and that recording offers its options until the
 * number of offline timers in guide.json is used up.
 */
package com.sm.SlingGuide.ui.Views;

import static com.sm.SlingGuide.ui.Views.PvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.JobTestSupport;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

/** With the default receiver not online: a receiver of the data that is offline, chosen on the Receivers screen. */
@RunWith(RobolectricTestRunner.class)
public class OfflineReceiverTest {

	private static SGSlingGuide openOffline() {
		SGSlingGuide activity = JobTestSupport.openMain();
		JobTestSupport.selectMenu(activity, SGSlingGuide.RECEIVERS_MENU);
		// Clicks the selection control of the receiver row named Basement, making it the current
		// receiver.
		click(row(rows(activity, R.id.tabreceiver, R.id.receiverlist), R.id.receiver_name, "Basement").findViewById(R.id.selection));
		JobTestSupport.selectMenu(activity, SGSlingGuide.NOW_MENU);
		return activity;
	}

	@Test
	public void myPvrAndWatchShowTheOfflinePage() throws Exception {
		SGSlingGuide activity = openOffline();
		String offline = activity.getString(R.string.sat_timer_2_msg1);
		// Opens the first program airing now, whatever it is.
		clickRow(activity, R.id.tabnow, R.id.schedulelist, 0);
		click(top(activity, R.id.tabnow).findViewById(R.id.watch));
		// Watching with an offline receiver pushes the offline view instead of playback.
		assertTrue(topOf(activity, R.id.tabnow) instanceof SGOfflineReceiverView);
		assertTrue(shows(activity.findViewById(R.id.tabnow), offline));

		JobTestSupport.selectMenu(activity, SGSlingGuide.MYPVR_MENU);
		assertTrue(shows(activity.findViewById(R.id.tabdvr), offline));
	}

	@Test
	public void recordOffersItsOptionsWhileTimersAreFreeAndSaysWhenNoneIs() throws Exception {
		SGSlingGuide activity = openOffline();
		JSONObject recorder = guideData().getJSONObject("recorder");
		// The timer limit and the hours come from the guide data, so the test follows its values.
		int max = recorder.getInt("offlineTimers"), hours = recorder.getInt("offlineHours");
		// Runs max + 1 times on rows 0 to max. The first max recordings succeed, and the next one
		// gets the limit error.
		for (int i = 0; i <= max; i++) {
			clickRow(activity, R.id.tabnow, R.id.schedulelist, i);
			View details = top(activity, R.id.tabnow);
			String title = text(details, R.id.programname);
			click(details.findViewById(R.id.record_delete));
			if (i == max) {
				assertEquals(activity.getString(R.string.offline_record_error, max, hours), message());
				break;
			}
			assertEquals(activity.getString(R.string.record_options), shadowOf(dialog()).getTitle().toString());
			choose(0);
			String channel = text(details, R.id.chnl_name_num);
			// The confirmation names the program and the channel without its number, which
			// lastIndexOf(' ') strips. The offline note counts the timers used so far, i + 1.
			assertEquals(activity.getString(R.string.recording_set, title, channel.substring(0, channel.lastIndexOf(' ')))
					+ activity.getString(R.string.record_offline_msg, i + 1, hours, max, hours), message());
			ok();
		}
	}
}
