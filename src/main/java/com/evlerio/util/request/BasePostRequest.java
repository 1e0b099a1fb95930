/*
 * Turns a request's parameters into an HTTP POST. createRequest builds the URL once and stores it
 * so getUrl can report it, and prepareRequest then runs the base setup and attaches the body from
 * buildFormEntity. The default body is the parameter map form-encoded as UTF-8, and subclasses may
 * override buildFormEntity, for example to use buildJsonEntity. An encoding failure while building
 * the body is swallowed, so the POST goes out with no entity, and the stack trace is printed only
 * when RequestConfig.debug is set.
 */
package com.evlerio.util.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public abstract class BasePostRequest extends BaseRequest {
	protected String getBodyString() {
		return null;
	}

	protected byte[] getBodyBytes() {
		return null;
	}

	@Override
	final protected HttpUriRequest createRequest() {
		// Kept in a field because getUrl returns it; until createRequest runs, getUrl returns
		// null.
		url = buildUrl();
		return new HttpPost(url);
	}

	@Override
	protected void prepareRequest(HttpClient httpClient, HttpUriRequest request) {
		super.prepareRequest(httpClient, request);
		// The cast holds because createRequest is final and always returns an HttpPost.
		HttpPost httpPost = (HttpPost) request;
		try {
			HttpEntity httpEntity = buildFormEntity(request);
			if (httpEntity != null) {
				httpPost.setEntity(httpEntity);
			}
		} catch (UnsupportedEncodingException e) {
			if (RequestConfig.debug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Create and return a new form body.
	 * 
	 * @param request
	 *            the request that will be used with this body
	 * 
	 * @return the new form body
	 */
	protected HttpEntity buildFormEntity(HttpUriRequest request) throws UnsupportedEncodingException {
		return buildFormEntityWithCharset(getParams(), "UTF-8");
	}

	/**
	 * Joins encoded key=value pairs with & in the map's iteration order, and a null value gives
	 * "key=". For example, {a:"x y", b:null} gives "a=x+y&b=", though HashMap may order the pairs
	 * either way. A null or empty map gives an empty body that still carries the form content
	 * type.
	 */
	private static HttpEntity buildFormEntityWithCharset(HashMap<String, ?> paramMap, String paramsEncoding) throws UnsupportedEncodingException {
		StringEntity entity = null;

		StringBuilder encodedParams = new StringBuilder();

		if (paramMap != null && paramMap.size() > 0) {
			boolean isFirstParam = true;
			for (String key : paramMap.keySet()) {
				if (!isFirstParam) {
					encodedParams.append("&");
				}
				isFirstParam = false;
				Object value = paramMap.get(key);
				encodedParams.append(URLEncoder.encode(key, paramsEncoding));
				encodedParams.append("=");
				encodedParams.append(value != null ? URLEncoder.encode(value.toString(), paramsEncoding) : "");
			}
		}
		entity = new StringEntity(encodedParams.toString(), paramsEncoding);
		entity.setContentType("application/x-www-form-urlencoded");
		return entity;
	}

	protected static HttpEntity buildJsonEntity(HashMap<String, ?> paramMap, String paramsEncoding, boolean isRawData) throws UnsupportedEncodingException {
		StringEntity entity = null;
		String encodedParams = null;

		if (paramMap != null && paramMap.size() > 0) {
			JSONObject jsonObject = new JSONObject(paramMap);
			String params = jsonObject.toString();
			// With isRawData the JSON text is sent as it is. Otherwise the whole JSON string is
			// URL-encoded, so {"a":1} becomes %7B%22a%22%3A1%7D.
			if (isRawData) {
				entity = new StringEntity(params, paramsEncoding);
			} else {
				encodedParams = URLEncoder.encode(params, paramsEncoding);
				entity = new StringEntity(encodedParams, paramsEncoding);
			}
		} else {
			// A null or empty map gives an empty body, not "{}".
			entity = new StringEntity("", paramsEncoding);
		}
		entity.setContentType("application/json");
		return entity;
	}

	@Override
	final protected String getMethod() {
		return "POST";
	}

	@Override
	public final String getUrl() {
		return url;
	}


	private String url;
}
