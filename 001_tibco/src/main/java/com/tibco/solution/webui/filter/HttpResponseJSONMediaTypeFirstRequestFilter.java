/*
 * Chooses the response media type from the URL or the Accept header before resources are matched.
 * A path ending in ".xml" or ".json", in any case, puts that type first in Accept and loses the
 * suffix. Without such a suffix, JSON is put first unless only XML is accepted.
 */
package com.tibco.solution.webui.filter;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.glassfish.grizzly.http.util.Header;

public class HttpResponseJSONMediaTypeFirstRequestFilter implements ContainerRequestFilter
{
	
	@Override
	public ContainerRequest filter(ContainerRequest request)
	{	
		filterUrlSuffix(request);
	    return request;
	}
	
	protected void filterUrlSuffix(ContainerRequest request)
	{
		MultivaluedMap<String, String> headers =request.getRequestHeaders();
		java.net.URI u=request.getRequestUri();
		String urlpath=u.getPath();
		List<String> accept =headers.get(Header.Accept.name());
		if(accept==null)
			headers.put(Header.Accept.name(), accept=new ArrayList<String>());
		int l;
		// The suffix runs from the first dot: "/api/users.json" gives ".JSON", but "/a.b.json"
		// gives ".B.JSON", which matches neither type and leaves the request unchanged.
		if(urlpath!=null&&!"".equals(urlpath)&&(l=urlpath.indexOf("."))>-1)
		{
			String suffix=urlpath.substring(l).toUpperCase();
			if(".XML".equals(suffix)||".JSON".equals(suffix))
			{
				if(".XML".equals(suffix))
					accept.add(0, MediaType.APPLICATION_XML);
				else if(".JSON".equals(suffix))
					accept.add(0, MediaType.APPLICATION_JSON);
				String newuri=u.getScheme()+"://"+u.getAuthority()+urlpath.substring(0,l);
				if(u.getQuery()!=null)
					newuri+="?"+u.getQuery();
				request.setUris(request.getBaseUri(),URI.create(newuri));
			}
		}
		else
		{
			if(accept.contains(MediaType.APPLICATION_JSON))
			{
				// JSON is added again at the front, so [text/html, application/json] becomes
				// [application/json, text/html, application/json] and JSON wins.
				accept.add(0, MediaType.APPLICATION_JSON);
			}
			else if(!accept.contains(MediaType.APPLICATION_JSON)&&!accept.contains(MediaType.APPLICATION_XML))
			{
				accept.add(0, MediaType.APPLICATION_JSON);
			}
		}
	}
}
