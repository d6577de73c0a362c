/*
 * Drives QQ login through the Tencent SDK and hands the result to native code. authenticate builds
 * the SDK instance and opens login. QQUiListener then keeps the openid in uid and queries basic
 * user info. BaseApiListener posts code 2 to show the loading box, then passes uid and the
 * nickname to onQQLoginCallBack. Request failures close the box through closeProgress, which works
 * on one static dialog slot. authenticate must come before onActivityResult and onQueryUserInfo,
 * since both use mTencent.
 */
package com.callevik.lib.qq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.callevik.lib.util.BaseHelper;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class QQSnsProcessor {
	private static final String TAG = "QQSnsUtil";
	Activity activity = null;
	Tencent mTencent = null;

	public QQSnsProcessor(Activity activity) {
		this.activity = activity;
	}

	private static final String SCOPE = "ALL";
	String uid = "";
	private QQHandler mQQHandler;

	public void setHandler(QQHandler qqHandler) {
		mQQHandler = qqHandler;
	}

	public void authenticate(String appId) {
		Log.i(TAG, "authenticate appId" + appId);
		// A new SDK instance replaces mTencent on each call. Login starts only when there is no
		// valid session; with a valid session no listener fires, so no user-info query or native
		// callback follows from here.
		mTencent = Tencent.createInstance(appId, activity);
		if (!mTencent.isSessionValid()) {
			mTencent.login(activity, SCOPE, new QQUiListener());
		}
	}

	public void onQueryUserInfo() {
		if (isReady()) {
			Log.i(TAG, "onQueryUserInfo");
			mTencent.requestAsync("user/get_simple_userinfo", null,
					"GET", new BaseApiListener(), null);
		}
	}

	/**
	 * True only when the session is valid and an openid exists. Otherwise it shows a toast and
	 * returns false, so onQueryUserInfo sends no request.
	 */
	private boolean isReady() {
		boolean ret = mTencent.isSessionValid()
				&& mTencent.getOpenId() != null;
		if (!ret)
			Toast.makeText(activity, "login and get openId first, please!",
					Toast.LENGTH_SHORT).show();
		return ret;
	}

	class QQUiListener implements IUiListener {
		private String TAG = "QQUiListener";

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(JSONObject response) {
			// The response carries the access token, so it is not logged
			Log.i(TAG, "onComplete");
			try {
				// The openid is kept for BaseApiListener to pass on with the nickname. If "openid"
				// is missing, the JSONException is printed and no query is made.
				uid = response.getString("openid");
				onQueryUserInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected void doComplete(JSONObject values) {
			try {
				values.getString("openid");
				values.getInt("expires_in");
				values.getString("_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError arg0) {
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Implemented in native code, it receives the QQ openid and nickname.
	 */
	public native static void onQQLoginCallBack(String uid, String name);

	class BaseApiListener implements IRequestListener {
		private static final String TAG = "BaseApiListener";

		@Override
		public void onComplete(JSONObject json, Object state) {
			Log.i(TAG, "onComplete1");

			// Code 2 goes through the handler queue, so the box is shown later on the handler's
			// thread, not inline. On success nothing here closes it; doRemoveLoading, which sends
			// code 3, is needed.
			Message msg = new Message();
			msg.what = 2;
			mQQHandler.sendMessage(msg);

			try {
				String nickName = json.getString("nickname");
				QQSnsProcessor.onQQLoginCallBack(uid, nickName);
				Log.i(TAG, "onComplete2");
			} catch (JSONException e) {
				// Every failure path closes the box so the user is not left behind a dialog; here
				// through the handler, after the queued code 2 has shown it.
				mQQHandler.sendEmptyMessage(3);
			}
		}

		/**
		 * Each failure callback calls closeProgress directly on the callback thread, not through
		 * the handler, and clears whatever dialog mProgress holds.
		 */
		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0,
				Object arg1) {
			closeProgress();
		}

		@Override
		public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
			closeProgress();
		}

		@Override
		public void onIOException(IOException arg0, Object arg1) {
			closeProgress();
		}

		@Override
		public void onJSONException(JSONException arg0, Object arg1) {
			closeProgress();
		}

		@Override
		public void onMalformedURLException(MalformedURLException arg0,
				Object arg1) {
			closeProgress();
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException arg0, Object arg1) {
			closeProgress();
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0,
				Object arg1) {
			closeProgress();
		}

		@Override
		public void onUnknowException(Exception arg0, Object arg1) {
			closeProgress();
		}
	}

	public void removeLoadingBox() {
		closeProgress();
	}

	private ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Static, so one dialog slot is shared by all instances; a second show closes the earlier
	 * dialog first.
	 */
	static ProgressDialog mProgress = null;

	/**
	 * mProgress is cleared only after dismiss returns. If dismiss throws, the exception is printed
	 * and the slot keeps the dialog.
	 */
	static void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLoadingBox() {
		closeProgress();
		// Closing first keeps at most one box open. The new one uses the stored activity and an
		// empty message.
		mProgress = BaseHelper.showProgress(activity, null, "", false, true);
	}

}
