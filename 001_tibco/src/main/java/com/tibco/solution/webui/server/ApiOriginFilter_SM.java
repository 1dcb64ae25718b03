/*
 * Adds cross-origin headers to every response that passes through, then hands on to the rest of
 * the chain. The filter keeps no state.
 */
package com.tibco.solution.webui.server;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Lets the API documentation page call the REST API from another origin (CORS headers).
 */
public class ApiOriginFilter_SM implements Filter {

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletResponse res = (HttpServletResponse) response;
		res.addHeader("Access-Control-Allow-Origin", "*");
		res.addHeader("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT");
		// api_key is allowed because the documentation page sends the session id in that header.
		res.addHeader("Access-Control-Allow-Headers", "Content-Type, api_key, Authorization");
		// The headers go on before the chain runs, while the response is not yet committed.
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
