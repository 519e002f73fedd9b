/*
 * Robolectric swaps each listed native Platform method for one that only records its name and
 * Arrays.toString of its arguments, e.g. Platform.nativeSendCanAutoLoginParam[1]; nothing reaches
 * native code.
 */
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
	protected static void setSystemInfo(String kernelVersion, String firmwareVersion, String model, String systemVersion) {
		record("Platform.setSystemInfo", kernelVersion, firmwareVersion, model, systemVersion);
	}

	@Implementation
	protected static void setPlatformParam(int pID, Boolean hasSwitchAccount, Boolean hasCenter, Boolean hasQuitDialog) {
		record("Platform.setPlatformParam", pID, hasSwitchAccount, hasCenter, hasQuitDialog);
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
	protected static void loginPlatformOK(String account, String accid, String mac, String action,
			String mobileType, String token, String imei, String ip) {
		record("Platform.loginPlatformOK", account, accid, mac, action, mobileType, token, imei, ip);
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
