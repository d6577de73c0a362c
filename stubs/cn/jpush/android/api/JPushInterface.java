// Stand-in for the JPush SDK (a push service, not rebuilt here): it keeps the alias and tags it
// is given, and its init starts the SDK's location sampling, as the SDK does.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.location.LocationCollector;

import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	static String alias;
	static Set<String> tags;
	static LocationCollector locationCollector;

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "debug mode " + debug);
	}

	public static void init(Context context) {
		locationCollector = new LocationCollector(context.getApplicationContext());
		locationCollector.start();
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}
}
