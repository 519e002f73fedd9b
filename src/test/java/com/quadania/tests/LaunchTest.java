/*
 * Checks the start-up on both platforms: the welcome screen, the notification service, the wake
 * lock, and what reaches the platform once the 6-second delay has passed. INT_YIJIE is built
 * directly so the state before the delay can be seen; INT_GIANT_FRAMWORK goes through launch and
 * checks the SDK config.
 */
package com.quadania.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadania.loltd.CCNotifitionService;
import com.quadania.loltd.Installation;
import com.quadania.loltd.MainActivity;
import com.quadania.loltd.PlatformConsts.PlatformEnum;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.giant.GiantChannel;

import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.ShadowPlatform;

/** The launch, on both platforms. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends GameTest {

	@Test
	public void yijieLaunchShowsWelcomeThenGameAndReportsThePlatform() {
		// Built without launch, so the platform is INT_YIJIE from freshProcess and no looper time
		// has passed.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertEquals(CCNotifitionService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Before the delay, the first content child holds the welcome text.
		assertEquals("塔防也超神", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// No platform call is made before the delay.
		assertTrue(ShadowPlatform.CALLS.isEmpty());

		// After 6 s the GL surface view takes the welcome screen's place and two calls follow:
		// system info, then the platform params.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(Arrays.asList(
				"Platform.setSystemInfo" + Arrays.asList(Installation.kernelVersion(), Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY),
				"Platform.setPlatformParam[23, true, false, true]"), ShadowPlatform.CALLS);
		assertTrue(MainActivity.m_isInitSDKOK);
	}

	@Test
	public void giantLaunchInitialisesTheSdkFromItsConfig() {
		launch(PlatformEnum.INT_GIANT_FRAMWORK);
		assertTrue(IZTLibBase.getInstance() instanceof GiantChannel);
		// These values come from the SDK config file that the channel loads at init.
		assertEquals("http://pay.gamesdk.example", IZTLibBase.getUserInfo().get("config.domain.pay"));
		assertEquals("YOUR_QUADANIA_GAME_ID", IZTLibBase.getUserInfo().get("game_id"));
		assertTrue(MainActivity.m_isInitSDKOK);
		// Index 1 is the call right after setSystemInfo; 7 is the channel id.
		assertEquals("Platform.setPlatformParam[7, false, false, false]", ShadowPlatform.CALLS.get(1));
	}

	@Test
	public void backKeyDoesNothingBeforeTheSdkIsReady() {
		// No looper time passes, so the SDK is not ready and the back key must reach nothing.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowPlatform.CALLS.isEmpty());
	}
}
