/*
 * Dialog button handler that dismisses the dialog and, unless a result was already reported, ends
 * the payment as cancelled.
 */
package com.evlerio.weepay.ui;

import android.content.DialogInterface;

import com.evlerio.weepay.Result;

final class CancelClickListener implements DialogInterface.OnClickListener {

	final PayActivity activity;

	CancelClickListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (!activity.transactionDone) {
			activity.notifyTransaction(new Result(Result.Status.CANCEL));
		}
	}
}
