/*
 * Exception type thrown by BulkLoad for schema-lookup and validation failures on a line; each
 * constructor passes straight to CommandLineException.
 */
package com.tibco.solution.xref.tools.bulk.exception;

import com.tibco.solution.xref.tools.CommandLineException;

public class BulkLoadException extends CommandLineException {

	public BulkLoadException() {
		super();
	}

	public BulkLoadException(String msg, Throwable t) {
		super(msg, t);
	}

	public BulkLoadException(String msg) {
		super(msg);
	}

	public BulkLoadException(Throwable t) {
		super(t);
	}

}
