package com.callevik.lib.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialog helpers shared by the SDK wrappers; call them on the UI thread.
 */
public class BaseHelper {

	/**
	 * Shows the dialog at once and returns it for the caller to dismiss. With cancelable false,
	 * back cannot close it.
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/**
	 * One button, which only closes the alert.
	 */
	public static void showAlert(Context context, String title, String message, String button) {
		// A null listener leaves the dialog's default close on the button.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, null).show();
	}
}
