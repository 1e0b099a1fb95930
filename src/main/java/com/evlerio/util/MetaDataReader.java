package com.evlerio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's meta-data from its manifest.
 */
public final class MetaDataReader {
	private final Context context;

	private MetaDataReader(Context context) {
		// The application context is kept, so a passed Activity is not held by the reader.
		this.context = context.getApplicationContext();
	}

	public static MetaDataReader getInstance(Context context) {
		// A new reader is made on each call, and each getValue asks the PackageManager again.
		return new MetaDataReader(context);
	}

	/**
	 * The value as text, or null when the key or the meta-data is missing.
	 */
	public String getValue(String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			// toString returns numbers and booleans as text, for example 5 becomes "5".
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
