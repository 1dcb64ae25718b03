package com.tibco.solution.webui.jsonbean;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Error answer of the login paths that handle encrypted credentials.
 */
@XmlRootElement
public class StatusBeanErrorJson_Encrypt extends StatusBeanErrorJson {

	/**
	 * Empty constructor for JAXB.
	 */
	public StatusBeanErrorJson_Encrypt() {
	}

	public StatusBeanErrorJson_Encrypt(String code, String message) {
		super(code, message);
	}
}
