// Stand-in for the Weibo SDK: the account API, answering for the token's account.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI {
	private final Oauth2AccessToken accessToken;

	public AccountAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void getUid(final RequestListener listener) {
		Weibo.post(new Runnable() {
			@Override
			public void run() {
				Long uid = Weibo.tokens.get(accessToken.getToken());
				// This stub never calls onIOException, unlike the Weibo SDK, whose requests can
				// fail on the network.
				if (uid == null || !accessToken.isSessionValid())
					listener.onError(new WeiboException("invalid token"));
				else
					listener.onComplete("{\"uid\":" + uid + "}");
			}
		});
	}
}
