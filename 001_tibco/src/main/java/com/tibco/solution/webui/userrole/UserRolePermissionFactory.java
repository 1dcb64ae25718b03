/*
 * Resolves the current user from a session id, given either directly or as the first "sessionid"
 * query parameter. When no session user exists and the data source reports a develop environment,
 * it falls back to the user with id "jim".
 */
package com.tibco.solution.webui.userrole;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.userrole.info.UserInfo;

import javax.ws.rs.core.MultivaluedMap;

public class UserRolePermissionFactory {

	public static UserInfo getUserInfo(
			MultivaluedMap<String, String> queryParameters) throws XRefException {
		return getUserInfo(queryParameters.getFirst("sessionid"));
	}

	public static UserInfo getUserInfo(String sessionid) throws XRefException {
		UserInfo userInfo = null;
		userInfo = UserRoleFactory.getUserInfo(sessionid);
		if (userInfo == null	&& DataSourceCenter.getInstance().isDevelopEnv()) {
			userInfo = UserRoleFactory.lookupUserInfo("jim");
		}
		return userInfo;
	}
}
