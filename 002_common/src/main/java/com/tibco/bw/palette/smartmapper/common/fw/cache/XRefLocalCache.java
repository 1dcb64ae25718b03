/*
 * In-memory cross-reference cache. An LRU cache maps each key entry to the Mapping that groups its
 * related entries, and a TreeMap indexes registered entries by entry ID and relationship.
 * addMapping fills both, following identity or association rules. removeEntries and syncCache drop
 * entries together with any cached mapping that refers to them, while doHousekeeping evicts only
 * the least recently used keys. A separate table records entry and participant pairs for which a
 * lookup found nothing.
 */
package com.tibco.bw.palette.smartmapper.common.fw.cache;

import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.Mapping;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class XRefLocalCache extends XRefCacheStore {
	private HashMap mappingsByLinkId = new HashMap();

	/**
	 * Kept within maxNumEntries only when doHousekeeping runs, because put never evicts.
	 */
	private LruCache entryToMappingCache = null;

	// Keyed by "entryId|relationshipId".
	private TreeMap entriesById = new TreeMap();

	public XRefLocalCache(int maxNumEntries) {
		this.entryToMappingCache = new LruCache(maxNumEntries);
	}

	public long size() {
		this.readLock.lock();
		try {
			return this.entryToMappingCache.size();
		} finally {
			this.readLock.unlock();
		}
	}

	public void clear() {
		this.writeLock.lock();
		try {
			this.entryToMappingCache.clear();
			this.entriesById.clear();
			this.mappingsByLinkId.clear();
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * Unlike removeEntries, this leaves other cached mappings that contain the entry in place.
	 */
	public void removeCacheData(MapEntry entry) {
		this.writeLock.lock();
		try {
			this.entryToMappingCache.remove(entry);
			this.entriesById.remove(getEntryKey(entry));
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * Takes no lock itself; addMapping calls it under the write lock. A key entry with no mapping
	 * joins a mapping already held by one of the given entries only when all its key values are
	 * set; if a key value is missing, it starts a new Mapping under linkID.
	 */
	public void addIdentityMapping(long linkID, MapEntry existingEntry,
			MapEntry[] mapEntries) {
		Mapping mapping = getMapping(existingEntry);
		if (mapping == null)
			if (isAllKeyProvided(existingEntry)) {
				mapping = getMapping(mapEntries);
				if (mapping == null) {
					mapping = new Mapping(linkID);
				}
			} else {
				mapping = new Mapping(linkID);
			}

		for (MapEntry entry : mapEntries) {
			mapping.addEntry(entry);

			this.entriesById.put(getEntryKey(entry), entry);
			// Adding an entry of a participant clears any earlier no-match result for the key
			// entry and that participant, so later lookups consult the mapping again.
			removeNoMatchResultCache(existingEntry, entry.getObject()
					.getParticipant());
		}

		// Only the key entry goes into the LRU cache; the added entries are reachable through the
		// mapping and entriesById.
		this.entryToMappingCache.put(existingEntry, mapping);
	}

	/**
	 * Unlike the identity case, an association never borrows a mapping from the other entries: it
	 * either extends the key entry's own mapping or starts a new one.
	 */
	public void addAssociationMapping(long linkID, MapEntry existingEntry,
			MapEntry[] mapEntries) {
		Mapping mapping = getMapping(existingEntry);
		if (mapping == null) {
			mapping = new Mapping(linkID);
		}
		for (MapEntry entry : mapEntries) {
			mapping.addEntry(entry);

			this.entriesById.put(getEntryKey(entry), entry);
			removeNoMatchResultCache(existingEntry, entry.getObject()
					.getParticipant());
		}

		this.entryToMappingCache.put(existingEntry, mapping);
	}

	public void addMapping(long linkID, MapEntry existingEntry,
			MapEntry[] mapEntries) {
		this.writeLock.lock();
		try {
			if (existingEntry.getRelationship().isIdentityRealtionship())
				addIdentityMapping(linkID, existingEntry, mapEntries);
			else
				addAssociationMapping(linkID, existingEntry, mapEntries);
		} finally {
			this.writeLock.unlock();
		}
	}

	private String getEntryKey(MapEntry entry) {
		return Long.toString(entry.getObject().getEntryId()) + "|"
				+ entry.getRelationship().getId();
	}

	public Mapping getMapping(MapEntry entry) {
		this.readLock.lock();
		try {
			// The LRU get also refreshes the entry's access time, so a read changes eviction
			// order; LruCache's stripe locks serialize that update between concurrent readers.
			return (Mapping) this.entryToMappingCache.get(entry);
		} finally {
			this.readLock.unlock();
		}
	}

	public void remove(XRefObject obj) {
		this.writeLock.lock();
		try {
			Iterator iter = obj.getParticipant()
					.getRelationships().iterator();
			List entryList = new ArrayList();
			while (iter.hasNext()) {
				Relationship rel = (Relationship) iter.next();
				MapEntry entry = new MapEntry(rel, obj);
				entryList.add(entry);
			}

			removeEntries((MapEntry[]) entryList.toArray(new MapEntry[0]));
		} finally {
			this.writeLock.unlock();
		}
	}

	public void removeEntries(MapEntry[] entries) {
		this.writeLock.lock();
		try {
			for (MapEntry entry : entries) {
				this.entriesById.remove(getEntryKey(entry));
				this.entryToMappingCache.remove(entry);
			}

			// Also drop every cached mapping that still refers to a removed entry.
			Iterator theEntries = this.entryToMappingCache.keys()
					.iterator();
			while (theEntries.hasNext()) {
				MapEntry theEntry = (MapEntry) theEntries.next();
				// keys() returns a new HashSet, so removing from the LRU cache inside this loop
				// doesn't disturb the iteration; each get here also refreshes that key's access
				// time.
				Mapping theMapping = (Mapping) this.entryToMappingCache
						.get(theEntry);
				if (theMapping != null)
					for (MapEntry entry : entries) {
						// A mapping is dropped as soon as any removed entry appears in it;
						// removing the same key again finds nothing and returns null.
						if (theMapping.getEntries().contains(entry)) {
							this.entryToMappingCache.remove(theEntry);
							this.entriesById.remove(getEntryKey(theEntry));
						}
					}
			}
		} finally {
			this.writeLock.unlock();
		}
	}

	public void syncCache(Iterator iter) throws XRefException {
		this.writeLock.lock();
		try {
			List removeList = new ArrayList();

			while (iter.hasNext()) {
				CacheChangeInfo change = (CacheChangeInfo) iter.next();
				// Entries of one entry ID are contiguous from this key prefix on.
				String searchEntry = Long.toString(change.entryId) + "|";

				// With entryId 42 the tail starts at the "42|..." keys and stops at the first key
				// of another ID, such as "43|...", because '|' sorts after every digit, so
				// "420|..." falls before the tail.
				for (Iterator entryIter = this.entriesById.tailMap(searchEntry)
						.values().iterator(); entryIter.hasNext();) {
					MapEntry expiredEntry = (MapEntry) entryIter.next();
					if (expiredEntry.getObject().getEntryId() != change.entryId)
						break;
					removeList.add(expiredEntry);
				}
			}

			// Entries are collected first and removed afterwards, because removing from
			// entriesById while its tailMap view is being iterated would throw
			// ConcurrentModificationException.
			removeEntries((MapEntry[]) removeList.toArray(new MapEntry[0]));
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * For each key entry, the participants for which a lookup found no match; an entry stays until
	 * a mapping adds that participant or housekeeping clears the table.
	 */
	private HashMap noMatchCache = new HashMap();

	public void cacheNoMatchResult(MapEntry entry, Participant part) {
		this.writeLock.lock();
		try {
			Set participants = (Set) this.noMatchCache.get(entry);
			if (participants == null) {
				participants = new HashSet();
				this.noMatchCache.put(entry, participants);
			}
			participants.add(part);
		} finally {
			this.writeLock.unlock();
		}
	}

	public boolean isNoMatchResultCached(MapEntry entry, Participant part) {
		this.readLock.lock();
		try {
			Set participants = (Set) this.noMatchCache.get(entry);
			return (participants != null) && (participants.contains(part));
		} finally {
			this.readLock.unlock();
		}
	}

	public void removeNoMatchResultCache(MapEntry entry, Participant part) {
		this.writeLock.lock();
		try {
			Set participants = (Set) this.noMatchCache.get(entry);
			if (participants != null)
				participants.remove(part);
		} finally {
			this.writeLock.unlock();
		}
	}

	public void clearNoMatchCache() {
		this.writeLock.lock();
		try {
			this.noMatchCache.clear();
		} finally {
			this.writeLock.unlock();
		}
	}

	public void doHousekeeping() {
		this.writeLock.lock();
		try {
			// All no-match results are discarded on every housekeeping run, whatever their age.
			clearNoMatchCache();

			Iterator iter = this.entryToMappingCache.getExpiredKeys();
			if (iter == null)
				return;
			while (iter.hasNext()) {
				MapEntry expiredEntry = (MapEntry) iter.next();
				// Evicted keys leave only the LRU cache and entriesById; mappings of other keys
				// that contain them stay cached.
				removeCacheData(expiredEntry);
			}
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * One change notice for syncCache, which matches entries by entryId alone.
	 */
	public static class CacheChangeInfo {
		public long entryId;
		public String relId;
	}

	/**
	 * Writes one block per cached key: a "Relationship:" line, a "KeyEntry:" line with participant
	 * and key values, a "Mapping:" line listing the mapped entries as name{key=value,...}
	 * separated by commas, then a blank line. Each get also refreshes that key's access time.
	 */
	public void dumpCacheFile(File file) throws Exception {
		this.readLock.lock();
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new BufferedWriter(new FileWriter(
					file)), true);

			Iterator theEntries = this.entryToMappingCache.keys()
					.iterator();
			while (theEntries.hasNext()) {
				MapEntry theEntry = (MapEntry) theEntries.next();
				Relationship rs = theEntry.getRelationship();
				if (rs != null)
					pw.print("Relationship: " + rs.getName());
				pw.println();

				XRefObject keyXrefObj = theEntry.getObject();
				if (keyXrefObj != null) {
					Participant p = keyXrefObj.getParticipant();
					if (p != null) {
						pw.print("KeyEntry: " + p.getName());
						getKeyValueData(pw, keyXrefObj);
						pw.println();
					}
				}
				Mapping theMapping = (Mapping) this.entryToMappingCache
						.get(theEntry);
				if (theMapping != null) {
					Collection entries = theMapping.getEntries();
					if ((entries != null) && (!entries.isEmpty())) {
						boolean flag = false;
						Iterator entryIter = entries.iterator();
						pw.print("Mapping: ");
						while (entryIter.hasNext()) {
							if (flag)
								pw.print(",");
							theEntry = (MapEntry) entryIter.next();
							XRefObject xrefObj = theEntry.getObject();
							if (xrefObj != null) {
								Participant p = xrefObj.getParticipant();
								if (p != null)
									pw.print(p.getName());
							}
							getKeyValueData(pw, xrefObj);
							flag = true;
						}
						pw.println();
					}
				}
				pw.println();
			}
		} finally {
			if (pw != null) {
				pw.close();
			}
			this.readLock.unlock();
		}
	}

	/**
	 * Prints the key values as {name=value,...}, or {} when the object has none.
	 */
	private void getKeyValueData(PrintWriter pw, XRefObject xrefObj) {
		pw.print("{");

		Collection keyValues = xrefObj.getKeyValues();
		if ((keyValues != null) && (!keyValues.isEmpty())) {
			boolean flag = false;
			for (Iterator iter = keyValues.iterator(); iter.hasNext();) {
				if (flag)
					pw.print(",");
				KeyValue kv = (KeyValue) iter.next();
				pw.print(kv.getName() + "=" + kv.getValue());
				flag = true;
			}
		}
		pw.print("}");
	}
}
