/*
 * Builds failure responses that carry an error code and a message. Constructors take these from a
 * generic exception, from a cross-reference exception with its own error code, or from explicit
 * values. Static factories return fixed codes with localized messages for the permission, session
 * and bad-request cases. Every constructor sets the status to FAIL.
 */
package com.tibco.solution.webui.jsonbean;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * only used for the exception. get xref exception errorCode and message
 */
@XmlRootElement
public class StatusBeanErrorJson extends StatusBean {

	protected String code = "";

	protected String message = "";

	public StatusBeanErrorJson() {
		this.setStatus(StatusInterface.FAIL);
	}

	public StatusBeanErrorJson(Exception exp) {
		this.setStatus(FAIL);
		// A generic exception has no code of its own, so the code field repeats the status text
		// FAIL.
		this.code = StatusInterface.FAIL;

		if (exp instanceof java.lang.NullPointerException) {

			this.message = "java.lang.NullPointerException";// because nullpointer exception not has the message

		} else {

			// Strips the two-character sequence backslash-n, not real newline characters, from the
			// message; a null message becomes a fixed placeholder text.
			this.message = exp.getMessage() == null ? "undefined exception" : exp.getMessage().replace("\\n", "");
		}

	}

	public StatusBeanErrorJson(XRefException exp) {
		this.setStatus(FAIL);
		this.code = exp.getErrorCode();
		this.message = exp.getMessage().replace("\\n", "");
	}

	public StatusBeanErrorJson(String code, String message) {
		this.setStatus(FAIL);
		this.code = code;
		this.message = message.replace("\\n", "");
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns this so that setting the code can be chained; setMessage returns nothing and cannot
	 * be chained.
	 */
	public StatusBeanErrorJson setCode(String code) {
		this.code = code;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The factories use fixed codes: 500 here, 1000 for session timeout, 1050 for bad request and
	 * 1001 for missing permission. Each also sets FAIL again, though the constructor has already
	 * set it.
	 */
	public static StatusBeanErrorJson getNoAdminPermissionBean() {
		StatusBeanErrorJson bean = new StatusBeanErrorJson();
		bean.setCode("500");
		bean.setStatus("FAIL");
		bean.setMessage(XRefBuiI18nUtil.format("No_engouth_admin_permission"));
		return bean;
	}

	public static StatusBeanErrorJson getSessionInvalidBean() {
		StatusBeanErrorJson bean = new StatusBeanErrorJson();
		bean.setCode("1000");
		bean.setStatus("FAIL");
		bean.setMessage(XRefBuiI18nUtil.format("Session_timeout"));
		return bean;
	}

	public static StatusBeanErrorJson getBadRequest() {
		StatusBeanErrorJson bean = new StatusBeanErrorJson();
		bean.setCode("1050");
		bean.setStatus("FAIL");
		bean.setMessage(XRefBuiI18nUtil.format("Bad_request"));
		return bean;
	}

	public static StatusBeanErrorJson getNoPermissionBean() {
		StatusBeanErrorJson bean = new StatusBeanErrorJson();
		bean.setCode("1001");
		bean.setStatus("FAIL");
		bean.setMessage(XRefBuiI18nUtil.format("No_enough_permission"));
		return bean;
	}

}
