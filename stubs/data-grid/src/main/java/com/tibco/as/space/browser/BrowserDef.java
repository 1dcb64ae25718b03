// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space.browser;

/** How to browse a space. The in-process grid browses the tuples present at the start, without waiting. */
public class BrowserDef {

	public static final long NO_WAIT = 0;

	public enum BrowserType {
		GET, TAKE
	}

	public enum TimeScope {
		ALL, SNAPSHOT
	}

	public enum DistributionScope {
		ALL
	}

	private final long timeout;
	private final TimeScope timeScope;
	private final DistributionScope distributionScope;
	private long prefetch;

	private BrowserDef(long timeout, TimeScope timeScope, DistributionScope distributionScope) {
		this.timeout = timeout;
		this.timeScope = timeScope;
		this.distributionScope = distributionScope;
	}

	public static BrowserDef create(long timeout, TimeScope timeScope, DistributionScope distributionScope) {
		return new BrowserDef(timeout, timeScope, distributionScope);
	}

	public BrowserDef setPrefetch(long prefetch) {
		this.prefetch = prefetch;
		return this;
	}

	@Override
	public String toString() {
		return "BrowserDef[" + timeScope + ", " + distributionScope + ", timeout " + timeout + ", prefetch " + prefetch + "]";
	}
}
