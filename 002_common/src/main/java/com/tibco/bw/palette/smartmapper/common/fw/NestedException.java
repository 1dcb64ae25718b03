package com.tibco.bw.palette.smartmapper.common.fw;

/**
 * An exception that carries the exception that caused it in the public field
 * <code>detail</code>, which callers read directly.
 */
public class NestedException extends Exception {

	/** the nested exception, or null */
	public Throwable detail;

	/**
	 * Only the two constructors that take a Throwable set detail, and then to the same object as
	 * getCause(); the others leave it null.
	 */
	public NestedException() {
	}

	public NestedException(String s) {
		super(s);
	}

	public NestedException(String s, Throwable ex) {
		super(s, ex);
		detail = ex;
	}

	public NestedException(Throwable ex) {
		super(ex);
		detail = ex;
	}
}
