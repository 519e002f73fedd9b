/*
 * Each call only logs under SFOnlineHelper; nothing is stored or forwarded.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Yijie (snowfish) SDK's lifecycle helper: it logs each call under the tag
 * SFOnlineHelper.
 */
public class SFOnlineHelper {
	private static final String TAG = "SFOnlineHelper";

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void setData(Activity activity, String key, String value) {
		Log.i(TAG, "setData " + key + "=" + value);
	}
}
