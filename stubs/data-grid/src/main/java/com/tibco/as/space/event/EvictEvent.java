// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space.event;

import com.tibco.as.space.Tuple;

/** Tells that a tuple was evicted from a space to keep it within its capacity. */
public class EvictEvent {

	private final Tuple tuple;

	public EvictEvent(Tuple tuple) {
		this.tuple = tuple;
	}

	public Tuple getTuple() {
		return tuple;
	}
}
