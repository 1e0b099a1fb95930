package com.evlerio.util.request;

/**
 * Handler-side half of TimeoutClassRequestTask; on a notice-worthy 401 it uses the shared
 * unauthorizedError.
 */
final class TimeoutClassResultTask implements Runnable {
	// ~ CONST. DESTRUCTORS
	TimeoutClassResultTask(TimeoutClassRequestTask foos, Object result_param, boolean needNotice_param) {
		this.foos = foos;
		result = result_param;
		needNotice = needNotice_param;
	}


	// ~ METHODS
	final public void run() {
		if (this.result instanceof ServerError) {
			// needNotice only matters when the result is a ServerError.
			if (needNotice) {
				if (foos.callback != null) {
					foos.callback.onError(ResponseParser.unauthorizedError);
				}
			} else {
				if (foos.callback != null) {
					foos.callback.onError((ServerError) this.result);
				}
			}
		} else {
			if (foos.callback != null) {
				foos.callback.onSuccess(this.result);
			}
		}
	}


	// ~ DATA MEMBERS
	final TimeoutClassRequestTask foos;
	final Object result;
	final boolean needNotice;
}
