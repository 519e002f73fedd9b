package com.snowfish.cn.ganga.base;

/**
 * Stand-in for the Yijie (snowfish) SDK's callback type: the SDK hands it the work that must run
 * on the game's GL thread.
 */
public interface SFActionCallback {
	void callback(Runnable runnable);
}
