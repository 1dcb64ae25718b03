/*
 * XRefException subtype whose one constructor takes error code, message and cause.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

public class XRefDbConnectionException extends XRefException {

	  public XRefDbConnectionException(String errorCode, String msg, Throwable cause) {
		    super(errorCode, msg, cause);
	  }

}
