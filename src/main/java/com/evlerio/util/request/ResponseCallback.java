package com.evlerio.util.request;

/**
 * Neither method carries the result or error; the task classes look up the callback but never call
 * it.
 */
public interface ResponseCallback {
	void onSuccess();

	void onError();
}
