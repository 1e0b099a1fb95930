/*
 * Follows the same background flow as FlagClassRequestTask, adding a per-request timeout. The
 * builder gets the normalized path, flags, params and timeout before build(), the request runs on
 * the default client, and the response is parsed into cls. The outcome is posted to
 * RequestCore.handler as a TimeoutClassResultTask.
 */
package com.evlerio.util.request;

import java.util.HashMap;

import com.evlerio.util.request.RequestCore.RequestBuilder;

final class TimeoutClassRequestTask implements Runnable {
	TimeoutClassRequestTask(String domain, String path, int flags, HashMap args, int timeout, Class cls, ResponseCallback callback) {
		this.domain = domain;
		this.path = path;
		this.flags = flags;
		this.args = args;
		this.timeout = timeout;
		this.cls = cls;
		this.callback = callback;
	}


	final public void run() {
		RequestBuilder builder = new RequestBuilder();
		builder.setDomain(domain);
		builder.setPath(RequestBuilder.normalizePath(path));
		builder.setFlags(flags);
		builder.setParams(args);
		builder.setTimeout(timeout);
		NetworkResponse response = builder.build().execute();
		
		ResponseParser responseParser = new ResponseParser(response);
		Object result = responseParser.parse(cls);
		
		// True only when the response is a 401 and bit 0 of flags is set; for example, flags=1
		// with status 401 gives true.
		boolean needNotice = response.statusCode == 401 && (flags & 1) != 0;
		RequestCore.handler.post(new TimeoutClassResultTask(this, result, needNotice));
	}


	final String domain;
	final String path;
	final int flags;
	final ResponseCallback callback;
	final HashMap args;
	final int timeout;
	final Class cls;
}
