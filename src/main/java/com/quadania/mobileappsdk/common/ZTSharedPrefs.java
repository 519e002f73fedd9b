/*
 * Reads and writes strings in one private preferences file opened afresh on each call.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file. A missing key reads as "".
 */
public class ZTSharedPrefs {
	private static final String PREFS_NAME = "ztsdk_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void putPair(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored by the time putPair returns.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}
}
