/*
 * Runs QQ login work on the thread of its looper. Each message code picks one call on a
 * QQSnsProcessor built from the activity: 0 starts authentication with the bundled app id, 1
 * forwards an activity result, 2 shows the loading dialog and 3 removes it.
 */
package com.callevik.lib.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class QQHandler extends Handler {
	Activity activity = null;
	QQSnsProcessor qqSnsUtil = null;

	public QQHandler(Activity activity) {
		this.activity = activity;
		qqSnsUtil = new QQSnsProcessor(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0: {
			Bundle bundle = msg.getData();
			String appId = bundle.getString("appId");
			qqSnsUtil.authenticate(appId);
			// This registers the handler with the processor, whose request listener later posts
			// codes 2 and 3 back here.
			qqSnsUtil.setHandler(this);
		}
			break;
		case 1: {
			Bundle bundle = msg.getData();
			int requestcode = bundle.getInt("requestCode");
			int resultCode = bundle.getInt("resultCode");
			Intent intent = bundle.getParcelable("data");
			qqSnsUtil.onActivityResult(requestcode, resultCode, intent);
		}
			break;
		case 2:
			qqSnsUtil.showLoadingBox();
			break;
		case 3:
			qqSnsUtil.removeLoadingBox();
			break;
		default:
			break;
		}
	}

}
