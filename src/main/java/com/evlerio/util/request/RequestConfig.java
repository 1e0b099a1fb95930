package com.evlerio.util.request;

/**
 * This class is used for request exception tracking.
 * 
 */
public final class RequestConfig {
	private static void setDebug(boolean debug) {
		RequestConfig.debug = debug;
	}


	static boolean debug = false;


}
