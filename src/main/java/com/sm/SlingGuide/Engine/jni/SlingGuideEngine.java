/*
 * Declares the Java entry points of a native guide engine; every method is static and native, so
 * the work is done in native code and the Java side only shapes the arguments. Most calls come in
 * request and read groups: a method ending in Req takes an SGEventsListener and a handle and
 * returns an int, and separate getters take a handle plus an index and return a data object, a
 * String or a count. StringBuffer arguments appear where text must come back, since a
 * StringBuffer, unlike a String, can be changed in place by the callee.
 */
package com.sm.SlingGuide.Engine.jni;

import com.sm.SlingGuide.Engine.SGEventsListener;
import com.sm.SlingGuide.Engine.data.ChannelInfo;
import com.sm.SlingGuide.Engine.data.DVREventsInfo;
import com.sm.SlingGuide.Engine.data.DVRTimerInfo;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Engine.data.FilterInfo;
import com.sm.SlingGuide.Engine.data.GridProgramInfo;
import com.sm.SlingGuide.Engine.data.ReceiverInfo;
import com.sm.SlingGuide.Engine.data.SatTimerInfo;

/**
 * There are no fields or instance methods, so any state shared between a request and the later
 * reads of its results lives on the native side, not in this class.
 */
public class SlingGuideEngine {

	/*
	 * Static functions
	 */
	public native static void JNIEnableLog(boolean bEnable);
	
	/**
	 * Both strings go to native code as given, and the call returns no status to check.
	 */
	public native static void JNILogField(String aFileName, String aLogData);
	
	public native static int JNIInitialize(SGEventsListener aEventListener);
	
	public native static void JNIUninitialize();
	
	/**
	 * aLocale is the only StringBuffer here, so it is the one argument the native side can fill or
	 * rewrite; every other text value is an immutable String.
	 */
	public native static int JNISlingGuideInit(SGEventsListener aEventListener,
			int aSGHandle,
			String aHostName,
			String aServerID,
			StringBuffer aLocale,
			String aProvFileName,
			String aConfFileName,
			int aSGServerType,
			boolean aEncryption,
			int aMcastPort,
			int aPollingInterval,
			String aAppName,
			String aAppVersion,
			boolean aReset);

	/**
	 * Unlike JNISlingGuideInit, the locale is a plain String here, so no locale text can be handed
	 * back through this call.
	 */
	public native static int JNISlingGuideInitWithTicket(SGEventsListener aEventListener,
			int aSGHandle,
			String aSGServer,
			String sessionTicket, 
			String aLocale,
			int aStbId,
			int aDCCType); 
			
	public native static int JNISlingGuideLogin(SGEventsListener aEventListener,
			int aSGHandle,
			String username,
			String password, 
			String deviceId, 
			boolean userByDevice,
			String appId, 
			int aMcastPort,
			int aPollingInterval,
			boolean aReset); 
			
	/**
	 * No listener is passed, so the returned int is the result the caller can check directly.
	 */
	public native static int JNISlingGuideSetGuideDetails(int aSGHandle,
			int aGuideType,
			String aGuideName,
			String aGuideData);
			
	public native static int JNISacLogin(SGEventsListener aEventListener,
			int aSGHandle,
			String dccIp,
			String deviceId,
			String userName,
			String token);
	
	/**
	 * The request is named only by its handle, and being void the call reports nothing about
	 * whether anything was cancelled.
	 */
	public native static void JNICancelRequest(int aSGHandle);
	
	/**
	 * Takes just the listener and no handle, unlike JNISacLogin, which also takes the handle,
	 * address, device and credentials.
	 */
	public native static void JNISacLogout(SGEventsListener aEventListener);
	
	/**
	 * aRespString is a mutable buffer, so the native side can both read the response text and
	 * write into it.
	 */
	public native static int JNIProcessInitResponse(int aSGHandle, StringBuffer aRespString);
	
	
	/*
	 * OOD specific functionalities. 
	 */
	// Get token and its expiry details if available.
	public native static int JNIGetToken(StringBuffer aToken, StringBuffer aExpiryTime);
	
	// Get sling guide setup details.
	public native static int JNIGetLoginDetails(int aSGHandle, 
											StringBuffer aUserName,
											StringBuffer aPassword,
											StringBuffer aMasterDeviceId,
											StringBuffer aAppId,
											StringBuffer aClientDeviceId);
	
	/*
	 * END: OOD specific functionalities.
	 */
	
	/*
	 *  GLOBAL SETTINGS...
	 */
	public native static void JNISetTimeBias(int aBiasInMins);
	
	/**
	 * aForceLocal is passed as an int rather than a boolean, and resumeContext is passed as a raw
	 * byte array.
	 */
	public native static int JNISetDefaultReceiver(SGEventsListener aEventListener,
			int aSGHandle,
			int aReceiverId,
			int aForceLocal,
			byte[] resumeContext);
	
	// aTimeOut should be in seconds
	public native static int JNISetTimeout(int aTimeOut);
	
	// hasHDChannels: 
	//		  0 if you don't have HD channels and 
	//		  1 if you have HD channels
	public native static int JNISetHDOption(int hasHDChannels);

	public native static void JNIResetAnalytics();
	
	public native static int JNISendAnalyticsData(boolean hasData);
	
	/*
	 *  END: GLOBAL SETTINGS...
	 */
	
	
	/*
	 * Functions (Common for SG server and STB)
	 */
	public native static int JNIGetGridDataReq(
			SGEventsListener aEventListener,
			int aHandle,
			byte[] aStartTimeBlockInMins,
			int aTimeSpanInSecs,
			int aFlags,
			int aNow,
			String aExtendedFilterInfo);
	
	public native static GridProgramInfo JNIGetGridProgramInfo(int aGridReqHandle, int aProgramIndex);
	
	/**
	 * aMarkChannelsAsRead is a flag passed alongside the start index; which channels it affects is
	 * decided in native code.
	 */
	public native static ChannelInfo JNIGetGridChannelInfo(int aGridReqHandle,
			int aStartChannelIndex,
			boolean aMarkChannelsAsRead);
	
	public native static int JNIGetFilterListReq(	SGEventsListener aEventListener,
			int a_iHandle);
	
	public native static FilterInfo	JNIGetFilterListDetails(
			int aFiltersListHandle,
			int aFilterIndex,
			boolean aMarkFiltersAsRead);
	
	public native static int JNIGetFilterListCount(int aFiltersListHandle);
	
	/**
	 * Carries no handle or listener, only a filter id and a flags word.
	 */
	public native static int JNISetActiveFilterParams(int aFilterID,
			int aFilterFlags);
	
	public native static int JNIStartPollingReq(SGEventsListener aEventListener);
	
	/**
	 * Stopping takes no arguments while starting takes a listener, so the stop call does not say
	 * which listener it concerns.
	 */
	public native static int JNIStopPollingReq();
	
	
	/*
	 * Common to both SG server and STB
	 */
	public native static int JNIGetProgramShowingReq(
			SGEventsListener aEventListener,
			int a_iHandle,
			int a_iSeriesId, 
			int a_iEpisodeId, 
			int a_stratTime,
			int a_endTime,
			int a_iSeriesFlag);
	
	public native static int JNIGetTimerPrioritiesReq(
			SGEventsListener aEventListener,
			int iGuideHandle);
	
	/**
	 * Returns each priority as a String, chosen by request handle and index, rather than as a data
	 * object like the other getters.
	 */
	public native static String JNIGetTimerPriorityDetails(int aRequestHandle, int aPriorityIndex);

	/*
	 * ******************************************************
	 * Client specific api's*****************************
	 * *******************************************************
	 */
	
	
	public native static int JNIGetReceiverListReq(
			SGEventsListener aEventListener,
			int aGuideHandle);
	
	/**
	 * This group of receiver calls takes no handle, so the list and status they read are not
	 * chosen per request by the caller.
	 */
	public native static int JNIGetReceiverStatus();
	
	public native static int JNIGetReceiverListCount();
	
	public native static ReceiverInfo JNIGetReceiverListDetails(int aIndex);
	
	public native static ReceiverInfo JNIGetDefaultReceiverInfo();
	
	public native static int JNIGetSatTimerStatusReq(
			SGEventsListener aEventListener,
			int a_iHandle);
	
	public native static SatTimerInfo JNIGetSatTimerStatus(int a_iHandle);
	
	/**
	 * Takes no handle, its include options are ints rather than booleans, and channelID is the
	 * only text argument.
	 */
	public native static int JNIGetProgramsReq(
			SGEventsListener aEventListener,
			int aProgEventAttr,
			int aNumOfEvents,
			int aStartChannelIndex,
			int aIncludeChannelLogo,
			int aIncludeSeriesInfo,
			int aStartSinceTime,
			int aTimeSpanInSecs,
			String channelID);
	

	/*
	 * DETAILED PROGRAM INFO...
	 */
	
	public native static int JNIGetProgramDetailsReq(int aEventId,
			SGEventsListener aEventListener,
			int a_iListID);
	
	public native static DetailedProgramInfo JNIGetProgramDetails(int a_iListID,
			int a_iProgramIndex);
	
	/*
	 * END: DETAILED PROGRAM INFO...
	 */
	
	/*
	 * SETTINGS FOR FILTERS...
	 */
	public native static int JNIGetFiltersMasterListReq(
			SGEventsListener aEventListener,
			int a_iHandle,
			int a_iFilterFlags);
	
	/**
	 * Two id arrays are passed with a single count, a_nFiltersCount.
	 */
	public native static int JNIUpdateFiltersMasterListReq(
			SGEventsListener aEventListener,
			int a_iHandle,
			int[] a_piIdsToAdd,
			int[] a_piIdsToRemove,
			int a_nFiltersCount);
	/*
	 * END: SETTINGS FOR FILTERS...
	 */
	
	/*
	 * Timer specific api's*****************************
	 */
	
	public native static DVRTimerInfo JNIGetTimerDetails(int getTimerList);
	
	
	public static native int JNIGetTimersReq(
		    SGEventsListener eventListener,
		    int a_iHandle,
		    int a_iSeriesId,
		    int a_iEpisodeId,
		    int a_iSeriesFlag,
		    int a_iStatusFlag);
	
	public static native int JNIGetTimersDetailsReq(
		    SGEventsListener eventListener,
		    int a_iHandle,
		    int a_iTimerInfoListID);
	
	public static native int JNIDeleteTimerReq(
		    SGEventsListener eventListener,
		    int a_iHandle,
		    int a_iTimerInfoListID);
	
	/**
	 * The priority parameter is a String here, whereas JNIUpdateTimerReq takes its priority as an
	 * int, so callers must hold it in both forms.
	 */
	public static native int JNIRecordProgramReq(
		    SGEventsListener eventListener,
		    int a_iHandle,
		    int a_iSeriesId,
		    int a_iEpisodeId, 
		    int a_iSeriesFlag,
		    String a_strTimerName,
		    int a_iTimerPadding,
		    String a_iTimerPriority,
		    int a_iFlags);
	
	/**
	 * Takes the leading arguments of JNIRecordProgramReq but no padding, priority or flags.
	 */
	public static native int JNIRecordEpisodeReq(
		    SGEventsListener eventListener,
		    int a_iHandle,
		    int a_iSeriesId,
		    int a_iEpisodeId, 
		    int a_iSeriesFlag,
		    String a_strTimerName);
	
	public static native int JNIUpdateTimerReq(
		    SGEventsListener eventListener,
		    int a_iHandle,
		    int a_iTimerId,
		    int a_iStatus,
		    int a_iSeriesFlag,
		    int a_iStartTime,
		    int a_iTimerPadding,
		    int a_iTimerPriority,
		    String a_strTimerName);
	
	/**
	 * a_pDateType is passed as a byte array, alongside episode and day counts as ints.
	 */
	public static native int JNIDeleteInScheduleRangeReq(
		    SGEventsListener eventListener,
		    int a_iHandle,
		    int a_iSeriesID,
		    byte[] a_pDateType,
		    int a_iNoOfEpisodes,
		    int a_iNoOfDays);
	
	/**
	 * Like JNIGetTimerDetails it returns a DVRTimerInfo, but it takes both a handle and a list id
	 * rather than a single int.
	 */
	public native static DVRTimerInfo JNIGetTimerInfo(
		    int a_iHandle, int a_iTimerInfoListID);
	
	public static native int JNIRestoreTimerReq(
		    SGEventsListener eventListener, int handle, int a_iTimerRestoreID);
	
	
	public native static int JNIDeleteProgramReq(SGEventsListener aEventListener,
			int aTimerRequestHandle, int aTimerID);
	
		/**
		 * Watch program request
		 * @param SGEventsListener
		 * @param int Client handle
		 * @param int Program ID
		 * @param String IP
		 * @param int Mode
		 * @param boolean is ZipCodeAvailable
		 * @param boolean is PostalCodeAvailable
		 * @return int
		 */
		public static native int JNIWatchProgramReq(
			    SGEventsListener eventListener,
			    int a_iHandle,
				int a_iProgramId,
				String a_szIP,
				int a_iMode,
				boolean a_iZcAvailable,
				boolean a_iPcAvailable);
		
		public static native int JNISendKey(
			    SGEventsListener eventListener,
			    int a_iHandle,
			    int a_iKeyCode);
		
		public native static int JNIGetChannelCount(int a_iHandle);
		
		/**
		 * Paging is given by a_iStartIndex and a_iNumProgs; JNIGetRecordProgramlist below reads
		 * entries by handle and index.
		 */
		public static native int JNIGetRecordProgramlistReq(
			    SGEventsListener eventListener,
			    int a_iHandle,
			    int a_iFlags,
			    int a_iStartIndex,
			    int a_iNumProgs);

	public static native DetailedProgramInfo JNIGetRecordProgramlist( int a_iHandle , int iProgramIndex);
	
	public static native int JNIGetResultCount(int a_iHandle);
	
	/**
	 * Returns text as a String for a handle, unlike the StringBuffer outputs used by the login and
	 * token calls.
	 */
	public static native String JNIGetSGServer(int a_iHandle);
	
	/**
	 * Void and keyed only by handle, so no status tells the caller whether anything was released.
	 */
	public native static void JNIReleaseResponseInfo(int iHandle);
	
	// DVR list
	public static native int JNIGetDVREventsReq(SGEventsListener eventListener, int a_iHandle,
											int a_iStartTime, int a_iEndTime, int a_iStartPos, 
											int a_iCount,  int a_iAttr, byte[] a_pFilter, 
											int a_iSortOrder);
	/**
	 * Reads one event by request id and index; JNIGetListCount on the next line takes the same
	 * kind of id.
	 */
	public native static DVREventsInfo JNIGetDVREventsDetails(int aEventsRequestID, int aIndex);
	public native static int JNIGetListCount(int aEventsRequestID);

	public static native int JNIDeleteDVREventsReq(SGEventsListener aEventListener, int aEventsRequestID, int aEventID, int aSequenceValue);

	/**
	 * JNIAddRef and JNIReleaseRef are void calls on a bare handle, so neither reports a count or
	 * status back to Java.
	 */
	public static native void JNIAddRef(int handle);
	public static native void	 JNIReleaseRef(int handle);
	
	//Get Episodes List req.... 
	public static native int JNIGetEpisodesListReq(SGEventsListener a_pListener ,int a_iHandle, int a_iSeasonId, int a_iSeriesID, 
										       int a_iStartTime, int a_iEndTime, int a_iStatusFlag, int a_iStartPos, int a_iCount);

}
