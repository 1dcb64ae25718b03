// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space.browser;

import com.tibco.as.space.ASException;
import com.tibco.as.space.Tuple;

/** Walks the tuples of a space; next() returns null at the end or after stop(). */
public interface Browser {

	Tuple next() throws ASException;

	void stop() throws ASException;
}
