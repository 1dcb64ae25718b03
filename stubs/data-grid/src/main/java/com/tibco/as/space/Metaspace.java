// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space;

import java.util.HashMap;
import java.util.Map;

/**
 * A metaspace of the in-process grid. Connections to the same name share one metaspace and its
 * spaces until closeAll, which drops the metaspace and its data.
 */
public class Metaspace {

	private static final Map<String, Metaspace> CONNECTED = new HashMap<String, Metaspace>();

	private final String name;
	private final Map<String, Space> spaces = new HashMap<String, Space>();
	private volatile boolean closed;

	private Metaspace(String name) {
		this.name = name;
	}

	/** Connects to the default metaspace. */
	public static Metaspace connect() throws ASException {
		return connect(null, null);
	}

	public static Metaspace connect(String name, MemberDef memberDef) throws ASException {
		synchronized (CONNECTED) {
			String key = name == null ? "" : name;
			Metaspace metaspace = CONNECTED.get(key);
			if (metaspace == null) {
				metaspace = new Metaspace(key);
				CONNECTED.put(key, metaspace);
			}
			return metaspace;
		}
	}

	public synchronized void defineSpace(SpaceDef spaceDef) throws ASException {
		checkOpen();
		if (spaces.containsKey(spaceDef.getName())) {
			throw new ASException(ASStatus.INVALID_ACTION, "Space " + spaceDef.getName() + " is already defined");
		}
		if (spaceDef.getKeyDef() == null) {
			throw new ASException(ASStatus.INVALID_ACTION, "Space " + spaceDef.getName() + " has no key");
		}
		for (String keyField : spaceDef.getKeyDef().getFieldNames()) {
			if (spaceDef.getFieldDef(keyField) == null) {
				throw new ASException(ASStatus.INVALID_ACTION, "Key field " + keyField + " of space "
						+ spaceDef.getName() + " is not a field of the space");
			}
		}
		spaces.put(spaceDef.getName(), new Space(this, spaceDef));
	}

	/** Throws an ASException when no space of that name is defined. */
	public synchronized Space getSpace(String spaceName) throws ASException {
		checkOpen();
		Space space = spaces.get(spaceName);
		if (space == null) {
			throw new ASException(ASStatus.INVALID_ACTION, "Space " + spaceName + " is not defined in metaspace " + name);
		}
		return space;
	}

	/** Every member of the in-process grid holds all the data, so the role changes nothing. */
	public Space getSpace(String spaceName, Member.DistributionRole role) throws ASException {
		return getSpace(spaceName);
	}

	public void closeAll() {
		synchronized (CONNECTED) {
			if (CONNECTED.get(name) == this) {
				CONNECTED.remove(name);
			}
		}
		synchronized (this) {
			closed = true;
			spaces.clear();
		}
	}

	void checkOpen() throws ASException {
		if (closed) {
			throw new ASException(ASStatus.SYS_ERROR, "Metaspace " + name + " is closed");
		}
	}
}
