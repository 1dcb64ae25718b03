// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space;

/** How a member joins a metaspace. The in-process grid needs no network, so the URLs are only kept. */
public class MemberDef {

	private final String memberName;
	private final String discovery;
	private final String listen;
	private long connectTimeout;

	private MemberDef(String memberName, String discovery, String listen) {
		this.memberName = memberName;
		this.discovery = discovery;
		this.listen = listen;
	}

	public static MemberDef create(String memberName, String discovery, String listen) {
		return new MemberDef(memberName, discovery, listen);
	}

	public MemberDef setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	@Override
	public String toString() {
		return "MemberDef[" + memberName + ", " + discovery + ", " + listen + ", " + connectTimeout + " ms]";
	}
}
