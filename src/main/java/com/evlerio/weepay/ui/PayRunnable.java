/*
 * Starts the pay method with the activity's current parameter map and a callback reporting back to
 * it.
 */
package com.evlerio.weepay.ui;

final class PayRunnable implements Runnable {

	final PayActivity activity;

	PayRunnable(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.payMethod.pay(activity.paramMap,
				new PayResultCallback(this));
	}
}
