/*
 * Drives the main activity to its Receivers menu and checks the receiver list against the
 * receivers array of the guide data, row for row and in the same order. The three tests cover the
 * list as shown, choosing another receiver, and a start with the default receiver cleared through
 * ShadowSlingGuideEngine before openMain, so the app starts without one.
 */
package com.sm.SlingGuide.ui.Views;

import static com.sm.SlingGuide.ui.Views.PvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.JobTestSupport;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

import stubs.engine.ShadowSlingGuideEngine;

/** The Receivers screen: the stand-in's receivers, the default one, and the start without one. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * Reads the radio button in a receiver row; a checked button marks the default receiver, so
	 * the tests compare it with the data's default flag or with the chosen name.
	 */
	private static boolean checked(View row) {
		return ((RadioButton) row.findViewById(R.id.selection)).isChecked();
	}

	@Test
	public void receiversShowTheirStatusLightsAndTheDefault() throws Exception {
		SGSlingGuide activity = JobTestSupport.openMain();
		JobTestSupport.selectMenu(activity, SGSlingGuide.RECEIVERS_MENU);
		List<View> rows = rows(activity, R.id.tabreceiver, R.id.receiverlist);
		JSONArray receivers = guideData().getJSONArray("receivers");
		assertEquals(receivers.length(), rows.size());
		for (int i = 0; i < rows.size(); i++) {
			JSONObject r = receivers.getJSONObject(i);
			String title = r.getString("title");
			// A receiver whose title is empty is expected to show its displayId instead.
			assertEquals(title.length() > 0 ? title : r.getString("displayId"), text(rows.get(i), R.id.receiver_name));
			int status = r.getInt("status");
			// Status 2 maps to the green light, 1 to yellow, and any other value to grey; the
			// drawable is matched by the resource id it was created from.
			int light = status == 2 ? R.drawable.receiver_green_light : status == 1 ? R.drawable.receiver_yellow_light : R.drawable.receiver_grey_light;
			assertEquals(light, shadowOf(((ImageView) rows.get(i).findViewById(R.id.receiver_status)).getDrawable()).getCreatedFromResId());
			assertEquals(r.optBoolean("default"), checked(rows.get(i)));
		}
	}

	@Test
	public void chosenReceiverBecomesTheDefaultAndTheScreensReloadForIt() throws Exception {
		SGSlingGuide activity = openPvr();
		JobTestSupport.selectMenu(activity, SGSlingGuide.RECEIVERS_MENU);
		click(row(rows(activity, R.id.tabreceiver, R.id.receiverlist), R.id.receiver_name, "Basement").findViewById(R.id.selection));

		// After the choice the app is expected to land on the PVR tab showing sat_timer_2_msg1,
		// which is how the test sees that the screens reloaded for Basement.
		assertTrue(shows(activity.findViewById(R.id.tabdvr), activity.getString(R.string.sat_timer_2_msg1)));
		JobTestSupport.selectMenu(activity, SGSlingGuide.RECEIVERS_MENU);
		List<View> rows = rows(activity, R.id.tabreceiver, R.id.receiverlist);
		assertTrue(checked(row(rows, R.id.receiver_name, "Basement")));
		assertFalse(checked(row(rows, R.id.receiver_name, "Living Room")));
	}

	@Test
	public void withoutDefaultReceiverTheAppOpensOnReceivers() throws Exception {
		ShadowSlingGuideEngine.setDefaultReceiver(null);
		SGSlingGuide activity = JobTestSupport.openMain();
		assertTrue(activity.findViewById(R.id.receiverlist).isShown());
		List<View> rows = rows(activity, R.id.tabreceiver, R.id.receiverlist);
		assertEquals(guideData().getJSONArray("receivers").length(), rows.size());
		for (View row : rows) {
			// With no default set, no row may be checked, though every receiver is still listed.
			assertFalse(checked(row));
		}
	}
}
