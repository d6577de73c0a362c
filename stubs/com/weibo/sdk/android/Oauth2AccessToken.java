// Stand-in for the Weibo SDK: an access token and its expiry.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	final String token;
	private final long expiresAt;

	/** expiresIn: seconds from now. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresAt;
	}
}
