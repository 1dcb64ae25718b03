// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space;

/** Status carried by an {@link ASException}. */
public enum ASStatus {
	INVALID_ACTION, SYS_ERROR
}
