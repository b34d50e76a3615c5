/*
 * Gathers what the Robolectric job tests share: the device clock, the StubServer at the configured
 * services URL, opening and closing the main activity, and running the main looper. openMain and
 * closeMain share the static mainController, so one main activity is tracked at a time and
 * closeMain should follow each test that opened one. Every step that posts work to the main thread
 * is followed by idle, so its results show before the next assertion.
 */
package com.sm.SlingGuide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

import stubs.AppStart;
import stubs.server.StubServer;

/** What the job tests share: the clock, the server stand-in, the main activity and its menu. */
public final class JobTestSupport {

	private JobTestSupport() {
	}

	/** Sets the device clock to this machine's time, so that the guide shows today. */
	public static void setClockToNow() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	public static StubServer startServer() throws Exception {
		// The server listens at the address held in the config_services_url string resource.
		return StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.config_services_url));
	}

	/**
	 * Set by openMain and cleared by closeMain; a second openMain without closeMain replaces it
	 * and leaves the earlier activity open.
	 */
	private static ActivityController<SGSlingGuide> mainController;

	/** Opens the main activity, as the login activity does after a login. */
	public static SGSlingGuide openMain() {
		setClockToNow();
		mainController = Robolectric.buildActivity(SGSlingGuide.class).setup();
		idle();
		return mainController.get();
	}

	/** Closes the main activity that openMain opened, as leaving the app does. */
	public static void closeMain() {
		// The isDestroyed check skips a teardown the test already ran itself; the field is cleared
		// either way.
		if (mainController != null && !mainController.get().isDestroyed()) {
			mainController.pause().stop().destroy();
			idle();
		}
		mainController = null;
	}

	public static void idle() {
		// Runs every task queued on the main looper, so posted work and answers delivered there
		// finish before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the view shows, for answers that come from other threads. */
	public static boolean waitShown(Activity activity, int viewId) throws InterruptedException {
		return AppStart.runUntilShown(activity, viewId, 20000);
	}

	public static void selectMenu(Activity activity, int menuId) {
		// The menu item carries only its id, so the activity's handler has to choose by id alone.
		activity.onOptionsItemSelected(new RoboMenuItem(menuId));
		idle();
	}
}
