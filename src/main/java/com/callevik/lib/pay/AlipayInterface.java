package com.callevik.lib.pay;

import android.app.Activity;

/**
 * Payment entry; built once by the game activity, which it keeps for the payment screens.
 */
public class AlipayInterface {
	static Activity mActivity = null;

	public AlipayInterface(Activity activity) {
		mActivity = activity;
	}
}
