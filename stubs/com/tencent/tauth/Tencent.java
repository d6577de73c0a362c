// Stand-in for the QQ sign-in SDK (a sign-in service, not rebuilt here). It signs in the account
// that signInOnDevice put on the device, as the QQ app would, and answers from that account.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final int REQUEST_LOGIN = 1;
	/** Lifetime of a session, in seconds. */
	private static final long EXPIRES_IN = 7 * 24 * 3600;
	static String deviceOpenId;
	static String deviceNickname;

	private IUiListener loginListener;
	private String openId;
	private String nickname;
	private long expiresAt;

	/** Signs an account in on the device; a null open id signs it out. */
	public static void signInOnDevice(String openId, String nickname) {
		deviceOpenId = openId;
		deviceNickname = nickname;
	}

	/**
	 * The app id and context are ignored here; the real SDK keeps them for sign-in and API calls.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return openId != null && System.currentTimeMillis() < expiresAt;
	}

	public String getOpenId() {
		return openId;
	}

	/** Opens the sign-in screen; its result comes back through onActivityResult. */
	public void login(Activity activity, String scope, IUiListener listener) {
		loginListener = listener;
		activity.startActivityForResult(new Intent(activity, SignInActivity.class), REQUEST_LOGIN);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		IUiListener listener = loginListener;
		if (requestCode != REQUEST_LOGIN || listener == null)
			return;
		loginListener = null;
		if (resultCode != Activity.RESULT_OK || deviceOpenId == null) {
			listener.onCancel();
			return;
		}
		JSONObject response = new JSONObject();
		try {
			response.put("openid", deviceOpenId);
			response.put("access_token", UUID.randomUUID().toString());
			response.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		openId = deviceOpenId;
		nickname = deviceNickname;
		expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
		listener.onComplete(response);
	}

	/** Answers later on the main thread; only the simple user info is served. */
	public void requestAsync(final String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!"user/get_simple_userinfo".equals(graphPath)) {
					listener.onHttpStatusException(new HttpStatusException("404 " + graphPath), state);
					return;
				}
				JSONObject reply = new JSONObject();
				try {
					reply.put("nickname", nickname);
				} catch (JSONException e) {
					listener.onJSONException(e, state);
					return;
				}
				listener.onComplete(reply, state);
			}
		});
	}
}
