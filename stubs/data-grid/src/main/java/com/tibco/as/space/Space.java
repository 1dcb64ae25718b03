// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space;

import com.tibco.as.space.browser.Browser;
import com.tibco.as.space.browser.BrowserDef;
import com.tibco.as.space.event.EvictEvent;
import com.tibco.as.space.listener.EvictListener;
import com.tibco.as.space.listener.ListenerDef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A space of the in-process grid: tuples stored by the values of their key fields, least recently
 * used first, so that LRU eviction drops the oldest.
 */
public class Space {

	private final Metaspace metaspace;
	private final SpaceDef spaceDef;
	private final LinkedHashMap<List<Object>, Tuple> tuples = new LinkedHashMap<List<Object>, Tuple>(16, 0.75f, true);
	private final List<EvictListener> evictListeners = new CopyOnWriteArrayList<EvictListener>();

	Space(Metaspace metaspace, SpaceDef spaceDef) {
		this.metaspace = metaspace;
		this.spaceDef = spaceDef;
	}

	public String getName() {
		return spaceDef.getName();
	}

	public SpaceDef getSpaceDef() {
		return spaceDef;
	}

	/** A space in one process has all its members at once. */
	public SpaceDef.SpaceState getSpaceState() {
		return SpaceDef.SpaceState.READY;
	}

	/**
	 * Returns at once in this stub, whatever the timeout; the real client blocks until the space
	 * is ready or the timeout ends.
	 */
	public void waitForReady(long timeout) {
	}

	/** Stores a copy of the tuple, returns the tuple it replaces, and evicts past the capacity. */
	public Tuple put(Tuple tuple) throws ASException {
		List<Tuple> evicted = new ArrayList<Tuple>();
		Tuple old;
		synchronized (this) {
			metaspace.checkOpen();
			for (String fieldName : tuple.getFieldNames()) {
				FieldDef fieldDef = spaceDef.getFieldDef(fieldName);
				if (fieldDef == null || !fieldDef.getType().accepts(tuple.get(fieldName))) {
					throw new ASException(ASStatus.INVALID_ACTION, "Field " + fieldName + " does not fit space " + getName());
				}
			}
			for (FieldDef fieldDef : spaceDef.getFieldDefs()) {
				if (!fieldDef.isNullable() && tuple.get(fieldDef.getName()) == null) {
					throw new ASException(ASStatus.INVALID_ACTION, "Field " + fieldDef.getName() + " of space " + getName() + " is not set");
				}
			}
			old = tuples.put(key(tuple), tuple.copy());
			if (spaceDef.getEvictionPolicy() == SpaceDef.EvictionPolicy.LRU && spaceDef.getCapacity() >= 0) {
				for (Iterator<Tuple> lru = tuples.values().iterator(); tuples.size() > spaceDef.getCapacity();) {
					evicted.add(lru.next());
					lru.remove();
				}
			}
		}
		for (Tuple tuple2 : evicted) {
			for (EvictListener listener : evictListeners) {
				listener.onEvict(new EvictEvent(tuple2));
			}
		}
		return old;
	}

	/** Returns a copy of the tuple with the key of the given one, or null. */
	public synchronized Tuple get(Tuple keyTuple) throws ASException {
		metaspace.checkOpen();
		Tuple tuple = tuples.get(key(keyTuple));
		return tuple == null ? null : tuple.copy();
	}

	/** Removes and returns the tuple with the key of the given one, or null. */
	public synchronized Tuple take(Tuple keyTuple) throws ASException {
		metaspace.checkOpen();
		return tuples.remove(key(keyTuple));
	}

	public synchronized long size() throws ASException {
		metaspace.checkOpen();
		return tuples.size();
	}

	public void listen(EvictListener listener, ListenerDef listenerDef) throws ASException {
		metaspace.checkOpen();
		evictListeners.add(listener);
	}

	public Browser browse(BrowserDef.BrowserType type, BrowserDef browserDef) throws ASException {
		return browse(type, browserDef, null);
	}

	/**
	 * Browses the tuples present now; a TAKE browser removes each tuple it returns. Filters are not
	 * supported.
	 */
	public Browser browse(final BrowserDef.BrowserType type, BrowserDef browserDef, String filter) throws ASException {
		if (filter != null && filter.trim().length() > 0) {
			throw new ASException(ASStatus.INVALID_ACTION, "Filters are not supported by the in-process grid: " + filter);
		}
		final Iterator<Tuple> snapshot;
		synchronized (this) {
			metaspace.checkOpen();
			snapshot = new ArrayList<Tuple>(tuples.values()).iterator();
		}
		return new Browser() {
			private boolean stopped;

			public Tuple next() throws ASException {
				while (!stopped && snapshot.hasNext()) {
					Tuple tuple = snapshot.next();
					if (type == BrowserDef.BrowserType.GET) {
						return tuple.copy();
					}
					Tuple taken = take(tuple);
					if (taken != null) {
						return taken;
					}
				}
				return null;
			}

			public void stop() {
				stopped = true;
			}
		};
	}

	private List<Object> key(Tuple tuple) throws ASException {
		List<Object> key = new ArrayList<Object>();
		for (String fieldName : spaceDef.getKeyDef().getFieldNames()) {
			Object value = tuple.get(fieldName);
			if (value == null) {
				throw new ASException(ASStatus.INVALID_ACTION, "Key field " + fieldName + " of space " + getName() + " is not set");
			}
			key.add(value);
		}
		return key;
	}
}
