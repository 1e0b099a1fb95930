/*
 * Follows the same flow as ClassRequestTask but also sets an explicit RequestBody on the builder.
 * It executes the request on RequestCore.client, parses the response into cls and calls the
 * callback on the running thread: onError for a ServerError result, onSuccess otherwise.
 */
package com.evlerio.util.request;

import java.util.HashMap;

import com.evlerio.util.request.RequestCore.RequestBuilder;

final class EntityRequestTask implements Runnable {
	EntityRequestTask(String domain, String path, int method, RequestBody body, String host, HashMap args, Class cls, ResponseCallback callback) {
		this.domain = domain;
		this.path = path;
		this.method = method;
		this.body = body;
		this.host = host;
		this.args = args;
		this.cls = cls;
		this.callback = callback;
	}


	final public void run() {
		RequestBuilder builder = new RequestBuilder();
		builder.setDomain(domain);
		builder.setPath(path);
		builder.setFlags(0x1000000 | method);
		builder.setBody(body);
		// Only null skips the header, so an empty host string is still sent as an empty
		// User-Agent.
		if (host != null) {
			builder.addHeader("User-Agent", host);
		}
		builder.setParams(args);

		NetworkResponse response = builder.build().execute(RequestCore.client);
		ResponseParser responseParser = new ResponseParser(response);
		Object result = responseParser.parse(cls);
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
	final RequestBody body;
	final String host;
	final ResponseCallback callback;
	final HashMap args;
	final Class cls;
}
