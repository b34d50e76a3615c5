/*
 * Keeps the one application instance in a static field from onCreate on, so static helpers and
 * other code reach the private preference store through GetInstance. Every setter writes with
 * commit, so a value is on disk before the call returns. Settings fetched from the config service
 * are read back under their config names, and three of them take a "-fr" or "-en" suffix chosen
 * from the current locale language. Static state also tracks whether the app went to the
 * background and counts deleted records. GetInstance and the static helpers that use _instance
 * assume onCreate has already run.
 */
package com.sm.SlingGuide;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import ca.evtara.android.BellRpvr.R;

/**
 * The application: the preference store, and the settings that the config service sent.
 */
public class SlingGuideApp extends Application {

	private static final String PREFS_NAME = "SlingGuidePrefs";
	private static final String CONFIG_PRODUCT_CODE = "rpvr";

	/**
	 * Set in onCreate; null until the system has created the application.
	 */
	private static SlingGuideApp _instance;
	/**
	 * Plain static flag; setAppGoingBackground sets it and getAppWentBackground reads it.
	 */
	private static boolean _appWentBackground = false;
	/**
	 * Only addNoOfRecordsDeleted changes it, under the class lock; nothing here resets it.
	 */
	private static long _noOfRecordsDeleted = 0;

	/** Start time of a login, then the time that the login took. */
	public long _timeTakenLogin;
	/**
	 * Set to the creation time in onCreate; no method in this class changes it after that.
	 */
	public long _timeTakenReceiverToBeOnline;

	private SharedPreferences _prefs;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first, so the static helpers that use _instance work from here on.
		_instance = this;
		_timeTakenReceiverToBeOnline = System.currentTimeMillis();
		// Every pref accessor below reads this field, so none of them can be called before
		// onCreate.
		_prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SlingGuideApp GetInstance() {
		return _instance;
	}

	public static void setAppGoingBackground(boolean bGoing) {
		_appWentBackground = bGoing;
		if (bGoing) {
			// Saved as milliseconds since the epoch under SG_APP_BACKGROUND_TIME. Passing false
			// clears only the flag, not this time.
			_instance._prefs.edit().putLong("SG_APP_BACKGROUND_TIME", System.currentTimeMillis()).commit();
		}
	}

	public static boolean getAppWentBackground() {
		return _appWentBackground;
	}

	/**
	 * Synchronized, so increments from different threads are not lost.
	 */
	public static synchronized void addNoOfRecordsDeleted() {
		_noOfRecordsDeleted++;
	}

	public static synchronized long getNoOfRecordsDeleted() {
		return _noOfRecordsDeleted;
	}

	public static boolean IsLocale_FRENCH() {
		// Only the language part is compared, so both "fr_CA" and "fr_FR" count as French.
		return "fr".equals(_instance.getResources().getConfiguration().locale.getLanguage());
	}

	// Preferences: the default comes back for an absent key.
	public String getStringPref(String key, String def) {
		return _prefs.getString(key, def);
	}

	public void setStringPref(String key, String value) {
		_prefs.edit().putString(key, value).commit();
	}

	public int getIntPref(String key, int def) {
		return _prefs.getInt(key, def);
	}

	public void setIntPref(String key, int value) {
		_prefs.edit().putInt(key, value).commit();
	}

	public boolean getBooleanPref(String key, boolean def) {
		return _prefs.getBoolean(key, def);
	}

	public void setBooleanPref(String key, boolean value) {
		_prefs.edit().putBoolean(key, value).commit();
	}

	public long getLongPref(String key, long def) {
		return _prefs.getLong(key, def);
	}

	public void removePref(String key) {
		_prefs.edit().remove(key).commit();
	}

	// Environment
	public String getConfigServicesURL() {
		return getString(R.string.config_services_url);
	}

	public String getConfigProductCode() {
		return CONFIG_PRODUCT_CODE;
	}

	public String getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is looked up; if the lookup fails, callers get an empty string
			// instead of an exception.
			return "";
		}
	}

	/** The device id that SGLogger stores, null before it has. */
	public String getDeviceUUID() {
		return getStringPref("UUID", null);
	}

	public String getUserAgentString() {
		// For example, manufacturer "Acme", model "X1" and release "9" give "Acme X1 Android 9".
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public String getAppLanguage() {
		// Any language other than French gives "en".
		return IsLocale_FRENCH() ? "fr" : "en";
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		// A missing service and a missing active network both count as offline.
		return info != null && info.isConnected();
	}

	/** Nothing reads the login state back. */
	public void setLoginComplete(boolean complete) {
	}

	/** The data server as host[:port]. */
	public void setDataServerUrl(String url) {
		setStringPref("SG_DATA_SERVER", url);
	}

	public String getDataServerUrl() {
		// Empty until setDataServerUrl has stored a value.
		return getStringPref("SG_DATA_SERVER", "");
	}

	// Settings from the config service, stored under their names there.
	public String getBellLoginURL() {
		return getStringPref("login", "");
	}

	public String getValidateTicketURL() {
		return getStringPref("validate-ticket", "");
	}

	public String getBellLogoutURL() {
		return getStringPref("logout", "");
	}

	public String getAPIKey() {
		return getStringPref("api-key", "");
	}

	public String getHelpURL() {
		return getStringPref("help", "");
	}

	public String getIncompatibleRecvrText() {
		return getLocalePref("incompatible-receiver");
	}

	public String getBellForgotPassInfoUrl() {
		return getLocalePref("forgot-login-info-url");
	}

	public String getBellRegisterUserUrl() {
		return getLocalePref("register-user-url");
	}

	private String getLocalePref(String name) {
		// For example, on a French locale the name "register-user-url" reads the key
		// "register-user-url-fr"; an absent key gives "".
		return getStringPref(name + (IsLocale_FRENCH() ? "-fr" : "-en"), "");
	}
}
