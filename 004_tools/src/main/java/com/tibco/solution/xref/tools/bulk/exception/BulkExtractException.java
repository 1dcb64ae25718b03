/*
 * Exception type for bulk-extract errors; each of its four constructors passes straight to the
 * matching CommandLineException constructor.
 */
package com.tibco.solution.xref.tools.bulk.exception;

import com.tibco.solution.xref.tools.CommandLineException;

public class BulkExtractException extends CommandLineException {

	public BulkExtractException() {
		super();
	}

	public BulkExtractException(String msg, Throwable t) {
		super(msg, t);
	}

	public BulkExtractException(String msg) {
		super(msg);
	}

	public BulkExtractException(Throwable t) {
		super(t);
	}

}
