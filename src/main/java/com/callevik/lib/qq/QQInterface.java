/*
 * Static entry points that pack each QQ request into a Message for the shared QQHandler, so the
 * work runs on that handler's looper thread. init must be called before any other method, because
 * each one sends through the handler it creates. The no-argument Handler constructor binds that
 * handler to the looper of the thread that calls init.
 */
package com.callevik.lib.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

public class QQInterface {
	static QQHandler qqHandler = null;
	static Activity mActivity = null;
	private static final String TAG = "QQInterface";
	
	public static void init(Activity activity) {
		mActivity = activity;
		qqHandler= new QQHandler(mActivity);
	}

	public static void doQQLogin(String appID, String redirect_Url) {
		Log.i(TAG, (appID + redirect_Url));

		Message msg = new Message();
		msg.what = 0;
		Bundle bundle = new Bundle();
		bundle.putString("appId", appID);
		msg.setData(bundle);
		qqHandler.sendMessage(msg);
	}

	public static void doOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		Message msg = new Message();
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", requestCode);
		bundle.putInt("resultCode", resultCode);
		// The Intent travels as a parcelable under "data", which QQHandler reads back with
		// getParcelable before handing it to the SDK.
		bundle.putParcelable("data", data);
		msg.setData(bundle);

		qqHandler.sendMessage(msg);
	}

	public static void doShowLoading() {
		Message msg = new Message();
		msg.what = 2;
		qqHandler.sendMessage(msg);
	}

	public static void doRemoveLoading() {
		Message msg = new Message();
		msg.what = 3;
		qqHandler.sendMessage(msg);
	}
}
