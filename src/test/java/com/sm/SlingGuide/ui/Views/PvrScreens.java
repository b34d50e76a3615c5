/*
 * Static helpers shared by the My PVR and offline receiver tests. They work on the SGFrameLayout
 * frames by id: top gets the frame's topmost screen, rows builds every row from the list's
 * adapter, and names, row and clickRow find and click rows by the text of a field. dialog,
 * message, ok and choose act on the visible alert dialog, and each action idles so the app's
 * posted work finishes first. guideData reads the same JSON file the app's data comes from, so
 * tests can derive expected counts from it.
 */
package com.sm.SlingGuide.ui.Views;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.JobTestSupport;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;

/** What the My PVR and Receivers tests share: the screens on top of a frame, their rows and the dialogs. */
final class PvrScreens {

	private PvrScreens() {
	}

	static JSONObject guideData() throws Exception {
		// The path is relative, so the tests must run with the project directory as the working
		// directory.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/guide.json")), StandardCharsets.UTF_8));
	}

	static SGSlingGuide openPvr() {
		SGSlingGuide activity = JobTestSupport.openMain();
		JobTestSupport.selectMenu(activity, SGSlingGuide.MYPVR_MENU);
		return activity;
	}

	/** The view on top of a frame (R.id.tabdvr, tabnow, tabreceiver). */
	static Object topOf(Activity activity, int frameId) {
		// Returns the frame's topmost screen object itself, for instanceof checks on its class.
		return ((SGFrameLayout) activity.findViewById(frameId)).getTopmostView();
	}

	static View top(Activity activity, int frameId) {
		return ((SGFrameLayout) activity.findViewById(frameId)).getTopmostView().getView();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Whether a text view under the view shows the text. */
	static boolean shows(View view, String text) {
		// A match counts only if the view is shown and its whole text equals the given text.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		// The search descends depth-first into ViewGroup children only. It stops at the first
		// match, or returns false after every child.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Picks a list of My PVR with its list button (the index of R.array.dvr_filters). */
	static void chooseList(Activity activity, int index) {
		// The index is the position in the list dialog that the button opens.
		top(activity, R.id.tabdvr).findViewById(R.id.dvr_options).performClick();
		choose(index);
	}

	/** The rows of the list on top of a frame, as its adapter shows them. */
	static List<View> rows(Activity activity, int frameId, int listId) {
		ListView list = (ListView) top(activity, frameId).findViewById(listId);
		List<View> rows = new ArrayList<View>();
		ListAdapter adapter = list.getAdapter();
		// Yields an empty list when the list is not visible or has no adapter, so callers see no
		// rows instead of hidden ones.
		for (int i = 0; list.getVisibility() == View.VISIBLE && adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view, so every adapter row is included
			// whether or not it is scrolled into view.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	static List<String> names(List<View> rows, int id) {
		List<String> names = new ArrayList<String>();
		for (View row : rows) {
			names.add(text(row, id));
		}
		return names;
	}

	static View row(List<View> rows, int id, String name) {
		for (View row : rows) {
			if (text(row, id).equals(name)) {
				return row;
			}
		}
		// Null when no row matches, which callers assert on to check that a row has left.
		return null;
	}

	/** Clicks the row of a list on top of a frame whose program name is the name. */
	static void clickRow(Activity activity, int frameId, int listId, String name) {
		List<View> rows = rows(activity, frameId, listId);
		View row = row(rows, R.id.dvr_prg_name, name);
		assertNotNull(name + " listed", row);
		// The rows follow adapter order, so the index in the row list is the adapter position.
		clickRow(activity, frameId, listId, rows.indexOf(row));
	}

	static void clickRow(Activity activity, int frameId, int listId, int position) {
		ListView list = (ListView) top(activity, frameId).findViewById(listId);
		// Passes the position as the item id too, and the row is a freshly built view, not the one
		// on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		JobTestSupport.idle();
	}

	static void click(View view) {
		view.performClick();
		JobTestSupport.idle();
	}

	static void back(Activity activity) {
		// Only the key-down event is sent, straight to the activity's onKeyDown.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		JobTestSupport.idle();
	}

	/** The dialog shown last, other than the busy dialog. */
	static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			// Unlike ListingsTest.dialog, a showing dialog that is not an AlertDialog is skipped
			// rather than cast.
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	static String message() {
		// Throws NullPointerException when no alert dialog is showing.
		return shadowOf(dialog()).getMessage().toString();
	}

	static void ok() {
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	static void choose(int item) {
		// Clicks the item at that index of the current dialog's list.
		shadowOf(dialog()).clickOnItem(item);
		JobTestSupport.idle();
	}
}
