package com.callevik.lib.jni;

import android.app.Activity;

/**
 * Bridge for calls from the game's native side; keeps the activity they run against.
 */
public class NativeCallJni {
	/**
	 * Static, so every init replaces it. The last activity passed is the one held.
	 */
	static Activity mActivity = null;

	public static void init(Activity activity) {
		mActivity = activity;
	}
}
