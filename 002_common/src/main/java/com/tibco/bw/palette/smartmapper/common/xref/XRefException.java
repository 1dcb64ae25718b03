/*
 * Adds a string error code to NestedException; constructors without an errorCode leave it null
 * until setErrorCode assigns one.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

import com.tibco.bw.palette.smartmapper.common.fw.NestedException;

public class XRefException extends NestedException {
	/**
	 * Protected, so subclasses and classes in the same package can also assign it directly.
	 */
	protected String code;

	public XRefException() {
	}

	public XRefException(String msg) {
		super(msg);
	}

	public XRefException(String errorCode, String msg) {
		super(msg);
		this.code = errorCode;
	}

	public XRefException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public XRefException(String errorCode, String msg, Throwable cause) {
		super(msg, cause);
		this.code = errorCode;
	}

	public XRefException(Throwable e) {
		super(e);
	}

	public String getErrorCode() {
		return code;
	}

	public void setErrorCode(String errorCode) {
		this.code = errorCode;
	}
}
