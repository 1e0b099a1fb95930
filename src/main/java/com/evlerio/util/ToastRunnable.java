/*
 * Shows one long toast with ToastUtil's shared context, checking ToastUtil.showToasts when it runs
 * rather than when it is posted.
 */
package com.evlerio.util;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final CharSequence text;

	ToastRunnable(CharSequence text) {
		this.text = text;
	}

	@Override
	public final void run() {
		if (ToastUtil.showToasts)
			Toast.makeText(ToastUtil.context, this.text, Toast.LENGTH_LONG).show();
	}
}
