package com.sm.SlingGuide.Common;

public interface SDKScopeValues {
	/**
	 * Scope values are explicit and run contiguously from KSE_ScopeOSAL at 0 to KSE_ScopeFWUpgrade
	 * at 17, so the next free value is 18.
	 */
	public final static int
			KSE_ScopeOSAL = 0, /*!< Scope for Operating system element*/
			KSE_ScopeNAL = 1, /*!< Scope for Network abstraction elements*/
			KSE_ScopeUAL = 2, /*!< Scope for Utility abstraction elements*/
			KSE_ScopeSBIL = 3, /*!< Scope for SBIL */
			KSE_ScopeDEMUX = 4, /*!< Scope for demuxers */
			KSE_ScopeSBFW = 5, /*!< Scope for SBFW */
			KSE_ScopeME = 6, /*!< Scope for Movie engine */
			KSE_ScopeSDK = 7, /*!< Scope for SDK engine */
			KSE_ScopeHTTP = 8, /*!< Scope for HTTP */
			KSE_ScopeJSON = 9, /*!< Scope for JSON */
			KSE_ScopeSAC = 10, /*!< Scope for SAC */
			KSE_ScopeSNATT = 11, /*!< Scope for SNATT */
			KSE_ScopeCPS = 12, /*!< Scope for CPS */
			KSE_ScopeSTATS = 13, /*!< Scope for Stats */
			KSE_ScopeGUIDE = 14, /*!< Scope for Guide services */
			KSE_ScopeCONFIG = 15, /*!< Scope for Config */
			KSE_ScopeApp = 16, /*!< Scope for App. */
			KSE_ScopeFWUpgrade = 17; /*!< Scope for Firmware upgrade. */
}
