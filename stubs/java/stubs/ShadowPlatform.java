package stubs;

import com.quadania.loltd.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game's side of Platform (libcocos2dcpp cannot load on this JVM): each
 * call is printed, one line each, and kept in CALLS for the start and the tests.
 */
@Implements(Platform.class)
public class ShadowPlatform {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	static void record(String name, Object... args) {
		String call = name + Arrays.toString(args);
		System.out.println("native: " + call);
		CALLS.add(call);
	}

	@Implementation
	protected static void setSystemInfo(String osName, String osVersion, String deviceModel, String deviceId) {
		record("Platform.setSystemInfo", osName, osVersion, deviceModel, deviceId);
	}

	@Implementation
	protected static void setPlatformParam(int pID, Boolean bLogin, Boolean bPay, Boolean bShare) {
		record("Platform.setPlatformParam", pID, bLogin, bPay, bShare);
	}

	@Implementation
	protected static void openExitGameUI() {
		record("Platform.openExitGameUI");
	}

	@Implementation
	protected static void exitGame() {
		record("Platform.exitGame");
	}

	@Implementation
	protected static void logoutGame() {
		record("Platform.logoutGame");
	}

	@Implementation
	protected static void switchPlayer() {
		record("Platform.switchPlayer");
	}

	@Implementation
	protected static void loginPlatformFail() {
		record("Platform.loginPlatformFail");
	}

	@Implementation
	protected static void loginPlatformOK(String userId, String openId, String accessToken, String refreshToken,
			String nikeName, String headImg, String nickname, String sign) {
		record("Platform.loginPlatformOK", userId, openId, accessToken, refreshToken, nikeName, headImg, nickname, sign);
	}

	@Implementation
	protected static void openPayViewOK() {
		record("Platform.openPayViewOK");
	}

	@Implementation
	protected static void nativeSendCanAutoLoginParam(int canAutoLogin) {
		record("Platform.nativeSendCanAutoLoginParam", canAutoLogin);
	}
}
