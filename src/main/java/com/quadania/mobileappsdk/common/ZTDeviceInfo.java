package com.quadania.mobileappsdk.common;

/**
 * What ZTDeviceUtil.initDeviceInfo read from the device.
 */
public class ZTDeviceInfo {
	private static ZTDeviceInfo mInstance = null;
	private String deviceModel = "";
	private String deviceId = "";
	private String appIp = "";
	private String appMac = "";
	private String appVersionName = "";

	public static synchronized ZTDeviceInfo getInstance() {
		if (mInstance == null) {
			mInstance = new ZTDeviceInfo();
		}
		return mInstance;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceId() {
		return deviceId;
	}

	void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getAppIp() {
		return appIp;
	}

	void setAppIp(String appIp) {
		this.appIp = appIp;
	}

	public String getAppMac() {
		return appMac;
	}

	void setAppMac(String appMac) {
		this.appMac = appMac;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}
}
