package com.quadania.mobileappsdk.common;

/**
 * The promoter (distribution) channel id that orders carry when there is one, from the SDK
 * config key config.promoter_id.
 */
public class ZTPromoterUtils {
	private static ZTPromoterUtils mInstance = null;
	private String mPromoterId = null;

	public static synchronized ZTPromoterUtils getInstance() {
		if (mInstance == null) {
			mInstance = new ZTPromoterUtils();
		}
		return mInstance;
	}

	public void init() {
		mPromoterId = IZTLibBase.getUserInfo().get("config.promoter_id");
	}

	public String getPromoterId() {
		return mPromoterId;
	}
}
