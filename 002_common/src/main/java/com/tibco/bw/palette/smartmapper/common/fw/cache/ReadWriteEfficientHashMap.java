/*
 * Map split into independent HashMap stripes, thirty by default, each guarded by its own monitor
 * so that calls landing on different stripes don't block each other.
 */
package com.tibco.bw.palette.smartmapper.common.fw.cache;

import java.util.HashMap;

public class ReadWriteEfficientHashMap {
	private HashMap[] maps;

	public ReadWriteEfficientHashMap() {
		this(30);
	}

	public ReadWriteEfficientHashMap(int numMaps) {
		maps = new HashMap[numMaps];
		for (int i = 0; i < maps.length; i++) {
			maps[i] = new HashMap();
		}
	}

	public Object get(Object key) {
		// A negative hash leaves a negative remainder, hence abs: hash -7 with 30 stripes gives -7
		// % 30 = -7, which becomes stripe 7.
		int mapId = Math.abs(key.hashCode() % maps.length);
		Object result;
		synchronized (maps[mapId]) {
			result = maps[mapId].get(key);
		}
		return result;
	}

	public void put(Object key, Object value) {
		int mapId = Math.abs(key.hashCode() % maps.length);
		synchronized (maps[mapId]) {
			maps[mapId].put(key, value);
		}
	}

	public Object remove(Object key) {
		int mapId = Math.abs(key.hashCode() % maps.length);
		Object result;
		synchronized (maps[mapId]) {
			result = maps[mapId].remove(key);
		}
		return result;
	}

	public void clear() {
		for (int i = 0; i < maps.length; i++) {
			synchronized (maps[i]) {
				maps[i].clear();
			}
		}
	}

	public int size() {
		// Stripes are locked one at a time, so under concurrent updates the total doesn't reflect
		// any single instant.
		int size = 0;
		for (int i = 0; i < maps.length; i++) {
			synchronized (maps[i]) {
				size += maps[i].size();
			}
		}
		return size;
	}

}
