package com.tibco.solution.webui.jsonbean;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Answer of a successful login: the session id the client sends back as "sessionid".
 */
@XmlRootElement
public class UserLoginSessionStatus extends StatusBean {

	private String sessionid;

	public UserLoginSessionStatus() {
	}

	/**
	 * The status stays OK, from StatusBean.
	 */
	public UserLoginSessionStatus(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
}
