/*
 * Small helpers for logging, long toasts and a one-button alert dialog.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The SDK's log, toast and alert.
 */
public class ZTGiantCommonUtils {

	public static class ZTLog {
		/**
		 * Tests find the SDK's lifecycle lines, such as "onPause quadania", by filtering the log
		 * on this tag.
		 */
		private static final String TAG = "giant";

		public static void d(String msg) {
			Log.d(TAG, msg);
		}
	}

	public static class ZTToast {
		public static void showLong(Context context, String text) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

	public static void showDialogAlert(Activity activity, String title, String message) {
		// A null listener on the positive button means a tap only dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
