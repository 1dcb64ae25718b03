package com.tibco.solution.webui.util;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.jsonbean.StatusBean;
import com.tibco.solution.webui.jsonbean.StatusBeanErrorJson;

import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

/**
 * Builds the answers of the resources: a status bean with OK, or a FAIL bean with a code and an
 * i18n message. The HTTP status is always 200; the client reads the bean.
 */
public class SmapperResponseUtil {

	private static Logger _log = Logger.getLogger(SmapperResponseUtil.class);

	private static final String NOT_FOUND = "404";

	private static final String BAD_REQUEST = "400";

	public static void println(Throwable e) {
		// Logs both the message and the stack trace at error level.
		_log.error(e.getMessage(), e);
	}

	public static Response getSuccessResponse() {
		return Response.ok(StatusBean.instance).build();
	}

	/**
	 * The message is put into the text as given.
	 */
	public static String getSuccessMessage(String message) {
		// The message is inserted raw, so it must already be a JSON value. For example, [1] gives
		// {'status':'<OK>','message':[1]}. An unquoted word would make the text invalid.
		return "{'status':'" + StatusBean.OK + "','message':" + message + "}";
	}

	public static Response getBadRequestResponse() {
		return getResponse(StatusBeanErrorJson.getBadRequest());
	}

	public static Response getResponse(StatusBeanErrorJson bean) {
		// Response.ok: the HTTP status is 200 even for FAIL beans, and clients must read the code
		// inside.
		return Response.ok(bean).build();
	}

	public static Response getResponse(Exception e) {
		return getResponse(new StatusBeanErrorJson(e));
	}

	/**
	 * An XRefException keeps its own error code; a message-less one is answered like any other
	 * exception.
	 */
	public static Response getErrorResponse(Exception e) {
		// The cast picks the XRefException overload. A message-less one goes to the generic
		// constructor instead.
		if (e instanceof XRefException && e.getMessage() != null) {
			return getErrorResponse((XRefException) e);
		}
		return getResponse(new StatusBeanErrorJson(e));
	}

	public static Response getErrorResponse(XRefException e) {
		return getResponse(new StatusBeanErrorJson(e));
	}

	public static Response getErrorResponse(String code, String message) {
		// A null message becomes an empty string, so the bean never holds null.
		return getResponse(new StatusBeanErrorJson(code, message == null ? "" : message));
	}

	public static Response getErrorResponseParticipantIsNull(String participantName) {
		return getErrorResponse(NOT_FOUND, XRefBuiI18nUtil.format("Entity_not_found", participantName));
	}

	public static Response getErrorResponseRelationshipIsNull(String relationshipName) {
		return getErrorResponse(NOT_FOUND, XRefBuiI18nUtil.format("Relationship_not_found", relationshipName));
	}

	public static Response getErrorResponseApplicationIsNull(String applicationName) {
		return getErrorResponse(NOT_FOUND, XRefBuiI18nUtil.format("Application_not_found", applicationName));
	}

	public static Response getErrorResponseUserNameIsNull(String userName) {
		return getErrorResponse(NOT_FOUND, XRefBuiI18nUtil.format("Username_not_found", userName));
	}

	/**
	 * The user does not match: at login the password is wrong.
	 */
	public static Response getErrorResponseUserIsNull(String userName) {
		// Code 404 is used here too, so a wrong password and an unknown user give the same code.
		// The test expects 404 for a wrong password.
		return getErrorResponse(NOT_FOUND, XRefBuiI18nUtil.format("Username_password_is_invalid", userName));
	}

	public static Response getErrorResponseUserIsNullByUserId(String userId) {
		return getErrorResponse(NOT_FOUND, XRefBuiI18nUtil.format("User_id_not_found", userId));
	}

	public static Response getErrorResponseEmailInvalid(String email) {
		return getErrorResponse(BAD_REQUEST, XRefBuiI18nUtil.format("Email_invalid", email));
	}

	public static Response getErrorResponseDuplicateException() {
		return getErrorResponse(BAD_REQUEST, XRefBuiI18nUtil.format("Duplicate_exception"));
	}

	public static Response getErrorResponseOnlyAcceptTwoParameters() {
		return getErrorResponse(BAD_REQUEST, XRefBuiI18nUtil.format("Only_accept_two_parameters"));
	}

	public static Response getErrorResponseOnlyAssociationPermit() {
		return getErrorResponse(BAD_REQUEST, XRefBuiI18nUtil.format("Only_association_permit"));
	}

	/**
	 * The method failed because of the named parameter, for example a missing "fields".
	 */
	public static Response getErrorResponseWhenExecuteMethod(String method, String parameter) {
		return getErrorResponse(BAD_REQUEST, XRefBuiI18nUtil.format("Error_when_execute_method", method, parameter));
	}

	public static String getErrorStringWhenDeleteMapping(XRefException e, String fields) {
		return XRefBuiI18nUtil.format("Delete_mapping_fail", fields, e.getMessage());
	}
}
