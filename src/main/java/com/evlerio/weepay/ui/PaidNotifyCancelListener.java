/*
 * Cancel handler for the paid-notify dialog that reports CANCEL unless a transaction result has
 * already been delivered.
 */
package com.evlerio.weepay.ui;

import android.content.DialogInterface;

import com.evlerio.weepay.Result;

final class PaidNotifyCancelListener implements DialogInterface.OnCancelListener {

	final PayActivity activity;

	PaidNotifyCancelListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (!activity.transactionDone) {
			activity.notifyTransaction(new Result(Result.Status.CANCEL));
		}
	}
}
