/*
 * After a permissions request for a named relationship or entity, refreshes that item in the
 * user's favorites cache if the user has marked it. The name comes from the path and is resolved
 * against the cached schema. A relationship refreshes under its relationship key; an entity
 * refreshes under its application and entity keys. Attached per resource as a ResourceFilter; the
 * request half passes requests through, and the response is always returned unchanged.
 */
package com.tibco.solution.webui.filter;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.favorite.cache.UserFavoriteCacheInfo;
import com.tibco.solution.webui.permission.info.MetaKey;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.SmapperResponseUtil;

public class UserFavoritesSortRequestFilter implements ResourceFilter,ContainerRequestFilter,ContainerResponseFilter
{

	@Override
	public ContainerResponse filter(ContainerRequest request, ContainerResponse response)
	{
		// Any failure, such as an unknown name or no session, is printed and does not affect the
		// response.
		try
		{
			UserInfo user=UserRoleFactory.getUserInfo(request.getCookieNameValueMap().getFirst("JSESSIONID"));
			String path=request.getPath();
			boolean isfav=false;
			Relationship rel=null;
			Participant p=null;
			if(path.startsWith("permissions/relationship/"))
			{
				// "permissions/relationship/Owns" looks up the relationship named "Owns".
				String name=path.substring("permissions/relationship/".length());
				rel=SmapperSchemaCache.getSchema().getRelationshipByName(name);
				isfav=UserFavoriteCacheInfo.getInstance().isFavorite(user,rel);
			}
			else if(path.startsWith("permissions/entity/"))
			{
				String name=path.substring("permissions/entity/".length());
				p=SmapperSchemaCache.getSchema().getParticipantByName(name);
				isfav=UserFavoriteCacheInfo.getInstance().isFavorite(user,p);
			}	
			// For any other path neither lookup runs, isfav stays false and nothing is refreshed.
			if(!isfav||(rel==null&&p==null))
				return response;

			// A relationship is refreshed with a null application key; an entity uses its
			// participant's application name.
			if(rel!=null)
				UserFavoriteCacheInfo.getInstance().refreshNewly(user, null, MetaKey.getRelationshipKey(rel.getName()));
			else
				UserFavoriteCacheInfo.getInstance().refreshNewly(user, MetaKey.getApplicationKey(p.getApplication().getName()),MetaKey.getEntityKey(p.getName()));
		}
		catch(Exception e)
		{
			SmapperResponseUtil.println(e);
		}
		return response;
	}

	@Override
	public ContainerRequest filter(ContainerRequest request)
	{
		return request;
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
