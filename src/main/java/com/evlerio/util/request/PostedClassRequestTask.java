package com.evlerio.util.request;

import java.util.HashMap;

import com.evlerio.util.request.RequestCore.RequestBuilder;

/**
 * Runs the request on the calling thread and then posts the parsed result to RequestCore.handler.
 */
final class PostedClassRequestTask implements Runnable {
	// ~ CONST. DESTRUCTORS
	PostedClassRequestTask(String domain, String path, int method, String host, HashMap args_param, Class cls_param, ResponseCallback callback_param) {
		this.domain = domain;
		this.path = path;
		this.method = method;
		this.host = host;
		args = args_param;
		cls = cls_param;
		callback = callback_param;
	}


	// ~ METHODS
	final public void run() {
		RequestBuilder builder = new RequestBuilder();
		builder.setDomain(domain);
		builder.setPath(path);
		builder.setFlags(0x1000000 | method);
		if (host != null) {
			builder.addHeader("User-Agent", host);
		}
		builder.setParams(args);
		NetworkResponse response = builder.build().execute(RequestCore.client);
		
		ResponseParser responseParser = new ResponseParser(response);
		Object result = responseParser.parse(cls);
		// Delivery runs later on the handler's thread; the result stays referenced by the posted
		// task until then.
		RequestCore.handler.post(new ResultDeliveryTask(this, result));
	}


	// ~ DATA MEMBERS
	final String domain;
	final int method;
	final String path;
	final String host;
	final ResponseCallback callback;
	final HashMap args;

	final Class cls;
}
