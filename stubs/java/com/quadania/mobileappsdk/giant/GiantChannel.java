package com.quadania.mobileappsdk.giant;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.UUID;

/**
 * Stand-in for the giant channel, a sign-in and billing service outside this project, named by
 * config.sdk.class. Its channel id is config.channel_id. Login signs in this device's guest
 * account; the billing answers unpaid unless a test's own call has set it to answer paid.
 */
public class GiantChannel extends IZTLibBase {
	private static boolean sAnswersPaid = false;

	/** For tests only: makes the billing answer paid. */
	public static void setAnswersPaid(boolean paid) {
		sAnswersPaid = paid;
	}

	@Override
	protected String getAdapter() {
		return "giant";
	}

	@Override
	public int getPlatform() {
		return Integer.parseInt(getUserInfo().get("config.channel_id"));
	}

	@Override
	public void initQuadaNia(String appId, String appName, boolean isLandScape, IZTListener listener) {
		super.initQuadaNia(appId, appName, isLandScape, listener);
		ZTMessage msg = new ZTMessage();
		msg.errcode = 0;
		sendMessage(8, msg);
	}

	@Override
	public void loginQuadaNia(String area, String role, boolean isAutoSwitch) {
		super.loginQuadaNia(area, role, isAutoSwitch);
		String deviceId = ZTDeviceInfo.getInstance().getDeviceId();
		String account = "guest_" + deviceId;
		String accid = String.valueOf(account.hashCode() & 0x7fffffff);
		String token = UUID.randomUUID().toString();
		getUserInfo().set("accid", accid);
		ZTSharedPrefs.putPair(mActivity, "account", account);
		ZTSharedPrefs.putPair(mActivity, "auth_code", token);
		ZTMessage msg = new ZTMessage();
		msg.errcode = 0;
		msg.put("account", account);
		msg.put("accid", accid);
		msg.put("action", "login");
		msg.put("token", token);
		sendMessage(1, msg);
	}

	@Override
	protected void postPayQuadaNia() {
		ZTMessage msg = new ZTMessage();
		msg.errcode = sAnswersPaid ? 0 : -1;
		msg.put("order_id", getPayInfo().getOrderId());
		sendMessage(3, msg);
	}
}
