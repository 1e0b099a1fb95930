package com.evlerio.util.request;

/**
 * On a notice-worthy 401 it uses the shared ResponseParser.unauthorizedError instead of the parsed
 * result.
 */
final class FlagTypeResultTask implements Runnable {
	// ~ CONST. DESTRUCTORS
	FlagTypeResultTask(FlagTypeRequestTask foos, Object result_param, boolean needNotice_param) {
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
	final FlagTypeRequestTask foos;
	final Object result;
	final boolean needNotice;
}
