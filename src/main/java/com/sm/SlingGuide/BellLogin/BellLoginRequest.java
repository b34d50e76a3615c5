/*
 * Holds the values for one login POST and turns them into the form parameters that
 * BellLoginController url-encodes and sends. Instances come only from the static factories or a
 * subclass, because the constructor is protected. Each factory sets a different mix of plain or
 * encrypted credentials, account number and flags. _bAutoLogin then picks which credential set and
 * flags getReqBodyParameters emits.
 */
package com.sm.SlingGuide.BellLogin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BellLoginRequest {

	public static final String	FORM_PARAM_ENC_USERNAME	= "encryptedUsername";
	public static final String	FORM_PARAM_USERNAME 	= "username";
	public static final String	FORM_PARAM_ENC_PASSWORD	= "encryptedPassword";
	public static final String	FORM_PARAM_PASSWORD		= "password";
	public static final String	FORM_PARAM_REM_ME_LOGIN	= "rememberMeLogin";
	public static final String	FORM_PARAM_REM_ME		= "rememberMe";
	public static final String	FORM_PARAM_AUTO_LOGIN	= "autoLogin";
	public static final String	FORM_PARAM_API_KEY		= "apikey";
	public static final String	FORM_PARAM_USER_AGENT	= "userAgent";
	public static final String	FORM_PARAM_LANG			= "language";
	public static final String	FORM_PARAM_LOGIN_TYPE	= "loginType";
	public static final String	FORM_PARAM_ACCOUNT_NO	= "accountNumber";

	protected String			_url;
	protected boolean			_bAutoLogin;
	protected String			_encUserName;
	protected String			_userName;
	protected String			_encPassword;
	protected String			_password;
	protected String			_accountNo;
	protected String			_apiKey;
	protected boolean			_bRememberMe;
	protected String			_userAgent;
	protected String			_lang;

	/**
	 * Protected so that BellLogoutRequest can extend this class and set the same fields.
	 */
	protected BellLoginRequest() {

	}

	public String getUrl() {
		return _url;
	}

	public String getUserName() {
		return _userName;
	}

	public String getEncUserName() {
		return _encUserName;
	}

	public String getPassword() {
		return _password;
	}

	public String getEncPassword() {
		return _encPassword;
	}

	public String getApiKey() {
		return _apiKey;
	}

	public String getUserAgent() {
		return _userAgent;
	}

	public String getAccountNo() {
		return _accountNo;
	}

	public String getLanguage() {
		return _lang;
	}

	boolean isRememberMe() {
		return _bRememberMe;
	}

	boolean isAutoLogin() {
		return _bAutoLogin;
	}

	/**
	 * Four pairs are always sent first: apikey, language, loginType "Rpvr" and userAgent. Without
	 * auto-login it adds username, password, autoLogin "false" and rememberMe from the flag. With
	 * auto-login it adds the encrypted pair, autoLogin "true" and rememberMeLogin "true".
	 * accountNumber is appended only when non-null. A manual request therefore yields 8 pairs, and
	 * an auto-login with an account yields 9.
	 */
	public List<NameValuePair> getReqBodyParameters() {

		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair(FORM_PARAM_API_KEY, _apiKey));
		formparams.add(new BasicNameValuePair(FORM_PARAM_LANG, _lang));
		formparams.add(new BasicNameValuePair(FORM_PARAM_LOGIN_TYPE, "Rpvr"));
		formparams.add(new BasicNameValuePair(FORM_PARAM_USER_AGENT, _userAgent));

		if (!_bAutoLogin) {
			formparams.add(new BasicNameValuePair(FORM_PARAM_USERNAME, _userName));
			formparams.add(new BasicNameValuePair(FORM_PARAM_PASSWORD, _password));
			formparams.add(new BasicNameValuePair(FORM_PARAM_AUTO_LOGIN, "false"));
			formparams.add(new BasicNameValuePair(FORM_PARAM_REM_ME, Boolean.toString(_bRememberMe)));

		} else {
			formparams.add(new BasicNameValuePair(FORM_PARAM_ENC_USERNAME, _encUserName));
			formparams.add(new BasicNameValuePair(FORM_PARAM_ENC_PASSWORD, _encPassword));
			formparams.add(new BasicNameValuePair(FORM_PARAM_AUTO_LOGIN, "true"));
			formparams.add(new BasicNameValuePair(FORM_PARAM_REM_ME_LOGIN, "true"));
		}

		if (_accountNo != null) {
			formparams.add(new BasicNameValuePair(FORM_PARAM_ACCOUNT_NO, _accountNo));
		}
		return formparams;
	}

	public static BellLoginRequest createManualLoginRequest(String url, String userName, String password, String apiKey, String userAgent, String language, boolean bRememberMe) {

		BellLoginRequest req = new BellLoginRequest();
		req._url = url;
		req._bAutoLogin = false;
		req._userName = userName;
		req._password = password;
		req._apiKey = apiKey;
		req._userAgent = userAgent;
		req._bRememberMe = bRememberMe;
		req._lang = language;

		return req;
	}

	/**
	 * _bAutoLogin is set to true and then overwritten by bAutoLogin. Passing false sends the plain
	 * username and password fields, which this factory never sets.
	 */
	public static BellLoginRequest createAcctSelectLoginRequest(String url, String encUserName, String encPassword, String accountNo, String apiKey, String userAgent, String language, boolean bRememberMe,
			boolean bAutoLogin) {

		BellLoginRequest req = new BellLoginRequest();
		req._url = url;
		req._bAutoLogin = true;
		req._encUserName = encUserName;
		req._encPassword = encPassword;
		req._apiKey = apiKey;
		req._userAgent = userAgent;
		req._lang = language;
		req._bRememberMe = bRememberMe;
		req._bAutoLogin = bAutoLogin;
		req._accountNo = accountNo;

		return req;
	}

	/**
	 * _bRememberMe keeps its default false. The auto-login body sends rememberMeLogin "true" and
	 * never sends rememberMe, so this does not change the request.
	 */
	public static BellLoginRequest createAutoLoginRequest(String url, String encUserName, String encPassword, String apiKey, String userAgent, String language, String accountNo) {

		BellLoginRequest req = new BellLoginRequest();
		req._url = url;
		req._bAutoLogin = true;
		req._encUserName = encUserName;
		req._encPassword = encPassword;
		req._apiKey = apiKey;
		req._userAgent = userAgent;
		req._lang = language;
		req._accountNo = accountNo;

		return req;
	}
}
