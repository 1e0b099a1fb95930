/*
 * Hands a PostedClassRequestTask result to its callback after the handler hop. A ServerError goes
 * to onError and anything else, including null, goes to onSuccess; with a null callback nothing is
 * called.
 */
package com.evlerio.util.request;

final class ResultDeliveryTask implements Runnable {
	ResultDeliveryTask(PostedClassRequestTask task, Object result) {
		this.task = task;
		this.result = result;
	}


	final public void run() {
		if (this.result instanceof ServerError) {
			if (task.callback != null) {
				task.callback.onError((ServerError) this.result);
			}
		} else {
			if (task.callback != null) {
				task.callback.onSuccess(this.result);
			}
		}
	}


	final PostedClassRequestTask task;
	final Object result;
}
