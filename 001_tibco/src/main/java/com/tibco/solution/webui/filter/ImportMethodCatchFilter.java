package com.tibco.solution.webui.filter;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.jsonbean.StatusBeanErrorJson;

/**
 * For the permission import: an upload that fails before the method answers (for example a bad
 * multipart body) gets the file-upload error instead of an empty answer.
 */
public class ImportMethodCatchFilter implements ResourceFilter, ContainerResponseFilter
{
	public ContainerRequestFilter getRequestFilter()
	{
		// Only the answer is filtered; requests go through untouched.
		return null;
	}

	public ContainerResponseFilter getResponseFilter()
	{
		return this;
	}

	public ContainerResponse filter(ContainerRequest request, ContainerResponse response)
	{
		// Only when a throwable was mapped and nothing was answered; a method's own answer is left
		// as it is.
		if (response.getMappedThrowable() != null && response.getEntity() == null)
		{
			response.setEntity(new StatusBeanErrorJson("404", XRefBuiI18nUtil.format("file_upload_fail")));
			// HTTP 200 with code "404" in the body, so the client reads the failure from the JSON.
			response.setStatus(200);
		}
		return response;
	}
}
