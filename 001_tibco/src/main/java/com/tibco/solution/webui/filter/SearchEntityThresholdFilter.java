/*
 * Rejects paged searches whose offset plus limit exceeds 10000, outside the develop environment.
 * Attached to chosen resources as a ResourceFilter that returns itself for both halves. The
 * response half replaces the entity with a threshold message whenever a throwable was mapped, and
 * sets status 200.
 */
package com.tibco.solution.webui.filter;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.tibco.solution.webui.jsonbean.StatusBeanErrorJson;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;

import javax.ws.rs.WebApplicationException;

public class SearchEntityThresholdFilter implements ResourceFilter,ContainerRequestFilter,ContainerResponseFilter
{
	
	@Override
	public ContainerRequest filter(ContainerRequest request)
	{
		if(DataSourceCenter.getInstance().isDevelopEnv())
			return request;
		
		// A missing or non-numeric offset stays 0 and limit stays 20, since parseInt throws for
		// null or bad text.
		int offset=0;
		try
		{
			offset=Integer.parseInt(request.getQueryParameters().getFirst("offset"));
		}
		catch(Exception e)
		{
			
		}
		int limit=20;
		try
		{
			limit=Integer.parseInt(request.getQueryParameters().getFirst("limit"));
		}
		catch(Exception e)
		{
			
		}
		// offset=9980&limit=20 gives exactly 10000 and passes; offset=9990&limit=20 gives 10010
		// and is rejected.
		if(offset+limit>10000)
			throw new WebApplicationException();
		return request;
	}

	@Override
	public ContainerResponse filter(ContainerRequest request,ContainerResponse response)
	{
		// Any mapped throwable gets this message, even one that already has an entity.
		if(response.getMappedThrowable()!=null)
		{
			response.setEntity(new StatusBeanErrorJson("404", "search offest larger than max threshold,please give more precise search condition."));
		}
		//强制设置为200
		response.setStatus(200);
		return response;
	}

	@Override
	public ContainerRequestFilter getRequestFilter()
	{
		return this;
	}

	@Override
	public ContainerResponseFilter getResponseFilter()
	{
		return this;
	}
}
