package com.tibco.solution.webui.jsonbean;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Base of the beans answered to the client; a new bean reports OK until set otherwise.
 */
@XmlRootElement
public class StatusBean implements StatusInterface {

	/** Shared answer for a plain success. */
	public static final StatusBean instance = new StatusBean();

	/**
	 * Every new bean starts at OK; error beans must set their status.
	 */
	private String status = OK;

	public StatusBean() {
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}
}
