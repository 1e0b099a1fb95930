package com.evlerio.util.request;

import com.evlerio.util.BaseBean;

/**
 * A failed request: the HTTP status (or -1 for an unreadable reply) and what the server said.
 */
public class ServerError extends BaseBean {
	/**
	 * This is the HTTP status, or -1 for no answer or an unreadable body.
	 */
	public int err_code;
	/**
	 * This holds the body text as received, or null.
	 */
	public String err_detail;
}
