/*
 * Contract for objects that hold a status text, with the two status values OK and FAIL.
 */
package com.tibco.solution.webui.jsonbean;

public interface StatusInterface {

	final static String OK = "OK";
	final static String FAIL = "FAIL";

	String getStatus();

	void setStatus(String status);

}
