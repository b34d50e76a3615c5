/*
 * Runs one form-encoded POST at a time on its own worker thread for a login or logout, then turns
 * the XML reply into listener callbacks. login and logout store the request, listener and flags in
 * shared fields, and run reads them back on the new thread. run sends the body from
 * getReqBodyParameters and reads a 200 reply as raw bytes. For a logout it reports success;
 * otherwise parseData builds a BellLoginResponse or extracts an error code. cancelRequest only
 * sets _bStop, which is checked before every callback, and the fields are reset after the
 * callbacks so the next request can start.
 */
package com.sm.SlingGuide.BellLogin;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BellLoginController implements Runnable {

	public static final int				BELL_LOGIN_ERR_ACCT_LOCKED				= 1;
	public static final int				BELL_LOGIN_ERR_NO_TV_ACCOUNTS			= 2;
	public static final int				BELL_LOGIN_ERR_INVALID_CREDENTIALS		= 3;
	public static final int				BELL_LOGIN_ERR_ACCT_NO_LONGER_EXISTS	= 4;
	public static final int				BELL_LOGIN_ERR_INVALID_ACCOUNT			= 5;
	public static final int				BELL_LOGIN_ERR_SYSTEM_ERROR				= 6;
	public static final int				BELL_LOGIN_ERR_OPS_ERR					= 7;
	public static final int				BELL_LOGIN_ERR_SLING_TOKEN				= 8;
	public static final int				BELL_LOGIN_ERR_INVALID_API_KEY			= 9;
	public static final int				BELL_LOGIN_ERR_EMPTY_ACCT_NO			= 11;

	public static final int				BELL_LOGIN_ERR_FIBE_TV_USER				= 99;
	public static final int				BELL_LOGIN_ERR_INCOMPATIBLE_RECEIVER	= 23;

	/**
	 * run sets these itself: 1001 when any exception is thrown while sending or reading, 1002 for
	 * a status other than 200, and 1003 when parseData returns false.
	 */
	public static final int				BELL_LOGIN_HTTP_ERR_CONNECTION			= 1001;
	public static final int				BELL_LOGIN_HTTP_ERR_NOT_200_OK			= 1002;
	public static final int				BELL_LOGIN_HTTP_ERR_RESPONSE			= 1003;
	public static final int				BELL_LOGIN_HTTP_ERR_CONN_TIMEOUT		= 1004;

	/**
	 * Used as the connect timeout in milliseconds. A positive timeout passed to login or logout
	 * replaces it and stays in effect for later requests.
	 */
	private int							_iTimeout								= 15000;
	private IBellLoginListener			_listener;

	private Thread						_httpThread;
	private BellLoginRequest			_currRequest;
	/**
	 * Both flags are volatile because the caller's thread reads and sets them, and the worker
	 * thread reads them and clears them.
	 */
	private volatile boolean			_bReqInProgress;
	private volatile boolean			_bStop;

	public static final String			_TAG									= "BellLoginContoller";

	/**
	 * The fields are assigned before start(), so the new thread sees the request and listener.
	 * Only one request may run at a time: a second call before run finishes throws.
	 */
	public void login(BellLoginRequest req, IBellLoginListener listener, int iTimeoutMS) {

		if (_bReqInProgress) {
			throw new IllegalStateException("A request is already in progress");
		}

		if (iTimeoutMS > 0) {
			_iTimeout = iTimeoutMS;
		}

		_currRequest = req;
		_listener = listener;
		_bReqInProgress = true;
		_bStop = false;
		_httpThread = new Thread(this, "LoginRequest Thread");
		_httpThread.start();

	}

	public void logout(String url, String encUserName, String apiKey, String language, String userAgent, IBellLoginListener listener, int iTimeoutMS) {

		if (_bReqInProgress) {
			throw new IllegalStateException("A request is already in progress");
		}
		if (iTimeoutMS > 0) {
			_iTimeout = iTimeoutMS;
		}

		BellLogoutRequest req = BellLogoutRequest.getLogoutRequest(url, encUserName, apiKey, language, userAgent);

		_currRequest = req;
		_listener = listener;
		_bReqInProgress = true;
		_bStop = false;
		_httpThread = new Thread(this, "Logout Request Thread");
		_httpThread.start();
	}

	/**
	 * The connection is not interrupted, so run still goes to the end. Setting the flag only
	 * suppresses the callbacks and skips reading the body once the status arrives.
	 */
	public void cancelRequest() {

		if (_bReqInProgress) {
			_bStop = true;
		}
	}

	@Override
	public void run() {

		// With no request or URL, nothing is sent and no listener method is called.
		if (_currRequest == null || _currRequest._url == null) {
			return;
		}

		boolean bLogoutReq = false;

		if (_currRequest instanceof BellLogoutRequest) {
			bLogoutReq = true;
		}

		byte binaryData[] = null;
		int iErrCode = 0;
		HttpURLConnection con = null;
		try {
			UrlEncodedFormEntity formEntity = null;
			List<NameValuePair> formParam = _currRequest.getReqBodyParameters();
			if (formParam != null) {
				formEntity = new UrlEncodedFormEntity(formParam, "UTF-8");
			}

			URL url = new URL(_currRequest._url);
			con = connectToURL(url);
			con.setConnectTimeout(_iTimeout);
			con.setRequestMethod("POST");
			con.setRequestProperty("User-Agent", "BellrPVR_Android");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);

			// Send request
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			InputStream is = formEntity.getContent();

			// Copies the url-encoded form bytes into the request body one at a time.
			for (byte c = (byte) is.read(); c != -1; c = (byte) is.read()) {
				wr.writeByte(c);
			}
			wr.flush();
			wr.close();

			// Get Response

			int statusCode = con.getResponseCode();
			if (statusCode == 200) { // Http.OK
				// After a cancel, the body is not read and iErrCode stays 0. The _bStop checks
				// below then skip every callback.
				if (_bStop) {
					iErrCode = 0;

				} else {
					DataInputStream in = new DataInputStream(con.getInputStream());
					String s = "";
					// Each byte is read as 0–255, stored as that char, then cast back to a byte.
					// For example, 0xC3 becomes char 195 and then (byte) 0xC3 again, so binaryData
					// holds the reply bytes unchanged.
					for (int c = in.read(); c != -1; c = in.read()) {
						s += (char) c;
					}
					binaryData = new byte[s.length()];
					for (int i = 0; i < s.length(); i++) {
						binaryData[i] = (byte) s.charAt(i);
					}
					in.close();
				}

			} else {
				iErrCode = BELL_LOGIN_HTTP_ERR_NOT_200_OK;
			}

		} catch (Exception ex) {
			Log.e(_TAG, "Exception in Bell Login connection", ex);
			iErrCode = BELL_LOGIN_HTTP_ERR_CONNECTION;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}

		// Logout is tested first, so a logout that was not cancelled reports onLogoutSuccess even
		// when iErrCode is set. Only login requests reach the error or parse branches.
		if (bLogoutReq && !_bStop) {
			if (_listener != null) {
				_listener.onLogoutSuccess();
			}
		} else if (iErrCode != 0 && !_bStop) {
			if (_listener != null) {
				_listener.onFailed(iErrCode, null);
			}
		} else {
			if (!_bStop) {
				boolean bSuccess = parseData(binaryData);
				if (!bSuccess) {
					// This also covers a reply that parsed but made no callback, for example
					// handleErrorCase failing on a non-numeric errorCode.
					if (_listener != null && !_bStop) {
						_listener.onFailed(BELL_LOGIN_HTTP_ERR_RESPONSE, null);
					}
				}
			}
		}
		// Opens and closes a second connection to the same URL. Any exception is only logged, so
		// the reset below always runs.
		clearConnection();

		// These are cleared only after the callbacks, so calling login or logout from inside a
		// callback throws IllegalStateException. The flag is cleared last, so a new request is not
		// wiped by this reset.
		_currRequest = null;
		_listener = null;
		_httpThread = null;
		_bReqInProgress = false;
	}

	public void clearConnection() {
		try {
			URL url = new URL(_currRequest._url);
			HttpURLConnection con = connectToURL(url);
			con.setConnectTimeout(_iTimeout);

			con.connect();
			con.disconnect();

		} catch (Exception e) {
			Log.e(_TAG, "Exception in clear connection", e);
		}
	}

	/**
	 * Only AccountNumber children are kept, so whitespace or other children leave no null entries.
	 * Any non-empty list marks the response as multi-account.
	 */
	private void handleMultipleAccounts(Node node, BellLoginResponse resp) {
		if (node == null) {
			return;
		}

		NodeList list = node.getChildNodes();
		int iLen = list.getLength();
		List<String> accounts = new ArrayList<String>();

		// The value taken is the text of each AccountNumber element's first child. resp._accounts
		// stays null when none are found.
		for (int iIndex = 0; iLen > iIndex; iIndex++) {
			Node n = list.item(iIndex);
			Node firstChild = n.getFirstChild();
			String name = n.getNodeName();
			if (name.equalsIgnoreCase("AccountNumber")) {
				String val = firstChild.getNodeValue();
				accounts.add(val);
			}
		}
		String accountList[] = accounts.toArray(new String[accounts.size()]);
		if (accountList.length > 0) {
			resp._accounts = accountList;
			Log.i(_TAG, "Multiple account found = " + accountList.length);
		}
	}

	private HttpURLConnection connectToURL(URL url) throws IOException {

		HttpURLConnection http;
		// The protocol is compared in lower case, so "HTTPS" also takes the HttpsURLConnection
		// branch. If opening that connection throws, the error is printed and null is returned.
		if (url.getProtocol().toLowerCase().equals("https")) {
			HttpsURLConnection https = null;
			try {
				https = (HttpsURLConnection) url.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}

			http = https;
		} else {
			http = (HttpURLConnection) url.openConnection();

		}
		return http;

	}

	private boolean handleErrorCase(Element topElm) {

		try {
			// parse it
			int iErrCode = -1;
			String errMsg = null;

			NodeList list = topElm.getChildNodes();
			int iLen = list.getLength();
			for (int i = 0; i < iLen; i++) {
				Node n = list.item(i);
				Node firstChild = n.getFirstChild();
				String name = n.getNodeName();
				if (name.equalsIgnoreCase("errorCode")) {
					String val = firstChild.getNodeValue();
					iErrCode = Integer.parseInt(val);

				} else if (name.equalsIgnoreCase("errorMessage")) {
					errMsg = firstChild.getNodeValue();
				}
			}

			// Returns true only when a callback was actually made. A null listener or a cancel
			// gives false.
			if (_listener != null && !_bStop) {
				_listener.onFailed(iErrCode, errMsg);
				return true;
			}

		} catch (Exception ex) {
			Log.e(_TAG, "Exception in handleErrorCase", ex);
		}
		return false;

	}

	private boolean parseData(byte[] data) {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Disallowing a DOCTYPE makes a reply that declares one fail to parse. Some
				// parsers reject the feature name, so that exception is ignored.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// the parser does not support this feature
			}
			DocumentBuilder db = factory.newDocumentBuilder();
			org.w3c.dom.Document dom = null;
			dom = db.parse(new ByteArrayInputStream(data));
			Element topElm = dom.getDocumentElement();

			// The first element child picks the error path; text between elements is skipped.
			Node errChk = topElm.getFirstChild();
			while (errChk.getNodeType() != Node.ELEMENT_NODE) {
				errChk = errChk.getNextSibling();
			}
			String name = errChk.getNodeName();
			if (name.equalsIgnoreCase("errorCode") || name.equalsIgnoreCase("errorMessage")) {
				return handleErrorCase(topElm);

			} else {

				// parse it
				NodeList list = topElm.getChildNodes();
				int iLen = list.getLength();
				BellLoginResponse resp = new BellLoginResponse();
				// Only the known child names are copied, and a repeated element overwrites the
				// earlier value. AccountNumberList fills resp._accounts instead of a single field.
				for (int i = 0; i < iLen; i++) {
					Node n = list.item(i);

					String name1 = n.getNodeName();
					Node firstChild = n.getFirstChild();

					if (name1.equalsIgnoreCase("AccountNumber")) {
						resp._accountNumber = firstChild.getNodeValue();
					} else if (name1.equalsIgnoreCase("FirstName")) {
						resp._firstName = firstChild.getNodeValue();
					} else if (name1.equalsIgnoreCase("LastName")) {
						resp._lastName = firstChild.getNodeValue();
					} else if (name1.equalsIgnoreCase("Email")) {
						resp._email = firstChild.getNodeValue();
					} else if (name1.equalsIgnoreCase("SlingToken")) {
						resp._slingToken = firstChild.getNodeValue();
					} else if (name1.equalsIgnoreCase("EncryptedUsername")) {
						resp._encUsername = firstChild.getNodeValue();
					} else if (name1.equalsIgnoreCase("EncryptedPassword")) {
						resp._encPassword = firstChild.getNodeValue();
					} else if (name1.equalsIgnoreCase("AccountNumberList")) {
						handleMultipleAccounts(n, resp);
					}
				}
				if (_listener != null && !_bStop) {
					// A non-empty account list takes priority: the listener gets onAccountList
					// rather than onLoginSuccess, even if a single AccountNumber was also present.
					if (resp.isMultipleAccounts()) {
						_listener.onAccountList(resp);
					} else {
						_listener.onLoginSuccess(resp);
					}
					return true;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(_TAG, "Exception in ParseData", ex);
		}

		return false;
	}
}
