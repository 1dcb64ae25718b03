/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.tibco.solution.xref.tools.diff.exception;

public class DiffDataAccessException extends RuntimeException {

	public DiffDataAccessException() {
		super();
	}

	public DiffDataAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public DiffDataAccessException(String message) {
		super(message);
	}

	public DiffDataAccessException(Throwable cause) {
		super(cause);
	}

}
