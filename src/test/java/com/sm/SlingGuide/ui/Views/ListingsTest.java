/*
 * Robolectric tests for the Now, Today and Later listings, and static helpers that the filter,
 * search and logo tests import. The helpers work on a screen's frame: open picks a menu and
 * returns its frame, top gets the view on top of the frame's animator, and click, choose and ok
 * act and then idle so posted work finishes before the next assertion. dialog finds the visible
 * alert dialog, which items, choose and message then read. The listing tests check paging, filter
 * acceptance, the episode list and program details.
 */
package com.sm.SlingGuide.ui.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Engine.data.FilterList;
import com.sm.SlingGuide.JobTestSupport;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.SGListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Now, Today and Later, from the main menu. Its static helpers serve the other listing tests too. */
@RunWith(RobolectricTestRunner.class)
public class ListingsTest {

	/** The app's process-wide state, as a new process starts it: tests share one JVM. */
	@Before
	public void newProcess() {
		// Clears the favourite filters so that changes made by one test do not leak into the next.
		FilterList.getInstance().reset();
		// Sets the active filter's category and id back to zero, the state a new process starts
		// with.
		SGSearch.mCurFilterCategory = 0;
		SGSearch.mCurFilterID = 0;
	}

	/** Opens a menu's screen and returns its frame. */
	static View open(SGSlingGuide activity, int menu) {
		JobTestSupport.selectMenu(activity, menu);
		// Maps the menu constant to its frame id. A menu that is not Now, Later, Today or Search
		// falls through to the guide frame.
		int id = menu == SGSlingGuide.NOW_MENU ? R.id.tabnow : menu == SGSlingGuide.LATER_MENU ? R.id.tablater
				: menu == SGSlingGuide.TODAY_MENU ? R.id.tabtoday : menu == SGSlingGuide.SEARCH_MENU ? R.id.tabsearch : R.id.tabguide;
		return activity.findViewById(id);
	}

	/** The view a frame shows: the top of its stack. */
	static View top(View frame) {
		// The frame's first child must be a ViewAnimator. Its current view is the screen most
		// recently pushed.
		return ((ViewAnimator) ((ViewGroup) frame).getChildAt(0)).getCurrentView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling runs the work the click posted, so callers can assert at once.
		JobTestSupport.idle();
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Every adapter item must be a DetailedProgramInfo. Any other item type makes the cast
			// throw.
			titles.add(((DetailedProgramInfo) list.getItemAtPosition(i)).m_szProgramTitle);
		}
		return titles;
	}

	/** Scrolls to the row of that title and returns the row's view. */
	static View row(ListView list, String title) {
		// Fails with the title in the message when no row has it.
		int i = titles(list).indexOf(title);
		assertTrue("a row of " + title, i >= 0);
		list.setSelection(i);
		JobTestSupport.idle();
		// getChildAt counts visible children only, so the index is taken relative to the first
		// visible row after scrolling.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	static void clickRow(ListView list, String title) {
		View row = row(list, title);
		// The position comes back from the row view, and the id from the adapter, as a real tap
		// would pass them.
		int i = list.getPositionForView(row);
		list.performItemClick(row, i, list.getItemIdAtPosition(i));
		JobTestSupport.idle();
	}

	/** The dialog on top, leaving out the busy dialog that the app hides and reuses. */
	static AlertDialog dialog() {
		// Searches from the most recently shown dialog backwards, so the newest visible one wins.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// The busy ProgressDialog stays in the shown list while hidden and is reused, so it is
			// skipped even when showing. Any other non-alert dialog makes the cast throw.
			if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		// Null when no alert dialog is showing, so callers that use the result then fail with a
		// NullPointerException.
		return null;
	}

	static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			// Each item is compared through toString, so the items need not be strings.
			items.add(dialog.getListView().getItemAtPosition(i).toString());
		}
		return items;
	}

	static void choose(AlertDialog dialog, String item) {
		int i = items(dialog).indexOf(item);
		// Asserts that the item exists, since clickOnItem with index -1 would not fail clearly.
		assertTrue("an item " + item, i >= 0);
		shadowOf(dialog).clickOnItem(i);
		JobTestSupport.idle();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JobTestSupport.idle();
	}

	/** Chooses a favourite filter with the screen's filter button. */
	static void filter(View frame, String title) {
		// The button sits on the frame's top view, so this works only while the listing, not a
		// details view, is on top.
		click(top(frame), R.id.dvr_options);
		choose(dialog(), title);
	}

	@Test
	public void nowListsProgramsAiringNowAPageAtATime() {
		View frame = open(JobTestSupport.openMain(), SGSlingGuide.NOW_MENU);
		ListView list = (ListView) frame.findViewById(R.id.schedulelist);
		String status = text(frame, R.id.dvr_status);
		// The status text starts with the total count followed by a space, for example "40
		// entries" parses to 40.
		int total = Integer.parseInt(status.split(" ")[0]);
		assertTrue(status, total > SGListView.DVR_LOT_SIZE);
		// The first page holds exactly DVR_LOT_SIZE rows, and the total must exceed it so that a
		// second load is needed.
		assertEquals(SGListView.DVR_LOT_SIZE, list.getCount());
		// Laugh Track's schedule starts with Corner Store at the guide's current half hour.
		assertEquals("Corner Store", text(row(list, "Corner Store"), R.id.dvr_prg_name));

		// Scrolling to the last loaded row makes the list load the rest, after which the count
		// equals the status total.
		list.setSelection(SGListView.DVR_LOT_SIZE - 1);
		JobTestSupport.idle();
		assertEquals(total, list.getCount());
	}

	@Test
	public void todayListsWhatAirsNowAndLaterToday() {
		SGSlingGuide activity = JobTestSupport.openMain();
		View nowFrame = open(activity, SGSlingGuide.NOW_MENU);
		List<String> now = titles((ListView) nowFrame.findViewById(R.id.schedulelist));
		int nowTotal = Integer.parseInt(text(nowFrame, R.id.dvr_status).split(" ")[0]);
		View frame = open(activity, SGSlingGuide.TODAY_MENU);
		assertEquals(activity.getString(R.string.menu_today), text(frame, R.id.dvr_caption_label));
		// Today starts with what airs now, in the same order, and goes on until midnight.
		assertEquals(now, titles((ListView) frame.findViewById(R.id.schedulelist)));
		// Today covers at least as many programs as Now, because it adds what airs later until
		// midnight.
		assertTrue(Integer.parseInt(text(frame, R.id.dvr_status).split(" ")[0]) >= nowTotal);
	}

	@Test
	public void laterListsWithAnAcceptedFilterAndRefusesOthers() {
		SGSlingGuide activity = JobTestSupport.openMain();
		View frame = open(activity, SGSlingGuide.LATER_MENU);
		ListView list = (ListView) frame.findViewById(R.id.schedulelist);
		String later = activity.getString(R.string.menu_later);
		// With the default filter, Later shows the too-many-results error, which names the filter
		// and the screen.
		assertEquals(activity.getString(R.string.err_too_many_results, activity.getString(R.string.deffiltername), later),
				text(frame, R.id.error));

		// A network filter (category 2): Drama Plus and its HD channel carry three series.
		filter(frame, "Drama Plus");
		assertTrue(list.isShown());
		assertFalse(frame.findViewById(R.id.error).isShown());
		// Drama Plus and its HD channel give exactly three rows: one per series.
		assertEquals(3, list.getCount());
		assertTrue(titles(list).containsAll(List.of("Harbour Lights", "Night Shift", "Courtroom Six")));

		// A category filter (category 3) is refused.
		filter(frame, "Movies");
		// The error message names the refused filter, and the list is hidden.
		assertEquals(activity.getString(R.string.err_too_many_results, "Movies", later), text(frame, R.id.error));
		assertFalse(list.isShown());
	}

	@Test
	public void episodicRowOpensEpisodesAndAnEpisodeItsShowings() {
		SGSlingGuide activity = JobTestSupport.openMain();
		View frame = open(activity, SGSlingGuide.NOW_MENU);
		// Quiz Rush airs now on Quiz Channel and, one episode ahead, on Quiz Rerun.
		clickRow((ListView) frame.findViewById(R.id.schedulelist), "Quiz Rush");
		// An episodic row opens an episode list, not details, on top of the frame.
		View episodes = top(frame);
		assertEquals("Quiz Rush", text(episodes, R.id.prog_name));
		// The count label is the number, a space, then the episodes label string.
		assertEquals("2 " + activity.getString(R.string.episodes_label), text(episodes, R.id.no_of_episodes));
		ListView list = (ListView) episodes.findViewById(R.id.episodes_list);
		assertEquals(2, list.getCount());

		// The Quiz Rerun episode airs again on Quiz Channel in the next half hour.
		DetailedProgramInfo rerun = (DetailedProgramInfo) list.getItemAtPosition(1);
		assertEquals("Quiz Rerun", rerun.m_szChannelName);
		list.performItemClick(list.getChildAt(1), 1, 1);
		JobTestSupport.idle();
		View details = top(frame);
		// The details header puts a space between the channel name and its number.
		assertEquals("Quiz Rerun 235", text(details, R.id.chnl_name_num));
		Spinner showings = (Spinner) details.findViewById(R.id.date_btn);
		assertTrue(showings.isShown());
		assertEquals(2, showings.getCount());
		// Each showing's text ends with the channel name joined to its number without a space.
		assertTrue(showings.getItemAtPosition(0).toString().endsWith("Quiz Rerun235"));
		assertTrue(showings.getItemAtPosition(1).toString().endsWith("Quiz Channel217"));
	}

	@Test
	public void singleProgramOpensItsDetailsWhereAnotherShowingCanBeChosen() {
		View frame = open(JobTestSupport.openMain(), SGSlingGuide.NOW_MENU);
		clickRow((ListView) frame.findViewById(R.id.schedulelist), "The Long Heist");
		View details = top(frame);
		assertEquals("The Long Heist", text(details, R.id.programname));
		assertEquals("Cinema One 202", text(details, R.id.chnl_name_num));
		Spinner showings = (Spinner) details.findViewById(R.id.date_btn);
		assertTrue(showings.getCount() > 1);
		assertTrue(showings.getItemAtPosition(0).toString().endsWith("Cinema One202"));

		// Cinema Six shows Cinema One's films two hours later.
		showings.setSelection(1);
		// Choosing another showing updates the details header to that channel.
		JobTestSupport.idle();
		assertTrue(showings.getItemAtPosition(1).toString().endsWith("Cinema Six212"));
		assertEquals("Cinema Six 212", text(details, R.id.chnl_name_num));
		// The chosen showing is in the future: its label reads starts-in, record/delete is offered
		// and watch is hidden.
		assertEquals(details.getContext().getString(R.string.prgdetails_starts_in), text(details, R.id.progressbar_label));
		assertTrue(details.findViewById(R.id.record_delete).isShown());
		assertFalse(details.findViewById(R.id.watch).isShown());
	}
}
