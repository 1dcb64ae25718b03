// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space;

public class ASException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ASStatus status;

	public ASException(ASStatus status, String message) {
		this(status, message, null);
	}

	public ASException(ASStatus status, String message, Throwable cause) {
		super(message, cause);
		this.status = status;
	}

	public ASStatus getStatus() {
		return status;
	}
}
