/*
 * Writes one info line when a request arrives and another when its answer leaves. Both lines carry
 * the method and request URI, so a request can be paired with its answer in the log.
 */
package com.tibco.solution.webui.filter;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;

import org.apache.log4j.Logger;

/**
 * Logs each request (method and URI) and its answer (status and entity type); registered when
 * project.logging=true.
 */
public class BuiLoggingFilter implements ContainerRequestFilter, ContainerResponseFilter
{
	private static final Logger _log = Logger.getLogger(BuiLoggingFilter.class);

	@Override
	public ContainerRequest filter(ContainerRequest request)
	{
		_log.info("request: " + request.getMethod() + " " + request.getRequestUri());
		return request;
	}

	@Override
	public ContainerResponse filter(ContainerRequest request, ContainerResponse response)
	{
		Object entity = response.getEntity();
		// Only the entity's simple class name is logged, never its content, and an answer without
		// an entity adds nothing after the status.
		_log.info("response: " + request.getMethod() + " " + request.getRequestUri() + " -> " + response.getStatus()
				+ (entity == null ? "" : " " + entity.getClass().getSimpleName()));
		return response;
	}
}
