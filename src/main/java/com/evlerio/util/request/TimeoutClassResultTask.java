/*
 * Delivers a TimeoutClassRequestTask result on the handler side. A ServerError goes to onError,
 * replaced by ResponseParser.unauthorizedError when the request got a 401 with flag bit 0 set, and
 * other results go to onSuccess. A missing callback silences both paths.
 */
package com.evlerio.util.request;

final class TimeoutClassResultTask implements Runnable {
	TimeoutClassResultTask(TimeoutClassRequestTask task, Object result, boolean needNotice) {
		this.task = task;
		this.result = result;
		this.needNotice = needNotice;
	}


	final public void run() {
		if (this.result instanceof ServerError) {
			if (needNotice) {
				if (task.callback != null) {
					task.callback.onError(ResponseParser.unauthorizedError);
				}
			} else {
				if (task.callback != null) {
					task.callback.onError((ServerError) this.result);
				}
			}
		} else {
			if (task.callback != null) {
				task.callback.onSuccess(this.result);
			}
		}
	}


	final TimeoutClassRequestTask task;
	final Object result;
	final boolean needNotice;
}
