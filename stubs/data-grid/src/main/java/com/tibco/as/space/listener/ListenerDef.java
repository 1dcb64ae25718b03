// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space.listener;

/** Options of a space listener; the defaults are all the in-process grid has. */
public class ListenerDef {

	public static ListenerDef create() {
		return new ListenerDef();
	}
}
