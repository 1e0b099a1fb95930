package com.evlerio.util.request;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 pieces: timestamp, nonce, the HMAC-SHA1 signature and the Authorization header.
 */
public final class OAuthUtil {
	private static final SecureRandom random = new SecureRandom();

	public static String getTimestamp() {
		// OAuth wants whole seconds, not milliseconds.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static String getNonce() {
		// The mask clears the sign bit, so the hex text never starts with a minus sign.
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	/**
	 * Signs the method, the URL without its query and the sorted, encoded parameters with the
	 * consumer secret and the token secret (none before a token exists).
	 */
	public static String sign(String method, String url, Map<String, String> params,
			String consumerSecret, String tokenSecret) throws Exception {
		// Keys are sorted in their encoded form. When two encode alike, the later put wins.
		TreeMap<String, String> sorted = new TreeMap<String, String>(new StringComparator());
		for (Map.Entry<String, String> param : params.entrySet()) {
			sorted.put(encode(param.getKey()), encode(param.getValue()));
		}
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> param : sorted.entrySet()) {
			if (normalized.length() > 0) {
				normalized.append('&');
			}
			normalized.append(param.getKey()).append('=').append(param.getValue());
		}
		int query = url.indexOf('?');
		String base = method.toUpperCase() + '&' + encode(query < 0 ? url : url.substring(0, query))
				+ '&' + encode(normalized.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		// A null tokenSecret encodes as "", so the key ends in '&', for example "cs&".
		String key = encode(consumerSecret) + '&' + encode(tokenSecret);
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		// NO_WRAP keeps newlines out of the signature placed in the header.
		return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * Joins name, value pairs into an Authorization header: OAuth a="1", b="2".
	 */
	public static String joinParams(String[] namesAndValues) {
		StringBuilder header = new StringBuilder("OAuth ");
		// A trailing name without a value is dropped.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			if (i > 0) {
				header.append(", ");
			}
			header.append(encode(namesAndValues[i])).append("=\"").append(encode(namesAndValues[i + 1])).append('"');
		}
		return header.toString();
	}

	/**
	 * RFC 3986 percent-encoding, as OAuth asks; null counts as empty.
	 */
	static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			// URLEncoder does form encoding. These replaces give RFC 3986 forms: space becomes
			// "%20", '*' becomes "%2A", and '~' stays literal. A literal '+' was already "%2B".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not expected to throw.
			throw new IllegalStateException(e);
		}
	}
}
