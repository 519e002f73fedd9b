package com.umeng.mobclickcpp;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's C++ analytics helper: there is no native library to load here.
 */
public class MobClickCppHelper {

	public static void loadLibrary() {
	}

	public static void init(Context context) {
		Log.i("MobClickCppHelper", "init");
	}
}
