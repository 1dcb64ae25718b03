/*
 * Holds one follow-up call as plain bean properties, which the JSON binding writes out.
 */
package com.tibco.solution.webui.jsonbean;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A call the client can make next: HTTP method, url and the parameters to send.
 */
@XmlRootElement
public class UrlOperation {

	private String method;

	private String url;

	/**
	 * This can stay null, and the parameter bean writes only the fields that are set, so unused
	 * parameters never appear in the JSON.
	 */
	private UrlOperationParam params;

	public UrlOperation() {
	}

	public UrlOperation(String method, String url, UrlOperationParam params) {
		this.method = method;
		this.url = url;
		this.params = params;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public UrlOperationParam getParams() {
		return params;
	}

	public void setParams(UrlOperationParam params) {
		this.params = params;
	}
}
