/*
 * Wraps a single basic user record in a status response. The record is held by reference, not
 * copied.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.solution.webui.userrole.info.UserInfoBasic;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UserInfoBasicOneWithStatus extends StatusBean {

	private UserInfoBasic user;

	public UserInfoBasicOneWithStatus() {

	}

	public UserInfoBasicOneWithStatus(UserInfoBasic user) {
		this.user = user;
	}

	public UserInfoBasic getUser() {
		return user;
	}

	public void setUser(UserInfoBasic user) {
		this.user = user;
	}

}
