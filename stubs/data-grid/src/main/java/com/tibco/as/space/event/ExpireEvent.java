// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space.event;

/** Would tell that a tuple outlived its time to live; the in-process grid has no time to live, so none is raised. */
public final class ExpireEvent {

	private ExpireEvent() {
	}
}
