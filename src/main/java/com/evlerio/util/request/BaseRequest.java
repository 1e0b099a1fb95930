/*
 * Each execute runs send once, then again under the builder's retry rule. Send rebuilds the
 * request through createRequest, applies headers and timeout in prepareRequest, and turns the
 * reply into a NetworkResponse. Subclasses change the URL, params, method or request type by
 * overriding the protected methods.
 */
package com.evlerio.util.request;

import com.evlerio.util.Log2;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One request as RequestCore.RequestBuilder set it up, sent as a GET with its params in the query;
 * BasePostRequest sends them as a form body instead.
 */
public class BaseRequest {
	/**
	 * Set by RequestBuilder.build and read for the URL, params, headers, timeout and retry rule,
	 * so a request must come from build() before use.
	 */
	RequestCore.RequestBuilder builder;

	protected HttpUriRequest createRequest() {
		StringBuilder url = new StringBuilder(buildUrl());
		if (getParams() != null) {
			for (Map.Entry<String, ?> param : getParams().entrySet()) {
				url.append(url.indexOf("?") < 0 ? '?' : '&')
						.append(OAuthUtil.encode(param.getKey())).append('=')
						.append(OAuthUtil.encode(String.valueOf(param.getValue())));
			}
		}
		return new HttpGet(url.toString());
	}

	protected void prepareRequest(HttpClient httpClient, HttpUriRequest request) {
		for (Map.Entry<String, String> header : builder.headers.entrySet()) {
			request.setHeader(header.getKey(), header.getValue());
		}
		// Zero or less keeps the client's own timeouts; the cast needs createRequest to return an
		// HttpRequestBase.
		if (builder.timeout > 0) {
			int timeout = (int) builder.timeout;
			((HttpRequestBase) request).setConfig(org.apache.http.client.config.RequestConfig.custom()
					.setConnectTimeout(timeout).setSocketTimeout(timeout).build());
		}
	}

	protected HashMap<String, ?> getParams() {
		return builder.params;
	}

	protected String buildUrl() {
		return builder.getUrl();
	}

	protected String getMethod() {
		return "GET";
	}

	public String getUrl() {
		return buildUrl();
	}

	public final NetworkResponse execute() {
		return execute(RequestCore.client);
	}

	/**
	 * Sends the request, and again while the retry rule asks for it and allows more tries.
	 */
	public final NetworkResponse execute(HttpClient client) {
		RequestBody retry = builder.retryPolicy;
		NetworkResponse response = send(client);
		// A retry count of 2 with a rule that always says yes sends three times; a null rule sends
		// once.
		for (int i = 0; retry != null && i < retry.getRetryCount() && retry.shouldRetry(response); i++) {
			response = send(client);
		}
		return response;
	}

	private NetworkResponse send(HttpClient client) {
		HttpUriRequest request = createRequest();
		prepareRequest(client, request);
		try {
			HttpResponse response = client.execute(request);
			String body = response.getEntity() == null ? null
					: EntityUtils.toString(response.getEntity(), "UTF-8");
			return new NetworkResponse(response.getStatusLine().getStatusCode(), body);
		} catch (IOException e) {
			Log2.exception("BaseRequest", getMethod() + " " + getUrl() + " failed", e);
			return new NetworkResponse(-1, null);
		}
	}
}
