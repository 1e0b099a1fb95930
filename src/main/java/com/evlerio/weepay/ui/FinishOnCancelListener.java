/*
 * Closes the pay activity when the install-plugin dialog is cancelled; the CANCEL result then
 * comes from onDestroy.
 */
package com.evlerio.weepay.ui;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

	final PayActivity activity;

	FinishOnCancelListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
