/*
 * Serves as a ThreadPoolExecutor rejection policy that only logs a warning under the tag
 * RequestExecutor and drops the task. The rejected task never runs, so its callback is not called
 * and no exception reaches the submitter.
 */
package com.evlerio.util.request;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class TaskRejectHandler implements RejectedExecutionHandler {
	@Override
	public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
		Log.w("RequestExecutor", "reject runnable " + runnable);
	}


}
