/*
 * Base for cross-reference caches: lookups, group creation and entry-ID resolution are built on a
 * per-entry getMapping and addMapping that the concrete subclass supplies. One
 * ReentrantReadWriteLock guards all of it, and its two halves are public fields so that subclasses
 * lock the same pair. Read locks nest freely, and a thread holding the write lock may also take
 * the read lock. A method holding only the read lock must not call one that takes the write lock,
 * or it blocks forever.
 */
package com.tibco.bw.palette.smartmapper.common.fw.cache;

import com.tibco.bw.palette.smartmapper.common.cache.XRefCache;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.Mapping;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class XRefCacheStore implements XRefCache {
	public Lock readLock;
	public Lock writeLock;

	public XRefCacheStore() {
		ReadWriteLock lock = new ReentrantReadWriteLock();
		this.readLock = lock.readLock();
		this.writeLock = lock.writeLock();
	}

	/**
	 * Returns the mapping of the first entry, in array order, that has one; returns null when none
	 * does or the array is empty.
	 */
	public Mapping getMapping(MapEntry[] entries) {
		this.readLock.lock();
		try {
			for (MapEntry entry : entries) {
				Mapping mapping = getMapping(entry);
				if (mapping != null) {
					return mapping;
				}
			}
			return null;
		} finally {
			this.readLock.unlock();
		}
	}

	/**
	 * Each entry is registered against the whole group, itself included: for entries A and B, A
	 * maps to {A, B} and B maps to {A, B}, and each call gets a fresh array.
	 */
	public void createMapping(long linkID, MapEntry[] entries) {
		this.writeLock.lock();
		try {
			List entryList = new ArrayList();
			for (MapEntry entry : entries) {
				entryList.add(entry);
			}
			for (MapEntry existingEntry : entries) {
				addMapping(linkID, existingEntry,
						(MapEntry[]) entryList.toArray(new MapEntry[0]));
			}
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * True when every key part flagged "Y" has a non-empty value, and also when a participant has
	 * no such key parts; takes no lock.
	 */
	public boolean isAllKeyProvided(MapEntry entry) {
		XRefObject obj = entry.getObject();

		Participant part = obj.getParticipant();
		for (Iterator keyParts = part.getKeyParts().iterator(); keyParts
				.hasNext();) {
			KeyPart kp = (KeyPart) keyParts.next();
			if ("Y".equals(kp.getIsKey())) {
				String value = obj.getKeyValue(kp.getName());
				if ((value == null) || ("".equals(value))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds "entryId|relationshipId": entry ID 42 gives "42|" followed by the relationship ID.
	 */
	private String getEntryKey(MapEntry entry) {
		return Long.toString(entry.getObject().getEntryId()) + "|"
				+ entry.getRelationship().getId();
	}

	public LookupResult lookup(MapEntry entry, Participant part) {
		this.readLock.lock();
		try {
			Mapping mapping = getMapping(entry);
			if (mapping == null)
				return null;
			MapEntry[] resultEntries = mapping.getEntries(part);
			if ((resultEntries == null) || (resultEntries.length == 0)) {
				return null;
			}

			// Only the participant's first entry is reported; lookupOneToMany returns all of them.
			return new LookupResult(mapping.getLinkId(), resultEntries[0]);
		} finally {
			this.readLock.unlock();
		}
	}

	public LookupResult[] lookupOneToMany(MapEntry entry, Participant part) {
		this.readLock.lock();
		try {
			Mapping mapping = getMapping(entry);
			if (mapping == null)
				return null;
			MapEntry[] resultEntries = mapping.getEntries(part);
			if ((resultEntries == null) || (resultEntries.length == 0)) {
				return null;
			}
			LookupResult[] results = new LookupResult[resultEntries.length];
			for (int i = 0; i < resultEntries.length; i++) {
				results[i] = new LookupResult(mapping.getLinkId(),
						resultEntries[i]);
			}
			return results;
		} finally {
			this.readLock.unlock();
		}
	}

	public void addLookupResult(MapEntry entry, LookupResult[] results) {
		this.writeLock.lock();
		try {
			// The key entry and all results are checked before anything changes, so an unset ID
			// (-1) aborts with no partial update.
			if (entry.getObject().getEntryId() == -1L) {
				throw new RuntimeException(
						"Invalid Entry, entry ID not set");
			}
			if ((results == null) || (results.length <= 0)) {
				return;
			}
			for (LookupResult result : results) {
				if (result.getMapEntry().getObject().getEntryId() == -1L) {
					throw new RuntimeException(
							"Invalid Entry, entry ID not set");
				}

			}

			MapEntry[] entries = new MapEntry[results.length];
			for (int i = 0; i < results.length; i++) {
				entries[i] = results[i].getMapEntry();
			}
			// The first result's link ID stands for the whole group.
			addMapping(results[0].getLinkId(), entry, entries);
		} finally {
			this.writeLock.unlock();
		}
	}

	public long getEntryId(XRefObject obj) {
		this.readLock.lock();
		try {
			// Only the first relationship that yields any lookup results is searched.
			for (Iterator iter = obj.getParticipant()
					.getRelationships().iterator(); iter
					.hasNext();) {
				Relationship rel = (Relationship) iter.next();
				MapEntry entry = new MapEntry(rel, obj);
				// This re-enters the read lock, which ReentrantReadWriteLock permits for the same
				// thread.
				LookupResult[] results = lookupOneToMany(entry,
						obj.getParticipant());
				if ((results != null) && (results.length > 0)) {
					for (int i = 0; i < results.length; i++) {
						XRefObject foundObj = results[i].getMapEntry()
								.getObject();
						if (foundObj.equals(obj)) {
							return foundObj.getEntryId();
						}
					}
					return -1L;
				}
			}
			return -1L;
		} finally {
			this.readLock.unlock();
		}
	}

	public long getLinkId(MapEntry entry) {
		this.readLock.lock();
		try {
			Mapping mapping = getMapping(entry);
			if (mapping == null) {
				return -1L;
			}
			return mapping.getLinkId();
		} finally {
			this.readLock.unlock();
		}
	}
}
