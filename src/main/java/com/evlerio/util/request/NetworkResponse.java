package com.evlerio.util.request;

/**
 * Status code and body text of one HTTP exchange; statusCode is -1 when no answer came.
 */
public final class NetworkResponse {
	public final int statusCode;
	public final String body;

	/**
	 * Only this package builds responses, and BaseRequest.send fills both fields.
	 */
	NetworkResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}
}
