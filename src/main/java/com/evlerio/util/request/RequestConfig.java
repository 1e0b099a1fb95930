package com.evlerio.util.request;

/**
 * This class is used for request exception tracking.
 * 
 */
public final class RequestConfig {
	// ~ METHODS
	private static void setDebug(boolean debug) {
		RequestConfig.debug = debug;
	}


	// ~ DATA MEMBERS
	static boolean debug = false;


}
