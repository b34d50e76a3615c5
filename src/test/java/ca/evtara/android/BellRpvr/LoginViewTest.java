/*
 * Checks the login view as the launcher first shows it, along with its local input checks.
 * AppStart launches the app and waits up to 20 seconds for the view. No server is started here, so
 * these tests only cover what happens before a request is sent.
 */
package ca.evtara.android.BellRpvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppStart;

/** The launcher's login view, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

	private Activity startOnLoginView() throws Exception {
		Activity activity = AppStart.launch();
		// The wait limit is in milliseconds.
		assertTrue("login view shows", AppStart.runUntilShown(activity, R.id.bell_login_view, 20000));
		return activity;
	}

	@Test
	public void launcherShowsLoginView() throws Exception {
		Activity activity = startOnLoginView();
		assertTrue(activity instanceof SlingGuide);
		assertTrue(activity.findViewById(R.id.bell_login_username).isShown());
		assertTrue(activity.findViewById(R.id.bell_login_password).isShown());
	}

	@Test
	public void emptyFieldsGiveToastsAndSendNothing() throws Exception {
		Activity activity = startOnLoginView();
		View login = activity.findViewById(R.id.bell_login_btn);

		((EditText) activity.findViewById(R.id.bell_login_username)).setText("   ");
		// A name made only of spaces counts as empty, so the username toast comes first.
		login.performClick();
		assertEquals(activity.getString(R.string.bell_login_alert_username), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.bell_login_username)).setText("someone");
		// The name is filled and the password is still empty, so the password toast shows.
		login.performClick();
		assertEquals(activity.getString(R.string.bell_login_alert_password), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog after idling means no login request was started.
		assertNull("no login in progress", ShadowDialog.getLatestDialog());
	}

	@Test
	public void forgotPasswordLinkOpensItsPage() throws Exception {
		Activity activity = startOnLoginView();
		activity.findViewById(R.id.bell_login_forget_pass).performClick();
		// Idling lets the page switch run before the view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.bell_forgot_pass_view).isShown());
		assertNotNull(activity.findViewById(R.id.bell_fogot_pass_login_btn));
		assertNotNull(activity.findViewById(R.id.bell_fogot_pass_register_btn));
	}
}
