/*
 * Static entry points that send Sina requests as Messages to a SinaHandler created by init, which
 * must run first. The handler is bound to the looper of the thread that calls init. Nothing here
 * sends code 1; the show request comes from the processor.
 */
package com.callevik.lib.sina;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

public class SinaInterface {
	private static final String TAG = "SinaInterface";
	static SinaHandler sinaHandler = null;
	static Activity mActivity = null;

	public static void init(Activity activity) {
		mActivity = activity;
		sinaHandler = new SinaHandler(activity);
	}

	public static void doSinaLogin(String consumerKey, String redirect_url) {
		Log.i(TAG, (consumerKey + " " + redirect_url));

		Message msg = new Message();
		msg.what = 0; // auth
		Bundle bundle = new Bundle();
		bundle.putString("consumerKey", consumerKey);
		bundle.putString("redirect_url", redirect_url);
		msg.setData(bundle);

		sinaHandler.sendMessage(msg);
	}

	public static void doRemoveLoading() {
		Log.i(TAG, "doRemoveLoading");
		Message msg = new Message();
		msg.what = 2;
		sinaHandler.sendMessage(msg);
	}
}
