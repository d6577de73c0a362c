// Stand-in for Umeng's feedback SDK (no feedback server here): keeps the user info it is given
// and opens the feedback screen.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	private final Context context;
	private UserInfo userInfo;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Nothing to sync with: there is no feedback server. */
	public void sync() {
		Log.i("FeedbackAgent", "sync");
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, FeedbackActivity.class));
	}
}
