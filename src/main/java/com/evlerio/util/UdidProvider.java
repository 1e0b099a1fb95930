/*
 * Builds a device id from the IMEI or Wi-Fi MAC plus ANDROID_ID, scrambles it, and caches it in a
 * file on external storage. resolveDeviceId reads and unscrambles the cached value, compares its
 * two halves with the current values, and rewrites the file when they differ. encode runs
 * substituteChars, shuffleBlocks and reverseBlocks over the chars, keyed by a block size from
 * computeKeyShift that becomes the first output char. The file path is shared static state, set at
 * class load or later by idFile.
 */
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

public final class UdidProvider {
	/**
	 * modulus limits the block size computeKeyShift picks to 2..modulus-1; charOffset turns that
	 * size into the leading char of an encoded id and back.
	 */
	private static int modulus;
	private static int charOffset;
	private static String securePath;
	static {
		// securePath is set here if storage is mounted when the class loads, else by idFile once
		// readStoredId or writeStoredId has found it mounted.
		if (isExternalStorageMounted()) {
			securePath = StorageUtils.getAppDataPath() + File.separator + "securenew.bat";
		}
		modulus = 10;
		charOffset = 48;
	}

	/**
	 * 获取手机串号与android id
	 * 
	 * @param context
	 * @return String 编码后的 imei+"+"+androidId
	 */
	public static String resolveDeviceId(Context context) {
		String decodedId = null;
		boolean hasPlus = false;
		int plusIndex = -1;
		// An empty string here means no readable stored id, as readStoredId returns "" on every
		// failure.
		String encodedId = readStoredId(context);
		// Concatenating with "" turns a null ANDROID_ID into "null", so androidId is never null.
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (encodedId != null && !"".equals(encodedId.trim())) {
			// Inverse of encode: the steps run in the reverse order. Any failure, such as a key
			// char giving factor 0 (division by zero), leaves decodedId null, which counts as no
			// stored id.
			try {
				char[] encodedChars = encodedId.toCharArray();
				char[] decodedChars = new char[encodedChars.length - 1];
				System.arraycopy(encodedChars, 1, decodedChars, 0, encodedChars.length - 1);
				// The first char holds the block size, so a leading '5' (53) minus 48 gives 5.
				int factor = encodedChars[0] - charOffset;
				reverseBlocks(decodedChars, factor);
				shuffleBlocks(decodedChars, factor);
				substituteChars(decodedChars);
				decodedId = String.valueOf(decodedChars);
			} catch (Exception e) {
				decodedId = null;
			}
		} else {
			decodedId = null;
		}
		// The plain form is phoneId + "+" + androidId; a value without '+' is handled like a
		// missing id and rebuilt.
		if (decodedId != null && !"".equals(decodedId.trim())) {
			plusIndex = decodedId.indexOf("+");
			hasPlus = plusIndex != -1;
		} else {
			hasPlus = false;
			plusIndex = -1;
		}
		if (hasPlus) {
			// ANDROID_ID changed, so the id is rebuilt and saved with the current phone id; if
			// none is found, the old stored value is returned unchanged.
			if (plusIndex != -1 && !androidId.equals(decodedId.substring(plusIndex + 1))) {
				String phoneId = getPhoneIdentifier(context);
				if (phoneId != null && !"".equals(phoneId.trim())) {
					String newEncodedId = encode(phoneId + "+" + androidId);
					writeStoredId(context, newEncodedId);
					encodedId = newEncodedId;
				}
			} else {
				// Same ANDROID_ID: rewrite only when a current phone identifier is found and the
				// stored one no longer matches it.
				String storedPhoneId = decodedId.substring(0, plusIndex);
				String currentPhoneId = getPhoneIdentifier(context);
				if (storedPhoneId != null && !"".equals(storedPhoneId) && currentPhoneId != null
						&& !storedPhoneId.equals(currentPhoneId)) {
					String newEncodedId = encode(currentPhoneId + "+" + androidId);
					encodedId = newEncodedId;
					writeStoredId(context, newEncodedId);
				}
			}
		} else {
			// No usable stored id: with a phone id the new value is saved, otherwise an
			// androidId-only value is returned without saving, so later calls build it again.
			String phoneId = getPhoneIdentifier(context);
			if (phoneId != null && !"".equals(phoneId.trim())) {
				String newEncodedId = encode(phoneId + "+" + androidId);
				writeStoredId(context, newEncodedId);
				encodedId = newEncodedId;
			} else {
				encodedId = encode(androidId);
			}
		}

		// Never null, since each branch leaves either the non-empty stored string or a newly
		// encoded one.
		return encodedId;
	}

	/**
	 * Returns the IMEI when READ_PHONE_STATE is granted and it is non-empty, else the Wi-Fi MAC
	 * with colons removed when ACCESS_WIFI_STATE is granted, else null.
	 */
	private static String getPhoneIdentifier(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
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
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns the whole file as text, or "" when storage is not mounted, WRITE_EXTERNAL_STORAGE is
	 * not granted, the file is missing, or reading throws.
	 */
	private static String readStoredId(Context context) {
		String storedId = "";
		if (!isExternalStorageMounted()
				|| !hasPermission(context,
						"android.permission.WRITE_EXTERNAL_STORAGE")) {
			return storedId;
		}
		File idFile = idFile();
		if (!idFile.exists())
			return storedId;
		InputStream in = null;
		ByteArrayOutputStream buffer = null;
		try {
			in = new FileInputStream(idFile);
			byte[] temp = new byte[1024];
			int len = in.read(temp);
			buffer = new ByteArrayOutputStream(1024);

			// read returns -1 at end of file, which ends the loop; chunks of up to 1024 bytes
			// collect in buffer.
			while (len > 0) {
				buffer.write(temp, 0, len);
				len = in.read(temp);
			}

			// Bytes become chars through the platform default charset.
			storedId = buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
			storedId = "";
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException ignored) {
				}
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException ignored) {
				}
			}
		}

		return storedId;
	}

	/**
	 * Returns silently when storage or permission is missing and only prints I/O errors, so
	 * callers cannot tell whether the write happened.
	 */
	private static void writeStoredId(Context context, String storedId) {
		if (!isExternalStorageMounted()
				|| !hasPermission(context,
						"android.permission.WRITE_EXTERNAL_STORAGE")) {
			return;
		}
		File idFile = idFile();
		// Creates the missing directory chain so createNewFile and the stream can open the file.
		if (!idFile.getParentFile().exists())
			idFile.getParentFile().mkdirs();
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			if (!idFile.exists())
				idFile.createNewFile();
			// Opening without append truncates the file, so no tail of a longer earlier id
			// remains.
			fos = new FileOutputStream(idFile);
			dos = new DataOutputStream(fos);
			// writeBytes keeps only the low 8 bits of each char, so only single-byte chars are
			// written as they are.
			dos.writeBytes(storedId);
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

	/**
	 * Resolves securePath on first use when class load left it unset; later calls reuse that path.
	 */
	private static File idFile() {
		if (securePath == null)
			securePath = StorageUtils.getAppDataPath() + File.separator + "securenew.bat";
		return new File(securePath);
	}

	/**
	 * Asks PackageManager about this app's own package; any result other than PERMISSION_GRANTED
	 * counts as denied.
	 */
	private static boolean hasPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Block size 2..9: the low 8 bits of hashCode (0..255), mod 8, plus 2; for example 203 gives
	 * 203 % 8 = 3, then 5.
	 */
	private static int computeKeyShift(String plainDeviceId) {
		return (plainDeviceId.hashCode() & 0xff) % (modulus - 2) + 2;
	}

	/**
	 * Digits move by 5, letters by 13 within their case, and '+'/'_' and ':'/'.' swap; each
	 * mapping undoes itself, e.g. 'A' to 'N' to 'A', '3' to '8' to '3'. Other chars stay
	 * unchanged.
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
	 * Swaps n-char windows starting at i and at maxBlock*n+i for even i below maxBlock; e.g.
	 * length 20 and n 3 give maxBlock 3, swapping 0..2 with 9..11, then 2..4 with 11..13. Inputs
	 * shorter than 2n give maxBlock 0 and stay unchanged.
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
	 * Reverses each full chunk of n chars in place, then the leftover tail; e.g. "abcdefg" with n
	 * 3 becomes "cbafedg". The chunks never overlap, so running it twice restores the input.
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

	/**
	 * Swaps each char with its mirror inside the range; lengths 0 and 1 leave it unchanged.
	 */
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
	 * Output is one char longer than the input, and the key comes from the plain input before
	 * substitution.
	 */
	private static String encode(String plainDeviceId) {
		char[] chars = plainDeviceId.toCharArray();
		int numBlocksToShuffle = computeKeyShift(plainDeviceId);
		substituteChars(chars);
		shuffleBlocks(chars, numBlocksToShuffle);
		reverseBlocks(chars, numBlocksToShuffle);
		char[] temp = new char[chars.length + 1];
		// With charOffset 48, keys 2..9 are stored as the chars '2'..'9'.
		temp[0] = (char) (numBlocksToShuffle + charOffset);
		System.arraycopy(chars, 0, temp, 1, chars.length);
		return String.valueOf(temp);
	}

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
