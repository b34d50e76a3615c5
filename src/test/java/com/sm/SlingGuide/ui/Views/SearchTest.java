/*
 * Tests the Search screen from the listings' process setup. search() opens Search, enters the
 * text, taps the search button and, only when the results' time filter shows another choice, picks
 * the wanted one from the filter dialog. The results view it returns is then checked for its
 * heading, count, error line and rows, and one row is opened into program details on the search
 * tab.
 */
package com.sm.SlingGuide.ui.Views;

import static com.sm.SlingGuide.ui.Views.ListingsTest.choose;
import static com.sm.SlingGuide.ui.Views.ListingsTest.click;
import static com.sm.SlingGuide.ui.Views.ListingsTest.clickRow;
import static com.sm.SlingGuide.ui.Views.ListingsTest.dialog;
import static com.sm.SlingGuide.ui.Views.ListingsTest.open;
import static com.sm.SlingGuide.ui.Views.ListingsTest.text;
import static com.sm.SlingGuide.ui.Views.ListingsTest.titles;
import static com.sm.SlingGuide.ui.Views.ListingsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.JobTestSupport;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Search screen: its text, its time filter and its results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void newProcess() {
		new ListingsTest().newProcess();
	}

	/** Searches for the text and returns the results view, with the time filter set to the one named. */
	static View search(SGSlingGuide activity, String textToFind, String time) {
		View frame = open(activity, SGSlingGuide.SEARCH_MENU);
		((EditText) top(frame).findViewById(R.id.edit_search_text)).setText(textToFind);
		click(top(frame), R.id.searchbtn);
		View results = top(frame);
		// Picking the filter only when its label differs avoids opening the dialog for the time
		// already set.
		if (!text(results, R.id.time_filter_btn).equals(time)) {
			click(results, R.id.time_filter_btn);
			choose(dialog(), time);
		}
		return results;
	}

	@Test
	public void emptyTextGivesItsMessage() {
		SGSlingGuide activity = JobTestSupport.openMain();
		View entry = top(open(activity, SGSlingGuide.SEARCH_MENU));
		// Both the empty string and spaces alone must raise err_search_enter as a toast and leave
		// the entry view showing, so blank text counts as empty.
		for (String blank : new String[] {"", "   "}) {
			((EditText) entry.findViewById(R.id.edit_search_text)).setText(blank);
			// Clearing toasts before each click makes the check read the toast this click raised,
			// not the one from the previous round.
			ShadowToast.reset();
			click(entry, R.id.searchbtn);
			assertEquals(activity.getString(R.string.err_search_enter), ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isShown());
		}
	}

	@Test
	public void textFindsTitlesThatHoldItInTheTimeChosen() {
		SGSlingGuide activity = JobTestSupport.openMain();
		View results = search(activity, "night", "Now");
		ListView list = (ListView) results.findViewById(R.id.search_result_list);
		assertEquals(activity.getString(R.string.search_results_on, "night"), text(results, R.id.search_results_on));
		// Of the titles with "night", only Hockey Night airs now (on Metro Sports 2).
		assertEquals(List.of("Hockey Night"), titles(list));
		// The count line is the number, a space and the entries string, here 1 for the single Now
		// result.
		assertEquals("1 " + activity.getString(R.string.entries), text(results, R.id.no_of_entries));

		// Each filter change must relabel the button and keep every title containing the text
		// without regard to case, so Hoops Tonight counts as a match for night.
		for (String time : new String[] {"Today", "Later", "Anytime"}) {
			click(results, R.id.time_filter_btn);
			choose(dialog(), time);
			assertEquals(time, text(results, R.id.time_filter_btn));
			for (String title : titles(list)) {
				assertTrue(title, title.toLowerCase().contains("night"));
			}
		}
		// Night Shift and Hoops Tonight air later on.
		assertTrue(titles(list).containsAll(List.of("Hockey Night", "Night Shift", "Hoops Tonight")));
	}

	@Test
	public void textThatMatchesNothingSaysSo() {
		SGSlingGuide activity = JobTestSupport.openMain();
		View results = search(activity, "zebra", "Anytime");
		// No match puts search_no_results with the text into the shown error view and leaves the
		// result list empty.
		assertEquals(activity.getString(R.string.search_no_results, "zebra"), text(results, R.id.error));
		assertTrue(results.findViewById(R.id.error).isShown());
		assertEquals(0, ((ListView) results.findViewById(R.id.search_result_list)).getCount());
	}

	@Test
	public void resultOpensItsDetails() {
		SGSlingGuide activity = JobTestSupport.openMain();
		View results = search(activity, "heist", "Later");
		clickRow((ListView) results.findViewById(R.id.search_result_list), "The Long Heist");
		// The details open on top of the search tab itself, not on the view search() returned; a
		// shown date_btn means the spinner of showings is present.
		View details = top(activity.findViewById(R.id.tabsearch));
		assertEquals("The Long Heist", text(details, R.id.programname));
		assertTrue(details.findViewById(R.id.date_btn).isShown());
	}
}
