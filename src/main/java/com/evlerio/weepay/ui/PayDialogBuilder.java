/*
 * AlertDialog builder that also stores the PayActivity; the context goes to the platform builder,
 * while the activity is only kept.
 */
package com.evlerio.weepay.ui;

import android.app.AlertDialog;
import android.content.Context;

final class PayDialogBuilder extends AlertDialog.Builder {

	final PayActivity activity;

	PayDialogBuilder(PayActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}
}
