/*
 * Watches for connectivity changes for the stored Activity and reports a lost connection to native
 * code. init must set the Activity before registerNetworkState, which registers a receiver for
 * connectivity broadcasts. On each broadcast, the receiver checks the active network and calls the
 * native callNetwokBroken only when no network is connected. unRegisterBroadcast removes that
 * receiver.
 */
package com.callevik.lib.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectMonitor {
	static Activity mActivity = null;
	private static BroadcastReceiver connectBroadReciever;
	protected static final String TAG = "ConnectMonitor";

	public static void init(Activity pActivity) {
		mActivity = pActivity;
	}
	
	public static void registerNetworkState(){
		IntentFilter mFileter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectBroadReciever = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				boolean isConnect = isConnected();
				if (!isConnect)
				{
					callNetwokBroken();
				}
				
			}
        };
        mActivity.registerReceiver(connectBroadReciever,mFileter);
	}
	public static void unRegisterBroadcast(){
		// The field is cleared, so a second call finds nothing to unregister.
		if(connectBroadReciever!=null)
		mActivity.unregisterReceiver(connectBroadReciever);
		connectBroadReciever = null;
	}
	private static boolean isConnected() {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as disconnected.
		if (info != null && info.isConnected())
			flag = true;
		return flag;
	}
	private static native void callNetwokBroken();
}
