/*
 * Answers with the name of a created user, along with the StatusBean status, which starts as OK.
 */
package com.tibco.solution.webui.jsonbean;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UserCreateStatus extends StatusBean {

	private String user_name;

	public UserCreateStatus() {
	}

	public UserCreateStatus(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
