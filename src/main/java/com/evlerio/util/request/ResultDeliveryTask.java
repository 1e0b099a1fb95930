package com.evlerio.util.request;

/**
 * Runs on RequestCore.handler and reads the callback from the originating task.
 */
final class ResultDeliveryTask implements Runnable {
	// ~ CONST. DESTRUCTORS
	ResultDeliveryTask(PostedClassRequestTask acts, Object result_param) {
		this.acts = acts;
		result = result_param;
	}


	// ~ METHODS
	final public void run() {
		if (this.result instanceof ServerError) {
			if (acts.callback != null) {
				acts.callback.onError((ServerError) this.result);
			}
		} else {
			if (acts.callback != null) {
				acts.callback.onSuccess(this.result);
			}
		}
	}


	// ~ DATA MEMBERS
	final PostedClassRequestTask acts;
	final Object result;
}
