/*
 * Sets each response's Content-Type with a utf-8 charset and records an audit entry for successful
 * writes. Only POST, PUT and DELETE responses whose entity is a StatusInterface with status "OK"
 * are logged. Excluded login paths, paths containing "/reverse" and unrecognised paths are not.
 * The action text joins a verb from the method with a description from the path. The user comes
 * from the session cookie and the time from the shared formatter.
 */
package com.tibco.solution.webui.filter;

import com.sun.jersey.api.representation.Form;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.tibco.solution.webui.jsonbean.LoggerStatusBean;
import com.tibco.solution.webui.jsonbean.StatusInterface;
import com.tibco.solution.webui.log.Logger;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

public class RecentLogResponseFilter implements ContainerResponseFilter
{
	private static final Logger _log = Logger.getLogger(RecentLogResponseFilter.class.getName());
	
	/**
	 * Session paths whose successful writes are never logged.
	 */
	static List<String> excludesUrl=new ArrayList<String>();
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	static
	{
		excludesUrl.add("users/login");
		excludesUrl.add("users/logout");
		excludesUrl.add("users/remeberme");
		excludesUrl.add("users/pwd/getChallenge");
	}

	@Override
	public ContainerResponse filter(ContainerRequest request,ContainerResponse response)
	{
		// The first acceptable type wins: Accept application/xml gives
		// "application/xml;charset=utf-8", and an empty list gives application/json.
		List<MediaType> l=request.getAcceptableMediaTypes();
		String contenttype="application/json";
		if(l!=null&&l.size()>0)
			contenttype=l.get(0).toString();
		response.getHttpHeaders().putSingle(HttpHeaders.CONTENT_TYPE, contenttype+";charset=utf-8");
		
		String path=request.getPath();
		
		String method=request.getMethod();
		Object entity=response.getEntity();
		//只有成功的POST/DELETE/PUT才会被记录log
		if("GET".equals(method))
		{
			return response;
		}
		if(excludesUrl.contains(path))
		{
			return response;
		}
		else if(entity==null||!(entity instanceof StatusInterface)||!"OK".equals(((StatusInterface)entity).getStatus()))
		{
			return response;
		}
		
		if(preCheck(path))
			return response;
		
		// Other methods, such as HEAD or OPTIONS, reach here and return without a log entry.
		if("POST".equals(method)||"PUT".equals(method)||"DELETE".equals(method))
		{
			String prefix="";
			if("POST".equals(method))
			{
				prefix="Add ";
			}
			else if("PUT".equals(method))
			{
				prefix="Edit ";
			}
			else if("DELETE".equals(method))
			{
				prefix="Delete ";
			}
			String action="";
			// The forgetpwd and fav/settings prefixes must be tested before the general "users"
			// prefix, or they would be logged as user edits.
			if(path.startsWith("users/forgetpwd"))
				action="Forget User Password";
			else if(path.startsWith("users/fav/settings"))
				action="Edit Favorite Setting";
			else if(path.startsWith("users"))
			{
				action=prefix+"User ";
				if(path.startsWith("users/"))
				{
					UserInfo lookup=null;
					try
					{
						// PUT users/42 logs "Edit User " plus the name found for "42"; if the
						// lookup fails, the action is just "Edit User ".
						lookup=UserRoleFactory.lookupUserInfo(path.substring("users/".length()));
					}
					catch(Exception e)
					{//查找失败时不记录用户名
						
					}
					action+=lookup==null?"":lookup.getUser_name();
				}
			}
			else if(path.startsWith("roles"))
				action=prefix+"Role";
			else if(path.startsWith("data/entities/"))
			{
				Form f=request.getFormParameters();
				// POST data/entities/Customer with form relationship_name=Owns logs "Add Owns
				// Relationship Instance"; without that field it logs "Add Customer Entity
				// Instance".
				if(f.containsKey("relationship_name"))
				{
					String relname=f.getFirst("relationship_name");
					action=prefix+relname+" Relationship Instance";
				}
				else
				{
					action=prefix+path.substring("data/entities/".length());
					action+=" Entity Instance";
				}
			}
			else if(path.startsWith("data/mappings/"))
			{
				action=prefix+path.substring("data/mappings/".length())+" Relationship Instance";
			}
			else if(path.startsWith("metadata/entities/display_name"))
				action=prefix+"Entity Or Participant Displayname";
			else if(path.startsWith("metadata/relationships/display_name"))
				action=prefix+"Relationship Displayname";
			else if(path.startsWith("metadata/settings/participantfield"))
				action="Edit Participant Or Entity Primary Fields";
			else if(path.startsWith("metadata/settings/participant"))
				action="Set Anchor Participant";
			
			else
				return response;
			
			// Without a logged-in session the entry gets an empty user name.
			UserInfo u=UserRoleFactory.getUserInfo(request.getCookieNameValueMap().getFirst("JSESSIONID"));
			LoggerStatusBean.RecentlyLoggerBean b=new LoggerStatusBean.RecentlyLoggerBean();
			b.setUser(u==null?"":u.getUser_name());
			b.setDate(sdf.format(new Date(System.currentTimeMillis())));
			b.setAction(action);
			_log.log(b);
		}		
		return response;
	}
	
	private boolean preCheck(String path)
	{
		if(path.indexOf("/reverse")>-1)
			return true;
		return false;
	}

}
