/*
 * Keeps a Handler and Context set by the public init and posts each show call to that handler as a
 * ToastRunnable, so the toast is built on the handler's thread.
 */
package com.evlerio.util;

import android.content.Context;
import android.os.Handler;

public final class ToastUtil {
	static boolean showToasts = true;
	private static Handler handler;
	static Context context;
	private static boolean debug;

	private static void init(Handler handler, Context context) {
		ToastUtil.handler = handler;
		ToastUtil.context = context;
	}

	public static void init(Handler handler, Context context,
			boolean debug) {
		ToastUtil.handler = handler;
		ToastUtil.context = context;
		ToastUtil.debug = debug;
	}

	private static Handler getHandler() {
		return handler;
	}

	private static Context getContext() {
		return context;
	}

	private static boolean isDebug() {
		return debug;
	}

	/**
	 * The public init must run first, because handler stays null until then.
	 */
	public static void show(CharSequence text) {
		handler.post(new ToastRunnable(text));
	}
}
