/*
 * Runs one request and reports to the callback directly on the calling thread. It configures a
 * RequestBuilder from its fields, executes the request with the shared RequestCore.client and
 * parses the response into cls. It calls onError when the parse yields a ServerError and onSuccess
 * otherwise. Unlike the posted tasks, there is no handler hop, so the callback runs on whatever
 * thread runs this task.
 */
package com.evlerio.util.request;

import java.util.HashMap;

import com.evlerio.util.request.RequestCore.RequestBuilder;

final class ClassRequestTask implements Runnable {
	ClassRequestTask(String domain, String path, int method, String host, HashMap args, Class cls, ResponseCallback callback) {
		this.domain = domain;
		this.path = path;
		this.method = method;
		this.host = host;
		this.args = args;
		this.cls = cls;
		this.callback = callback;
	}


	final public void run() {
		RequestBuilder builder = new RequestBuilder();
		builder.setDomain(domain);
		builder.setPath(path);
		// The method value is ORed with the fixed 0x1000000 bit; the flag-based tasks pass their
		// flags unchanged instead.
		builder.setFlags(0x1000000 | method);
		// An empty host string is skipped here as well as null, so no empty User-Agent header is
		// added.
		if (host != null && !"".equals(host)) {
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
	final String host;
	final ResponseCallback callback;
	final HashMap args;
	final Class cls;
}
