package com.evlerio.util.request;

/**
 * Retry rule of a request: BaseRequest.execute sends it again, at most getRetryCount more times,
 * while shouldRetry says so.
 */
public interface RequestBody {
	int getRetryCount();

	/**
	 * This is also called with the -1 response of a failed send.
	 */
	boolean shouldRetry(NetworkResponse response);
}
