/*
 * Logout form of the login request. BellLoginController detects it with instanceof, and a logout
 * that was not cancelled reports onLogoutSuccess without parsing the reply. The factory sets only
 * URL, encrypted username, API key, language and user agent, leaving the password, account and
 * flag fields at their defaults.
 */
package com.sm.SlingGuide.BellLogin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class BellLogoutRequest extends BellLoginRequest {

	protected BellLogoutRequest() {
	}

	public static BellLogoutRequest getLogoutRequest(String url, String encUserName, String apiKey, String language, String userAgent) {
		BellLogoutRequest req = new BellLogoutRequest();
		req._apiKey = apiKey;
		req._encUserName = encUserName;
		req._lang = language;
		req._url = url;
		req._userAgent = userAgent;
		return req;
	}

	/**
	 * Sends no password, autoLogin, rememberMe or account fields. encryptedUsername comes first
	 * and the four common pairs follow.
	 */
	@Override
	public List<NameValuePair> getReqBodyParameters() {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair(FORM_PARAM_ENC_USERNAME, _encUserName));
		formparams.add(new BasicNameValuePair(FORM_PARAM_API_KEY, _apiKey));
		formparams.add(new BasicNameValuePair(FORM_PARAM_LANG, _lang));
		formparams.add(new BasicNameValuePair(FORM_PARAM_LOGIN_TYPE, "Rpvr"));
		formparams.add(new BasicNameValuePair(FORM_PARAM_USER_AGENT, _userAgent));
		return formparams;
	}
}
