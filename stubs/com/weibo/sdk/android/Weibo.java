// Stand-in for the Weibo SDK (a sign-in service, not rebuilt here). It authorizes the account that
// signInOnDevice put on the device and answers the API calls for the accounts signed in so far.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Weibo {
	/** Lifetime of an access token, in seconds. */
	private static final long EXPIRES_IN = 24 * 3600;
	/** Screen names by uid. */
	public static final Map<Long, String> users = new HashMap<Long, String>();
	/** Uids by the access tokens issued to them. */
	public static final Map<String, Long> tokens = new HashMap<String, Long>();
	private static Long deviceUid;

	/** Signs an account in on the device; a null uid signs it out. */
	public static void signInOnDevice(Long uid, String screenName) {
		deviceUid = uid;
		if (uid != null)
			users.put(uid, screenName);
	}

	/**
	 * Returns a new object on each call and ignores both arguments; the SDK keeps one instance
	 * that holds them.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				if (deviceUid == null) {
					listener.onCancel();
					return;
				}
				String token = UUID.randomUUID().toString();
				tokens.put(token, deviceUid);
				Bundle values = new Bundle();
				values.putString("access_token", token);
				values.putString("expires_in", String.valueOf(EXPIRES_IN));
				listener.onComplete(values);
			}
		});
	}

	/** Every answer comes later on the main thread. */
	public static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
