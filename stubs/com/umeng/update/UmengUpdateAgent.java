// Stand-in for Umeng's update SDK (no update server here): it compares the release that
// setRelease put on the server with the app's own version code, and answers on the main thread.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UpdateResponse release;
	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	/** Puts a release on the update server; null takes it down. */
	public static void setRelease(UpdateResponse response) {
		release = response;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * The check answers later, with the settings in force then: 0 newer release, 1 none, 2 not on
	 * Wi-Fi while only Wi-Fi is allowed, 3 offline.
	 */
	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int status = check(context);
				UpdateResponse response = status == 0 ? release : null;
				if (updateListener != null)
					updateListener.onUpdateReturned(status, response);
				else if (updateAutoPopup && status == 0)
					showUpdateDialog(context, response);
			}
		});
	}

	private static int check(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 3;
		if (updateOnlyWifi && info.getType() != ConnectivityManager.TYPE_WIFI)
			return 2;
		try {
			int current = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
			return release != null && release.versionCode > current ? 0 : 1;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}

	/**
	 * Unlike Umeng's dialog, this one offers no download or install; OK only dismisses it.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle(response.versionName)
				.setMessage(response.notes)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
