/*
 * Wraps checkCallingOrSelfPermission so callers get a boolean, true only when the result equals
 * PERMISSION_GRANTED.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtils {
	/** Whether the app holds the permission. */
	public static boolean isAllowed(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
