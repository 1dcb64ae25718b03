// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space;

/** A member of a metaspace. In one process every member sees every space, whatever its role. */
public final class Member {

	public enum DistributionRole {
		SEEDER, LEECH
	}

	private Member() {
	}
}
