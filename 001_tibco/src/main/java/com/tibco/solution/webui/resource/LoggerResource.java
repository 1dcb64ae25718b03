/*
 * Serves /logger. A GET returns one page of recent activity from LoggerContext. Two PUT test
 * endpoints are refused outside the develop environment: one writes a record through a TestLogger,
 * the other switches the log to another day.
 */
package com.tibco.solution.webui.resource;

import com.tibco.solution.webui.jsonbean.LoggerStatusBean;
import com.tibco.solution.webui.jsonbean.StatusBean;
import com.tibco.solution.webui.log.context.LoggerContext;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.util.SmapperResponseUtil;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/logger")
@Api(value = "/logger")
public class LoggerResource {

	/**
	 * Shared by all requests; formats and parses dates as yyyy-MM-dd.
	 */
	private static SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");
	private static TestLogger _log = new TestLogger("test");

	@GET
	@Path("/last7")
	@Produces({ "application/json", "application/xml" })
	@ApiOperation(value = "Query Last 7 Days' Logs", notes = "Used to query last 7 days' logs.")
	public Response getLogger(@ApiParam(value = "one page start index number.", defaultValue = "0", required = true) @QueryParam("offset") int offset,
			@ApiParam(value = "one page size.", defaultValue = "6", required = true) @QueryParam("pagesize") int size,
			@ApiParam(value = "sessionid", required = true) @QueryParam("sessionid") String sessionId) {
		try {
			// A missing or zero pagesize arrives as 0 and becomes 5, so offset=0 with no pagesize
			// asks LoggerContext for 5 entries.
			if (size == 0) {
				size = 5;
			}
			return Response.ok(LoggerContext.getRecently(offset,
					size)).build();
		} catch (Exception e) {
			// Any failure is printed and returned as an error response instead of propagating.
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}

	@PUT
	@Path("/test/create")
	@Consumes({ MediaType.APPLICATION_FORM_URLENCODED })
	@Produces({ "application/json", "application/xml" })
	public Response createLogger(MultivaluedMap<String, String> params,
			@Context UriInfo ui) {
		if (!DataSourceCenter.getInstance().isDevelopEnv()) {
			return SmapperResponseUtil.getErrorResponse("500", "this is not develop environment.");
		}
		LoggerStatusBean.RecentlyLoggerBean b = new LoggerStatusBean.RecentlyLoggerBean();
		// User comes from the form field "user"; a missing field leaves it null.
		b.setUser(params.getFirst("user"));
		b.setDate(_sdf.format(new Date()));
		// The action field is also set to today's date.
		b.setAction(_sdf.format(new Date()));
		_log.log(b);
		Response response = Response.ok(StatusBean.instance).build();
		return response;
	}

	@PUT
	@Path("/test/nextday")
	@Consumes({ MediaType.APPLICATION_FORM_URLENCODED })
	@Produces({ "application/json", "application/xml" })
	public Response nextDay(MultivaluedMap<String, String> params, @Context UriInfo ui) {
		if (!DataSourceCenter.getInstance().isDevelopEnv()) {
			return SmapperResponseUtil.getErrorResponse("500", "This is not develop environment.");
		}
		String nextday = params.getFirst("nextday");
		// nextday is read as a long for the TestLogger and, below, as a yyyy-MM-dd date; a
		// non-numeric value throws NumberFormatException here.
		_log.nextDay(Long.parseLong(nextday));
		try {
			// A ParseException is ignored and skips the log switch, so the response is still
			// success.
			Date d = _sdf.parse(nextday + "");
			// The file name appends the parsed Date's string form to the recent.log. base.
			LoggerContext.nextDay("./config/system/recent_activities/recent.log."+ d);
		} catch (ParseException e) {
		} 
		return Response.ok(StatusBean.instance).build();

	}
}
