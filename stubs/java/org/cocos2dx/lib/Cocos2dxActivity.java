package org.cocos2dx.lib;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for cocos2d-x's Java activity (the engine is not part of this project): init() shows
 * the game view that onCreateView() builds. No GL thread runs here, so GL-thread work runs on
 * the UI thread.
 */
public abstract class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {

	public void init() {
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(onCreateView());
		setContentView(frameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	@Override
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
