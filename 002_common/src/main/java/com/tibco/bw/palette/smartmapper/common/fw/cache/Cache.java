/*
 * Contract for a key-value cache whose implementations also report which keys are due for
 * eviction.
 */
package com.tibco.bw.palette.smartmapper.common.fw.cache;

import java.util.Iterator;

public abstract interface Cache {
	public abstract Object get(Object key);

	public abstract void put(Object key, Object value);

	public abstract Object remove(Object key);

	public abstract Iterator getExpiredKeys();
}
