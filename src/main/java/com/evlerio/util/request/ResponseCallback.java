package com.evlerio.util.request;

/**
 * The task classes call it with the parsed result, or with the ServerError of a failed request.
 */
public interface ResponseCallback {
	void onSuccess(Object result);

	void onError(ServerError error);
}
