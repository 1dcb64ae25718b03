/*
 * Unchecked exception that the schema sources throw when a check or a load fails; every
 * constructor just delegates to RuntimeException.
 */
package com.tibco.solution.xref.tools.diff.exception;

public class DiffModelException extends RuntimeException {

	public DiffModelException() {
		super();
	}

	public DiffModelException(String message, Throwable cause) {
		super(message, cause);
	}

	public DiffModelException(String message) {
		super(message);
	}

	public DiffModelException(Throwable cause) {
		super(cause);
	}

}
