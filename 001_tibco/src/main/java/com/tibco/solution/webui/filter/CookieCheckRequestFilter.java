/*
 * Admits or rejects each request by session before it reaches a resource, and reshapes error
 * responses afterwards. In the develop environment a fixed session is logged in when needed and
 * every request passes. Otherwise paths in the unchecked list, and any path under "api-docs",
 * pass. All other requests need a JSESSIONID cookie equal to a "sessionid" form or query
 * parameter, and a user registered for that session, whose expiry is then refreshed. The response
 * half fills an error entity for failures that have none and sets status 200 on every response, so
 * clients read failures from the body.
 */
package com.tibco.solution.webui.filter;

import com.sun.jersey.api.NotFoundException;
import com.sun.jersey.api.representation.Form;
import com.sun.jersey.core.util.Base64;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.tibco.solution.webui.jsonbean.StatusBeanErrorJson;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.server.JunitInitCheck;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.SmapperConstants;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;

public class CookieCheckRequestFilter implements ContainerRequestFilter,ContainerResponseFilter
{
	/**
	 * Request paths that skip the cookie check, compared exactly as request.getPath() returns
	 * them.
	 */
	protected List<String> unchecked=new ArrayList<String>();
	
	public CookieCheckRequestFilter()
	{
		unchecked.add("users/login");
		unchecked.add("users/logout");
		unchecked.add("users/pwd/getChallenge");
		unchecked.add("users/remeberme");
		unchecked.add("users/forgetpwd");
		unchecked.add("p/version");
		unchecked.add("api-docs");
	}
	
	/**
	 * Returns true in the develop environment whether or not a login took place, so filter() skips
	 * every other check there.
	 */
	protected boolean filterDevEnv(ContainerRequest request)
	{
		if(DataSourceCenter.getInstance().isDevelopEnv())
		{
			// A user already logged in through a real cookie keeps that session, and the default
			// session is not touched.
			UserInfo info = UserRoleFactory.getUserInfo(request.getCookieNameValueMap().getFirst("JSESSIONID"));
			if(info == null)
			{
				String sessionid=SmapperConstants.DEFAULT_SESSIONID;//开发环境使用固定的sessionid登录
				info = UserRoleFactory.getUserInfo(sessionid);
				if(info == null)
					UserRoleFactory.login(sessionid, UserRoleFactory.lookupUserInfoByName(JunitInitCheck.isJunit()?"jim":"admin"));
					
			}
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Exact match against the list, or any path beginning with "api-docs", so "api-docs/users"
	 * passes without being listed.
	 */
	boolean checkSpecialPath(String path)
	{
		if(unchecked.contains(path))
		{
			return true;
		}
		else if(path.startsWith("api-docs"))
		{
			return true;
		}
		return false;
	}
	
	@Override
	public ContainerRequest filter(ContainerRequest request)
	{
		// The develop environment check runs first, so it also bypasses the path list and the
		// cookie check.
		if(filterDevEnv(request))
		{
			return request;
		}
		
		if(checkSpecialPath(request.getPath()))
			return request;
		
		//检查有没有JSESSIONID，且和sessionid是相同的
		checkCookie(request);
		
		// checkCookie has already thrown unless this cookie exists and equals the request's
		// sessionid parameter.
		String sessionid = request.getCookieNameValueMap().getFirst("JSESSIONID");
		UserInfo info=UserRoleFactory.getUserInfo(sessionid);
		if(info!=null)
		{
			//更新用户过期时间
			UserRoleFactory.updateUserExpireTime(sessionid);
		}
		else
		{
			// A matching cookie with no logged-in user still fails; the exception carries no
			// entity, so the response filter adds the session-invalid bean.
			throw new WebApplicationException();
		}
		return request;
	}
	
	/**
	 * For a mapped throwable with no entity, NotFoundException gets the bad-request bean and any
	 * other throwable gets the session-invalid bean.
	 */
	@Override
	public ContainerResponse filter(ContainerRequest request,ContainerResponse response)
	{
		//请求处理中发生异常且没有entity时，设置错误entity
		if(response.getMappedThrowable()!=null&&response.getEntity()==null)
		{
			if(response.getMappedThrowable() instanceof NotFoundException)
				response.setEntity(StatusBeanErrorJson.getBadRequest());
			else
				response.setEntity(StatusBeanErrorJson.getSessionInvalidBean());
			if(response.getMappedThrowable()!=null)
				response.getMappedThrowable().printStackTrace();
		}
		//强制设置为200
		response.setStatus(200);
		return response;
	}
	
	/**
	 * Cookie and parameter must match: JSESSIONID=abc passes with GET ?sessionid=abc, or with a
	 * POST whose form or query string has sessionid=abc. A missing cookie, a missing parameter or
	 * a different value all give 403.
	 */
	protected void checkCookie(ContainerRequest request)
	{
		MultivaluedMap<String, String> params=request.getCookieNameValueMap();
		if(!params.containsKey("JSESSIONID"))
		{
			throw new WebApplicationException(javax.ws.rs.core.Response.Status.FORBIDDEN);
		}
		String cookieSessionId = params.getFirst("JSESSIONID");
		
		String method=request.getMethod();
		String sessionidparam=null;
		if("PUT".equalsIgnoreCase(method)||"POST".equalsIgnoreCase(method))
		{
			Form f = request.getFormParameters();
			sessionidparam=f.getFirst("sessionid");
			
		}
		// For PUT/POST without the form field, and for every other method, the query string is
		// used.
		if(sessionidparam==null)
			sessionidparam=request.getQueryParameters().getFirst("sessionid");
		
		if(cookieSessionId!=null&&cookieSessionId.equals(sessionidparam))
		{
			return ;
		}
		else
		{
			throw new WebApplicationException(javax.ws.rs.core.Response.Status.FORBIDDEN);
		}
	}
	
	/**
	 * Passes only when the Authorization header starts with "Basic " and its remainder decodes as
	 * Base64; otherwise 403.
	 */
	@Deprecated
	void checkBasic(ContainerRequest request)
	{
		MultivaluedMap<String, String> params=request.getRequestHeaders();
		if(!params.containsKey("Authorization"))
		{
			throw new WebApplicationException(javax.ws.rs.core.Response.Status.FORBIDDEN);
		}
		
		String auth =  params.getFirst("Authorization");
        if(auth != null && auth.startsWith("Basic ")) 
        {
            try 
            {
                new String(Base64.decode(auth.substring( "Basic ".length() )));
                
            } 
            catch (Exception e) 
            {
               throw new WebApplicationException(javax.ws.rs.core.Response.Status.FORBIDDEN);
            }
        }
        else
        {
			throw new WebApplicationException(javax.ws.rs.core.Response.Status.FORBIDDEN);
        }
	}

}
