/*
 * Runs Sina Weibo login work on its looper's thread. Code 0 authenticates with the bundled
 * consumer key and redirect URL, 1 shows the processor's loading dialog and 2 closes it. The
 * processor receives this handler at construction so its user listener can post code 1 back.
 */
package com.callevik.lib.sina;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SinaHandler extends Handler {
	SinaSnsProcessor sinaUtil = null;
	Activity activity = null;
	private static final String TAG = "SinaHandler";

	public SinaHandler() {
		// This constructor leaves activity null, so the processor has no activity for authorize or
		// for its dialogs.
		sinaUtil = new SinaSnsProcessor(this);
	}

	public SinaHandler(Activity activity) {
		this.activity = activity;
		sinaUtil = new SinaSnsProcessor(activity, this);
	}

	@Override
	public void handleMessage(Message msg) {
		Log.i(TAG, "handleMessage what: " + msg.what);
		super.handleMessage(msg);

		switch (msg.what) {
		case 0: {
			Bundle bundle = msg.getData();
			String consumerKey = bundle.getString("consumerKey");
			String redirect_url = bundle.getString("redirect_url");

			sinaUtil.authenticate(consumerKey, redirect_url);
		}
			break;
		case 1:
			sinaUtil.showLoadingBox();
			break;
		case 2:
			sinaUtil.closeProgress();
			break;

		default:
			break;
		}
	}
}
