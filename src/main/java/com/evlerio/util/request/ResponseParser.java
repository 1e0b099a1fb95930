package com.evlerio.util.request;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Turns a response into its body text (no type given) or a Gson object of the type, or into a
 * ServerError when the status is not 2xx or the body can not be read.
 */
public final class ResponseParser {
	static final ServerError unauthorizedError = error(401, "unauthorized");

	final NetworkResponse response;

	public ResponseParser(NetworkResponse response) {
		this.response = response;
	}

	public Object parse(Type type) {
		// For example, 404 fails here, and -1 fails because -1 / 100 is 0. A 2xx reply without a
		// body also becomes an error.
		if (response.statusCode / 100 != 2 || response.body == null) {
			return error(response.statusCode, response.body);
		}
		if (type == null) {
			// With no type given, the body text is returned unparsed.
			return response.body;
		}
		try {
			// Gson returns null for an empty body, so a 2xx reply with "" gives null, not an
			// error.
			return new Gson().fromJson(response.body, type);
		} catch (JsonParseException e) {
			// A body Gson can not read gives code -1, with the body kept as the detail.
			return error(-1, response.body);
		}
	}

	private static ServerError error(int code, String detail) {
		ServerError error = new ServerError();
		error.err_code = code;
		error.err_detail = detail;
		return error;
	}
}
