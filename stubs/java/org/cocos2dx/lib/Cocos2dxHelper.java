package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for cocos2d-x's helper. The engine would hand the context and the listener to its
 * native side; there is none here, so init has nothing to do.
 */
public class Cocos2dxHelper {

	public static void init(Context context, Cocos2dxHelperListener listener) {
	}

	public interface Cocos2dxHelperListener {
		void runOnGLThread(Runnable runnable);
	}
}
