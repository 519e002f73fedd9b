package cn.sharesdk;

import android.util.Log;

/**
 * Stand-in for ShareSDK's Java helper (a sharing service outside this project).
 */
public class ShareSDKUtils {

	public static void prepare() {
		Log.i("ShareSDKUtils", "prepare");
	}
}
