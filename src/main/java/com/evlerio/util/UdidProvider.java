package com.evlerio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds a device id from the phone identifier and ANDROID_ID, and keeps it encoded in a file on
 * external storage.
 */
public final class UdidProvider {
	private static int modulus;
	private static int charOffset;
	private static String securePath;
	static {
		// securePath is set here if storage is mounted when the class loads, else by idFile once
		// readStoredId or writeStoredId has found it mounted.
		if (isExternalStorageMounted()) {
			securePath = StorageUtils.getAppDataPath() + File.separator + "securenew.bat";
		}
		// computeKeyShift yields 2..9, so with charOffset 48 ('0') the key always encodes as one
		// digit char, '2'..'9'.
		modulus = 10;
		charOffset = 48;
	}

	/**
	 * 获取手机串号与android id
	 * 
	 * @param context
	 * @return String 编码后的 imei+"+"+androidid
	 */
	public static String resolveDeviceId(Context context) {
		String str = null;
		boolean flag = false;
		int k = -1;
		String imeiCode = readStoredId(context);
		// Concatenating with "" turns a null ANDROID_ID into "null", so androidid is never null.
		String androidid = "" + Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (imeiCode != null && !"".equals(imeiCode.trim())) {
			String deviceId = null;
			// Inverse of encode: the steps run in the reverse order. Any failure, such as a key
			// char giving factor 0 (division by zero), leaves deviceId null, which counts as no
			// stored id.
			try {
				char[] cIds = imeiCode.toCharArray();
				char[] retIds = new char[cIds.length - 1];
				System.arraycopy(cIds, 1, retIds, 0, cIds.length - 1);
				int factor = cIds[0] - charOffset;
				reverseBlocks(retIds, factor);
				shuffleBlocks(retIds, factor);
				substituteChars(retIds);
				deviceId = String.valueOf(retIds);
			} catch (Exception e) {
				deviceId = null;
			}
			str = deviceId;
		} else {
			str = null;
		}
		if (str != null && !"".equals(str.trim())) {
			k = str.indexOf("+");
			flag = k != -1;
		} else {
			flag = false;
			k = -1;
		}
		if (flag) {
			// The stored ANDROID_ID suffix differs, so the file is rewritten, but only if a phone
			// identifier is found.
			if (k != -1 && !androidid.equals(str.substring(k + 1))) {
				String localIMEI = getPhoneIdentifier(context);
				if (localIMEI != null && !"".equals(localIMEI.trim())) {
					String enlocalIMEI = encode(localIMEI + "+" + androidid);
					writeStoredId(context, enlocalIMEI);
					imeiCode = enlocalIMEI;
				}
			} else {
				// Same ANDROID_ID: rewrite only when a current phone identifier is found and the
				// stored one no longer matches it.
				String storedImei = str.substring(0, k);
				String newimeicode = getPhoneIdentifier(context);
				if (storedImei == null || "".equals(storedImei) || newimeicode == null
						|| storedImei.equals(newimeicode))
					;
				else {
					String enlocalIMEI = encode(newimeicode + "+" + androidid);
					String newlocalIMEI = enlocalIMEI;
					imeiCode = newlocalIMEI;
					writeStoredId(context, newlocalIMEI);
				}
			}
		} else {
			String localIMEI = getPhoneIdentifier(context);
			if (localIMEI != null && !"".equals(localIMEI.trim())) {
				String enlocalIMEI = encode(localIMEI + "+" + androidid);
				String newlocalIMEI = enlocalIMEI;
				writeStoredId(context, enlocalIMEI);
				imeiCode = newlocalIMEI;
			} else {
				imeiCode = encode(androidid);
			}
		}

		// The value returned is always in encoded form, with the key char first.
		return imeiCode;
	}

	/**
	 * Device id if READ_PHONE_STATE is granted, else the Wi-Fi MAC without colons; null when
	 * neither is available.
	 */
	private static String getPhoneIdentifier(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		String imeicode = "";
		if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
			imeicode = tm.getDeviceId();
		}
		if (imeicode == null || "".equals(imeicode)) {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = "";
			if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
				WifiInfo info = wm == null ? null : wm.getConnectionInfo();
				mac = info != null ? info.getMacAddress().replace(":", "")
						: null;
			}
			if (mac == null || "".equals(mac)) {
				imeicode = null;
			} else {
				imeicode = mac;
			}
		}
		return imeicode;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * Returns "" when storage is unmounted, the permission is missing, the file is absent or a
	 * read fails.
	 */
	private static String readStoredId(Context context) {
		String plainDeviceId = "";
		if (!isExternalStorageMounted()
				|| !hasPermission(context,
						"android.permission.WRITE_EXTERNAL_STORAGE")) {
			return plainDeviceId;
		}
		File idFile = idFile();
		if (!idFile.exists())
			return plainDeviceId;
		InputStream in = null;
		ByteArrayOutputStream buffer = null;
		try {
			in = new FileInputStream(idFile);
			byte[] temp = new byte[1024];
			int len = in.read(temp);
			buffer = new ByteArrayOutputStream(1024);

			while (len > 0) {
				buffer.write(temp, 0, len);
				len = in.read(temp);
			}

			plainDeviceId = buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
			plainDeviceId = "";
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (java.io.IOException ignored) {
				}
			if (buffer != null) {
				try {
					buffer.close();
				} catch (java.io.IOException ignored) {
				}
			}
		}

		return plainDeviceId;
	}

	private static void writeStoredId(Context context, String plainDeviceId) {
		if (!isExternalStorageMounted()
				|| !hasPermission(context,
						"android.permission.WRITE_EXTERNAL_STORAGE")) {
			return;
		}
		File idFile = idFile();
		if (!idFile.getParentFile().exists())
			idFile.getParentFile().mkdirs();
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			if (!idFile.exists())
				idFile.createNewFile();
			fos = new FileOutputStream(idFile);
			dos = new DataOutputStream(fos);
			// writeBytes keeps only the low 8 bits of each char and replaces the whole file.
			dos.writeBytes(plainDeviceId);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.flush();
					dos.close();
				}
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static File idFile() {
		if (securePath == null)
			securePath = StorageUtils.getAppDataPath() + File.separator + "securenew.bat";
		return new File(securePath);
	}

	private static boolean hasPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Range 2..9. Example: hash & 0xff = 200 gives 200 % 8 + 2 = 2.
	 */
	private static int computeKeyShift(String plainDeviceId) {
		return (plainDeviceId.hashCode() & 0xff) % (modulus - 2) + 2;
	}

	/**
	 * Each pair is swapped: digits rotate by 5 ('3' and '8'), letters by 13, '+' with '_', ':'
	 * with '.'. Other chars are unchanged.
	 */
	private static void substituteChars(char[] chars) {
		for (int i = 0, length = chars.length; i < length; ++i) {
			if (chars[i] >= '0' && chars[i] <= '9') {
				if (chars[i] < '5')
					chars[i] = (char) (chars[i] + 5);
				else
					chars[i] = (char) (chars[i] - 5);
			} else if (chars[i] >= 'A' && chars[i] <= 'Z') {
				if (chars[i] < 'M')
					chars[i] = (char) (chars[i] + 13);
				else
					chars[i] = (char) (chars[i] - 13);
			} else if (chars[i] >= 'a' && chars[i] <= 'z') {
				if (chars[i] < 'm')
					chars[i] = (char) (chars[i] + 13);
				else
					chars[i] = (char) (chars[i] - 13);
			} else if (chars[i] == '+')
				chars[i] = '_';
			else if (chars[i] == '_')
				chars[i] = '+';
			else if (chars[i] == ':')
				chars[i] = '.';
			else if (chars[i] == '.')
				chars[i] = ':';
		}
	}

	/**
	 * Only even i swap. Example: length 20, n 2 gives maxBlock 5, so chars 0..1 swap with 10..11,
	 * 2..3 with 12..13 and 4..5 with 14..15.
	 */
	private static void shuffleBlocks(char[] chars, int numBlocksToShuffle) {
		char[] temp = new char[numBlocksToShuffle];
		int maxBlock = chars.length / numBlocksToShuffle / 2;
		// only every other position is swapped
		int swap = 1;
		for (int i = 0; i < maxBlock; ++i) {
			if (swap != 0) {
				System.arraycopy(chars, i, temp, 0, numBlocksToShuffle);
				System.arraycopy(chars, maxBlock * numBlocksToShuffle + i,
						chars, i, numBlocksToShuffle);
				System.arraycopy(temp, 0, chars, maxBlock * numBlocksToShuffle
						+ i, numBlocksToShuffle);
			}
			swap = (swap != 0) ? 0 : 1;
		}

	}

	/**
	 * Reverses each full block, then the leftover tail. Example: "abcdefgh", n 3 gives "cbafedhg".
	 */
	private static void reverseBlocks(char[] chars, int numBlocksToReverse) {
		int numBlocks = chars.length / numBlocksToReverse;
		int b = 0;
		for (; b < numBlocks; ++b) {
			reverseRange(chars, b * numBlocksToReverse, numBlocksToReverse);
		}

		reverseRange(chars, b * numBlocksToReverse, chars.length - b
				* numBlocksToReverse);
	}

	private static void reverseRange(char[] chars, int start, int length) {
		if (length <= 0)
			return;
		int max = length / 2;
		for (int c = 0; c < max; ++c) {
			char temp = chars[start + c];
			chars[start + c] = chars[(start + length) - c - 1];
			chars[(start + length) - c - 1] = temp;
		}

	}

	/**
	 * Output is the key char followed by the transformed input, so it is one char longer.
	 */
	private static String encode(String plainDeviceId) {
		char[] chars = plainDeviceId.toCharArray();
		int numBlocksToShuffle = computeKeyShift(plainDeviceId);
		substituteChars(chars);
		shuffleBlocks(chars, numBlocksToShuffle);
		reverseBlocks(chars, numBlocksToShuffle);
		char[] temp = new char[chars.length + 1];
		temp[0] = (char) (numBlocksToShuffle + charOffset);
		System.arraycopy(chars, 0, temp, 1, chars.length);
		return String.valueOf(temp);
	}

	/**
	 * Expects at least one char, the first holding the block size plus '0'.
	 */
	private static String decode(String deviceId) {
		char[] chars = deviceId.toCharArray();
		char[] raw = new char[chars.length - 1];
		System.arraycopy(chars, 1, raw, 0, chars.length - 1);
		int numBlocksToShuffle = chars[0] - charOffset;
		reverseBlocks(raw, numBlocksToShuffle);
		shuffleBlocks(raw, numBlocksToShuffle);
		substituteChars(raw);
		return String.valueOf(raw);
	}

}
