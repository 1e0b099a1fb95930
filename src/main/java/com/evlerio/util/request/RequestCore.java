package com.evlerio.util.request;

import android.os.Handler;
import android.os.Looper;

import com.evlerio.weepay.config.PayConfig;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.util.HashMap;

/**
 * Shared HTTP client, the main-thread handler that request tasks post results to, and the builder
 * of single requests.
 */
public final class RequestCore {
	/**
	 * Plain http only: Android's own org.apache.http.conn.ssl classes come first on the class path
	 * and break httpclient's SSLConnectionSocketFactory, so none is made.
	 */
	static final HttpClient client = HttpClients.custom().setConnectionManager(
			new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.build();
	/**
	 * Results posted here run on the main thread.
	 */
	static final Handler handler = new Handler(Looper.getMainLooper());

	public static HttpClient getHttpClient() {
		return client;
	}

	/**
	 * Collects one request; the URL is the one set, else the domain and path, else the path on
	 * PayConfig.serverUrl. A POST is built as a BasePostRequest with a form body.
	 */
	public static final class RequestBuilder {
		String domain;
		String path;
		String url;
		/**
		 * Only "POST" changes the request type, compared ignoring case.
		 */
		String method = "GET";
		int flags;
		/**
		 * The value is in milliseconds. 0 keeps the client's defaults.
		 */
		long timeout;
		RequestBody retryPolicy;
		/**
		 * The map is held, not copied, and each send reads it again, so retries see later edits.
		 */
		HashMap<String, ?> params;
		final HashMap<String, String> headers = new HashMap<String, String>();

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public void setFlags(int flags) {
			this.flags = flags;
		}

		public void setTimeout(long timeout) {
			this.timeout = timeout;
		}

		public void setParams(HashMap<String, ?> params) {
			this.params = params;
		}

		public void setHeader(String name, String value) {
			headers.put(name, value);
		}

		/**
		 * This is the same as setHeader: a second value replaces the first.
		 */
		public void addHeader(String name, String value) {
			setHeader(name, value);
		}

		public void setRetryPolicy(RequestBody retryPolicy) {
			this.retryPolicy = retryPolicy;
		}

		/**
		 * The body is stored as the retry rule, since RequestBody is that rule.
		 */
		public void setBody(RequestBody body) {
			setRetryPolicy(body);
		}

		public BaseRequest build() {
			BaseRequest request = "POST".equalsIgnoreCase(method) ? new BasePostRequest() {
			} : new BaseRequest();
			request.builder = this;
			return request;
		}

		String getUrl() {
			if (url != null) {
				return url;
			}
			return domain != null ? domain + path : buildUrl(path);
		}

		public static String buildUrl(String path) {
			return PayConfig.serverUrl + normalizePath(path);
		}

		/**
		 * Drops leading slashes, since PayConfig.serverUrl ends with one.
		 */
		public static String normalizePath(String path) {
			// Null becomes "", and "//a/b" becomes "a/b".
			String normalized = path == null ? "" : path;
			while (normalized.startsWith("/")) {
				normalized = normalized.substring(1);
			}
			return normalized;
		}
	}
}
