/*
 * Does what FlagClassRequestTask does but parses into a reflective Type, which allows generic
 * targets. It normalizes the path, applies the flags, executes with the default client and posts
 * the outcome to RequestCore.handler as a FlagTypeResultTask.
 */
package com.evlerio.util.request;

import java.lang.reflect.Type;
import java.util.HashMap;

import com.evlerio.util.request.RequestCore.RequestBuilder;

final class FlagTypeRequestTask implements Runnable {
	FlagTypeRequestTask(String domain, String path, int flags, HashMap args, Type type, ResponseCallback callback) {
		this.domain = domain;
		this.path = path;
		this.flags = flags;
		this.args = args;
		this.type = type;
		this.callback = callback;
	}


	final public void run() {
		RequestBuilder builder = new RequestBuilder();

		builder.setDomain(domain);
		builder.setPath(RequestBuilder.normalizePath(path));
		builder.setFlags(flags);
		builder.setParams(args);
		NetworkResponse response = builder.build().execute();

		ResponseParser responseParser = new ResponseParser(response);
		Object result = responseParser.parse(type);
		// As in the class variant, only a 401 with bit 0 of flags set makes delivery swap the
		// error for ResponseParser.unauthorizedError.
		boolean needNotice = response.statusCode == 401 && (flags & 1) != 0;
		RequestCore.handler.post(new FlagTypeResultTask(this, result, needNotice));
	}


	final String domain;
	final String path;
	final int flags;
	final ResponseCallback callback;
	final HashMap args;

	final Type type;
}
