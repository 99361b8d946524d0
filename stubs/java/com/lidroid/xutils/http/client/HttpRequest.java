/* Stand-in for xUtils 2's HttpRequest (no registry serves xUtils): only the HttpMethod enum the app passes to HttpUtils.send. */
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST
	}
}
