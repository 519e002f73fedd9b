package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * Receives every message that the SDK sends through IZTLibBase.sendMessage.
 */
public interface IZTListener {
	void onFinished(int msgType, int errorCode, JSONObject msg);
}
