/*
 * Waits for the required payment apk to be installed; when the added package matches, it closes
 * the install dialog and resumes the payment on the UI thread.
 */
package com.evlerio.weepay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageAddedReceiver extends BroadcastReceiver {

	final PayActivity activity;
	final String packageName;

	PackageAddedReceiver(PayActivity activity, String packageName) {
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String dataString = intent.getDataString();
		// Intent data arrives as "package:<name>", so the scheme prefix is stripped before
		// comparing with the expected name.
		dataString = dataString.replace("package:", "");
		if (dataString.equals(packageName)) {
			if (activity.installPluginDialog != null) {
				try {
					activity.installPluginDialog.dismiss();
				} catch (Exception e) {
				}
				activity.installPluginDialog = null;
			}

			// Runs the config merge and the pay call that pay() held back while the apk was
			// missing.
			activity.generateParamsFromConfig();
			activity.runOnUiThread(new PayRunnable(activity));
		}
	}
}
