/*
 * Static holder; PayManager stores the parsed pay_config map in config after loading it.
 */
package com.evlerio.weepay.config;

import java.util.Map;

public final class PayConfig {

	public static String serverUrl = "http://secure.example/";
	public static Map<String, String> config;
	public static boolean carrierVersion = false;

	private static String getValue(String key) {
		return config.get(key);
	}

}
