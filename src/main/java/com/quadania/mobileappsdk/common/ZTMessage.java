package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message for the listener: its error code and its values as JSON.
 */
public class ZTMessage {
	public int errcode = 0;
	private JSONObject json_obj = new JSONObject();

	public void put(String key, Object value) {
		try {
			json_obj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJson_obj() {
		return json_obj;
	}
}
