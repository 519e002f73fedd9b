/*
 * Drives the SDK through IZTLibBase as a game does. Each test starts from a fresh instance set up
 * in initSdk, whose listener writes every callback into messages as type:errcode:json. The tests
 * then call SDK methods and wait with awaitMessage or settle. They check the recorded messages,
 * the requests GameServers logged, dialogs, toasts and started activities.
 */
package com.quadania.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServers;

/** The SDK framework as a game calls it, with a listener of its own. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest extends GameTest {
	/**
	 * Callbacks in arrival order, e.g. "8:0:{}" for the init answer; tests clear it between steps
	 * so awaitMessage finds the newest answer.
	 */
	private final List<String> messages = new ArrayList<String>();
	private Activity activity;
	private IZTLibBase sdk;

	@Before
	public void initSdk() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		IZTLibBase.newInstance(activity);
		sdk = IZTLibBase.getInstance();
		sdk.initQuadaNia("g1", "塔防", false, (type, errcode, json) -> messages.add(type + ":" + errcode + ":" + json));
		// Setup ends only once the init answer is in and exactly one request is logged, the stat
		// report the first test reads as REQUESTS.get(0).
		settle(() -> messages.contains("8:0:{}") && GameServers.REQUESTS.size() == 1);
	}

	/**
	 * Matches type followed by a colon, so type 1 does not match "19:0:..."; gives "none" when
	 * settle ends without such a message.
	 */
	private String awaitMessage(int type) {
		settle(() -> messages.stream().anyMatch(m -> m.startsWith(type + ":")));
		return messages.stream().filter(m -> m.startsWith(type + ":")).findFirst().orElse("none");
	}

	private static ZTPayInfo payInfo() {
		ZTPayInfo payInfo = new ZTPayInfo();
		payInfo.setAmount(600);
		payInfo.setProductName("钻石包");
		return payInfo;
	}

	@Test
	public void onlyTheFirstInitOnANewInstallReportsToTheStatServer() {
		assertTrue(GameServers.REQUESTS.get(0), GameServers.REQUESTS.get(0).startsWith("/active?channel=7"));
		assertEquals("1", IZTLibBase.getUserInfo().get("firstrun"));
		// A second instance and init for the same activity must add no request; settle with a
		// never-true condition stops only at its own limit, so a late /active would still be
		// counted.
		IZTLibBase.delInstance();
		IZTLibBase.newInstance(activity);
		IZTLibBase.getInstance().initQuadaNia("g1", "塔防", false, (type, errcode, json) -> { });
		settle(() -> false);
		assertEquals(1, GameServers.REQUESTS.size());
	}

	@Test
	public void loginMessageCarriesTheDeviceInfoOthersDoNot() throws Exception {
		sdk.loginQuadaNia("1", "zone1", false);
		String login = awaitMessage(1);
		assertTrue(login, login.startsWith("1:0:") && login.contains("\"imei\"") && login.contains("\"mac\"")
				&& login.contains("\"ip\"") && login.contains("\"mobile_type\"") && login.contains("\"accid\""));
		// A message the game sends passes through without device fields, so an empty ZTMessage
		// arrives as {}.
		sdk.sendMessage(5, new ZTMessage());
		assertEquals("5:0:{}", awaitMessage(5));
	}

	@Test
	public void payNeedsALoginAndOnePayAtATime() {
		assertFalse(sdk.payQuadaNia(payInfo()));
		sdk.loginQuadaNia("1", "zone1", false);
		assertTrue(sdk.payQuadaNia(payInfo()));
		// While the first pay is pending, both a second pay and an order are refused.
		assertFalse(sdk.payQuadaNia(payInfo()));
		assertFalse(sdk.createOrderQuadaNia(payInfo()));
		// The pending pay yields an order id of digits and dashes, as GameServers builds them,
		// then fails with -1; after that an order is accepted again.
		assertTrue(awaitMessage(19), awaitMessage(19).matches("19:0:\\{\"order_id\":\"[-0-9]+\"\\}"));
		assertTrue(awaitMessage(3).startsWith("3:-1:"));
		messages.clear();
		assertTrue(sdk.createOrderQuadaNia(payInfo()));
		assertTrue(awaitMessage(19).startsWith("19:0:"));
	}

	@Test
	public void payServerFailureErrorCodeAndEmptyOrderIdFailThePayAndTheOrder() throws Exception {
		// Port 0 takes any free port; /fail answers 500, /refused code 1, and any other path code
		// 0 with an empty order_id.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean fail = exchange.getRequestURI().getPath().startsWith("/fail");
			boolean refused = exchange.getRequestURI().getPath().startsWith("/refused");
			byte[] body = (refused ? "{\"code\":1}" : "{\"code\":0,\"order_id\":\"\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(fail ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			sdk.loginQuadaNia("1", "zone1", false);
			// Pointing config.domain.pay at this server sends the pay's order request here instead
			// of to GameServers.
			IZTLibBase.getUserInfo().set("config.domain.pay", base + "/fail");
			assertTrue(sdk.payQuadaNia(payInfo()));
			assertEquals("3:-1:{}", awaitMessage(3));

			messages.clear();
			IZTLibBase.getUserInfo().set("config.domain.pay", base + "/empty");
			assertTrue(sdk.payQuadaNia(payInfo()));
			assertEquals("3:-1:{}", awaitMessage(3));
			assertEquals("创建订单失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// No order message comes for an empty id, so awaitMessage waits out settle and gives
			// "none".
			assertEquals("none", awaitMessage(19));

			messages.clear();
			IZTLibBase.getUserInfo().set("config.domain.pay", base + "/refused");
			assertTrue(sdk.payQuadaNia(payInfo()));
			assertEquals("3:-1:{}", awaitMessage(3));
			for (String path : new String[] {"/refused", "/fail", "/empty"}) {
				messages.clear();
				IZTLibBase.getUserInfo().set("config.domain.pay", base + path);
				assertTrue(sdk.createOrderQuadaNia(payInfo()));
				assertEquals(path, "3:-1:{}", awaitMessage(3));
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void qqGroupKeyFromTheChannelConfigThenJoin() {
		sdk.isHasJoinQQGroup();
		assertEquals("20:0:{}", awaitMessage(20));
		sdk.joinQQGroup();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The key comes from the channel config GameServers serves and ends the link URL-encoded:
		// %26k%3D is &k=.
		assertTrue(intent.getDataString(), intent.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url=")
				&& intent.getDataString().endsWith("%26k%3Dc2a9e4f0loltd"));

		// With activity checking on, no app resolves the mqqopensdkapi link, and the SDK shows
		// this toast instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		sdk.joinQQGroup();
		assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bbsOpensWithTheAuthCodeOfTheLogin() {
		sdk.loginQuadaNia("1", "zone1", false);
		awaitMessage(1);
		String authCode = com.quadania.mobileappsdk.common.ZTSharedPrefs.getString(activity, "auth_code");
		sdk.openBBSZTGame("g1", "7");
		settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The link carries the auth_code the login stored and, URL-encoded, the bbs_url from the
		// served config.
		assertEquals("https://bbs.gamesdk.example/passport.php?action=auth&game_id=g1&auth_code=" + authCode
				+ "&url=http%3A%2F%2Fbbs.gamesdk.example%2Fforum-loltd", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
