/*
 * Forwards each call unchanged to android.util.Log at a fixed level: info, warn and d go to i, w
 * and d, both error forms and exception go to e, and both log forms go to verbose.
 */
package com.evlerio.util;

import android.util.Log;

/**
 * Thin logging front over android.util.Log.
 */
public final class Log2 {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	/**
	 * Logs exactly as the three-argument error does, so either name gives the same output.
	 */
	public static void exception(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void log(String tag, String msg, Throwable e) {
		Log.v(tag, msg, e);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
