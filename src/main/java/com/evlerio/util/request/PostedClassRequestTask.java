/*
 * Builds and executes the same request as ClassRequestTask on RequestCore.client. Instead of
 * calling the callback on its own thread, it posts the parsed result to RequestCore.handler inside
 * a ResultDeliveryTask, which chooses between onError and onSuccess. A 401 gets no special case
 * here.
 */
package com.evlerio.util.request;

import java.util.HashMap;

import com.evlerio.util.request.RequestCore.RequestBuilder;

final class PostedClassRequestTask implements Runnable {
	PostedClassRequestTask(String domain, String path, int method, String host, HashMap args, Class cls, ResponseCallback callback) {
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
		builder.setFlags(0x1000000 | method);
		// Only null skips the header; an empty host string is still sent.
		if (host != null) {
			builder.addHeader("User-Agent", host);
		}
		builder.setParams(args);
		NetworkResponse response = builder.build().execute(RequestCore.client);
		
		ResponseParser responseParser = new ResponseParser(response);
		Object result = responseParser.parse(cls);
		RequestCore.handler.post(new ResultDeliveryTask(this, result));
	}


	final String domain;
	final int method;
	final String path;
	final String host;
	final ResponseCallback callback;
	final HashMap args;

	final Class cls;
}
