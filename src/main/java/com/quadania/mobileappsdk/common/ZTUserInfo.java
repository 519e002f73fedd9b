package com.quadania.mobileappsdk.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK's string store: the config file's keys and what the SDK learns at run time. A missing
 * key reads as null. IZTLibBase creates the one instance by reflection.
 */
public class ZTUserInfo {
	private final Map<String, String> values = new HashMap<String, String>();

	private ZTUserInfo() {
	}

	public synchronized String get(String key) {
		return values.get(key);
	}

	public synchronized void set(String key, String value) {
		values.put(key, value);
	}

	public synchronized void putAll(Properties prop) {
		for (String key : prop.stringPropertyNames()) {
			values.put(key, prop.getProperty(key));
		}
	}
}
