/*
 * Drives the login flow end to end under Robolectric against a local stub server started fresh for
 * each test. The app start fetches the config, the form posts credentials, and each test follows
 * the activities, pages and alerts that result. The until helper idles through JobTestSupport and
 * repeats until a condition holds or 20 seconds pass. Account fields and config contents come from
 * the files under stubs/data, so expected texts follow those files. Tests that stop the server set
 * the field to null, so tearDown does not stop it twice.
 */
package ca.evtara.android.BellRpvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.JobTestSupport;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

import stubs.AppStart;
import stubs.server.StubServer;

/** The login jobs: the start with the config, the logins, their error pages, the links and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * Tests that stop or restart the server mid-test replace it or set it to null.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		JobTestSupport.setClockToNow();
		server = JobTestSupport.startServer();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/* Helpers */

	private static void until(String what, BooleanSupplier done) throws InterruptedException {
		// 20-second deadline. The condition is checked after each idle, so a condition that turns
		// true late still passes.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			JobTestSupport.idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Fails with the given description once the deadline has passed.
			assertTrue(what, System.currentTimeMillis() < end);
			// The short pause lets background work, such as network calls, move on between idles.
			Thread.sleep(20);
		}
	}

	private static Activity startOnLoginView() throws Exception {
		Activity activity = AppStart.launch();
		assertTrue("login view shows", JobTestSupport.waitShown(activity, R.id.bell_login_view));
		return activity;
	}

	private static void login(Activity activity, String user, String password, boolean rememberMe) {
		((EditText) activity.findViewById(R.id.bell_login_username)).setText(user);
		((EditText) activity.findViewById(R.id.bell_login_password)).setText(password);
		((CheckBox) activity.findViewById(R.id.bell_login_rememberme)).setChecked(rememberMe);
		activity.findViewById(R.id.bell_login_btn).performClick();
	}

	/** The next activity that the activity starts, once it has started one. */
	private static Intent started(Activity activity) throws InterruptedException {
		until("an activity is started", () -> shadowOf(activity).peekNextStartedActivity() != null);
		// Peeking waits without consuming the intent; get then consumes it, so the next call sees
		// the following start.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static SGSlingGuide openStartedMain(Activity login) throws InterruptedException {
		Intent intent = started(login);
		assertEquals(SGSlingGuide.class.getName(), intent.getComponent().getClassName());
		// The login activity must finish itself when it hands over to the main screen.
		assertTrue(login.isFinishing());
		// Robolectric records started activities without launching them, so the main screen is
		// built from the captured intent.
		SGSlingGuide main = Robolectric.buildActivity(SGSlingGuide.class, intent).setup().get();
		JobTestSupport.idle();
		return main;
	}

	private static SGSlingGuide loginToMain(String user, String password, boolean rememberMe) throws Exception {
		Activity activity = startOnLoginView();
		login(activity, user, password, rememberMe);
		return openStartedMain(activity);
	}

	/** The alert that shows, once one shows (progress dialogs aside). */
	private static AlertDialog shownAlert() throws InterruptedException {
		until("an alert shows", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog, so it is excluded to skip the login's
			// wait dialog.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String alertMessage() throws InterruptedException {
		return shadowOf(shownAlert()).getMessage().toString();
	}

	/** A row of the data file, with the fields split. */
	private static String[] account(String user) throws Exception {
		for (String line : Files.readAllLines(new File("stubs/data/accounts.tsv").toPath(), StandardCharsets.UTF_8)) {
			// A limit of -1 keeps trailing empty fields, so column indexes stay fixed. Column 0 is
			// the user name and column 1 the password; the tests also read column 2 (which starts
			// the account-selection text) and column 5 (comma-separated account numbers).
			String[] row = line.split("\t", -1);
			if (row[0].equals(user)) {
				return row;
			}
		}
		throw new AssertionError("no account " + user);
	}

	/** A setting's content in the config data file, with its URLs pointing at the server stand-in. */
	private static String config(String name) throws Exception {
		String text = new String(Files.readAllBytes(new File("stubs/data/config.json").toPath()), StandardCharsets.UTF_8);
		// Matches a "name" entry followed by its "content" string; the content cannot hold a
		// double quote.
		Matcher m = Pattern.compile("\"name\"\\s*:\\s*\"" + Pattern.quote(name) + "\"\\s*,\\s*\"content\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
		assertTrue(name, m.find());
		URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.config_services_url));
		return m.group(1).replace("${base}", "http://" + uri.getHost() + ":" + uri.getPort());
	}

	/* Jobs */

	@Test
	public void startFetchesConfigAndShowsLoginView() throws Exception {
		startOnLoginView();
		// Checks only that some GET for a .json path reached the server.
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /") && r.endsWith(".json")));
	}

	@Test
	public void wrongPasswordGivesInvalidCredentialsAndKeepsName() throws Exception {
		String[] viewer = account("viewer");
		Activity activity = startOnLoginView();
		// Adding "x" makes the password wrong while the name stays a known account.
		login(activity, viewer[0], viewer[1] + "x", false);
		assertEquals(activity.getString(R.string.bell_login_err_invalid_credentials), alertMessage());
		assertTrue(activity.findViewById(R.id.bell_login_view).isShown());
		assertEquals(viewer[0], ((EditText) activity.findViewById(R.id.bell_login_username)).getText().toString());
	}

	@Test
	public void rightPasswordEndsOnGrid() throws Exception {
		String[] viewer = account("viewer");
		SGSlingGuide main = loginToMain(viewer[0], viewer[1], false);
		assertTrue(main.findViewById(R.id.tabguide).isShown());
	}

	@Test
	public void rememberMeLogsInByItselfNextStart() throws Exception {
		String[] viewer = account("viewer");
		loginToMain(viewer[0], viewer[1], true);
		// The second launch in the same test keeps the stored preferences, so remember-me carries
		// over.
		Activity next = AppStart.launch();
		Intent intent = started(next);
		assertEquals(SGSlingGuide.class.getName(), intent.getComponent().getClassName());
		assertNull("the login view never showed", next.findViewById(R.id.bell_login_view));
	}

	@Test
	public void withoutRememberMeNextStartShowsLoginView() throws Exception {
		String[] viewer = account("viewer");
		loginToMain(viewer[0], viewer[1], false);
		// Without remember-me, the login view must show again.
		startOnLoginView();
	}

	@Test
	public void twoAccountsChooseOneEndsInMain() throws Exception {
		String[] family = account("family");
		Activity activity = startOnLoginView();
		login(activity, family[0], family[1], false);
		assertTrue(JobTestSupport.waitShown(activity, R.id.bell_acct_sel_view));
		String text = ((TextView) activity.findViewById(R.id.bell_acc_sel_text)).getText().toString();
		assertTrue(text, text.startsWith(family[2] + ", "));
		ListView list = (ListView) activity.findViewById(R.id.bell_AccountList);
		String[] numbers = family[5].split(",");
		assertEquals(numbers.length, list.getCount());
		for (int i = 0; i < numbers.length; i++) {
			assertEquals(numbers[i], list.getItemAtPosition(i));
		}
		// Index 1 picks the second account number.
		shadowOf(list).performItemClick(1);
		openStartedMain(activity);
	}

	@Test
	public void backToTheAccountPageThenAConnectionErrorShowsItsPage() throws Exception {
		String[] family = account("family");
		Activity activity = startOnLoginView();
		login(activity, family[0], family[1], false);
		assertTrue(JobTestSupport.waitShown(activity, R.id.bell_acct_sel_view));
		// Stopped after the account page showed, so only the request for the chosen account fails.
		server.stop();
		server = null;
		ListView list = (ListView) activity.findViewById(R.id.bell_AccountList);
		shadowOf(list).performItemClick(0);
		assertTrue(JobTestSupport.waitShown(activity, R.id.bell_error_view));

		// Back from the error page must return to the account page, and a second pick must reach
		// the error page again.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		JobTestSupport.idle();
		assertTrue(activity.findViewById(R.id.bell_acct_sel_view).isShown());
		shadowOf(list).performItemClick(0);
		assertTrue(JobTestSupport.waitShown(activity, R.id.bell_error_view));
	}

	/** The engine's answers to the ticket check (36) and the guide start (37) that cannot be read. */
	@Test
	public void unreadableEngineLoginAnswersShowAnError() throws Exception {
		SlingGuide activity = (SlingGuide) startOnLoginView();
		// Each answer goes to updateView with the request id, 0 and status -1, and each must give
		// the message "Error Code = -1".
		activity.updateView(SGRequestID.SG_LOGIN, 0, -1);
		assertEquals("Error Code = -1", alertMessage());
		// Dismissed so that shownAlert waits for the second alert instead of matching the first.
		shownAlert().dismiss();
		activity.updateView(SGRequestID.SG_INITIALIZE_WITH_TICKET, 0, -1);
		assertEquals("Error Code = -1", alertMessage());
	}

	@Test
	public void incompatibleReceiverPageCallsNow() throws Exception {
		String[] oldbox = account("oldbox");
		Activity activity = startOnLoginView();
		login(activity, oldbox[0], oldbox[1], false);
		assertTrue(JobTestSupport.waitShown(activity, R.id.bell_incom_recvr_view));
		// The page text must equal the English config value with ${base} resolved.
		assertEquals(config("incompatible-receiver-en"), ((TextView) activity.findViewById(R.id.bell_incomp_recv_text)).getText().toString());
		activity.findViewById(R.id.bell_btn_call_now).performClick();
		// Only the action is checked, not the number dialed.
		assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void lockedAccountGivesLockedDialog() throws Exception {
		String[] locked = account("locked");
		Activity activity = startOnLoginView();
		login(activity, locked[0], locked[1], false);
		assertEquals(activity.getString(R.string.bell_login_err_acct_locked), alertMessage());
	}

	/** A login with the server stopped after the config loaded: the connection-error page. */
	private Activity errorPageWithServerStopped() throws Exception {
		String[] viewer = account("viewer");
		Activity activity = startOnLoginView();
		// Stopped after the config has loaded, so the login request itself is what fails.
		server.stop();
		server = null;
		login(activity, viewer[0], viewer[1], false);
		assertTrue(JobTestSupport.waitShown(activity, R.id.bell_error_view));
		return activity;
	}

	@Test
	public void serverDownGivesErrorPageAndRetryLogsIn() throws Exception {
		Activity activity = errorPageWithServerStopped();
		// A new server for the retry; the field holds it so tearDown stops it.
		server = JobTestSupport.startServer();
		activity.findViewById(R.id.bell_err_retry_login_btn).performClick();
		openStartedMain(activity);
	}

	@Test
	public void serverDownErrorPageExitFinishes() throws Exception {
		Activity activity = errorPageWithServerStopped();
		activity.findViewById(R.id.bell_err_exit_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void forgotPasswordButtonsOpenConfigUrls() throws Exception {
		Activity activity = startOnLoginView();
		activity.findViewById(R.id.bell_login_forget_pass).performClick();
		// Idling lets the forgot-password page show before its buttons are clicked.
		JobTestSupport.idle();
		activity.findViewById(R.id.bell_fogot_pass_login_btn).performClick();
		Intent info = shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.bell_fogot_pass_register_btn).performClick();
		Intent register = shadowOf(activity).getNextStartedActivity();
		// Both lists are compared at once, so a failure shows all four values together.
		assertEquals(Arrays.asList(Intent.ACTION_VIEW, config("forgot-login-info-url-en"), Intent.ACTION_VIEW, config("register-user-url-en")),
				Arrays.asList(info.getAction(), info.getDataString(), register.getAction(), register.getDataString()));
	}

	@Test
	public void helpMenuOpensConfigHelpUrl() throws Exception {
		String[] viewer = account("viewer");
		SGSlingGuide main = loginToMain(viewer[0], viewer[1], false);
		JobTestSupport.selectMenu(main, SGSlingGuide.HELP_MENU);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(config("help"), help.getDataString());
	}

	@Test
	public void logoutReachesServerShowsLoginViewAndForgetsLogin() throws Exception {
		String[] viewer = account("viewer");
		SGSlingGuide main = loginToMain(viewer[0], viewer[1], true);
		JobTestSupport.selectMenu(main, SGSlingGuide.LOGOUT_MENU);
		// The positive button confirms the logout.
		shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = started(main);
		// The logout must have reached the server as POST /member/logout.
		assertTrue(server.requests().contains("POST /member/logout"));
		until("main finishes", main::isFinishing);
		// Built from the intent that main started. The later fresh start must still show the login
		// view even though remember-me was on, which shows the stored login was forgotten.
		Activity login = Robolectric.buildActivity(SlingGuide.class, intent).setup().get();
		assertTrue(login.findViewById(R.id.bell_login_view).isShown());
		startOnLoginView();
	}
}
