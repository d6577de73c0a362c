package com.callevik.lib.pay;

import android.app.Activity;

/**
 * Payment entry, built by the game activity; keeps the activity it is given.
 */
public class AlipayInterface {
	/**
	 * Static and set by the constructor, so each new instance replaces it for all.
	 */
	static Activity mActivity = null;

	public AlipayInterface(Activity activity) {
		mActivity = activity;
	}
}
