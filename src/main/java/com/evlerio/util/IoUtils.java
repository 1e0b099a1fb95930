/*
 * Static helpers that read streams and files into bytes or strings, copy and write files, hash
 * text with MD5, map the default locale to a language tag and split bracketed lists. The helpers
 * are independent except that decodeStream reads through readStreamBytes and copyFile delegates to
 * copyStream. readString, readStreamBytes and copyStream close the stream passed in, while
 * readBytes leaves it open. Apart from readBytes and copyStream, which throw IOException, failures
 * are printed and reported as a null, empty or false result.
 */
package com.evlerio.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

public final class IoUtils {

	/**
	 * Reads until read returns zero or less and returns everything collected, leaving inputStream
	 * open for the caller to close.
	 */
	public static final byte[] readBytes(InputStream inputStream)
			throws IOException {
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int n = 0;
		while ((n = inputStream.read(buffer)) > 0) {
			byteArrayOutputStream.write(buffer, 0, n);
		}
		// Closing a ByteArrayOutputStream does not discard its contents, so toByteArray still
		// returns the data.
		byteArrayOutputStream.close();
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Both streams are closed by copyStream, also when the copy fails.
	 */
	private static void copyFile(File source, File dest) throws IOException {
		InputStream is = new FileInputStream(source);
		OutputStream os = new FileOutputStream(dest);
		copyStream(is, os);
	}

	/**
	 * Closes both streams, also when read or write throws.
	 */
	public static void copyStream(InputStream is, OutputStream os)
			throws IOException {
		byte[] buf = new byte[16384];
		int len;
		try {
			while ((len = is.read(buf)) > 0)
				os.write(buf, 0, len);
		} finally {
			is.close();
			os.close();
		}
	}

	private static void makeDirs(String path) {
		File dir = new File(path);
		dir.mkdirs();
	}

	/**
	 * Returns the whole file decoded with the platform default charset, or null when the file does
	 * not exist or opening or reading it fails.
	 */
	private static String readFileToString(File file) {
		String content = null;
		if (file.exists()) {
			FileInputStream in = null;
			ByteArrayOutputStream out = null;
			try {
				in = new FileInputStream(file);
				out = new ByteArrayOutputStream(4096);
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				content = out.toString();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != in)
					try {
						in.close();
					} catch (IOException e) {
					}
				if (null != out)
					try {
						out.close();
					} catch (IOException e) {
					}
			}
		}
		return content;
	}

	/**
	 * Returns null for a null stream or a read failure, otherwise the bytes decoded with the
	 * platform default charset; a non-null stream is closed on every path.
	 */
	public static String readString(InputStream is) {
		String data = null;
		if (null != is) {
			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream(4096);
				byte[] buffer = new byte[1024];
				int n;
				while ((n = is.read(buffer)) != -1)
					out.write(buffer, 0, n);
				data = out.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (null != out) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return data;
	}

	/**
	 * Creates the file if absent, then replaces its contents with data; returns true only once
	 * write and flush both succeed, and false if creating, opening or writing fails.
	 */
	private static boolean writeFile(File file, byte[] data) {
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			os.write(data);
			os.flush();
			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	/**
	 * Returns an empty string, never null, when the stream is null, reading fails or the charset
	 * is unknown; bytes 0x68 0x69 with "UTF-8" give "hi".
	 */
	public static String decodeStream(InputStream is, String charset) {
		byte[] bytes = readStreamBytes(is);
		String str = "";
		if (bytes != null) {
			try {
				str = new String(bytes, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				str = "";
			}
		}
		return str;
	}

	/**
	 * Collects the stream into an array and closes it; returns null for a null stream or an
	 * IOException.
	 */
	private static byte[] readStreamBytes(InputStream is) {
		byte[] data = null;
		if (null != is) {
			ByteArrayOutputStream bos = null;
			try {
				bos = new ByteArrayOutputStream(1024);
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = is.read(buf)) > 0) {
					bos.write(buf, 0, len);
				}
				data = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != bos) {
					try {
						bos.close();
					} catch (IOException e) {
					}
				}
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return data;
	}

	/**
	 * Hashes the text's bytes in the platform default charset into 32 lowercase hex digits;
	 * returns null if MD5 is unavailable.
	 */
	public static String md5(String original) {
		String md5str = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = md.digest(original.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < buf.length; i++) {
				// Masking with 0xFF keeps negative bytes positive and the zero pad keeps two
				// digits each: byte -1 gives "ff", byte 5 gives "05".
				String s = Integer.toHexString(0x000000FF & buf[i]);
				if (s.length() == 1) {
					s = "0" + s;
				}
				sb.append(s);
			}
			md5str = sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return md5str;
	}

	/**
	 * Chinese with country CN gives zh_CN and any other Chinese gives zh_TW; every English locale
	 * gives en_US (en_GB included); all other languages fall back to zh_CN (fr_FR gives zh_CN).
	 */
	public static String getLocaleName() {
		String locale = "zh_CN";
		Locale l = Locale.getDefault();
		String country = l.getCountry();
		String lang = l.getLanguage();
		if (Locale.CHINESE.getLanguage().equals(lang)) {
			if (Locale.CHINA.getCountry().equals(country)) {
				locale = "zh_CN";
			} else {
				locale = "zh_TW";
			}
		} else if (Locale.ENGLISH.getLanguage().equals(lang)) {
			locale = "en_US";
		}
		return locale;
	}

	/**
	 * Removes every bracket and splits on commas without trimming, so "[a, b]" gives "a" and " b",
	 * and "[]" gives one empty string; null or empty input gives an empty list.
	 */
	private static ArrayList<String> parseList(String s) {
		ArrayList<String> list = new ArrayList<String>();
		if (s != null && !"".equals(s)) {
			try {
				s = s.replace("[", "");
				s = s.replace("]", "");
				String[] l = s.split(",");
				if (l != null && l.length > 0) {
					for (int i = 0; i < l.length; i++)
						list.add(l[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
