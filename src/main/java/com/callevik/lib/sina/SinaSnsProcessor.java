/*
 * Drives Sina Weibo login and hands the user id and screen name to native code. authenticate opens
 * the authorize dialog, and SinaAuthDialogListener builds accessToken from the result.
 * SinaAccountListener fetches the uid with that token and requests the profile. SinaUserListener
 * posts code 1 to show the loading box, then calls onSinaLoginCallBack. Failures along the chain
 * only log or do nothing, and the box closes only when code 2 arrives.
 */
package com.callevik.lib.sina;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.callevik.lib.util.BaseHelper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SinaSnsProcessor {
	private static final String TAG = "SinaSnsUtil";
	Activity activity = null;
	SinaHandler handler = null;
	Oauth2AccessToken accessToken = null;

	public SinaSnsProcessor(Activity activity, SinaHandler sinaHandler) {
		this.activity = activity;
		// SinaUserListener posts code 1 to this handler.
		this.handler = sinaHandler;
	}
	
	public SinaSnsProcessor(SinaHandler sinaHandler) {
		this.handler = sinaHandler;
	}

	public void setHandler(SinaHandler handler) {
		mSinaHandler = handler;
	}

	String uid = null;
	private SinaHandler mSinaHandler;

	public void authenticate(String consumerKey, String redirect_url) {
		Weibo mWeibo = Weibo.getInstance(consumerKey, redirect_url);
		mWeibo.authorize(activity, new SinaAuthDialogListener());
	}

	public class SinaAuthDialogListener implements WeiboAuthListener {
		private static final String TAG = "SinaAuthDialogListener";

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// The token and expiry come as strings from the dialog bundle. If the session is not
			// valid, the chain stops without a native callback or a dialog.
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				AccountAPI accountApi = new AccountAPI(accessToken);
				// SinaAccountListener receives the result and reads the same accessToken field for
				// the profile request.
				accountApi.getUid(new SinaAccountListener());
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Log.i(TAG, "onError");
		}

		@Override
		public void onCancel() {
			Log.i(TAG, "onCancel");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.i(TAG, "onWeiboException");
		}
	}

	/**
	 * Per instance, unlike the static QQ slot; a second show closes the first dialog.
	 */
	ProgressDialog mProgress = null;

	public void showLoadingBox() {
		closeProgress();
		mProgress = BaseHelper.showProgress(activity, null, "", false, true);
	}

	/**
	 * mProgress is cleared only after dismiss returns; if dismiss throws, the slot keeps the
	 * dialog.
	 */
	public void closeProgress() {
		Log.i(TAG, "closeProgress");
		try {
			if (mProgress != null) {
				Log.i(TAG, "closeProgress1");
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "closeProgress done");
	}

	public native static void onSinaLoginCallBack(String uid, String name);

	class SinaAccountListener implements RequestListener {
		private static final String TAG = "SinaAccountListener";

		@Override
		public void onError(WeiboException e) {
			Log.i(TAG, "onError" + e.getMessage());
		}

		@Override
		public void onComplete(String response) {
			Log.i(TAG, response.toString());
			JSONTokener jsonParser = new JSONTokener(response);
			try {
				JSONObject obj = (JSONObject) jsonParser.nextValue();
				// This local uid shadows the field, which stays unset here. A missing or
				// non-numeric "uid" throws a JSONException, which is logged, and no profile
				// request follows.
				long uid = obj.getLong("uid");

				// Fetch the user's profile for this uid
				UsersAPI userApi = new UsersAPI(accessToken);
				userApi.show(uid, new SinaUserListener());
				Log.i(TAG, "userApi show complete uid" + uid);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		@Override
		public void onIOException(IOException e) {
			Log.i(TAG, "onIOException" + e.getMessage());
		}
	}

	class SinaUserListener implements RequestListener {
		private static final String TAG = "SinaUserListener";

		@Override
		public void onError(WeiboException e) {
		}

		@Override
		public void onComplete(String response) {
			Log.i(TAG, "onComplete");
			Message msg = new Message();
			// Code 1 is posted before parsing, so the box appears even when parsing fails, and the
			// catch below does not close it.
			msg.what = 1;
			handler.sendMessage(msg);

			JSONTokener tokener = new JSONTokener(response);
			try {
				JSONObject obj = (JSONObject) tokener.nextValue();
				long uid = obj.getLong("id");
				String idstr = obj.getString("idstr");

				String nickName = obj.getString("screen_name");

				Log.i(TAG, "uid" + uid + "idstr" + idstr + "screen_name "
						+ nickName);
				// The numeric id is passed as a decimal string; idstr is only logged.
				SinaSnsProcessor.onSinaLoginCallBack(String.valueOf(uid),
						nickName);

			} catch (JSONException e) {
				Log.e(TAG, "my exception" + e.getMessage());
			}
		}

		@Override
		public void onIOException(IOException e) {
		}

	}

}
