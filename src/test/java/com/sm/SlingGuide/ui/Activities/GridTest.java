/*
 * Drives SGSlingGuide's guide grid under Robolectric with native graphics and checks it against
 * stubs/data/guide.json. The grid is read by drawing it onto a Canvas whose drawText records each
 * text and its baseline point; drawGrid, row and channelRows then filter that list by first
 * appearance, by a band above a channel number, or by the x where channel numbers sit. airingAt
 * computes from the guide data which title should air at a given minute. Each test taps, drags or
 * picks, runs the looper through JobTestSupport.idle, redraws and compares, and closeMain tears
 * down what openMain opened.
 */
package com.sm.SlingGuide.ui.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.JobTestSupport;
import com.sm.SlingGuide.SlingGuideApp;
import com.sm.SlingGuide.Common.SGLogger;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Views.SGGridScrollContainer;

import stubs.AppStart;
import stubs.engine.ShadowSlingGuideEngine;

/** The main screen's grid, as SGSlingGuide opens it after a login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridTest {

	@After
	public void closeMain() {
		JobTestSupport.closeMain();
	}

	/** Draws the grid and returns each text it draws, in order, with where it is drawn. */
	static List<Map.Entry<String, PointF>> draw(SGSlingGuide activity) {
		View grid = activity.findViewById(R.id.scroll_view);
		// Texts keep draw order and duplicates, and are trimmed so padding spaces don't affect
		// matching.
		final List<Map.Entry<String, PointF>> texts = new ArrayList<Map.Entry<String, PointF>>();
		// The bitmap matches the grid's size; only the drawText(String, float, float, Paint)
		// overload is overridden, so text drawn through other overloads is not recorded.
		Canvas canvas = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(new AbstractMap.SimpleEntry<String, PointF>(text.trim(), new PointF(x, y)));
				super.drawText(text, x, y, paint);
			}
		};
		canvas.save();
		grid.draw(canvas);
		return texts;
	}

	static Map<String, PointF> drawGrid(SGSlingGuide activity) {
		Map<String, PointF> texts = new LinkedHashMap<String, PointF>();
		for (Map.Entry<String, PointF> text : draw(activity)) {
			// putIfAbsent keeps the first point at which a text is drawn, so a title seen in
			// several rows maps to its first drawing, and LinkedHashMap keeps draw order.
			texts.putIfAbsent(text.getKey(), text.getValue());
		}
		return texts;
	}

	/** The texts drawn in a channel's row: its box, whose number is its last line, and its programs. */
	static String row(SGSlingGuide activity, String number) {
		List<Map.Entry<String, PointF>> texts = draw(activity);
		Map<String, PointF> rows = new LinkedHashMap<String, PointF>();
		for (Map.Entry<String, PointF> text : texts) {
			rows.putIfAbsent(text.getKey(), text.getValue());
		}
		// The number's first baseline marks the bottom of its row; a number that was never drawn
		// makes get return null and this line throw NullPointerException.
		float bottom = rows.get(number).y;
		Map<String, PointF> inRow = new LinkedHashMap<String, PointF>();
		for (Map.Entry<String, PointF> text : texts) {
			float y = text.getValue().y;
			// Screen y grows downward, so the band runs from that baseline up by
			// K_TEXT_MULTI_LINE_DISTANCE_PROGRAM_INFO, inclusive at both ends; a text drawn twice
			// in the band keeps its first place in the order but takes the later point.
			if (y <= bottom && y >= bottom - SGGridScrollContainer.K_TEXT_MULTI_LINE_DISTANCE_PROGRAM_INFO) {
				inRow.put(text.getKey(), text.getValue());
			}
		}
		return joined(inRow);
	}

	static String joined(Map<String, PointF> texts) {
		// The spaces at both ends let callers look for " text " as a whole entry, even for the
		// first or last one.
		return " " + String.join(" ", texts.keySet()) + " ";
	}

	/** The title of what airs on a channel of the guide data at a minute of its cycle. */
	static String airingAt(JSONObject channel, JSONObject programs, long minuteFromNowHalfHour) throws Exception {
		// Each schedule entry is a [program key, minutes] pair and the list repeats endlessly;
		// cycle is the total of its lengths.
		JSONArray schedule = channel.getJSONArray("schedule");
		int cycle = 0;
		for (int i = 0; i < schedule.length(); i++) {
			cycle += schedule.getJSONArray(i).getInt(1);
		}
		// floorMod keeps the offset in 0..cycle-1 even when the minute lies before the channel's
		// start; an empty schedule makes cycle zero and floorMod throws ArithmeticException.
		long at = Math.floorMod(minuteFromNowHalfHour - channel.getInt("start"), cycle);
		// Subtracting lengths until the rest goes negative finds the entry that holds the minute.
		// With lengths 30 and 60, start 0 and minute 45, 45 - 30 leaves 15, then 15 - 60 is
		// negative, so the second entry airs. The loop always ends because the offset is below the
		// cycle.
		for (int i = 0; ; i++) {
			at -= schedule.getJSONArray(i).getInt(1);
			if (at < 0) {
				return programs.getJSONObject(schedule.getJSONArray(i).getString(0)).getString("title");
			}
		}
	}

	static JSONObject guideData() throws Exception {
		// The file is read again on each call, relative to the working directory, so changes made
		// to one returned object, like the channel that tapProgramNow puts, don't reach other
		// calls.
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/guide.json")), StandardCharsets.UTF_8));
	}

	@Test
	public void opensOnGridWithChannelsAndProgramsAiringNow() throws Exception {
		SGSlingGuide activity = JobTestSupport.openMain();
		String drawn = joined(drawGrid(activity));

		JSONObject data = guideData();
		// Only the first five channels are checked, and each row needs only the first word of the
		// channel's name.
		for (int i = 0; i < 5; i++) {
			JSONObject channel = data.getJSONArray("channels").getJSONObject(i);
			String row = row(activity, channel.getString("number"));
			assertTrue(row, row.contains(" " + channel.getString("name").split(" ")[0]));
			assertTrue(row, row.contains(" " + airingAt(channel, data.getJSONObject("programs"), 0) + " "));
		}
		Time now = new Time();
		now.setToNow();
		// The time header starts on the half hour, so the current time is rounded down to :00 or
		// :30 and formatted as hour, minutes and AM/PM; trim removes the space %l puts before a
		// one-digit hour.
		now.minute = now.minute < 30 ? 0 : 30;
		assertTrue(drawn, drawn.contains(" " + now.format("%l:%M%p").trim() + " "));
	}

	private static void drag(View view, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		// Ten moves 50 ms apart spread the drag evenly from fromX to toX.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			float x = fromX + (toX - fromX) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// A last move at the end point, 2000 ms after the start, leaves the finger at rest before
		// ACTION_UP, so the release carries no speed.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void timeJumpAndDragShowProgramsOfThatTime() throws Exception {
		SGSlingGuide activity = JobTestSupport.openMain();
		JSONObject data = guideData();
		JSONObject movies = data.getJSONArray("channels").getJSONObject(2);
		Time now = new Time();
		now.setToNow();
		now.minute = now.minute < 30 ? 0 : 30;
		now.second = 0;
		Time jump = new Time(now);
		// The target is tomorrow, four hours past the current half hour and wrapping past
		// midnight; normalize(true) gives milliseconds, so the difference over 60000 is the
		// distance in minutes, for example 1680 from 10:00 to 14:00 tomorrow, or 240 from 22:30 to
		// 02:30.
		jump.monthDay += 1;
		jump.hour = (now.hour + 4) % 24;
		long jumpMinutes = (jump.normalize(true) - now.normalize(true)) / 60000;
		String atJump = airingAt(movies, data.getJSONObject("programs"), jumpMinutes);
		// This keeps the later check from passing when the target's program was already in view
		// before the jump.
		assertFalse(row(activity, movies.getString("number")).contains(" " + atJump + " "));

		activity.findViewById(R.id.time_jump_btn).performClick();
		// The picker is the latest dialog; day index 1 and the target hour are set on its views,
		// and its minutes are left untouched.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) picker.findViewById(R.id.select_day)).setSelection(1);
		((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentHour(jump.hour);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JobTestSupport.idle();
		assertTrue(row(activity, movies.getString("number")).contains(" " + atJump + " "));

		// The program 150 minutes past the target is not yet in view, and dragging left by four
		// K_RECT_WIDTH widths from x 300 must bring it in.
		String later = airingAt(movies, data.getJSONObject("programs"), jumpMinutes + 150);
		assertFalse(row(activity, movies.getString("number")).contains(" " + later + " "));
		drag(activity.findViewById(R.id.scroll_view), 300, 300 - 4 * SGGridScrollContainer.K_RECT_WIDTH, 150);
		JobTestSupport.idle();
		assertTrue(row(activity, movies.getString("number")).contains(" " + later + " "));
	}

	/** Taps the row of a list dialog that shows the text. */
	static void pick(AlertDialog dialog, String text) {
		ListView list = dialog.getListView();
		// Items are compared through String.valueOf, so the adapter's items must print as the
		// shown text; performItemClick gets a fresh row view from the adapter.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				JobTestSupport.idle();
				return;
			}
		}
		// No matching row fails the test instead of returning without a pick.
		throw new AssertionError(text + " not listed");
	}

	@Test
	public void hdOnlyAndFilterNarrowTheChannels() throws Exception {
		SGSlingGuide activity = JobTestSupport.openMain();
		String drawn = joined(drawGrid(activity));
		// Both channels show before filtering, so the later absence of 200 comes from the filter.
		assertTrue(drawn, drawn.contains(" 200 ") && drawn.contains(" 204 "));

		activity.findViewById(R.id.dvr_options).performClick();
		// Picking "Drama Plus" leaves 204 and 1204 among the channels checked and puts the
		// filter's name on the button.
		pick((AlertDialog) ShadowDialog.getLatestDialog(), "Drama Plus");
		drawn = joined(drawGrid(activity));
		assertTrue(drawn, drawn.contains(" 204 ") && drawn.contains(" 1204 "));
		assertFalse(drawn, drawn.contains(" 200 ") || drawn.contains(" 205 "));
		assertEquals("Drama Plus", ((Button) activity.findViewById(R.id.dvr_options)).getText().toString());

		// HD only then drops 204 but keeps 1204, so the two narrowings combine.
		activity.findViewById(R.id.hd_onlybtn).performClick();
		JobTestSupport.idle();
		drawn = joined(drawGrid(activity));
		assertTrue(drawn, drawn.contains(" 1204 "));
		assertFalse(drawn, drawn.contains(" 204 "));
	}

	/** Taps the program airing now on the first channel, and returns its entry in the guide data. */
	static JSONObject tapProgramNow(SGSlingGuide activity) throws Exception {
		JSONObject data = guideData();
		JSONObject channel = data.getJSONArray("channels").getJSONObject(0);
		// The first channel number's baseline gives the row's y, and x lies 20 px into the program
		// area right of the channel box.
		PointF row = drawGrid(activity).get(channel.getString("number"));
		View grid = activity.findViewById(R.id.scroll_view);
		long t = SystemClock.uptimeMillis();
		float x = SGGridScrollContainer.K_CHANNEL_RECT_WIDTH + 20;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row.y, 0));
		// A down and an up 50 ms apart at one point make a tap.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, row.y, 0));
		JobTestSupport.idle();
		// The title airing at minute 0 is matched to the first program in the data with that
		// title; JSONObject.put returns that same object, now holding its channel.
		String title = airingAt(channel, data.getJSONObject("programs"), 0);
		JSONObject programs = data.getJSONObject("programs");
		for (java.util.Iterator<String> it = programs.keys(); it.hasNext();) {
			JSONObject program = programs.getJSONObject(it.next());
			if (title.equals(program.getString("title"))) {
				return program.put("channel", channel);
			}
		}
		throw new AssertionError(title);
	}

	static String text(SGSlingGuide activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void tappingAProgramOpensItsDetails() throws Exception {
		SGSlingGuide activity = JobTestSupport.openMain();
		JSONObject program = tapProgramNow(activity);
		JSONObject channel = program.getJSONObject("channel");

		assertEquals(program.getString("title"), text(activity, R.id.programname));
		// The details join the channel name and number with one space.
		assertEquals(channel.getString("name") + " " + channel.getString("number"), text(activity, R.id.chnl_name_num));
		assertEquals(program.getString("description"), text(activity, R.id.programdesc));
		assertEquals(program.getString("genre"), text(activity, R.id.genre));
		assertEquals(program.getString("rating"), text(activity, R.id.rating));
		Time now = new Time();
		now.setToNow();
		// Only the day of the month, as the two digits from %d, is required in the date text.
		assertTrue(text(activity, R.id.date), text(activity, R.id.date).contains(now.format("%d")));
	}

	@Test
	public void watchOpensTheRemoteWhoseKeysReachTheReceiver() throws Exception {
		SGSlingGuide activity = JobTestSupport.openMain();
		tapProgramNow(activity);
		activity.findViewById(R.id.watch).performClick();
		JobTestSupport.idle();
		View busy = activity.findViewById(R.id.busy_view);
		// After Watch, the remote's D-pad is shown.
		assertTrue(activity.findViewById(R.id.dpad_control).isShown());

		int[] buttons = {R.id.remote_play, R.id.remote_pause, R.id.remote_fwd, R.id.remote_skip_back, R.id.remote_live};
		for (int button : buttons) {
			activity.findViewById(button).performClick();
			// The busy view turns visible as soon as the key is sent and is gone only once the
			// looper has run the queued work.
			assertEquals(View.VISIBLE, busy.getVisibility());
			JobTestSupport.idle();
			assertEquals(View.GONE, busy.getVisibility());
		}
		View dpad = activity.findViewById(R.id.dpad_control);
		// The D-pad is drawn once into a bitmap of its own size before it is touched; the tap
		// lands 5 px in from its left edge at mid height.
		dpad.draw(new Canvas(Bitmap.createBitmap(dpad.getWidth(), dpad.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		dpad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, dpad.getHeight() / 2, 0));
		dpad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, dpad.getHeight() / 2, 0));
		JobTestSupport.idle();
		// ShadowSlingGuideEngine keeps keys in sending order: one code per button in click order,
		// then one for the D-pad tap.
		assertEquals(java.util.Arrays.asList(27, 28, 31, 34, 25, 15), ShadowSlingGuideEngine.sentKeys());
	}

	@Test
	public void tapOnAChannelBarLabelJumpsToThatChannel() throws Exception {
		SGSlingGuide activity = JobTestSupport.openMain();
		View grid = activity.findViewById(R.id.scroll_view);
		// The bar's x is the grid's width less the selection strip and one space character width;
		// taps land 4 px past it.
		int barX = grid.getWidth() - SGGridScrollContainer.K_MAX_PIXELS_FOR_CHANNEL_SELECTION_RECT
				- SGGridScrollContainer.K_MAX_PIXELS_FOR_SPACE_CHAR;
		List<Map.Entry<String, PointF>> texts = draw(activity);
		// The bar, drawn last, labels every second of the 40 channels.
		int labels = guideData().getJSONArray("channels").length() / 2;
		// The bar's labels are the last texts drawn, so the first of them must already lie at or
		// right of barX.
		assertTrue(texts.get(texts.size() - labels).getValue().x >= barX);
		for (Map.Entry<String, PointF> label : texts.subList(texts.size() - labels, texts.size())) {
			long t = SystemClock.uptimeMillis();
			// Two pixels above the baseline puts the tap inside the label's glyphs.
			float y = label.getValue().y - 2;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, barX + 4, y, 0));
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, barX + 4, y, 0));
			JobTestSupport.idle();
			// Each tap toasts the label's number, and that number must then appear among the texts
			// drawn before the bar's labels.
			assertEquals(label.getKey(), ShadowToast.getTextOfLatestToast());
			List<Map.Entry<String, PointF>> drawn = draw(activity);
			String rows = " ";
			for (Map.Entry<String, PointF> text : drawn.subList(0, drawn.size() - labels)) {
				rows += text.getKey() + " ";
			}
			assertTrue(label.getKey() + rows, rows.contains(" " + label.getKey() + " "));
		}
		// Once its scroll has run, a channel behind the first row becomes the first row, one ahead the sixth.
		for (int label : new int[] {5, 15}) {
			settle(activity);
			long t = SystemClock.uptimeMillis();
			// The label points come from the first draw, taken before any of these scrolls.
			Map.Entry<String, PointF> at = texts.get(texts.size() - labels + label);
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, barX + 4, at.getValue().y - 2, 0));
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, barX + 4, at.getValue().y - 2, 0));
			settle(activity);
			// Label 5 must end as row index 0, and label 15 as row index 5.
			assertEquals(at.getKey(), channelRows(activity).get(label > 5 ? 5 : 0));
		}
	}

	/** Lets the grid's scroll timer run out, then draws the grid. */
	static void settle(SGSlingGuide activity) throws Exception {
		// Thread.sleep passes wall time, not looper time; idling afterwards runs whatever the
		// timer posted meanwhile.
		Thread.sleep(1500);
		JobTestSupport.idle();
		draw(activity);
	}

	/** The channel numbers of the grid's rows, from the first row down. */
	static List<String> channelRows(SGSlingGuide activity) {
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, PointF> text : draw(activity)) {
			// Channel numbers are drawn at exactly K_CHANNEL_RECT_WIDTH less
			// K_CHANNEL_RECT_PADDING_RIGHT; the exact float match and the all-digit check leave
			// out titles and the bar's labels.
			if (text.getValue().x == SGGridScrollContainer.K_CHANNEL_RECT_WIDTH - SGGridScrollContainer.K_CHANNEL_RECT_PADDING_RIGHT
					&& text.getKey().matches("[0-9]+")) {
				rows.add(text.getKey());
			}
		}
		return rows;
	}

	@Test
	public void draggingPastTheLastChannelBringsItsRowBackToTheBottom() throws Exception {
		SGSlingGuide activity = JobTestSupport.openMain();
		View grid = activity.findViewById(R.id.scroll_view);
		// A fling up, caught by a finger that drags on past the last channel and then lets go.
		long t = SystemClock.uptimeMillis();
		// A quick 200 px upward stroke released at y 100 starts a fling, and the new ACTION_DOWN
		// 10 ms later catches it.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// Ten moves of 300 px each drag the list far past its last channel.
		for (int i = 1; i <= 10; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 + 50 * i, MotionEvent.ACTION_MOVE, 100, 300 - 300 * i, 0));
		}
		// The last move holds the finger at -2700 until 2000 ms, so the release carries no speed.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 100, -2700, 0));
		// The first draw keeps the scroll within the list, the second finds the gap under the last row.
		draw(activity);
		draw(activity);
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, -2700, 0));
		settle(activity);
		List<String> rows = channelRows(activity);
		// From the last row's number baseline, backing up both line distances reaches the row's
		// top; adding the row height and half a divider gives its bottom edge, which must lie
		// within the 10 px above the grid's bottom.
		float bottom = drawGrid(activity).get(rows.get(rows.size() - 1)).y - SGGridScrollContainer.K_TEXT_TOP_LINE_DISTANCE_PROGRAM_INFO
				- SGGridScrollContainer.K_TEXT_MULTI_LINE_DISTANCE_PROGRAM_INFO + SGGridScrollContainer.K_RECT_HEIGHT + SGGridScrollContainer.K_DIVIDER_HEIGHT / 2;
		assertTrue(bottom + " " + grid.getHeight(), bottom <= grid.getHeight() && bottom > grid.getHeight() - 10);
	}

	@Test
	public void remoteOnASecondScreenShowsAndSendsKeys() throws Exception {
		SGSlingGuide activity = JobTestSupport.openMain();
		// Remote, My PVR, then Remote again leaves the remote as the topmost view of the tabdvr
		// frame, so the search starts there rather than in the activity.
		JobTestSupport.selectMenu(activity, SGSlingGuide.REMOTE_MENU);
		JobTestSupport.selectMenu(activity, SGSlingGuide.MYPVR_MENU);
		JobTestSupport.selectMenu(activity, SGSlingGuide.REMOTE_MENU);
		View remote = ((SGFrameLayout) activity.findViewById(R.id.tabdvr)).getTopmostView().getView();
		assertTrue(remote.findViewById(R.id.dpad_control).isShown());
		remote.findViewById(R.id.remote_play).performClick();
		JobTestSupport.idle();
		// Only one key, from Play, has been sent.
		assertEquals(java.util.Arrays.asList(27), ShadowSlingGuideEngine.sentKeys());
	}

	/** Jumps the grid to the same time tomorrow, and returns the time button's text before. */
	static String jumpToTomorrow(SGSlingGuide activity) {
		// The text before the jump is returned so callers can check that a refresh brings it back.
		String now = text(activity, R.id.time_jump_btn);
		activity.findViewById(R.id.time_jump_btn).performClick();
		// Only day index 1 is set, so the hour stays as the picker opened with it.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) picker.findViewById(R.id.select_day)).setSelection(1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JobTestSupport.idle();
		// An unchanged label would mean the jump did nothing, and later comparisons with it would
		// prove nothing.
		assertFalse(now.equals(text(activity, R.id.time_jump_btn)));
		return now;
	}

	@Test
	public void menuRefreshRemoteAboutPrivacyAndExit() throws Exception {
		SGSlingGuide activity = JobTestSupport.openMain();
		String now = jumpToTomorrow(activity);
		JobTestSupport.selectMenu(activity, SGSlingGuide.REFRESH_MENU);
		// Refresh returns the grid to the current time, shown by the button's earlier text.
		assertEquals(now, text(activity, R.id.time_jump_btn));

		JobTestSupport.selectMenu(activity, SGSlingGuide.REMOTE_MENU);
		assertTrue(activity.findViewById(R.id.dpad_control).isShown());

		JobTestSupport.selectMenu(activity, SGSlingGuide.ABOUT_MENU);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		// The about dialog shows the app name followed by " 1.0".
		assertEquals(activity.getString(R.string.app_name) + " 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.dismiss();

		// Analytics start on, are turned off through the privacy checkbox and back on, so the
		// static state ends as it began.
		assertTrue(SGLogger.isAnalyticsEnabled());
		JobTestSupport.selectMenu(activity, SGSlingGuide.PRIVACY_POLICY_MENU);
		AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) privacy.findViewById(R.id.privacy_on_off)).setChecked(false);
		privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JobTestSupport.idle();
		assertFalse(SGLogger.isAnalyticsEnabled());
		JobTestSupport.selectMenu(activity, SGSlingGuide.PRIVACY_POLICY_MENU);
		privacy = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) privacy.findViewById(R.id.privacy_on_off)).setChecked(true);
		privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JobTestSupport.idle();
		assertTrue(SGLogger.isAnalyticsEnabled());

		JobTestSupport.selectMenu(activity, SGSlingGuide.EXIT_MENU);
		// Exit finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAfterTwoMinutesRefreshesTheScreenAndNotBefore() throws Exception {
		// This test builds its own controller so that it can pause, stop and restart the same
		// activity; closeMain does not track it.
		ActivityController<SGSlingGuide> controller = Robolectric.buildActivity(SGSlingGuide.class);
		// The clock is set before setup, as openMain does, so the grid opens on today.
		JobTestSupport.setClockToNow();
		SGSlingGuide activity = controller.setup().get();
		JobTestSupport.idle();
		String now = jumpToTomorrow(activity);
		String tomorrow = text(activity, R.id.time_jump_btn);

		// A restart with no change to the stored background time keeps the grid on tomorrow.
		controller.pause().stop().restart().start().resume();
		JobTestSupport.idle();
		assertEquals(tomorrow, text(activity, R.id.time_jump_btn));

		controller.pause().stop();
		// The time is written after stop, so any value written while stopping is replaced; 120000
		// ms puts it exactly two minutes back.
		activity.getSharedPreferences("SlingGuidePrefs", 0).edit()
				.putLong("SG_APP_BACKGROUND_TIME", System.currentTimeMillis() - 120000L).commit();
		controller.restart().start().resume();
		JobTestSupport.idle();
		// This restart brings the grid back to the current time.
		assertEquals(now, text(activity, R.id.time_jump_btn));
	}

	@Test
	public void changingTheLanguageReloadsTheScreens() throws Exception {
		ActivityController<SGSlingGuide> controller = Robolectric.buildActivity(SGSlingGuide.class);
		JobTestSupport.setClockToNow();
		SGSlingGuide activity = controller.setup().get();
		JobTestSupport.idle();
		View grid = activity.findViewById(R.id.scroll_view);

		Configuration french = new Configuration(activity.getResources().getConfiguration());
		french.setLocale(Locale.FRENCH);
		// configurationChange recreates the activity unless it handles the change itself; the old
		// reference is queried afterwards, so the check needs a new, shown scroll_view inside that
		// same object.
		controller.configurationChange(french);
		JobTestSupport.idle();
		View reloaded = activity.findViewById(R.id.scroll_view);
		assertTrue(reloaded != grid && reloaded.isShown());
		assertTrue(SlingGuideApp.IsLocale_FRENCH());
		// The reloaded grid still draws channel 200.
		assertTrue(joined(drawGrid(activity)).contains(" 200 "));
	}

	@Test
	public void pictureOfTheGridScreen() throws Exception {
		SGSlingGuide activity = JobTestSupport.openMain();
		// AppStart.savePicture writes the screen to a PNG file, which ImageIO reads back.
		File picture = AppStart.savePicture(activity, "grid.png");
		BufferedImage image = ImageIO.read(picture);
		View grid = activity.findViewById(R.id.scroll_view);
		int[] at = new int[2];
		// The grid's position in the window turns its points into image pixels.
		grid.getLocationInWindow(at);
		int cell = image.getRGB(at[0] + SGGridScrollContainer.K_CHANNEL_RECT_WIDTH + 20, at[1] + grid.getHeight() / 2);
		int channelBox = image.getRGB(at[0] + 2, at[1] + grid.getHeight() / 2);
		// The pixel 20 px into the program area and the one 2 px into the channel box, both at mid
		// height, must differ in colour.
		assertTrue(Integer.toHexString(cell), cell != channelBox);
	}
}
