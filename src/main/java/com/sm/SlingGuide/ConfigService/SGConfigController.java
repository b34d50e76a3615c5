/*
 * Downloads a JSON configuration document on a background thread and copies recognised settings
 * into the app's preferences. The constructor builds the request URL once from a server base,
 * product code, app version and optional device UUID. fetchConfig sets the timeout and starts a
 * new thread running run. run performs the HTTP GET, hands a 200 response body to parseData, which
 * dispatches each named section of config.set to a section parser, and then calls the listener
 * with true. Any other status, or any exception during the fetch or parsing, ends with
 * configComplete(false), delivered on that same background thread.
 */
package com.sm.SlingGuide.ConfigService;

import android.util.Log;

import com.sm.SlingGuide.SlingGuideApp;

import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SGConfigController implements Runnable
{
	public static final String _TAG = "SGConfigController";
	
	/**
	 * May be null; run checks it before each callback.
	 */
	ISGConfigListener _listener;
	SlingGuideApp _app;
	/**
	 * Applied in run as both the connect timeout and the socket read timeout, in milliseconds;
	 * default 15000 is 15 seconds.
	 */
	int _iTimeout = 15000;
	/**
	 * Replaced on every fetchConfig call; earlier threads are not tracked or stopped.
	 */
	Thread _th;
	/**
	 * Built once in the constructor: base B, product P, version V and UUID U give B +
	 * "product/P/version/V/device/U.json".
	 */
	String _serverUrl;
	
	/**
	 * Product code, version and UUID are read from the app singleton here, so later changes to
	 * them do not alter this controller's URL.
	 */
	public SGConfigController(String serverURL, ISGConfigListener listener)
	{ 
		_listener = listener; 
		_app = SlingGuideApp.GetInstance();
		// serverURL is appended to directly, so it must end with a slash for "product/" to form a
		// separate path segment.
		StringBuffer urlBuffer = new StringBuffer(serverURL);
		urlBuffer.append("product/");
		urlBuffer.append(_app.getConfigProductCode());
		urlBuffer.append("/version/");
		urlBuffer.append(_app.getAppVersion());
		// Without a UUID the device segment is left out, giving B + "product/P/version/V.json".
		if (_app.getDeviceUUID() != null)
		{
			urlBuffer.append("/device/");
			urlBuffer.append(_app.getDeviceUUID());
		}
		urlBuffer.append(".json");
		_serverUrl = urlBuffer.toString();
	}
	
	/**
	 * fetch the configuration settings from the config service
	 * this fires the run method
	 * @param iTimeout - if not positive, then keep the current timeout (default 15 secs).  if positive, then set the timeout to this value (in ms)
	 * 
	 */
	public void fetchConfig(int iTimeout)
	{
		// Zero or negative keeps the current timeout, which may be a value set by an earlier call
		// rather than the default.
		if(iTimeout>0)
		{
			_iTimeout = iTimeout;
		}
		// Each call starts a fresh thread, so two calls in a row run two downloads that both
		// report to the listener.
		_th = new Thread(this,"ConfigFetch Thread");
		_th.start();
	}
	
	/**
	 * downloads the configuration, parses it and notifies the listener of the result
	 */
	@Override
	public void run()
	{
		DefaultHttpClient client = null;
		try
		{
			HttpParams httpParam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParam, _iTimeout);
			HttpConnectionParams.setSoTimeout(httpParam, _iTimeout);
			client = new DefaultHttpClient(httpParam);
			URL url = new URL(_serverUrl);
			HttpGet method = new HttpGet(url.toURI());
			HttpResponse resp = client.execute(method);
			StatusLine status = resp.getStatusLine();
			int retCode = status.getStatusCode();
			// Any other status skips parsing and reaches the failure callback after the finally
			// block.
			if(retCode == 200)
			{
				// Buffering holds the whole body so its reported length can size the array below.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(resp.getEntity());
				long dataLen = bufHttpEntity.getContentLength();
				InputStream is = bufHttpEntity.getContent();
				byte[] data = new byte[(int) dataLen];
				is.read(data);
				parseData(data);
				// Success is reported only after every section has been parsed and stored.
				if(_listener!=null){
					_listener.configComplete(true);
				}
				// Returning here skips the failure callback, but the finally block still shuts
				// down the client first.
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(_TAG, "Exception in config connection", e);
		}
		finally
		{
			// Closes the client's connections, whether or not the body was read.
			if(client!=null){
				client.getConnectionManager().shutdown();
			}
		}
		// Reached on a non-200 status or any exception, including a JSONException from parseData
		// or an exception thrown from the listener's own true callback, in which case the listener
		// then also receives false.
		if(_listener!=null){
			_listener.configComplete(false);
		}
	}
	
	/**
	 * parse the data byte array into JSON and store the known settings as app preferences
	 * @param data
	 * @throws JSONException
	 */
	private void parseData(byte[] data) throws JSONException
	{
		// Decodes the bytes with the platform default charset.
		String jsonStr = new String(data);
		JSONObject jObj = new JSONObject(jsonStr);
		// Expected shape is {config:{set:[{name:..., r:...}, ...]}}; a missing key throws
		// JSONException and a config value that is not an object throws ClassCastException, and
		// run catches both.
		jObj = (JSONObject) jObj.get("config");
		JSONArray members = jObj.getJSONArray("set");
		String objName;
		JSONObject obj;
		int size = members.length();
		// Sections are handled in array order and unknown names are ignored; a repeated section
		// writes its preferences again, so the last one wins.
		for (int i=0; i<size; i++)
		{
			// Each entry needs a string name; one without it throws and stops the loop, but
			// preferences stored by earlier sections stay written even though the listener gets
			// false.
			obj = members.getJSONObject(i);
			objName = obj.getString("name");
			if(objName.equals("member"))
			{
			  JSONArray info = obj.getJSONArray("r");
			  parseLoginInfo(info);
			}
			else if(objName.equals("analytics"))
			{
			  JSONArray info = obj.getJSONArray("r");
			  parseAnalyticsInfo(info);
			}
			else if(objName.equals("support"))
			{
				// Unlike the other sections, support's r is a single object, and its content is
				// stored as the help preference.
				JSONObject info = obj.getJSONObject("r");
				_app.setStringPref("help", info.getString("content"));
			}
			else if(objName.equals("bell-resources"))
			{
				JSONArray info = obj.getJSONArray("r");
				parseBellResources(info);
			}
			else if(objName.equals("android-streaming"))
			{
				JSONArray info = obj.getJSONArray("r");
				parseStreamingInfo(info);
			}
		}
	}
	
	/**
	 * Scans the streaming entries for logging-enable and stores its content as an integer
	 * preference.
	 */
	private void parseStreamingInfo(JSONArray array) throws JSONException
	{
		int size = array.length();
		JSONObject obj; 
		String objName;
		for (int i=0; i<size; i++)
		{
			obj = array.getJSONObject(i);
			objName = obj.getString("name");
			if(objName.equals("logging-enable"))
			{
				// getInt also accepts a numeric string such as "1"; non-numeric content throws.
				_app.setIntPref("logging-enable", obj.getInt("content"));
				// Stops at the first match, so any later logging-enable entry is ignored.
				break;
			}
		}	
	}
	
	/**
	 * Stores the content of login, validate-ticket and logout entries under those same keys; every
	 * entry is scanned, so a later duplicate overwrites an earlier one.
	 */
	private void parseLoginInfo(JSONArray array) throws JSONException
	{
		int size = array.length();
		JSONObject obj;
		String objName;
		for (int i=0; i<size; i++)
		{
			obj = array.getJSONObject(i);
			objName = obj.getString("name");
			if(objName.equals("login"))
			{
				_app.setStringPref("login", obj.getString("content"));
			}
			else if(objName.equals("validate-ticket"))
			{
				_app.setStringPref("validate-ticket", obj.getString("content"));
			}
			else if(objName.equals("logout"))
			{
				_app.setStringPref("logout", obj.getString("content"));
			}
		}
	}
	
	/**
	 * Same pattern for business-logurl and business-table-name; entries with other names are
	 * skipped.
	 */
	private void parseAnalyticsInfo(JSONArray array) throws JSONException
	{
		int size = array.length();
		JSONObject obj;
		String objName;
		for (int i=0; i<size; i++)
		{
			obj = array.getJSONObject(i);
			objName = obj.getString("name");
			if(objName.equals("business-logurl"))
			{
				_app.setStringPref("business-logurl", obj.getString("content"));
			}
			else if(objName.equals("business-table-name"))
			{
				_app.setStringPref("business-table-name", obj.getString("content"));
			}
		}
	}
	
	/**
	 * Each recognised name is stored as a string preference under the identical key, so adding a
	 * setting means adding a name test whose key matches it. Unmatched names are ignored, and a
	 * matched entry without a content string throws.
	 */
	private void parseBellResources(JSONArray array) throws JSONException
	{
		int size = array.length();
		JSONObject obj;
		String objName;
		for (int i=0; i<size; i++)
		{
			obj = array.getJSONObject(i);
			objName = obj.getString("name");
			if(objName.equals("api-key"))
			{
				_app.setStringPref("api-key", obj.getString("content"));
			}
			else if(objName.equals("english-hd-channel-start"))
			{
				_app.setStringPref("english-hd-channel-start", obj.getString("content"));
			}
			else if(objName.equals("english-sd-channel-start"))
			{
				_app.setStringPref("english-sd-channel-start", obj.getString("content"));
			}
			else if(objName.equals("french-hd-channel-start"))
			{
				_app.setStringPref("french-hd-channel-start", obj.getString("content"));
			}
			else if(objName.equals("french-sd-channel-start"))
			{
				_app.setStringPref("french-sd-channel-start", obj.getString("content"));
			}
			else if(objName.equals("incompatible-receiver-en"))
			{
				_app.setStringPref("incompatible-receiver-en", obj.getString("content"));
			}
			else if(objName.equals("incompatible-receiver-fr"))
			{
				_app.setStringPref("incompatible-receiver-fr", obj.getString("content"));
			}
			else if(objName.equals("more-info-url"))
			{
				_app.setStringPref("more-info-url", obj.getString("content"));
			}
			else if(objName.equals("more-info-url-fr"))
			{
				_app.setStringPref("more-info-url-fr", obj.getString("content"));
			}
			else if(objName.equals("no-tv-account-en"))
			{
				_app.setStringPref("no-tv-account-en", obj.getString("content"));
			}
			else if(objName.equals("no-tv-account-fr"))
			{
				_app.setStringPref("no-tv-account-fr", obj.getString("content"));
			}
			else if(objName.equals("url-faq-en"))
			{
				_app.setStringPref("url-faq-en", obj.getString("content"));
			}
			else if(objName.equals("url-faq-fr"))
			{
				_app.setStringPref("url-faq-fr", obj.getString("content"));
			}
			else if(objName.equals("url-how-do-i-connect-rec-to-internet-en"))
			{
				_app.setStringPref("url-how-do-i-connect-rec-to-internet-en", obj.getString("content"));
			}
			else if(objName.equals("url-how-do-i-connect-rec-to-internet-fr"))
			{
				_app.setStringPref("url-how-do-i-connect-rec-to-internet-fr", obj.getString("content"));
			}
			else if(objName.equals("url-why-do-i-connect-rec-to-internet-en"))
			{
				_app.setStringPref("url-why-do-i-connect-rec-to-internet-en", obj.getString("content"));
			}
			else if(objName.equals("url-why-do-i-connect-rec-to-internet-fr"))
			{
				_app.setStringPref("url-why-do-i-connect-rec-to-internet-fr", obj.getString("content"));
			}
			else if(objName.equals("forgot-login-info-url-en"))
			{
				_app.setStringPref("forgot-login-info-url-en", obj.getString("content"));
			}
			else if(objName.equals("forgot-login-info-url-fr"))
			{
				_app.setStringPref("forgot-login-info-url-fr", obj.getString("content"));
			}
			else if(objName.equals("register-user-url-en"))
			{
				_app.setStringPref("register-user-url-en", obj.getString("content"));
			}
			else if(objName.equals("register-user-url-fr"))
			{
				_app.setStringPref("register-user-url-fr", obj.getString("content"));
			}
		}
	}
}
