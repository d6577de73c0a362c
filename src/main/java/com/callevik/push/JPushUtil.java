/*
 * Initialises JPush with debug mode on for a stored Activity, then registers an alias whose single
 * tag equals the alias. init must run before registerToJpush.
 */
package com.callevik.push;

import android.app.Activity;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;
import java.util.Set;

public class JPushUtil {
	private static final String TAG = "JPushUtil";
	private static Activity mActivithy;

	public static void init(Activity activity) {
		mActivithy = activity;
		JPushInterface.setDebugMode(true); 
		JPushInterface.init(mActivithy);  
	}

	public static void registerToJpush(String alias) {
		Set<String> tags = new HashSet<String>();
		tags.add(alias);
		JPushInterface.setAliasAndTags(mActivithy, alias, tags);
		
		Log.i(TAG,"registerToJpush with alias: "+alias );
	} 
}
