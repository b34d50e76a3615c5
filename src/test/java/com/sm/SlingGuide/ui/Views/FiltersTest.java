/*
 * Robolectric tests for the filter button: choosing a favourite on the grid, Now and Search
 * screens, and editing the favourites in the master list of genres and networks. Every test starts
 * from the process state that ListingsTest.newProcess resets, opens the main activity and drives
 * the UI through ListingsTest's static helpers. The local helpers run in a fixed order: edit opens
 * the master list through the filter dialog's neutral button, tab switches that list's tab with
 * its own options button, and toggle clicks one entry. Done closes the list and returns to the
 * screen.
 */
package com.sm.SlingGuide.ui.Views;

import static com.sm.SlingGuide.ui.Views.ListingsTest.choose;
import static com.sm.SlingGuide.ui.Views.ListingsTest.click;
import static com.sm.SlingGuide.ui.Views.ListingsTest.dialog;
import static com.sm.SlingGuide.ui.Views.ListingsTest.filter;
import static com.sm.SlingGuide.ui.Views.ListingsTest.items;
import static com.sm.SlingGuide.ui.Views.ListingsTest.open;
import static com.sm.SlingGuide.ui.Views.ListingsTest.text;
import static com.sm.SlingGuide.ui.Views.ListingsTest.titles;
import static com.sm.SlingGuide.ui.Views.ListingsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.JobTestSupport;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The filter button's favourite filters, and their master list. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	/** "All Programs", then the favourites of guide.json. */
	private static final List<String> FAVOURITES = List.of("All Programs", "Comedy", "Hockey", "Drama Plus", "Movies");

	/**
	 * JUnit runs this before every test, so each test sees the filter singleton and SGSearch's
	 * static filter ids as a fresh process has them.
	 */
	@Before
	public void newProcess() {
		// A throwaway ListingsTest instance is enough because its newProcess only touches static
		// state.
		new ListingsTest().newProcess();
	}

	/**
	 * Finds the entry by equality with the adapter's item, so the title must match exactly. It
	 * scrolls to the entry and idles so a child view exists for it. The click then uses the child
	 * at the entry's offset from the first visible row, because getChildAt counts visible children
	 * only.
	 */
	private static void toggle(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).equals(title)) {
				list.setSelection(i);
				JobTestSupport.idle();
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		// Fails the test when no entry has the title, rather than clicking nothing.
		throw new AssertionError("no entry " + title);
	}

	/** Opens the master list with the filter button's Edit. */
	private static View edit(View frame) {
		click(top(frame), R.id.dvr_options);
		// After the filter dialog opens, its neutral button is the Edit that brings up the master
		// list.
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		JobTestSupport.idle();
		// The master list is pushed on the frame's stack, so the frame's top is now the master
		// list rather than the screen.
		return top(frame);
	}

	/**
	 * Clicks the master list's own options button, chooses the tab by its label, and returns that
	 * tab's list by id.
	 */
	private static ListView tab(View masterList, String tab, int listId) {
		click(masterList, R.id.dvr_options);
		choose(dialog(), tab);
		return (ListView) masterList.findViewById(listId);
	}

	@Test
	public void filterChosenOnTheGridNarrowsTheListings() {
		SGSlingGuide activity = JobTestSupport.openMain();
		View grid = activity.findViewById(R.id.tabguide);
		click(top(grid), R.id.dvr_options);
		// The dialog lists "All Programs" first, then the favourites in the order of guide.json.
		assertEquals(FAVOURITES, items(dialog()));
		choose(dialog(), "Drama Plus");
		assertEquals("Drama Plus", text(top(grid), R.id.dvr_options));

		// The Now screen shows the same filter, so a filter chosen on one screen carries over to
		// the others.
		View now = open(activity, SGSlingGuide.NOW_MENU);
		assertEquals("Drama Plus", text(now, R.id.dvr_options));
		// Drama Plus and Drama Plus HD both air Harbour Lights now.
		assertEquals(List.of("Harbour Lights"), titles((ListView) now.findViewById(R.id.schedulelist)));
	}

	@Test
	public void filterChosenInSearchNarrowsTheResults() {
		View results = SearchTest.search(JobTestSupport.openMain(), "o", "Now");
		ListView list = (ListView) results.findViewById(R.id.search_result_list);
		// More than one result is required up front, so the later single Hockey result proves that
		// the filter narrowed them.
		assertTrue(list.getCount() > 1);
		click(results, R.id.dvr_options);
		assertEquals(FAVOURITES, items(dialog()));
		choose(dialog(), "Hockey");
		assertEquals("Hockey", text(results, R.id.dvr_options));
		assertEquals(List.of("Hockey Night"), titles(list));
	}

	@Test
	public void editChangesTheFavouritesThatTheButtonLists() {
		View frame = open(JobTestSupport.openMain(), SGSlingGuide.NOW_MENU);
		View masterList = edit(frame);
		ListView genres = (ListView) masterList.findViewById(R.id.genre_list);
		assertTrue(genres.isShown());
		assertEquals("Comedy", genres.getItemAtPosition(0));
		assertTrue(genres.isItemChecked(0));
		// Drama is not a favourite yet, so the toggle adds it.
		toggle(genres, "Drama");

		ListView networks = tab(masterList, "Networks", R.id.networks_list);
		assertTrue(networks.isShown());
		// Only the chosen tab's list is shown, and the genre list is hidden.
		assertFalse(genres.isShown());
		// Drama Plus is a favourite, so the toggle removes it.
		toggle(networks, "Drama Plus");
		click(masterList, R.id.done);

		assertTrue(frame.findViewById(R.id.schedulelist).isShown());
		click(top(frame), R.id.dvr_options);
		// Drama Plus is gone and the newly added Drama comes last, after the favourites that were
		// kept.
		assertEquals(List.of("All Programs", "Comedy", "Hockey", "Movies", "Drama"), items(dialog()));
	}

	@Test
	public void removingTheActiveFilterFallsBackToAll() {
		SGSlingGuide activity = JobTestSupport.openMain();
		View frame = open(activity, SGSlingGuide.NOW_MENU);
		ListView list = (ListView) frame.findViewById(R.id.schedulelist);
		// The unfiltered count, kept to compare with the count after the fallback.
		int all = list.getCount();
		filter(frame, "Drama Plus");
		assertEquals(1, list.getCount());

		View masterList = edit(frame);
		toggle(tab(masterList, "Networks", R.id.networks_list), "Drama Plus");
		click(masterList, R.id.done);
		// Once the active filter is removed from the favourites, the button shows the default
		// filter name and the list returns to its full count.
		assertEquals(activity.getString(R.string.deffiltername), text(frame, R.id.dvr_options));
		assertEquals(all, list.getCount());
	}
}
