package cn.jpush.android.util;

import android.util.Log;

/**
 * Logs the place in the code that calls it.
 */
public class Logger {
	private static final String TAG = "JPush";

	public static void error() {
		Log.e(TAG, caller());
	}

	public static void debug() {
		Log.d(TAG, caller());
	}

	public static void info() {
		Log.i(TAG, caller());
	}

	private static String caller() {
		// Index 2 skips caller() and error/debug/info. Calling caller() from one level deeper
		// would log the wrong frame.
		return String.valueOf(new Throwable().getStackTrace()[2]);
	}
}
