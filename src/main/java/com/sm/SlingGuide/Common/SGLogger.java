/*
 * Collects usage analytics for a session and forwards each one to the native engine as a named
 * key/value pair through SlingGuideEngine.JNILogField, then asks the engine to send the batch. A
 * single static instance is created by initializeLogger and dropped by unInitializeLogger. It
 * holds one flag per "first occurrence" field, so those fields are forwarded only once per batch.
 * sendAnalyticsData fills every gated field not yet forwarded with a default ("false" or "0"),
 * sends, clears the flags and, unless the send is deferred to the next launch, posts the constant
 * fields again for the next batch. Apart from logField and enableAnalytics, the static methods use
 * the instance without a null check, so initializeLogger must run first.
 */
package com.sm.SlingGuide.Common;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.SlingGuideApp;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;

import java.util.UUID;

public class SGLogger
{
	/**
	 * String values posted for the yes/no fields, such as the grid, PVR and search access fields
	 * and the receiver IP field.
	 */
	public static final String SG_ANALYTICS_FALSE					= "false";
	public static final String SG_ANALYTICS_TRUE					= "true";
	
	public static final String SG_ANALYTICS_LOGIN_SUCCESS			= "1";
	public static final String SG_ANALYTICS_LOGIN_ERROR				= "2";
	public static final String SG_ANALYTICS_LOGIN_QUIT				= "3";
	
	public static final String SG_ANALYTICS_NOW 					= "Now";
	public static final String SG_ANALYTICS_TODAY					= "Today";
	
	public static final String SG_ANALYTICS_GRID					= "Grid";
	public static final String SG_ANALYTICS_SEARCH					= "Search";
	public static final String SG_ANALYTICS_MYPVR					= "My PVR";
	public static final String SG_ANALYTICS_LATER					= "Later";
	public static final String SG_ANALYTICS_RECEIVERS 				= "Receivers";
	
	/**
	 * Selectors passed to logField; its switch maps each one to a single analytics key name
	 * defined below.
	 */
	public static final int SG_LOGGER_TABLE_NAME 					= 2;
	public static final int SG_LOGGER_VERSION 						= 1;
	public static final int SG_LOGGER_GRID_ACCSD 					= 3;
	public static final int SG_LOGGER_PVR_ACCSD 					= 4;
	public static final int SG_LOGGER_SEARCH_ACCSD 					= 5;
	public static final int SG_LOGGER_FILTER_MODIFIED 				= 6;
	public static final int SG_LOGGER_WATCH 						= 7;
	public static final int SG_LOGGER_REC 							= 8;
	public static final int SG_LOGGER_SEARCH 						= 9;
	public static final int SG_LOGGER_DEV_ID 						= 10;
	public static final int SG_LOGGER_OS_VER 						= 11;
	public static final int SG_LOGGER_CARRIER_CODE					= 12;
	public static final int SG_LOGGER_FILTER_CHANGE_GRID			= 13;
	public static final int SG_LOGGER_FILTER_CHANGE_SEARCH			= 14;
	public static final int SG_LOGGER_TIME_SEARCH					= 15;
	public static final int SG_LOGGER_UUID							= 16;
	public static final int SG_LOGGER_SPLASH						= 17;
	public static final int SG_LOGGER_RCVR_UP_DELAY					= 18;
	public static final int SG_LOGGER_CONN_STATUS					= 19;
	public static final int SG_LOGGER_FIRST_DISPLAYED				= 20;
	public static final int SG_LOGGER_FIRST_SEL						= 21;
	public static final int SG_LOGGER_GRID_SRC						= 22;
	public static final int SG_LOGGER_FILTER_CHANGE_PVR				= 23;
	public static final int SG_LOGGER_RCVR_NAME						= 24;
	public static final int SG_LOGGER_RCVR_VERSION					= 25;
	public static final int SG_LOGGER_RCVR_IP						= 26;
	public static final int SG_LOGGER_RCVR_MODEL					= 30;
	
	
	/**
	 * The shared instance; null until initializeLogger runs and again after unInitializeLogger.
	 */
	private static SGLogger mLogger = null;
	
	/**
	 * Key names handed to the engine; only logField and sendAnalyticsData use them, through
	 * mLogger.
	 */
	private final String SG_ANALYTICS_APP_VERSION 					= "app_version";
	
	private final String SG_ANALYTICS_TABLE_NAME  					= "table_name";
	
	private final String SG_ANALYTICS_GRID_ACCSD  					= "grid_accessed";
	/**
	 * Each boolean flag becomes true once its field has been forwarded in the current batch;
	 * ResetState clears them all after a send.
	 */
	private boolean mGridAccsdLogged;
	
	private final String SG_ANALYTICS_PVR_ACCSD   					= "pvr_accessed";
	private boolean mPVRAccsdLogged;
		
	private final String SG_ANALYTICS_SEARCH_ACCSD					= "search_accessed";
	private boolean mSearchAccsdLogged;
	
	private final String SG_ANALYTICS_FILTER_MOD  					= "user_filter_modified";
	private boolean mFilterModLogged;
	
	private final String SG_ANALYTICS_FIRST_WATCH 					= "first_tuned_program";
	private boolean mWatchLogged;
	
	private final String SG_ANALYTICS_FIRST_REC   					= "first_record_program";
	private boolean mRecLogged;
	
	private final String SG_ANALYTICS_FIRST_SEARCH					= "first_search_string";
	private boolean mSearchLogged;
	
	private final String SG_ANALYTICS_DEVICE_ID						= "mobile_device_id";	
	
	private final String SG_ANALYTICS_DEVICE_OS						= "device_os_version";
	
	private final String SG_ANALYTICS_CARRIER						= "carrier_code";
	private final String SG_ANALYTICS_FIL_CHG_GRID					= "first_filter_change_in_grid";
	private boolean mFilterChangeGridLogged;
	private final String SG_ANALYTICS_FIL_CHG_SEARCH				= "first_filter_change_in_search";
	private boolean mFilterChangeSearchLogged;
	private final String SG_ANALYTICS_TIME_SEARCH					= "first_time_selected_in_search";
	private boolean mTimeSearchLogged;
	private final String SG_ANALYTICS_UUID							= "uuid";
	private final String SG_ANALYTICS_SPLASH						= "splash_display_duration";
	private boolean mSplashLogged;
	private final String SG_ANALYTICS_RCVR_UP_DELAY					= "default_receiver_up_delay";
	private boolean mRcvrUpDelayLogged;
	private final String SG_ANALYTICS_CONN_STATUS					= "conn_process_status";
	private boolean mConnStatusLogged;
	private final String SG_ANALYTICS_FIRST_DISP					= "first_displayed_screen";
	private boolean mFirstDisplayedLogged;
	private final String SG_ANALYTICS_FIRST_SEL						= "first_selected_screen";
	private boolean mFirstSelLogged;
	private final String SG_ANALYTICS_GRID_SRC						= "grid_data_load_source";
	private final String SG_ANALYTICS_FIL_CHG_PVR					= "first_filter_change_in_pvr";
	private boolean mFilterChangePVRLogged;
	private final String SG_ANALYTICS_RCVR_NAME						= "primary_receiver_name";
	private boolean mRcvrNameLogged;
	private final String SG_ANALYTICS_RCVR_VERSION					= "primary_receiver_soft_version";
	private boolean mRcvrVersionLogged;
	private final String SG_ANALYTICS_RCVR_IP						= "primary_receiver_ip_connected";
	private boolean mRcvrIPConnLogged;
	private final String SG_ANALYTICS_USER_STREAMED					= "user_streamed";
	private final String SG_ANALYTICS_STREAMED						= "stream_successfully";
	private final String SG_ANALYTICS_STREAMED_DUR					= "streaming_session_duration";
	private final String SG_ANALYTICS_RCVR_MODEL					= "primary_receiver_model";
	private boolean mRcvrModelLogged;
	
	
	/**
	 * Values for the grid_data_load_source key; sendAnalyticsData posts only FRESH_LOAD.
	 */
	public final String SG_ANALYTICS_FRESH_LOAD						= "1";
	public final String SG_ANALYTICS_FRESH_RELOAD					= "2";
	public final String SG_ANALYTICS_FRESH_CACHED					= "3";
	
	/**
	 * When false, sendAnalyticsData discards the engine's collected data instead of sending it;
	 * initializeLogger loads this from the "SG_PRIVACY_POLICY" preference, defaulting to true.
	 */
	private boolean mEnableAnalytics = true;
	
	/**
	 * Cast to SGSlingGuide in sendAnalyticsData whenever the receiver IP field has not been
	 * logged, so it must be that activity type.
	 */
	private Activity mParent = null;
	
	/**
	 * Replacing the instance also resets all flags. The enable flag is read before
	 * logLoginFailures because that method sends batches, which check it. The constants are posted
	 * first so the first failure batch carries them.
	 */
	public static void initializeLogger(Activity actParent)
	{
		SlingGuideApp appInst = SlingGuideApp.GetInstance();
		
		mLogger = new SGLogger(actParent);
		mLogger.mEnableAnalytics = appInst.getBooleanPref("SG_PRIVACY_POLICY", true);
		
		mLogger.logAnalyticsConstants();

		mLogger.logLoginFailures();	
		
		// Posted into the fresh batch left by logLoginFailures; %d needs an integer type, so a
		// value such as 1500 is posted as "1500".
		SGLogger.logField(SGLogger.SG_LOGGER_SPLASH, String.format("%d", appInst._timeTakenLogin));
	}
	
	private SGLogger(Activity actParent)
	{
		mParent = actParent;
	}
	
	/**
	 * Stored failures are kept under keys "FailedItem0" to "FailedItem{n-1}" with the count in
	 * "FailedLoginCount". Each one is posted as the connection status and sent as its own batch; a
	 * count of 2 gives two sends. A missing item posts "0", and a count of 0 skips the loop.
	 */
	private void logLoginFailures()
	{
		int iNoOfFailures = 0;
		SlingGuideApp appInst = SlingGuideApp.GetInstance();
		
		iNoOfFailures = appInst.getIntPref("FailedLoginCount", 0);
		
		for(int i = 0; i < iNoOfFailures; i++)
		{
			// Build the preference key
			String keyName = "FailedItem" + i;
			
			// Get the item
			String failedItem = appInst.getStringPref(keyName, "0");
			// Not dropped by the once-per-batch gate, because the send in the previous pass has
			// already cleared mConnStatusLogged.
			logField(SG_LOGGER_CONN_STATUS, failedItem);
			
			// Passing false makes the send post the constant fields again, so the next failure
			// batch also carries them.
			sendAnalyticsData(false);
			
			// Each item is removed once it has been sent; the count is zeroed after the loop, so a
			// later launch does not send the same failures again.
			appInst.removePref(keyName);
		}
		
		appInst.setIntPref("FailedLoginCount", 0);
	}
	
	/**
	 * Posts the fields that have no once-per-batch gate. It is called again after every send,
	 * because the engine batch is started over at that point.
	 */
	private void logAnalyticsConstants()
	{
		SlingGuideApp appInst = SlingGuideApp.GetInstance();
				
		// Serves as the default for the stored UUID. The returned value matches this random one
		// only when the default was used, and only then is it saved, so later launches reuse the
		// same identifier.
		UUID u = UUID.randomUUID();
		
		// Table name
		this.logField(SGLogger.SG_LOGGER_TABLE_NAME, appInst.getStringPref("business-table-name", "RPVR_Android"));
		
		// Application version
		this.logField(SGLogger.SG_LOGGER_VERSION, appInst.getAppVersion());
		
		// UUID
		String strUUID = appInst.getStringPref("UUID", u.toString());
		
		if(strUUID.compareToIgnoreCase(u.toString()) == 0)
		{
			// Set the UUID only when its a fresh install
			appInst.setStringPref("UUID", strUUID);
		}
		
		this.logField(SGLogger.SG_LOGGER_UUID, strUUID );
		
		// Post the device info into logger
		this.logField(SGLogger.SG_LOGGER_DEV_ID, appInst.getUserAgentString());
		
		// Build.VERSION.RELEASE is the user-visible Android version string.
		this.logField(SGLogger.SG_LOGGER_OS_VER, Build.VERSION.RELEASE);
		
		// Build.BRAND is the device brand, posted under the carrier_code key.
		this.logField(SGLogger.SG_LOGGER_CARRIER_CODE, Build.BRAND);
	}
	
	/**
	 * Afterwards logField only writes an error to the log, while isAnalyticsEnabled and
	 * sendAnalyticsData throw NullPointerException.
	 */
	public static void unInitializeLogger()
	{
		mLogger = null;
	}
	
	/**
	 * Throws NullPointerException if called before initializeLogger.
	 */
	public static boolean isAnalyticsEnabled()
	{
		return mLogger.mEnableAnalytics;
	}
	
	/**
	 * Ignored when there is no instance. The setting is not saved here, and initializeLogger reads
	 * the preference again.
	 */
	public static void enableAnalytics(boolean a_bEnableAnalytics)
	{
		if(mLogger != null)
		{
			mLogger.mEnableAnalytics = a_bEnableAnalytics;
		}
	}
	
	/**
	 * This function sends data to logger
	 * @param fieldType
	 * @param value
	 */
	public static void logField(int fieldType, String value)
	{
		// Fields logged before initializeLogger are dropped with only an error line in the log.
		if(mLogger == null)
		{
			Log.e("SGLogger", "logField: SGLogger not initialized");
			return;
		}		
		
		// Version, table, device, OS, carrier and UUID fields are forwarded on every call. Most
		// other fields are forwarded only on their first call per batch. For example, WATCH with
		// "A" then "B" forwards only "A" until sendAnalyticsData resets the flags. Unknown
		// selectors fall through the switch and do nothing.
		switch (fieldType)
		{
		case SG_LOGGER_VERSION:
			SlingGuideEngine.JNILogField( mLogger.SG_ANALYTICS_APP_VERSION, value);
			break;
			
		case SG_LOGGER_TABLE_NAME:
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_TABLE_NAME, value);
			break;
			
		// The access fields ignore value and always post "true"; sendAnalyticsData posts "false"
		// if one was never reached.
		case SG_LOGGER_GRID_ACCSD:
			if( !mLogger.mGridAccsdLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_GRID_ACCSD, SG_ANALYTICS_TRUE);
				mLogger.mGridAccsdLogged = true;
			}
			break;
			
		case SG_LOGGER_PVR_ACCSD:
			if( !mLogger.mPVRAccsdLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_PVR_ACCSD, SG_ANALYTICS_TRUE);
				mLogger.mPVRAccsdLogged = true;
			}
			break;
			
		case SG_LOGGER_SEARCH_ACCSD:
			if( !mLogger.mSearchAccsdLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_SEARCH_ACCSD, SG_ANALYTICS_TRUE);
				mLogger.mSearchAccsdLogged = true;
			}
			break;
			
		case SG_LOGGER_FILTER_MODIFIED:
			if( !mLogger.mFilterModLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FILTER_MOD, SG_ANALYTICS_TRUE);
				mLogger.mFilterModLogged = true;
			}
			break;
			
		case SG_LOGGER_WATCH:
			if( !mLogger.mWatchLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIRST_WATCH, value);
				mLogger.mWatchLogged = true;
			}
			break;
			
		case SG_LOGGER_REC:
			if( !mLogger.mRecLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIRST_REC, value);
				mLogger.mRecLogged = true;
			}
			break;
			
		case SG_LOGGER_SEARCH:
			if( !mLogger.mSearchLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIRST_SEARCH, value);
				mLogger.mSearchLogged = true;
			}
			break;
		
		case SG_LOGGER_DEV_ID:
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_DEVICE_ID, value);
			break;
			
		case SG_LOGGER_OS_VER:
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_DEVICE_OS, value);
			break;
			
		case SG_LOGGER_CARRIER_CODE:
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_CARRIER, value);
			break;
			
		case SG_LOGGER_FILTER_CHANGE_GRID:
			if( !mLogger.mFilterChangeGridLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIL_CHG_GRID, value);
				mLogger.mFilterChangeGridLogged = true;
			}
			break;
			
		case SG_LOGGER_FILTER_CHANGE_SEARCH:
			if( !mLogger.mFilterChangeSearchLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIL_CHG_SEARCH, value);
				mLogger.mFilterChangeSearchLogged = true;
			}
			break;
			
		case SG_LOGGER_TIME_SEARCH:
			if( !mLogger.mTimeSearchLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_TIME_SEARCH, value);
				mLogger.mTimeSearchLogged = true;
			}
			break;
			
		case SG_LOGGER_UUID:
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_UUID, value);
			break;
			
		case SG_LOGGER_SPLASH:
			if( !mLogger.mSplashLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_SPLASH, value);
				mLogger.mSplashLogged = true;
			}
			break;
			
		case SG_LOGGER_RCVR_UP_DELAY:
			if( !mLogger.mRcvrUpDelayLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_UP_DELAY, value);
				mLogger.mRcvrUpDelayLogged = true;
			}
			break;
			
		case SG_LOGGER_CONN_STATUS:
			if( !mLogger.mConnStatusLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_CONN_STATUS, value);
				mLogger.mConnStatusLogged = true;
			}
			break;
			
		case SG_LOGGER_FIRST_DISPLAYED:
			if( !mLogger.mFirstDisplayedLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIRST_DISP, value);
				mLogger.mFirstDisplayedLogged = true;
			}
			break;
			
		case SG_LOGGER_FIRST_SEL:
			if( !mLogger.mFirstSelLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIRST_SEL, value);
				mLogger.mFirstSelLogged = true;
			}
			break;
			
		// Has no effect; sendAnalyticsData always posts FRESH_LOAD for this key.
		case SG_LOGGER_GRID_SRC:
			break;
			
		case SG_LOGGER_FILTER_CHANGE_PVR:
			if( !mLogger.mFilterChangePVRLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIL_CHG_PVR, value);
				mLogger.mFilterChangePVRLogged = true;
			}
			break;
			
		case SG_LOGGER_RCVR_NAME:
			if( !mLogger.mRcvrNameLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_NAME, value);
				mLogger.mRcvrNameLogged = true;
			}
			break;
			
		case SG_LOGGER_RCVR_VERSION:
			if( !mLogger.mRcvrVersionLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_VERSION, value);
				mLogger.mRcvrVersionLogged = true;
			}
			break;
			
		case SG_LOGGER_RCVR_IP:
			if( !mLogger.mRcvrIPConnLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_IP, value);
				mLogger.mRcvrIPConnLogged = true;
			}
			break;
			
		// Last case, so falling out of the switch needs no break.
		case SG_LOGGER_RCVR_MODEL:
			if( !mLogger.mRcvrModelLogged )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_MODEL, value);
				mLogger.mRcvrModelLogged = true;
			}
			
		}
		
	}
	

	/**
	 * This function posts the analytics data
	 * @param bOnNextLaunch: passed on to the engine when sending the data
	 */
	public static void sendAnalyticsData(boolean bOnNextLaunch)
	{
		// If analytics are not allowed flush the data
		if( !mLogger.mEnableAnalytics )
		{
			// reset data
			SlingGuideEngine.JNIResetAnalytics();
			
			// Clear everything
			mLogger.ResetState();
			
			// When analytics are disabled, nothing is sent: the engine data and all flags are
			// cleared. The constants are posted again for the next batch unless the send was meant
			// for the next launch.
			if( !bOnNextLaunch )
			{
				mLogger.logAnalyticsConstants();
			}
			
			return;
		}
		
		// Check if all the logger fields are posted. If not post them as false
		if( !mLogger.mGridAccsdLogged )
		{
			// Every gated field is posted in each batch. Access fields default to "false" and the
			// rest default to "0", so a session that never opened the PVR still reports
			// pvr_accessed as "false".
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_GRID_ACCSD, SG_ANALYTICS_FALSE);
		}
		
		if( !mLogger.mPVRAccsdLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_PVR_ACCSD, SG_ANALYTICS_FALSE);
		}
		
		if( !mLogger.mSearchAccsdLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_SEARCH_ACCSD, SG_ANALYTICS_FALSE);
		}
		
		if( !mLogger.mFilterModLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FILTER_MOD, SG_ANALYTICS_FALSE);
		}
		
		if( !mLogger.mWatchLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIRST_WATCH, "0");
		}
		
		if( !mLogger.mRecLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIRST_REC, "0");
		}
		
		if( !mLogger.mSearchLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIRST_SEARCH, "0");
		}
		
		if( !mLogger.mFilterChangeGridLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIL_CHG_GRID, "0");
		}
		
		if( !mLogger.mFilterChangeSearchLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIL_CHG_SEARCH, "0");
		}
		
		if( !mLogger.mTimeSearchLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_TIME_SEARCH, "0");
		}
		
		if( !mLogger.mSplashLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_SPLASH, "0");
		}
		
		if( !mLogger.mRcvrUpDelayLogged )
		{			
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_UP_DELAY, "0");
		}
		
		if( !mLogger.mConnStatusLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_CONN_STATUS, "0");
		}
		
		if( !mLogger.mFirstDisplayedLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIRST_DISP, "0");
		}
		
		if( !mLogger.mFirstSelLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIRST_SEL, "0");
		}
		
		// Posted on every send regardless of any logField call.
		SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_GRID_SRC, mLogger.SG_ANALYTICS_FRESH_LOAD);
		
		if( !mLogger.mFilterChangePVRLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_FIL_CHG_PVR, "0");
		}
		
		if( !mLogger.mRcvrNameLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_NAME, "0");
		}
		
		if( !mLogger.mRcvrModelLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_MODEL, "0");
		}
		
		if( !mLogger.mRcvrVersionLogged )
		{
			SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_VERSION, "0");
		}
		
		if( !mLogger.mRcvrIPConnLogged )
		{
			// get the receiver status
			SGSlingGuide slingGuide = (SGSlingGuide)mLogger.mParent;
			
			// The receiver IP field is derived rather than defaulted. It is "true" only when the
			// receiver is online and a receiver name was logged in this batch. An online receiver
			// with no logged name still gives "false".
			int iEngineStatus = slingGuide.getReceiverStatus();
			
			// 2: logged into the engine
			if( iEngineStatus != ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE )
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_IP, mLogger.SG_ANALYTICS_FALSE);
			}
			else if( mLogger.mRcvrNameLogged )	// User has logged into the receiver
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_IP, mLogger.SG_ANALYTICS_TRUE);
			}
			else
			{
				SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_RCVR_IP, mLogger.SG_ANALYTICS_FALSE);
			}
		}
		
		// logField has no selector for the three streaming keys, so each batch reports "false",
		// "false" and "0" for them.
		SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_USER_STREAMED, mLogger.SG_ANALYTICS_FALSE);
		
		SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_STREAMED, mLogger.SG_ANALYTICS_FALSE);
		
		SlingGuideEngine.JNILogField(mLogger.SG_ANALYTICS_STREAMED_DUR, "0");
		
		// The deferral flag is passed straight to the engine; the flags below are cleared in both
		// cases.
		SlingGuideEngine.JNISendAnalyticsData(bOnNextLaunch);
		
		// Clear everything
		mLogger.ResetState();
		
		// A deferred send leaves the batch empty; the next initializeLogger posts the constants
		// again.
		if( !bOnNextLaunch )
		{
			mLogger.logAnalyticsConstants();
		}
	}
	
	/**
	 * Clears only the once-per-batch flags. The enable flag, the parent and any data already in
	 * the engine are left as they are.
	 */
	private void ResetState()
	{
		mRcvrModelLogged = false;
		mRcvrIPConnLogged = false;
		mFilterChangePVRLogged = false;
		mRcvrVersionLogged = false;
		mRcvrNameLogged = false;
		mFirstSelLogged = false;
		mFirstDisplayedLogged = false;
		mConnStatusLogged = false;
		mRcvrUpDelayLogged = false;
		mSplashLogged = false;
		mTimeSearchLogged = false;
		mFilterChangeSearchLogged = false;
		mFilterChangeGridLogged = false;
		mSearchLogged = false;
		mRecLogged = false;
		mWatchLogged = false;
		mFilterModLogged = false;
		mSearchAccsdLogged = false;
		mPVRAccsdLogged = false;
		mGridAccsdLogged = false;
	}

}
