package com.bralarel.lib.common;

import android.util.Log;

/**
 * The app's error log, on android.util.Log.
 */
public final class LogUtils {
	private static final String TAG = "SelfOrder";

	private LogUtils() {
	}

	/** Log.e rejects a null message, so null is logged as the text null. */
	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
