/*
 * Bounded cache that keeps values in a striped hash map and, beside it, thirty TreeMap stripes
 * that order the same entries by last access time. A key's stripe is chosen from its hash code,
 * and each stripe's monitor guards that stripe's ordering. put, get and remove update both
 * structures, and a get moves the entry to the newest position. Nothing is evicted automatically:
 * getExpiredKeys names the oldest keys once the size passes maxSize, and the caller removes them.
 */
package com.tibco.bw.palette.smartmapper.common.fw.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LruCache implements Cache {
	protected int maxSize;
	protected ReadWriteEfficientHashMap cache = new ReadWriteEfficientHashMap();

	// Striped LRU index: each TreeMap orders its entries by access time.
	protected TreeMap[] lruIndex;

	public static class CacheEntry implements Comparable {
		public Object key;

		public Object object;

		public long timestamp;

		/**
		 * Orders older entries first; on equal timestamps the keys break the tie, so keys must be
		 * Comparable, and entries touched in the same millisecond don't replace each other as long
		 * as their keys compare unequal.
		 */
		public int compareTo(Object obj) {
			CacheEntry other = (CacheEntry) obj;
			if (this.timestamp < other.timestamp)
				return -1;
			if (this.timestamp > other.timestamp)
				return 1;
			return ((Comparable) this.key).compareTo(other.key);
		}
	}

	protected LruCache() {
	}

	public LruCache(int maxSize) {
		init(maxSize);
	}

	protected void init(int maxSize) {
		this.maxSize = maxSize;

		this.lruIndex = new TreeMap[30];

		for (int i = 0; i < this.lruIndex.length; i++)
			this.lruIndex[i] = new TreeMap();
	}

	public void clear() {
		this.cache.clear();

		for (int i = 0; i < this.lruIndex.length; i++)
			synchronized (this.lruIndex[i]) {
				this.lruIndex[i].clear();
			}
	}

	public int size() {
		return this.cache.size();
	}

	public Object get(Object key) {
		CacheEntry entry = (CacheEntry) this.cache.get(key);
		if (entry != null) {
			int mapId = Math.abs(key.hashCode() % this.lruIndex.length);

			synchronized (this.lruIndex[mapId]) {
				// The entry has to leave the TreeMap before its timestamp changes, because the
				// TreeMap finds it by timestamp; reinserting it afterwards puts it last in access
				// order.
				CacheEntry lruEntry = (CacheEntry) this.lruIndex[mapId]
						.remove(entry);
				if (lruEntry == null)
					lruEntry = entry;
				lruEntry.timestamp = System.currentTimeMillis();
				this.lruIndex[mapId].put(lruEntry, lruEntry);
			}

			return entry.object;
		}
		return null;
	}

	public Collection keys() {
		Set set = new HashSet();

		for (Map entryMap : this.lruIndex) {
			Set entries = entryMap.entrySet();
			for (Iterator cacheEntries = entries.iterator(); cacheEntries
					.hasNext();) {
				Map.Entry e = (Map.Entry) cacheEntries.next();
				CacheEntry cacheEntry = (CacheEntry) e.getKey();
				set.add(cacheEntry.key);
			}
		}
		return set;
	}

	public void put(Object key, Object value) {
		int mapId = Math.abs(key.hashCode() % this.lruIndex.length);

		// Removing first drops the old index entry, whose timestamp would otherwise leave an
		// orphaned copy in the stripe; the stripe's lock keeps a concurrent put of the same key
		// from doing the same between this removal and the insert.
		synchronized (this.lruIndex[mapId]) {
			// remove takes this same stripe's monitor again, which Java allows for the thread
			// already holding it.
			remove(key);
			CacheEntry entry = new CacheEntry();
			entry.key = key;
			entry.object = value;
			entry.timestamp = System.currentTimeMillis();
			this.cache.put(key, entry);

			this.lruIndex[mapId].put(entry, entry);
		}
	}

	public Object remove(Object key) {
		CacheEntry entry = (CacheEntry) this.cache.remove(key);
		if (entry != null) {
			int mapId = Math.abs(key.hashCode() % this.lruIndex.length);

			synchronized (this.lruIndex[mapId]) {
				entry = (CacheEntry) this.lruIndex[mapId].remove(entry);
			}

			// The value is returned only when the index also held the entry.
			if (entry != null) {
				return entry.object;
			}
		}

		return null;
	}

	public Iterator getExpiredKeys() {
		int size = this.cache.size();
		if (size <= this.maxSize) {
			return null;
		}
		List removedKeys = new ArrayList();

		// The overflow is spread evenly over the index stripes; the oldest
		// entries of each stripe are reported first.
		int removeCount = (size - this.maxSize) / this.lruIndex.length;

		// With maxSize 100 and 175 entries, removeCount is 75 / 30 = 2, so at most 60 keys are
		// reported; an overflow below 30 gives removeCount 0 and an empty iterator.
		for (int i = 0; i < this.lruIndex.length; i++) {
			synchronized (this.lruIndex[i]) {
				Iterator iter = this.lruIndex[i].keySet().iterator();

				for (int j = 0; (j < removeCount) && (iter.hasNext()); j++) {
					CacheEntry entry = (CacheEntry) iter.next();
					removedKeys.add(entry.key);
				}
			}
		}

		return removedKeys.iterator();
	}
}
