package com.snowfish.cn.ganga.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Yijie (snowfish) sign-in and billing SDK's init: once the activity's looper runs,
 * it reports the SDK ready by handing the callback the runnable that would tell the native game.
 */
public class SFNativeAdapter {

	public static void init(Activity activity, final SFActionCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.callback(new Runnable() {
					@Override
					public void run() {
						Log.i("SFNativeAdapter", "init finished");
					}
				});
			}
		});
	}
}
