/*
 * Runs a flag-driven request in the background and hands the parsed result to FlagClassResultTask
 * through RequestCore.handler, so the callback runs wherever that handler delivers. The path is
 * normalized first, the flags are used as given, and execute() is called without an explicit
 * client.
 */
package com.evlerio.util.request;

import java.util.HashMap;

import com.evlerio.util.request.RequestCore.RequestBuilder;

final class FlagClassRequestTask implements Runnable {
	FlagClassRequestTask(String domain, String path, int flags, HashMap args, Class cls, ResponseCallback callback) {
		this.domain = domain;
		this.path = path;
		this.flags = flags;
		this.args = args;
		this.cls = cls;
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
		Object result = responseParser.parse(cls);

		// True only for a 401 response when bit 0 of flags is set: flags=3 with status 401 gives
		// true, and flags=2 gives false.
		boolean needNotice = response.statusCode == 401 && (flags & 1) != 0;
		RequestCore.handler.post(new FlagClassResultTask(this, result, needNotice));
	}


	final String domain;
	final String path;
	final int flags;
	final ResponseCallback callback;
	final HashMap args;

	final Class cls;
}
