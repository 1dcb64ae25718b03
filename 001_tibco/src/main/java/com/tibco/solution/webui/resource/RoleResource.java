/*
 * Serves GET /roles/names, returning the roles found by UserRoleFactory.lookupRoleNames as a
 * RoleInfoWithStatus in JSON or XML.
 */
package com.tibco.solution.webui.resource;

import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.jsonbean.RoleInfoWithStatus;
import com.tibco.solution.webui.role.info.RoleInfo;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.util.SmapperResponseUtil;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;

import java.util.Collection;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/roles")
@Api(value = "/roles")
public class RoleResource {

	/**
	 * Retrieve all roles' names
	 */
	@Path("/names")
	@GET
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ApiOperation(value = "Get All Roles Names", notes = "Used to get all roles name.")
	public Response getAllRoleNames(@ApiParam(value = "sessionid", required = true) @QueryParam(value = "sessionid") String sessionid) {
		Collection<RoleInfo> roles = UserRoleFactory.lookupRoleNames();
		// Only a null result is treated as having no roles and answered with "400" and the No_role
		// message; an empty collection returns success with an empty array.
		if (roles == null){
			return SmapperResponseUtil.getErrorResponse("400", XRefBuiI18nUtil.format("No_role"));
		}
		// The collection is copied to an array because RoleInfoWithStatus is built from a RoleInfo
		// array.
		return Response.ok(new RoleInfoWithStatus(roles.toArray(new RoleInfo[0]))).build();
	}
}
