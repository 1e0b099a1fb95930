/*
 * Hands each result a pay method reports back to the activity owning the PayRunnable, through
 * notifyTransaction.
 */
package com.evlerio.weepay.ui;

import com.evlerio.weepay.HandlerResultCallBack;
import com.evlerio.weepay.Result;

final class PayResultCallback implements HandlerResultCallBack {

	final PayRunnable runnable;

	PayResultCallback(PayRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onResultEvent(Result result) {
		runnable.activity.notifyTransaction(result);
	}
}
