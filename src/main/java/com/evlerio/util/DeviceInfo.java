package com.evlerio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evlerio.weepay.annotation.PayMethodDef;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Facts about the device and the game that the session and the login forms send.
 */
public final class DeviceInfo {

	public static String getMetaData(Context context, String key) {
		return MetaDataReader.getInstance(context).getValue(key);
	}

	/**
	 * The SIM's carrier from its operator code (MCC and MNC), as a PayMethodDef.CARRIER_* value.
	 */
	public static int getCarrier(Context context) {
		// getSystemService can return null, so the operator is read only when the service exists.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getSimOperator();
		// An empty operator code, as on a device without a SIM, falls through to the default
		// branch.
		if (operator == null) {
			return PayMethodDef.CARRIER_UNKNOWN;
		}
		// Any code not listed here gives CARRIER_UNKNOWN.
		switch (operator) {
		case "46000": case "46002": case "46004": case "46007": case "46008":
			return PayMethodDef.CARRIER_MOBILE;
		case "46001": case "46006": case "46009":
			return PayMethodDef.CARRIER_UNICOM;
		case "46003": case "46005": case "46011":
			return PayMethodDef.CARRIER_TELECOM;
		default:
			return PayMethodDef.CARRIER_UNKNOWN;
		}
	}

	public static String getGameName(Context context) {
		// loadLabel returns a CharSequence, and String.valueOf turns it into plain text.
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width comes first, for example "1080x1920".
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getIdentifier(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Highest clock of the first core in kHz, or 0 where the system does not tell it.
	 */
	public static long getCpuFreq() {
		try {
			String freq = IoUtils.readString(new FileInputStream(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			// trim drops the file's trailing newline. A null or non-numeric read throws a
			// RuntimeException, which returns 0.
			return Long.parseLong(freq.trim());
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	public static String getDeviceNumber() {
		return Build.SERIAL;
	}

	public static String getUdid(Context context) {
		// String.valueOf turns a null ANDROID_ID into "null", so md5 always gets text. All such
		// devices then share one hash.
		return IoUtils.md5(String.valueOf(getIdentifier(context)));
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Null reaches callers as the version when the package lookup fails.
			return null;
		}
	}

	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// This is "none" without an active network, else the type name such as "WIFI".
		return info == null ? "none" : info.getTypeName();
	}

	/**
	 * The phone's device id, or "" without the READ_PHONE_STATE permission.
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Device login runs when the game's manifest sets the meta-data "device_login" to true.
	 */
	public static boolean isDeviceLoginEnabled(Context context) {
		// A boolean meta-data value prints as "true" as well, so both the boolean and the string
		// form enable it.
		return "true".equals(getMetaData(context, "device_login"));
	}
}
