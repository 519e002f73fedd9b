/*
 * Runs MainActivity on INT_GIANT_FRAMWORK, where calls go through the IZTLibBase instance and its
 * messages come back to the game as platform calls. Helpers log in and pay, waiting with settle
 * because answers from GameServers arrive on the main looper. The checks cover the login report,
 * the once-only forwarding of loginGameOK, pay order parameters, the logout message, lifecycle
 * forwarding and exit.
 */
package com.quadania.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.quadania.loltd.MainActivity;
import com.quadania.loltd.PlatformConsts.PlatformEnum;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTMessage;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.GameServers;
import stubs.ShadowPlatform;

/** The giant platform: MainActivity through the SDK framework and the channel. */
@RunWith(RobolectricTestRunner.class)
public class GiantTest extends GameTest {

	/**
	 * Throws IndexOutOfBoundsException when no call has been recorded, so callers wait until there
	 * is one.
	 */
	private static String lastCall() {
		return ShadowPlatform.CALLS.get(ShadowPlatform.CALLS.size() - 1);
	}

	private static void login() {
		// Returns once the last call is either loginPlatformOK or loginPlatformFail, since both
		// start with this prefix.
		MainActivity.openPlatformLoginView("1", "zone1");
		settle(() -> lastCall().startsWith("Platform.loginPlatform"));
	}

	/**
	 * Clears both records first, so the order request is at index 0 and the only call expected is
	 * openPayViewOK.
	 */
	private static String pay() {
		GameServers.REQUESTS.clear();
		ShadowPlatform.CALLS.clear();
		MainActivity.openPlatformPayView(600, "钻石包", "extra1");
		settle(() -> !ShadowPlatform.CALLS.isEmpty());
		assertEquals("Platform.openPayViewOK[]", lastCall());
		return GameServers.REQUESTS.get(0);
	}

	@Test
	public void loginReportsTheAccountAndLoginGameOkIsForwardedOnce() {
		// Set before launch so that initDeviceInfo reads this id; the guest account then becomes
		// "guest_a1b2".
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		launch(PlatformEnum.INT_GIANT_FRAMWORK);
		login();
		ZTDeviceInfo device = ZTDeviceInfo.getInstance();
		String accid = IZTLibBase.getUserInfo().get("accid");
		// The report lists guest name, accid, MAC, "login", model, a 36-character hex-and-dash id,
		// device id and IP.
		assertTrue(lastCall(), lastCall().matches("Platform.loginPlatformOK\\[guest_a1b2, " + accid + ", "
				+ device.getAppMac() + ", login, " + Build.MODEL + ", [-0-9a-f]{36}, a1b2, " + device.getAppIp() + "\\]"));
		assertEquals(false, MainActivity.m_isLogining);

		MainActivity.loginGameOK("role1", "sign", "guid", "guidSign", "s1");
		// A second loginGameOK is not forwarded, so charid keeps the first role.
		MainActivity.loginGameOK("role2", "sign", "guid", "guidSign", "s2");
		assertEquals("role1", IZTLibBase.getUserInfo().get("charid"));
	}

	@Test
	public void failedLoginMessagesReportTheFailure() {
		launch(PlatformEnum.INT_GIANT_FRAMWORK);
		ZTMessage failed = new ZTMessage();
		// Message type 1 with errcode -1 gives loginPlatformFail.
		failed.errcode = -1;
		IZTLibBase.getInstance().sendMessage(1, failed);
		settle(() -> lastCall().equals("Platform.loginPlatformFail[]"));
		ShadowPlatform.CALLS.clear();
		// An errcode-0 message with no values also gives exactly one loginPlatformFail.
		IZTLibBase.getInstance().sendMessage(1, new ZTMessage());
		settle(() -> !ShadowPlatform.CALLS.isEmpty());
		assertEquals(Arrays.asList("Platform.loginPlatformFail[]"), ShadowPlatform.CALLS);
	}

	@Test
	public void payOrdersCarryTheRoleAndZoneReports() {
		launch(PlatformEnum.INT_GIANT_FRAMWORK);
		login();
		// Creating the role stores zone z9, its server name and level "3" for later orders.
		MainActivity.createRoleQuadaNia("r1", "阿狸", "z9", "九区", "3");
		String order = pay();
		assertTrue(order, order.startsWith("/service/create?"));
		// amount=6.0 is the 600 paid divided by 100; channel_id=7 matches the 7 that launch passes
		// to setPlatformParam.
		for (String param : Arrays.asList("zone_id=z9", "server_name=九区", "character=阿狸", "amount=6.0",
				"product_name=钻石包", "extra=extra1", "adapter=giant", "channel_id=7")) {
			assertTrue(param + " in " + order, order.contains("&" + param) || order.contains("?" + param));
		}
		assertEquals("3", IZTLibBase.getUserInfo().get("charlevel"));

		// Level-up changes zone, server name and level; setSDKZoneID then changes only the zone,
		// so the order has z11 with the level-up's server name.
		MainActivity.roleLevelUpQuadaNia("r1", "阿狸", "z10", "十区", 5);
		MainActivity.setSDKZoneID("z11");
		order = pay();
		assertTrue(order, order.contains("zone_id=z11") && order.contains("server_name=十区"));
		// The int level 5 is stored as the string "5".
		assertEquals("5", IZTLibBase.getUserInfo().get("charlevel"));
	}

	@Test
	public void sdkLogoutMessageLogsOutUnlessThePlatformNeverSendsIt() {
		launch(PlatformEnum.INT_GIANT_FRAMWORK);
		ShadowPlatform.CALLS.clear();
		ZTMessage logout = new ZTMessage();
		// Message type 7 is the SDK's logout: auto-login 0 is sent and then the game logs out.
		IZTLibBase.getInstance().sendMessage(7, logout);
		settle(() -> ShadowPlatform.CALLS.size() == 2);
		assertEquals(Arrays.asList("Platform.nativeSendCanAutoLoginParam[0]", "Platform.logoutGame[]"), ShadowPlatform.CALLS);

		// With config.channel_id set to 42, the same message reaches no platform call.
		freshProcessOn42();
		ShadowPlatform.CALLS.clear();
		IZTLibBase.getInstance().sendMessage(7, logout);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowPlatform.CALLS.isEmpty());
	}

	/**
	 * Resets state and launches without waiting for init, setting the channel id before the
	 * 6-second delay runs.
	 */
	private void freshProcessOn42() {
		try {
			freshProcess();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		com.quadania.loltd.PlatformConsts.platform = PlatformEnum.INT_GIANT_FRAMWORK;
		Robolectric.buildActivity(MainActivity.class).setup();
		IZTLibBase.getUserInfo().set("config.channel_id", "42");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	@Test
	public void exitGoesThroughTheSdkQuitAndLifecycleAndRecreationReachTheSdk() {
		ActivityController<MainActivity> controller = launch(PlatformEnum.INT_GIANT_FRAMWORK).pause().resume();
		MainActivity activity = controller.get();
		// Called by reflection because onActivityResult is protected; a null intent is passed
		// through.
		ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, 2), ClassParameter.from(android.content.Intent.class, null));
		for (String call : Arrays.asList("onPause quadania", "onResume quadania", "onActivityResult quadania")) {
			assertTrue(call, ShadowLog.getLogsForTag("giant").stream().anyMatch(item -> item.msg.equals(call)));
		}
		// After recreation the SDK's context is the new activity.
		controller.recreate();
		assertSame(controller.get(), IZTLibBase.getInstance().getContext());
		// Exit runs the SDK quit, logged as "quit quadania", before the process ends with status
		// 0.
		assertEquals((Integer) 0, exitStatus(MainActivity::exitGame));
		assertTrue(ShadowLog.getLogsForTag("giant").stream().anyMatch(item -> item.msg.equals("quit quadania")));
	}
}
