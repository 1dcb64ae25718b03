/*
 * Serves GET /p/version, answering with XRefVersion.VERSION wrapped in a VersionStatus bean, as
 * JSON or XML.
 */
package com.tibco.solution.webui.resource;

import com.tibco.bw.palette.smartmapper.common.xref.XRefVersion;
import com.tibco.solution.webui.jsonbean.VersionStatus;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Version Resource
 */
@Path("/p")
@Api(value = "/p")
public class SMVersionResource {

	protected void test(){
		
	}
	
	@GET
	@Path("/version")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ApiOperation(value = "Get SM Version", notes = "get SM version number")
	public Response getVersion() {
		if(System.currentTimeMillis() > 0){	
			System.out.println();
		}
		// The version comes from the XRefVersion constant, so it needs no request data or session
		// id.
		return Response.ok(new VersionStatus(XRefVersion.VERSION)).build();
	}
}
