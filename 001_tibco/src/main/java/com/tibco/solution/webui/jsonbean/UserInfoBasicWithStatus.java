/*
 * Wraps an array of basic user records in a status response. The caller's array itself is kept, so
 * later changes to it show in the response.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.solution.webui.userrole.info.UserInfoBasic;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UserInfoBasicWithStatus extends StatusBean {

	private UserInfoBasic[] users;

	public UserInfoBasicWithStatus() {

	}

	public UserInfoBasicWithStatus(UserInfoBasic[] users) {
		this.users = users;
	}

	public UserInfoBasic[] getUsers() {
		return users;
	}

	public void setUsers(UserInfoBasic[] users) {
		this.users = users;
	}

}
