/*
 * Orders strings with String.compareTo, that is lexicographically by UTF-16 code unit, and a null
 * argument throws a NullPointerException.
 */
package com.evlerio.util.request;

import java.util.Comparator;

final class StringComparator implements Comparator<String> {
	@Override
	public final int compare(String str1, String str2) {
		return str1.compareTo(str2);
	}


}
