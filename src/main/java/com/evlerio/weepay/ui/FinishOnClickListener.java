/*
 * Negative-button handler of the install-plugin dialog: finishing the activity lets onDestroy
 * report the cancellation.
 */
package com.evlerio.weepay.ui;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

	final PayActivity activity;

	FinishOnClickListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
