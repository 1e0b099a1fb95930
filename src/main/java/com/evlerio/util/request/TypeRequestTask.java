/*
 * Works like ClassRequestTask but parses into a reflective Type. It sets domain, path, method
 * bits, an optional User-Agent and params, executes on RequestCore.client and parses with
 * ResponseParser.parse(type). The callback is invoked on the executing thread, onError for a
 * ServerError and onSuccess for anything else, with no 401 remapping.
 */
package com.evlerio.util.request;

import java.lang.reflect.Type;
import java.util.HashMap;

import com.evlerio.util.request.RequestCore.RequestBuilder;

final class TypeRequestTask implements Runnable {
	TypeRequestTask(String domain, String path, int method, String host, HashMap args, Type type, ResponseCallback callback) {
		this.domain = domain;
		this.path = path;
		this.method = method;
		this.host = host;
		this.args = args;
		this.type = type;
		this.callback = callback;
	}


	final public void run() {
		RequestBuilder builder = new RequestBuilder();
		builder.setDomain(domain);
		// The path is used as given; only the flag and timeout tasks run it through normalizePath.
		builder.setPath(path);
		builder.setFlags(0x1000000 | method);

		if (host != null) {
			builder.addHeader("User-Agent", host);
		}
		builder.setParams(args);

		NetworkResponse response = builder.build().execute(RequestCore.client);
		ResponseParser responseParser = new ResponseParser(response);
		Object result = responseParser.parse(type);
		if (result instanceof ServerError) {
			if (this.callback != null) {
				this.callback.onError((ServerError) result);
			}
		} else {
			if (this.callback != null) {
				this.callback.onSuccess(result);
			}
		}
	}


	final String domain;
	final int method;
	final String path;
	final String host;
	final ResponseCallback callback;
	final HashMap args;

	final Type type;
}
