// Stand-in for the Weibo SDK: the users API, answering a known user's profile.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	/**
	 * The token is ignored, so show answers without a valid token, unlike the Weibo users API,
	 * which needs one.
	 */
	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	public void show(final long uid, final RequestListener listener) {
		Weibo.post(new Runnable() {
			@Override
			public void run() {
				String screenName = Weibo.users.get(uid);
				if (screenName == null) {
					listener.onError(new WeiboException("unknown user " + uid));
					return;
				}
				try {
					JSONObject user = new JSONObject();
					user.put("id", uid);
					user.put("idstr", String.valueOf(uid));
					user.put("screen_name", screenName);
					listener.onComplete(user.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
