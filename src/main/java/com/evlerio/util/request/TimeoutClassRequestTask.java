package com.evlerio.util.request;

import java.util.HashMap;

import com.evlerio.util.request.RequestCore.RequestBuilder;

/**
 * Same as FlagClassRequestTask, plus a per-request timeout.
 */
final class TimeoutClassRequestTask implements Runnable {
	// ~ CONST. DESTRUCTORS
	TimeoutClassRequestTask(String domain, String path, int flags, HashMap args_param, int timeout_param, Class cls_param, ResponseCallback callback_param) {
		this.domain = domain;
		this.path = path;
		this.flags = flags;
		args = args_param;
		timeout = timeout_param;
		cls = cls_param;
		callback = callback_param;
	}


	// ~ METHODS
	final public void run() {
		RequestBuilder builder = new RequestBuilder();
		builder.setDomain(domain);
		builder.setPath(RequestBuilder.normalizePath(path));
		builder.setFlags(flags);
		builder.setParams(args);
		// The int timeout is widened to long, so every int value fits.
		builder.setTimeout((long) timeout);
		NetworkResponse response = builder.build().execute();
		
		ResponseParser responseParser = new ResponseParser(response);
		Object result = responseParser.parse(cls);
		
		// A 401 counts only when bit 0 of flags is set, for example flags 0x3 gives true.
		boolean needNotice = response.statusCode == 401 && (flags & 1) != 0;
		RequestCore.handler.post(new TimeoutClassResultTask(this, result, needNotice));
	}


	// ~ DATA MEMBERS
	final String domain;
	final String path;
	final int flags;
	final ResponseCallback callback;
	final HashMap args;
	final int timeout;
	final Class cls;
}
