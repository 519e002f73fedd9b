/*
 * Holds one shared set of device and app strings that ZTDeviceUtil.initDeviceInfo writes straight
 * into its package-private fields; getters only read them.
 */
package com.quadania.mobileappsdk.common;

/**
 * What ZTDeviceUtil.initDeviceInfo read from the device.
 */
public class ZTDeviceInfo {
	/**
	 * Created on first getInstance under the class lock, so every caller shares the same object.
	 */
	private static ZTDeviceInfo mInstance = null;
	/**
	 * Every field starts as "", so a getter called before initDeviceInfo, or after a failed read,
	 * returns "" rather than null.
	 */
	String deviceModel = "";
	String deviceId = "";
	String appIp = "";
	String appMac = "";
	String appVersionName = "";

	public static synchronized ZTDeviceInfo getInstance() {
		if (mInstance == null) {
			mInstance = new ZTDeviceInfo();
		}
		return mInstance;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getAppIp() {
		return appIp;
	}

	public String getAppMac() {
		return appMac;
	}

	public String getAppVersionName() {
		return appVersionName;
	}
}
