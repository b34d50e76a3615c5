/*
 * Runs the login screens shown before the main guide activity. It fetches configuration, then
 * either logs in automatically from stored encrypted credentials or shows a login form. On success
 * it chains native engine requests: login with a token, initialize with a ticket, then fetch the
 * receiver list, and only then launches the main activity. Callbacks from the login and config
 * controllers are turned into Messages for two Handlers, so screen changes happen on the thread
 * that created them in onCreate. _currView tracks the visible screen, secondary screens are pushed
 * onto a ViewAnimator and popped by the back key, and _bAppExit makes late callbacks only log.
 */
package ca.evtara.android.BellRpvr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.sm.SlingGuide.BellLogin.BellLoginController;
import com.sm.SlingGuide.BellLogin.BellLoginRequest;
import com.sm.SlingGuide.BellLogin.BellLoginResponse;
import com.sm.SlingGuide.BellLogin.IBellLoginListener;
import com.sm.SlingGuide.Common.SGLogger;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.ConfigService.ISGConfigListener;
import com.sm.SlingGuide.ConfigService.SGConfigController;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.SlingGuideApp;
import com.sm.SlingGuide.Utils.SGUtil;
import com.sm.SlingGuide.ui.Activities.SGListenerActivity;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

public class SlingGuide extends SGListenerActivity implements IBellLoginListener, View.OnClickListener, ISGConfigListener, AdapterView.OnItemClickListener {

	/**
	 * Values held in _currView; onKeyDown maps the id of a ViewAnimator child back to one of these
	 * after a back press.
	 */
	public static final int _VIEW_SPLASH_VIEW = 0;
	public static final int _VIEW_LOGIN_VIEW = 1;
	public static final int _VIEW_ACCT_SEL_VIEW = 2;
	public static final int _VIEW_ERROR_VIEW = 3;
	public static final int _VIEW_INCOMPATIBLE_REC_VIEW = 4;
	public static final int _VIEW_FORGOT_PASS_VIEW = 5;

	ViewAnimator _loginAnimator;
	EditText _userName;
	EditText _password;
	CheckBox _rememberMe;
	ProgressDialog _progDlg;
	TextView _splashText;
	SlingGuideApp _app;

	/**
	 * Trimmed form input, kept so showLoginView can refill the fields whenever the form is rebuilt
	 * after a failure or a back press.
	 */
	String _uiUsername;
	String _uiPassword;
	boolean _bRememberMe;
	/**
	 * True while the current attempt uses stored credentials: doAutoLogin sets it and
	 * doManualLogin clears it. handleLoginError and retryLogin branch on it.
	 */
	boolean _bAutoLogin;
	/**
	 * Latest controller response, stored before a success message is posted so the login handler
	 * and the account screen can read it.
	 */
	BellLoginResponse _resp;

	Handler _uiLoginHandler = null;
	Handler _uiConfigHandler = null;

	private String _TAG = "BellLogin Acitivity";
	/**
	 * Starts at the splash value; every show method first checks it to decide whether the login
	 * frame layout must replace the splash layout.
	 */
	int _currView = _VIEW_SPLASH_VIEW;
	/**
	 * Set when a manual or auto request is sent and cleared first thing in the login handler;
	 * onDestroy records a quit only while it is set.
	 */
	private boolean _bLoginInProgress = false;
	private BellLoginController _loginController;
	/**
	 * Set in onDestroy; callbacks that arrive after that only log instead of touching the
	 * destroyed screens.
	 */
	private boolean _bAppExit = false;
	/**
	 * Written only by validateUserLogin and read straight after it in updateView to choose between
	 * stopping and continuing the engine chain.
	 */
	private boolean _bIsValidUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		_app = SlingGuideApp.GetInstance();

		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_currView = _VIEW_SPLASH_VIEW;
		setContentView(R.layout.splash);
		_splashText = (TextView) findViewById(R.id.splash_text);
		_loginController = new BellLoginController();
		// Both handlers must exist before any controller callback can post to them.
		createLoginHandler();
		createConfigHandler();

		// When launched after a logout, config is not fetched: polling is stopped and the form is
		// shown at once.
		boolean bLogoutLaunch = getIntent().getBooleanExtra("LogoutLanunch",
				false);

		if (bLogoutLaunch == true) {
			// Stop polling call here
			SlingGuideEngine.JNIStopPollingReq();
			showLoginView();
		} else {
			// With no network a blocking dialog finishes the activity, and no config request is
			// made, so configComplete never runs.
			boolean bStatus = checkNetworkStatus();
			if (bStatus == true) {
				// Fetch config
				SGConfigController config = new SGConfigController(
						_app.getConfigServicesURL(), this);
				// configComplete is called back when this finishes; the handler it posts to picks
				// the login route without looking at the status.
				config.fetchConfig(30000); // 30 secs timeout
			}
		}
	}

	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Cancelling first keeps the controller from reporting into a closing activity; the flag
		// covers any callback already on its way.
		_loginController.cancelRequest();
		_bAppExit = true;
		if (_progDlg != null) {
			_progDlg.dismiss();
			_progDlg = null;
		}
		// If there is a login in progress, User is trying to exit app. 
		// Means login attempt is cancelled, So update the failed counter
		if (_bLoginInProgress) {
			int iNoOfFailed = _app.getIntPref(
					"FailedLoginCount", 0);
			iNoOfFailed++;
			_app.setIntPref(
					"FailedLoginCount",
					iNoOfFailed);
			_app.setStringPref("FailedItem"
					+ (iNoOfFailed - 1), SGLogger.SG_ANALYTICS_LOGIN_QUIT); // 3 for exit
		}
		super.onDestroy();
	}

	@Override
	public void configComplete(boolean bStatus) {
		// Only posts when the activity is alive; the message carries no data because the handler
		// reads the remember-me preference itself.
		if(_bAppExit == true) {
			Log.i(_TAG, "Config complete, Exiting app due to AppExit set True");
		}
		else {
			Message m = Message.obtain();
			m.setTarget(_uiConfigHandler);
			m.sendToTarget();
		}
	}

	/**
	 * Returns false and shows a non-cancelable dialog whose OK button finishes the activity;
	 * callers then skip their request.
	 */
	private boolean checkNetworkStatus() {

		boolean bStatus = true;
		if (!_app.isNetworkAvailable()) {
			bStatus = false;
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getResources().getString(R.string.login_error));
			alertDialog
					.setMessage(getResources().getString(R.string.no_connectivity));
			alertDialog.setCancelable(false);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					return;
				}
			});
			alertDialog.show();
		}
		return bStatus;
	}

	/**
	 * Does nothing unless remember-me was on; otherwise it wipes every value doAutoLogin and the
	 * account screen rely on.
	 */
	private void clearAutoLoginSettings() {
		if(_app.getBooleanPref("bell_login_remember_me", false) == true) {
			_app.setBooleanPref("bell_login_remember_me", false);
			_app.setStringPref("bell_login_enc_password", null);
			_app.setStringPref("bell_login_enc_username", null);
			_app.setStringPref("bell_login_last_account_no", null);
			_app.setStringPref("bell_login_firstname", null);
			_app.setStringPref("bell_login_lastname", null);
		}
	}

	/**
	 * Every route to the form passes here, so stored auto-login data is cleared whenever the form
	 * appears, including after an auto-login failure.
	 */
	private void showLoginView() {

		// Clear auto-login settings. 
		clearAutoLoginSettings();

		// Only the splash screen lacks the login frame; from other screens the frame is already
		// set and the animator's first child is the form.
		if (_currView == _VIEW_SPLASH_VIEW) {
			setContentView(R.layout.bell_login_frame);
		}
		_loginAnimator = (ViewAnimator) findViewById(R.id.view_animator);
		_userName = ((EditText) findViewById(R.id.bell_login_username));
		_password = ((EditText) findViewById(R.id.bell_login_password));
		_rememberMe = (CheckBox) findViewById(R.id.bell_login_rememberme);

		// Both fields are refilled together because _uiPassword is set in the same place as
		// _uiUsername.
		if (_uiUsername != null) {
			_userName.setText(_uiUsername);
			_password.setText(_uiPassword);
		}

		Button login = (Button) findViewById(R.id.bell_login_btn);
		login.setOnClickListener(this);

		TextView forgotPass = (TextView) findViewById(R.id.bell_login_forget_pass);
		forgotPass.setOnClickListener(this);

		// Listeners are rebound on every call because the views may come from a freshly set
		// layout.
		_currView = _VIEW_LOGIN_VIEW;

	}

	private void showConnectionErrorView() {

		if (_currView == _VIEW_SPLASH_VIEW)
			setContentView(R.layout.bell_login_frame);

		// Without this guard each failed retry would push another copy of the error page onto the
		// animator.
		if (_currView != _VIEW_ERROR_VIEW)
		{
			_loginAnimator = (ViewAnimator) findViewById(R.id.view_animator);

			// The page is inflated without a parent and appended to the animator; showNext slides
			// it in over the current child.
			View view = getLayoutInflater().inflate(R.layout.bell_error, null);
			_loginAnimator.setInAnimation(this, R.anim.slide_left_into_view);
			_loginAnimator.setOutAnimation(this, R.anim.slide_left_out_of_view);
			_loginAnimator.addView(view);
			_loginAnimator.showNext();
	
			Button retry = (Button) findViewById(R.id.bell_err_retry_login_btn);
			retry.setOnClickListener(this);
	
			Button exit = (Button) findViewById(R.id.bell_err_exit_btn);
			exit.setOnClickListener(this);
			_currView = _VIEW_ERROR_VIEW;
		}
	}

	private void showAccountSelView() {

		if (_currView == _VIEW_SPLASH_VIEW)
			setContentView(R.layout.bell_login_frame);
		// Like the other pushed screens, this adds a new animator child; onKeyDown removes it
		// again on back.
		_loginAnimator = (ViewAnimator) findViewById(R.id.view_animator);

		View view = getLayoutInflater().inflate(R.layout.bell_account_sel, null);
		_loginAnimator.setInAnimation(this, R.anim.slide_left_into_view);
		_loginAnimator.setOutAnimation(this, R.anim.slide_left_out_of_view);
		_loginAnimator.addView(view);
		_loginAnimator.showNext();

		TextView text = (TextView) findViewById(R.id.bell_acc_sel_text);
		// Prefixes the first name to the label's existing text, so a label "choose an account"
		// becomes "Ann, choose an account".
		text.setText(_resp._firstName + ", " + text.getText());
		ListView list = (ListView) findViewById(R.id.bell_AccountList);
		// Items come from the response's account list; onItemClick casts the clicked item back to
		// String, so the entries must be Strings.
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.bell_accnt_list_item, _resp._accounts);

		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		_currView = _VIEW_ACCT_SEL_VIEW;
	}

	private void showIncompatibleRecvrView() {
		if (_currView == _VIEW_SPLASH_VIEW)
			setContentView(R.layout.bell_login_frame);
		_loginAnimator = (ViewAnimator) findViewById(R.id.view_animator);

		View view = getLayoutInflater().inflate(
				R.layout.bell_incompatible_receiver, null);
		_loginAnimator.setInAnimation(this, R.anim.slide_left_into_view);
		_loginAnimator.setOutAnimation(this, R.anim.slide_left_out_of_view);
		_loginAnimator.addView(view);
		_loginAnimator.showNext();

		TextView text = (TextView) findViewById(R.id.bell_incomp_recv_text);
		text.setText(_app.getIncompatibleRecvrText());

		Button login = (Button) findViewById(R.id.bell_btn_call_now);
		login.setOnClickListener(this);

		_currView = _VIEW_INCOMPATIBLE_REC_VIEW;
	}

	private void showForgotPasswordOrRegisterView() {
		if (_currView == _VIEW_SPLASH_VIEW)
			setContentView(R.layout.bell_login_frame);
		_loginAnimator = (ViewAnimator) findViewById(R.id.view_animator);

		View view = getLayoutInflater().inflate(R.layout.bell_forget_pwd, null);
		_loginAnimator.setInAnimation(this, R.anim.slide_left_into_view);
		_loginAnimator.setOutAnimation(this, R.anim.slide_left_out_of_view);
		_loginAnimator.addView(view);
		_loginAnimator.showNext();

		Button info = (Button) findViewById(R.id.bell_fogot_pass_login_btn);
		info.setOnClickListener(this);

		Button register = (Button) findViewById(R.id.bell_fogot_pass_register_btn);
		register.setOnClickListener(this);
		_currView = _VIEW_FORGOT_PASS_VIEW;
	}

	private void createConfigHandler() {

		// Runs once per config result: stored remember-me leads to doAutoLogin, otherwise to the
		// form.
		_uiConfigHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				boolean bAutoLogin = _app.getBooleanPref(
						"bell_login_remember_me", false);
				if (bAutoLogin) // try auto login
				{
					doAutoLogin();
				}
				else {
					showLoginView();
				}
				return;
			}
		};
		return;
	}

	private void startMainActivity() {

		// finish removes this activity, so back from the main activity does not return to the
		// login screens.
		Intent i = new Intent(this, SGSlingGuide.class);
		startActivity(i);
		// Destroy this activity
		finish();
	}

	/**
	 * Maps a controller or engine error code to a message. Two groups show a screen instead of a
	 * dialog: incompatible receiver, and the four HTTP errors. All other codes fall through to the
	 * dialog.
	 */
	private void handleLoginError(int iErrorCode, String strMsg) {
		boolean bAllowExit = false;
		switch (iErrorCode) {

		case BellLoginController.BELL_LOGIN_ERR_ACCT_LOCKED:
			strMsg = getResources().getString(R.string.bell_login_err_acct_locked);
			break;

		case BellLoginController.BELL_LOGIN_ERR_NO_TV_ACCOUNTS:
		case BellLoginController.BELL_LOGIN_ERR_FIBE_TV_USER:
			strMsg = getResources().getString(R.string.bell_login_err_satellite_pvr_not_available);
			break;
		case BellLoginController.BELL_LOGIN_ERR_INVALID_CREDENTIALS:
			strMsg = getResources().getString(
					R.string.bell_login_err_invalid_credentials);
			break;

		case BellLoginController.BELL_LOGIN_ERR_ACCT_NO_LONGER_EXISTS:
			strMsg = getResources().getString(
					R.string.bell_login_err_acct_no_longer_exists);
			break;

		case BellLoginController.BELL_LOGIN_ERR_INVALID_ACCOUNT:
			strMsg = getResources().getString(R.string.bell_login_err_invalid_account);
			break;

		case BellLoginController.BELL_LOGIN_ERR_SYSTEM_ERROR:
			// System, ops and token errors also get an exit button, added further down.
			bAllowExit = true;
			strMsg = getResources().getString(R.string.bell_login_err_system_error);
			break;

		case BellLoginController.BELL_LOGIN_ERR_OPS_ERR:
			bAllowExit = true;
			strMsg = getResources().getString(R.string.bell_login_err_ops_err);
			break;

		case BellLoginController.BELL_LOGIN_ERR_SLING_TOKEN:
			bAllowExit = true;
			strMsg = getResources().getString(R.string.bell_login_err_sling_token);
			break;

		case BellLoginController.BELL_LOGIN_ERR_INVALID_API_KEY:
			strMsg = getResources().getString(
					R.string.bell_login_err_invalid_api_key);
			break;

		case BellLoginController.BELL_LOGIN_ERR_EMPTY_ACCT_NO:
			strMsg = getResources().getString(R.string.bell_login_err_empty_acct_no);
			break;

		case BellLoginController.BELL_LOGIN_ERR_INCOMPATIBLE_RECEIVER:
			showIncompatibleRecvrView();
			return;

		// Connection errors
		case BellLoginController.BELL_LOGIN_HTTP_ERR_CONNECTION:
		case BellLoginController.BELL_LOGIN_HTTP_ERR_NOT_200_OK:
		case BellLoginController.BELL_LOGIN_HTTP_ERR_RESPONSE:
		case BellLoginController.BELL_LOGIN_HTTP_ERR_CONN_TIMEOUT:
			showConnectionErrorView();
			return;

		}
		
		// Unknown codes keep the caller's message; with none, the text is built from the code, so
		// code -5 with a null message reads "Error Code = -5".
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(R.string.login_error));
		alertDialog.setMessage((strMsg != null)? strMsg : "Error Code = " + iErrorCode);
		alertDialog.setCancelable(false);
		alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// After a failed manual login the form is already on screen, so OK only needs to
				// act for auto login.
				if (_bAutoLogin) // If this was auto login, show login screen
				{
					showLoginView();
				}
			}
		});
		
		if(_bAutoLogin) {
			// Retry is offered only for auto login; a manual user can resubmit from the form.
			alertDialog.setButton2(getResources().getString(R.string.bell_err_retry_btn), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					retryLogin();
				}
			});
		}
		
		if(bAllowExit) {
			alertDialog.setButton3(getResources().getString(R.string.bell_err_exit_btn), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}

		alertDialog.setIcon(R.drawable.rpvr);
		alertDialog.show();
	}

	private boolean createLoginHandler() {

		// Handles every controller result. Success either shows account selection or saves
		// credentials and starts the engine login; failure shows the error and counts it.
		_uiLoginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				_bLoginInProgress = false;
				Bundle b = msg.getData();
				boolean bSuccess = b.getBoolean("SUCCESS");
				if (bSuccess) {
					// With several accounts the user picks one, doAccountBasedLogin sends another
					// request, and its response comes back to this same handler.
					if (_resp.isMultipleAccounts()) {
						showAccountSelView();
					} else {
						// The field held the start time set by doManualLogin or doAutoLogin and
						// now becomes the elapsed time: a start at 1000 and success at 3500 leave
						// 2500.
						_app._timeTakenLogin = System.currentTimeMillis() - _app._timeTakenLogin;
						// Auto login leaves the stored flag as it was; only a manual login records
						// the checkbox.
						if (_bAutoLogin == false) {
							// update preferences
							_app.setBooleanPref(
									"bell_login_remember_me",
									_bRememberMe);
						}

						// These values are what doAutoLogin reads on the next launch and what
						// clearAutoLoginSettings wipes.
						_app.setStringPref(
								"bell_login_enc_password",
								_resp._encPassword);
						_app.setStringPref(
								"bell_login_enc_username",
								_resp._encUsername);
						_app.setStringPref(
								"bell_login_last_account_no",
								_resp._accountNumber);
						_app.setStringPref(
								"bell_login_firstname",
								_resp._firstName);
						_app.setStringPref(
								"bell_login_lastname",
								_resp._lastName);

						// Next step after successfully logged in, is call SGEngine to login to Sling
						// Initialize the SDK.
						SlingGuideEngine.JNIInitialize(SlingGuide.this);
						// The validate-ticket URL is split by SGUtil into the server part and the
						// resource name, which the engine takes separately.
						StringBuffer szAPIVersionStr = new StringBuffer();
						String szServerURL = _app.getValidateTicketURL();
						String szServerURLOnly = SGUtil.getSplitURL(szServerURL, true);
						String szServerURLResName = SGUtil.getSplitURL(szServerURL, false);
						// A negative return is an immediate failure handled below; otherwise the
						// result arrives later in updateView as SG_LOGIN.
						int iRet = SlingGuideEngine.JNISlingGuideLogin(SlingGuide.this, 
											SGRequestID.SG_LOGIN,
											szServerURLOnly, szServerURLResName, _resp._slingToken,
											false, null, 60000, 30000, false);
						if(_bAppExit == true)
							Log.i(_TAG, "AFTER SGSDKINIT, Exiting app due to AppExit set True");
						else if(iRet < 0){
							// The dialog must be dismissed before handleLoginError can show its
							// own dialog.
							if (_progDlg != null) {
								_progDlg.dismiss();
								_progDlg = null;
								}
							
							handleLoginError(iRet, null);
						}
						// Else wait for returning request info.
					}
				} else {
					// Failure path: show the error first, then count it the same way onDestroy
					// counts a quit, but with the login-error code.
					int iErrorCode = b.getInt("errorCode");
					String strMsg = b.getString("errorMsg");
					handleLoginError(iErrorCode, strMsg);
					
					// Update Failed login counter
					int iNoOfFailed = _app.getIntPref(
							"FailedLoginCount", 0);
					iNoOfFailed++;
					_app.setIntPref(
							"FailedLoginCount", 
							iNoOfFailed);
					_app.setStringPref("FailedItem" 
											+ (iNoOfFailed - 1), SGLogger.SG_ANALYTICS_LOGIN_ERROR); // 2 for login failed
				}
				return;
			}
		};
		return true;
	}

	/**
	 * One listener serves the buttons of every screen, told apart by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.bell_err_retry_login_btn:
			retryLogin();
			break;

		case R.id.bell_err_exit_btn:
			finish();
			break;

		case R.id.bell_fogot_pass_login_btn: {
			String url = _app.getBellForgotPassInfoUrl();
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			// Only this intent adds the browsable category; the register intent is a plain view
			// intent.
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		}

		case R.id.bell_fogot_pass_register_btn: {
			String url = _app.getBellRegisterUserUrl();
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		}

		case R.id.bell_btn_call_now: {
			// ACTION_CALL dials directly rather than opening the dialer, and the login screens are
			// closed afterwards.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:1-800-555-0100"));
			startActivity(intent);
			finish();
			break;
		}

		case R.id.bell_login_btn:// Do login
			// Both inputs are trimmed before the emptiness checks, so input of only spaces counts
			// as empty and stops with a toast.
			_uiUsername = _userName.getText().toString();
			_uiPassword = _password.getText().toString();

			_uiUsername = _uiUsername.trim();
			_uiPassword = _uiPassword.trim();

			if (_uiUsername.length() == 0) {
				Toast toast = Toast.makeText(this, R.string.bell_login_alert_username, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				break;
			}

			if (_uiPassword.length() == 0) {
				Toast toast = Toast.makeText(this, R.string.bell_login_alert_password, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				break;
			}

			// The checkbox is read only on submit; doManualLogin and doAccountBasedLogin send this
			// value.
			_bRememberMe = _rememberMe.isChecked();
			doManualLogin();
			break;

		case R.id.bell_login_forget_pass:
			showForgotPasswordOrRegisterView();
			break;

		}
	}

	/**
	 * Rechecks the network first; with none, the finishing dialog appears and no request is sent.
	 */
	private void retryLogin() {
		Log.v(_TAG, "Retrying login");
		//Check network
		if(checkNetworkStatus())
		{
			if(_bAutoLogin == true)
				doAutoLogin();
			else
				doManualLogin();
		}
	}

	private void doManualLogin() {
		Log.v(_TAG, "Trying Manual Login...");
		_bAutoLogin = false;

		// The dialog is non-cancelable and is dismissed by onFailed, onAccountList, the engine
		// error paths or handleError.
		_progDlg = new ProgressDialog(this);
		_progDlg.setMessage(getResources().getText(R.string.logging_in));
		_progDlg.setIndeterminate(true);
		_progDlg.setCancelable(false);
		_progDlg.show();

		BellLoginRequest req = BellLoginRequest.createManualLoginRequest(_app.getBellLoginURL(),
				_uiUsername, _uiPassword, _app.getAPIKey(), _app.getUserAgentString(),_app.getAppLanguage(), _bRememberMe);

		// Start time used by the login handler to compute the elapsed login time.
		_app._timeTakenLogin = System.currentTimeMillis();
		_bLoginInProgress = true;
		_loginController.login(req, this, 60000);
	}

	/**
	 * Reuses the encrypted credentials from the multiple-account response together with the chosen
	 * account number.
	 */
	private void doAccountBasedLogin(String accountNo) {
		Log.v(_TAG, "Trying Account Based Login...");
		_progDlg = new ProgressDialog(this);
		_progDlg.setMessage(getResources().getText(R.string.logging_in));
		_progDlg.setIndeterminate(true);
		_progDlg.setCancelable(false);
		_progDlg.show();

		BellLoginRequest req = BellLoginRequest.createAcctSelectLoginRequest(
				_app.getBellLoginURL(), _resp._encUsername, _resp._encPassword,
				accountNo, _app.getAPIKey(), _app.getUserAgentString(),_app.getAppLanguage(), _bRememberMe,true);
		_loginController.login(req, this, 60000);
	}

	private void doAutoLogin() {
		Log.v(_TAG, "Trying Auto Login...");
		// check whether username is stored
		String encUserName = _app.getStringPref("bell_login_enc_username", null);
		if (encUserName != null) {
			_bAutoLogin = true;
			// On the splash screen the status text changes in place; on any other screen a
			// progress dialog is shown instead.
			if (_currView == _VIEW_SPLASH_VIEW) {
				_splashText.setText(getResources().getText(R.string.logging_in));
			} else {
				_progDlg = new ProgressDialog(this);
				_progDlg.setMessage(getResources().getText(R.string.logging_in));
				_progDlg.setIndeterminate(true);
				_progDlg.setCancelable(false);
				_progDlg.show();
			}

			// Credentials and the last account number come from the values the login handler saved
			// after the previous success.
			BellLoginRequest req = BellLoginRequest.createAutoLoginRequest(
					_app.getBellLoginURL(),
					_app.getStringPref(
							"bell_login_enc_username",
							""),
					_app.getStringPref(
							"bell_login_enc_password",
							""), _app.getAPIKey(), _app.getUserAgentString(),_app.getAppLanguage(),
					_app.getStringPref(
							"bell_login_last_account_no",
							""));
			_app._timeTakenLogin = System.currentTimeMillis();

			_bLoginInProgress = true;
			_loginController.login(req, this, 60000);
		} else {
			showLoginView();
		}
	}

	/**
	 * Runs on the controller's side; the Bundle keys used here are the ones the login handler
	 * reads.
	 */
	@Override
	public void onFailed(int iErrorCode, String strMsg) {

		if (_progDlg != null) {
			_progDlg.dismiss();
			_progDlg = null;
		}
		Log.e("BellLoginActivity", " Login failed, Code= " + iErrorCode + ", " + strMsg);

		Bundle data = new Bundle();
		data.putBoolean("SUCCESS", false);
		data.putInt("errorCode", iErrorCode);
		data.putString("errorMsg", strMsg);
		Message m = Message.obtain();
		m.setData(data);
		m.setTarget(_uiLoginHandler);
		m.sendToTarget();
		return;
	}

	@Override
	public void onLoginSuccess(BellLoginResponse resp) {
		
		// After the activity is destroyed the result is dropped, so the handler never touches the
		// released views.
		if(_bAppExit == true)
			Log.i(_TAG, "Login complete , Exiting app due to AppExit set True");

		else{
			_resp = resp;
			Bundle data = new Bundle();
			data.putBoolean("SUCCESS", true);
			Message m = Message.obtain();
			m.setData(data);
			m.setTarget(_uiLoginHandler);
			m.sendToTarget();
		}
	}

	@Override
	public void onLogoutSuccess() {

	}

	@Override
	public void onAccountList(BellLoginResponse resp) {
		// Posts the same success message as onLoginSuccess; the handler tells the two apart with
		// isMultipleAccounts on _resp.
		if (_progDlg != null) {
			_progDlg.dismiss();
			_progDlg = null;
		}

		_resp = resp;
		Bundle data = new Bundle();
		data.putBoolean("SUCCESS", true);
		Message m = Message.obtain();
		m.setData(data);
		m.setTarget(_uiLoginHandler);
		m.sendToTarget();
	}

	@Override
	protected void updateView(int aReqID, int aIStatus, int aRespHandle) {
		// Each engine response starts the next step: SG_LOGIN validates and sends
		// init-with-ticket, init processes and requests the receiver list, and the receiver list
		// opens the main activity.
		switch (aReqID) {

		// Receiver list response: final request of the SDK initialize sequence. So SDK Initialized. 
		// Now start main activity
		case SGRequestID.SG_GET_RECEIVER_LIST:
		{
			
			// The handle is released before anything else because only the request id matters
			// here.
			SlingGuideEngine.JNIReleaseResponseInfo(aRespHandle);
			if (_progDlg != null) {
				_progDlg.dismiss();
				_progDlg = null;
			}
			// Start main activity
			if(_bAppExit == true)
				Log.i(_TAG, "Receiver List complete, Exiting app due to AppExit set True");
			else
				startMainActivity();
			break;
		}
		
		// This is validate ticket response. Process the response to find ticket and server url
		// If there is no error, call init sling guide
		case SGRequestID.SG_LOGIN:
		{

			StringBuffer strTicket = new StringBuffer();
			StringBuffer strServerURL = new StringBuffer();
			StringBuffer strServerURLResName = new StringBuffer();
			StringBuffer strErrorMessage = new StringBuffer();
			StringBuffer strErrorCode = new StringBuffer();

			// The buffers are filled from the response handle; a negative result means the details
			// could not be read.
			int iRet = SlingGuideEngine.JNIGetLoginDetails(aRespHandle, strTicket, strServerURL, strServerURLResName, strErrorMessage, strErrorCode);
			if (iRet >= 0) 
			{
				// Validate login and process the error. If there is an error, validateUserLogin handles
				// it.
				validateUserLogin(strErrorMessage, strErrorCode);
				
			 	if(_bIsValidUser != true)
			 	{
			 		// If there is an error
			 		if (_progDlg != null) 
			 		{
						_progDlg.dismiss();
						_progDlg = null;
					}
			 	}
			 	else
			 	{	
					Log.i(_TAG, "Actual Server URL = " + strServerURL);
					// The server URL returned by the engine is stored for later requests and then
					// used for init with the ticket.
					_app.setDataServerUrl(strServerURL.toString());
					SlingGuideEngine.JNISlingGuideInitWithTicket(this, SGRequestID.SG_INITIALIZE_WITH_TICKET,
							strServerURL.toString(), strServerURLResName.toString(), strTicket.toString(),	60000, 30000);
			 	}
			}
			else
			{
				if (_progDlg != null) {
					_progDlg.dismiss();
					_progDlg = null;
				}
				handleLoginError(iRet, null);
			}

			// The handle is released on every outcome of this case.
			SlingGuideEngine.JNIReleaseResponseInfo(aRespHandle);
			break;
		}
		
		// Init sling guide response: final step of login request, call rec-list
		case SGRequestID.SG_INITIALIZE_WITH_TICKET:
		{

			StringBuffer strDefaultReceiver = new StringBuffer();
			int iRet = SlingGuideEngine.JNIProcessInitResponse(aRespHandle, strDefaultReceiver);
			// Released straight after processing, since only iRet and the default receiver buffer
			// are needed afterwards.
			SlingGuideEngine.JNIReleaseResponseInfo(aRespHandle);
			if (iRet >= 0) 
			{
				//Set login complete to true
				_app.setLoginComplete(true);
				/*
				 * Sling Guide is successfully logged in. set guide details
				 * in SDK.
				 */
				String szAnalyticsURL = _app.getStringPref("business-logurl",
						"http://analytics.example/analytics.gif");
				SlingGuideEngine.JNISlingGuideSetGuideDetails(-SGUtil.getUTCBiasInMinutes(), // Time Bias in minutes
						60000,	// HTTP Timeout
						SGUtil.getSplitURL(szAnalyticsURL, true), // Analytics base URL 
						SGUtil.getSplitURL(szAnalyticsURL, false));// Analytics resource name

				// Its result comes back as SG_GET_RECEIVER_LIST, or through handleError if it
				// fails.
				SlingGuideEngine.JNIGetReceiverListReq(this, SGRequestID.SG_GET_RECEIVER_LIST);
			}
			else
			{
				if (_progDlg != null) {
					_progDlg.dismiss();
					_progDlg = null;
				}
				handleLoginError(iRet, null);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * An empty code or "1" counts as success. Any other code is parsed and shown by
	 * handleLoginError. A non-numeric code throws after _bIsValidUser is set to false, and the
	 * server's message is shown as for an unknown code.
	 */
	private void validateUserLogin(StringBuffer strErrorMessage,
			StringBuffer strErrorCode) {
		try {
			String errorMessage = strErrorMessage.toString();
			String errorCode = strErrorCode.toString();
			if(!errorCode.equalsIgnoreCase("") && !errorCode.equalsIgnoreCase("1")) {
				_bIsValidUser = false;
				int _errCode = Integer.parseInt(errorCode);
				handleLoginError(_errCode, errorMessage);
			}
			else {
				_bIsValidUser = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleLoginError(-1, strErrorMessage.toString());
		}
	}

	/**
	 * Any engine error ends the progress dialog; only a failed receiver-list request still opens
	 * the main activity, because login finished by then.
	 */
	@Override
	protected void handleError(int iReqID, int iErrModule, int iErrCode) {

		// End all progress dialogs.
		if (_progDlg != null) {
			_progDlg.dismiss();
			_progDlg = null;
		}
		// Start main activity
		if(_bAppExit == true)
			Log.i(_TAG, "Receiver List complete, Exiting app due to AppExit set True");
		else if (iReqID == SGRequestID.SG_GET_RECEIVER_LIST)
			startMainActivity();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// The adapter was built from the account list, so each item is the account number string.
		String account = (String) parent.getItemAtPosition(position);
		doAccountBasedLogin(account);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRet = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// On splash or form the back key keeps its default behaviour; on pushed screens it
			// pops one animator child instead.
			if (_currView != _VIEW_SPLASH_VIEW && _currView != _VIEW_LOGIN_VIEW) {
				_loginAnimator.setInAnimation(this,	R.anim.slide_right_into_view);
				_loginAnimator.setOutAnimation(this, R.anim.slide_right_out_of_view);
				View curr = _loginAnimator.getCurrentView();
				// Moving back before removing ensures the removed view is no longer the displayed
				// child.
				_loginAnimator.showPrevious();
				_loginAnimator.removeView(curr);
				curr = _loginAnimator.getCurrentView();

				// The ids of the layout roots identify which screen is now showing.
				if (curr.getId() == R.id.bell_login_view)
				{
					_currView = _VIEW_LOGIN_VIEW;
					// Rebinds the form's fields and listeners, and also clears stored auto-login
					// settings.
					showLoginView();
				}
				else if (curr.getId() == R.id.bell_acct_sel_view)
					_currView = _VIEW_ACCT_SEL_VIEW;
				else if (curr.getId() == R.id.bell_incom_recvr_view)
					_currView = _VIEW_INCOMPATIBLE_REC_VIEW;
				else if (curr.getId() == R.id.bell_error_view)
					_currView = _VIEW_ERROR_VIEW;
				else if (curr.getId() == R.id.bell_forgot_pass_view)
					_currView = _VIEW_FORGOT_PASS_VIEW;
			} else {
				bRet = super.onKeyDown(keyCode, event);
			}
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

}
