package com.quadania.tests;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadania.loltd.MainActivity;
import com.quadania.loltd.PlatformConsts;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.giant.GiantChannel;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.GameServers;
import stubs.ShadowPlatform;

/** What the tests share: a fresh process state, the launch, and waiting for the looper. */
abstract class GameTest {

	@Before
	public void freshProcess() throws Exception {
		MainActivity.m_isFirstEnterGame = true;
		MainActivity.m_isInitSDKOK = false;
		MainActivity.m_isLogining = false;
		MainActivity.m_canSendLoginOKToSDK = false;
		PlatformConsts.platform = PlatformConsts.PlatformEnum.INT_YIJIE;
		IZTLibBase.delInstance();
		GiantChannel.setAnswersPaid(false);
		ShadowPlatform.CALLS.clear();
		GameServers.REQUESTS.clear();
		GameServers.start();
	}

	/** Launches MainActivity as Android does, then lets the 6-second delay pass. */
	static ActivityController<MainActivity> launch(PlatformConsts.PlatformEnum platform) {
		PlatformConsts.platform = platform;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		settle(() -> MainActivity.m_isInitSDKOK);
		return controller;
	}

	/** Runs the main looper until the condition holds (answers from the servers come on it). */
	static void settle(BooleanSupplier condition) {
		long end = System.nanoTime() + 5000000000L;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean() && System.nanoTime() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the action and returns the status it exits the process with, or null if it does not. */
	static Integer exitStatus(Runnable action) {
		SecurityManager previous = System.getSecurityManager();
		final Integer[] status = {null};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			action.run();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			// the exit, stopped
		} finally {
			System.setSecurityManager(previous);
		}
		return status[0];
	}
}
