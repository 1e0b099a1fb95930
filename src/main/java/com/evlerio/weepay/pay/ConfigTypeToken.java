/*
 * Captures Map<String, String> as a generic type, so Gson parses pay_config into string pairs.
 */
package com.evlerio.weepay.pay;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

@SuppressWarnings("serial")
final class ConfigTypeToken extends TypeToken<Map<String, String>> {
	final PayManager manager;
	
	ConfigTypeToken(PayManager manager) {
		this.manager = manager;
	}
}
