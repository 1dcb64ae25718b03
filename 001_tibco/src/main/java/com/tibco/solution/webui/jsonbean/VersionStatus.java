/*
 * Answers with a version string, along with the StatusBean status, which stays OK unless set
 * otherwise.
 */
package com.tibco.solution.webui.jsonbean;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class VersionStatus extends StatusBean {

	private String version;

	public VersionStatus() {
	}

	public VersionStatus(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
