package com.tibco.solution.webui.filter;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;

/**
 * The API documentation page cannot set the session cookie; it sends the session id as its
 * "api_key" (query parameter or header). A request with such a key and no JSESSIONID cookie gets the
 * key as its JSESSIONID cookie, so the session check that follows applies to it as to the web page.
 */
public class SwaggerSessionFilter implements ContainerRequestFilter
{
	static final String API_KEY = "api_key";

	@Override
	public ContainerRequest filter(ContainerRequest request)
	{
		// The query parameter wins over the header.
		String key = request.getQueryParameters().getFirst(API_KEY);
		if (key == null)
			key = request.getHeaderValue(API_KEY);
		// An empty key, or a request that already carries its JSESSIONID cookie, goes on
		// unchanged.
		if (key == null || "".equals(key) || request.getCookieNameValueMap().containsKey("JSESSIONID"))
			return request;
		MultivaluedMap<String, String> headers = request.getRequestHeaders();
		String cookie = headers.getFirst(HttpHeaders.COOKIE);
		// Appends to existing cookies: "a=b" becomes "a=b; JSESSIONID=<key>"; without cookies only
		// "JSESSIONID=<key>".
		headers.putSingle(HttpHeaders.COOKIE, (cookie == null || "".equals(cookie) ? "" : cookie + "; ") + "JSESSIONID=" + key);
		request.setHeaders((com.sun.jersey.core.header.InBoundHeaders) headers);
		return request;
	}
}
