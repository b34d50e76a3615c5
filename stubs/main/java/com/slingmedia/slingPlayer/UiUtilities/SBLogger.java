/*
 * Stand-in for the player library's logger, which no registry serves: writes through
 * android.util.Log at the level set with LOG_INIT.
 */
package com.slingmedia.slingPlayer.UiUtilities;

import android.util.Log;

public final class SBLogger {
	public static final int SPM_DISABLE_LOG = 0;
	public static final int SPM_LOG_LEVEL_ONLY_ALL = 1;

	private static int _level = SPM_LOG_LEVEL_ONLY_ALL;

	private SBLogger() {
	}

	public static void LOG_INIT(int level) {
		_level = level;
	}

	public static void LOGString(String tag, String msg) {
		if (_level != SPM_DISABLE_LOG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void LOGString_Message(String tag, String msg) {
		if (_level != SPM_DISABLE_LOG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void LOGString_Error(String tag, String msg) {
		if (_level != SPM_DISABLE_LOG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
