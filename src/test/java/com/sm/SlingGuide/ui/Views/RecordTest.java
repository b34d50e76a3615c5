/*
 * Tests recording from the Now and Later listings. Each test starts from ListingsTest's process
 * setup with Now open, then walks details, the record option dialog, the confirmation and its OK,
 * and finally reopens the program to check its recording state. The fields keep the activity, the
 * Now frame and its schedule list for the whole test; they are set in openNow, so the helpers
 * depend on it having run. Programs, channels and repeats come from the guide data, so changing
 * that data changes what these tests expect.
 */
package com.sm.SlingGuide.ui.Views;

import static com.sm.SlingGuide.ui.Views.ListingsTest.choose;
import static com.sm.SlingGuide.ui.Views.ListingsTest.click;
import static com.sm.SlingGuide.ui.Views.ListingsTest.clickRow;
import static com.sm.SlingGuide.ui.Views.ListingsTest.dialog;
import static com.sm.SlingGuide.ui.Views.ListingsTest.filter;
import static com.sm.SlingGuide.ui.Views.ListingsTest.items;
import static com.sm.SlingGuide.ui.Views.ListingsTest.message;
import static com.sm.SlingGuide.ui.Views.ListingsTest.ok;
import static com.sm.SlingGuide.ui.Views.ListingsTest.open;
import static com.sm.SlingGuide.ui.Views.ListingsTest.row;
import static com.sm.SlingGuide.ui.Views.ListingsTest.text;
import static com.sm.SlingGuide.ui.Views.ListingsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.JobTestSupport;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Record on a program's details, and Record all on an episode list, from the Now listing. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private SGSlingGuide activity;
	private View frame;
	private ListView list;

	@Before
	public void openNow() {
		// A throwaway ListingsTest instance is made only to run its newProcess, so these tests
		// begin from the same starting state as the listings tests.
		new ListingsTest().newProcess();
		activity = JobTestSupport.openMain();
		frame = open(activity, SGSlingGuide.NOW_MENU);
		list = (ListView) frame.findViewById(R.id.schedulelist);
	}

	/** Opens a program's details and chooses a record option. */
	private void record(String title, String option) {
		// Order matters: the row opens details on top of the frame, record_delete on those details
		// opens the option dialog, and the option is then chosen by its visible text.
		clickRow(list, title);
		click(top(frame), R.id.record_delete);
		choose(dialog(), option);
	}

	/** The details of a program in Now, with its showing of that index chosen. */
	private View showing(String title, int index) {
		clickRow(list, title);
		View details = top(frame);
		((Spinner) details.findViewById(R.id.date_btn)).setSelection(index);
		// Runs pending main-thread work so the details reflect the spinner selection before the
		// caller reads them.
		JobTestSupport.idle();
		return details;
	}

	@Test
	public void oneTimeSetsTheRecordingAndTheProgramShowsAsRecording() {
		record("The Long Heist", "This showing");
		assertEquals(activity.getString(R.string.recording_set, "The Long Heist", "Cinema One"), message(dialog()));
		ok(dialog());
		assertTrue(list.isShown());

		// Refresh redraws the listing, so the record icon reflects the new timer rather than the
		// rows drawn before it.
		JobTestSupport.selectMenu(activity, SGSlingGuide.REFRESH_MENU);
		assertTrue(row(list, "The Long Heist").findViewById(R.id.record_icon).isShown());
		// Only this showing: Cinema Six's, two hours later, is not recorded.
		View details = showing("The Long Heist", 1);
		assertEquals(activity.getString(R.string.prgdetails_starts_in), text(details, R.id.progressbar_label));
	}

	@Test
	public void allEpisodesOnTheOneChannelMakeASeriesTimer() {
		clickRow(list, "Corner Store");
		click(top(frame), R.id.record_delete);
		// An episodic program offers the record_options_episodic choices, compared in order with
		// the dialog's items.
		assertEquals(List.of(activity.getResources().getStringArray(R.array.record_options_episodic)), items(dialog()));
		choose(dialog(), "All episodes");
		// Only Laugh Track carries Corner Store, so no channel list.
		assertEquals(activity.getString(R.string.recording_set, "Corner Store", "Laugh Track"), message(dialog()));
		ok(dialog());

		// The episode airs again within the hour, as a repeat: the series timer records it too.
		View details = showing("Corner Store", 1);
		// A showing the timer covers reads as recording and hides record_delete, so it cannot be
		// recorded again from its details.
		assertEquals(activity.getString(R.string.prgdetails_recording), text(details, R.id.progressbar_label));
		assertFalse(details.findViewById(R.id.record_delete).isShown());
	}

	@Test
	public void newEpisodesOnSeveralChannelsRecordTheChosenOnes() {
		record("City News Hour", "New episodes");
		View channels = top(frame);
		ListView rows = (ListView) channels.findViewById(R.id.records_list);
		// New episodes on a program carried by two channels asks which to record, listing City
		// News before City News HD.
		assertEquals(2, rows.getCount());
		assertEquals("City News", text(rows.getChildAt(0), R.id.channel_name));
		assertEquals("City News HD", text(rows.getChildAt(1), R.id.channel_name));
		// record_ok starts disabled with nothing selected; select_all enables it and relabels
		// itself unselect_all.
		assertFalse(channels.findViewById(R.id.record_ok).isEnabled());

		click(channels, R.id.select_all);
		assertEquals(activity.getString(R.string.unselect_all), text(channels, R.id.select_all));
		click(channels, R.id.record_ok);
		// The confirmation is recordingall_set followed by the chosen channel names,
		// comma-separated and ending with a full stop.
		assertEquals(activity.getString(R.string.recordingall_set, "City News Hour") + " City News, City News HD.", message(dialog()));
		ok(dialog());
		// Back on the details, and back from there to the listing.
		assertEquals("City News Hour", text(top(frame), R.id.programname));
		// Back goes straight to the activity's onKeyDown and is followed by idle, so the listing
		// is shown again before showing() clicks a row in it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		JobTestSupport.idle();

		// Both channels record the episode now; City News airs it again later, a repeat, which a
		// new-episodes timer leaves.
		View details = showing("City News Hour", 1);
		// chnl_name_num joins channel name and number, which tells which channel's showing the
		// spinner index picked.
		assertEquals("City News HD 1200", text(details, R.id.chnl_name_num));
		assertEquals(activity.getString(R.string.prgdetails_recording), text(details, R.id.progressbar_label));
		((Spinner) details.findViewById(R.id.date_btn)).setSelection(2);
		JobTestSupport.idle();
		assertEquals("City News 200", text(details, R.id.chnl_name_num));
		assertEquals(activity.getString(R.string.prgdetails_starts_in), text(details, R.id.progressbar_label));
	}

	@Test
	public void recordAllOnAnEpisodeListRecordsItsEpisodes() {
		clickRow(list, "Quiz Rush");
		click(top(frame), R.id.record_all);
		// Record all on an episode list sets the recording at once, names the program and its
		// channel in episodic_recording_set, and returns to the listing after OK.
		assertEquals(activity.getString(R.string.episodic_recording_set, "Quiz Rush", "Quiz Channel"), message(dialog()));
		ok(dialog());
		assertTrue(list.isShown());

		clickRow(list, "Quiz Rush");
		ListView episodes = (ListView) top(frame).findViewById(R.id.episodes_list);
		assertEquals(2, episodes.getCount());
		assertTrue(episodes.getChildAt(0).findViewById(R.id.record_icon).isShown());
		assertTrue(episodes.getChildAt(1).findViewById(R.id.record_icon).isShown());
	}

	@Test
	public void recordAllOnALongEpisodeListRecordsTheListedEpisodes() {
		View later = open(activity, SGSlingGuide.LATER_MENU);
		filter(later, "Drama Plus");
		clickRow((ListView) later.findViewById(R.id.schedulelist), "Harbour Lights");
		// A week of Harbour Lights: more episodes than one page lists.
		ListView episodes = (ListView) top(later).findViewById(R.id.episodes_list);
		String total = text(top(later), R.id.no_of_episodes);
		// The first space-separated word of no_of_episodes is parsed as the total; the list must
		// hold fewer rows than that, and the text itself is the failure message.
		assertTrue(total, episodes.getCount() < Integer.parseInt(total.split(" ")[0]));
		click(top(later), R.id.record_all);
		assertEquals(activity.getString(R.string.episodic_recording_set, "Harbour Lights", "Drama Plus"), message(dialog()));
		ok(dialog());

		clickRow((ListView) later.findViewById(R.id.schedulelist), "Harbour Lights");
		// Reads the episodes list fetched before Record all; only its first row is checked.
		assertTrue(episodes.getChildAt(0).findViewById(R.id.record_icon).isShown());
	}

	@Test
	public void showingThatHasEndedMeanwhileCannotBeRecorded() {
		clickRow(list, "Corner Store");
		// The details stay open until Corner Store's half hour is over.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 30 * 60000L);
		click(top(frame), R.id.record_delete);
		choose(dialog(), "This showing");
		// The failure names the program and still returns to the listing, as a successful record
		// does.
		assertEquals(activity.getString(R.string.record_failure_error, "Corner Store"), message(dialog()));
		assertTrue(list.isShown());
	}
}
