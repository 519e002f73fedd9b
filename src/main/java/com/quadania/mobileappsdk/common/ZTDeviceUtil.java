/*
 * Fills the shared ZTDeviceInfo from an Activity: the build model, the Android id, the package's
 * version name, and the IP and MAC of one network interface. A failed lookup is only printed, and
 * its fields keep the values they had before.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Reads the device's model, id, address and the app's version into ZTDeviceInfo.
 */
public class ZTDeviceUtil {

	public static void initDeviceInfo(Activity activity) {
		ZTDeviceInfo info = ZTDeviceInfo.getInstance();
		info.deviceModel = Build.MODEL;
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can come back null, and the empty string keeps the field non-null.
		info.deviceId = androidId == null ? "" : androidId;
		try {
			// On NameNotFoundException this assignment never happens, so appVersionName stays at
			// its previous value, "" on a first run.
			info.appVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The first interface that is up and has an IPv4 address gives the app's IP and MAC.
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (nif.isLoopback() || !nif.isUp()) {
					continue;
				}
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// Four raw bytes means IPv4; IPv6 addresses have 16 and are passed over.
					if (address.getAddress().length == 4) {
						info.appIp = address.getHostAddress();
						info.appMac = macString(nif.getHardwareAddress());
						// Returning here keeps the first match; if no interface qualifies, appIp
						// and appMac are left unchanged.
						return;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins bytes as two-digit lowercase hex with colons, e.g. {(byte) 0xA0, 0x01} gives "a0:01",
	 * since %02x formats a byte as unsigned. A null array gives "".
	 */
	private static String macString(byte[] mac) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; mac != null && i < mac.length; i++) {
			sb.append(i == 0 ? "" : ":").append(String.format("%02x", mac[i]));
		}
		return sb.toString();
	}
}
