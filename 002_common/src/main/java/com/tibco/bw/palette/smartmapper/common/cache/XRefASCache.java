/*
 * Implements the cache store on ActiveSpaces by delegating all storage to an XRefActiveSpaceMap.
 * Writes hold the writeLock and reads hold the readLock, both inherited from XRefCacheStore.
 * createMapping checks that the entries can be cached, makes sure the mapping and entity spaces
 * exist, and then calls addMapping once per entry. addMapping dispatches to the identity or the
 * association path according to the entry's relationship. Most ActiveSpaces errors are printed and
 * swallowed, but removeEntries rethrows them as XRefException.
 */
package com.tibco.bw.palette.smartmapper.common.cache;

import com.tibco.as.space.ASException;
import com.tibco.bw.palette.smartmapper.common.fw.cache.XRefCacheStore;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.Mapping;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * XRef Active Space Cache store<br>
 * This class extended from <link>com.tibco.bw.palette.smartmapper.common.fw.cache.XRefCacheStore</link><br>
 * and implementation Active Space caching.
 *
 */
public class XRefASCache extends XRefCacheStore {
	
	XRefActiveSpaceMap cacheMaps = null;
	
	/**
	 * Constructor new instance of Active Space Cache.
	 * 
	 * @param schema the xref schema
	 * @param asCacheProperties the active space settings
	 * @throws ASException AS space exception
	 * @throws XRefException xref exception
	 */
	public XRefASCache(XRefSchema schema,RelationshipASCache asCacheProperties) throws ASException, XRefException {
		cacheMaps = new XRefActiveSpaceMap(schema, asCacheProperties);
	}

	/**
	 * Does nothing; entries leave this cache through removeEntries, remove or clear.
	 */
	@Override
	public void removeCacheData(MapEntry entry) {
		
	}

	/**
	 * Create mapping process:<br>
	 * 0.Check the entries can be cached, ->step1<br>
	 * 1.Create mapping space, ->step2<br>
	 * 2.Create entity space<br>
	 * 3.Add the mapping for every entry<br>
	 */
	@Override
	public void createMapping(long linkID, MapEntry[] entries) {
		writeLock.lock();
		try {
			
			// If isEntryMeetASCache rejects the entry set, nothing is cached for this link.
			if (!cacheMaps.isEntryMeetASCache(entries)) {
				return;
			}
			
			cacheMaps.checkAndCreateMappingSpace(linkID, entries);
			
			cacheMaps.checkAndCreateEntitySpace(entries);
			
			ArrayList<MapEntry> entryList = new ArrayList<MapEntry>();			
			for (MapEntry entry : entries) {
				entryList.add(entry);
			}
			
			// Each entry in turn becomes the existing entry, paired with the full set. For entries
			// A and B this runs addMapping(A,[A,B]) and then addMapping(B,[A,B]), so either entry
			// finds the same mapping.
			for (MapEntry existingEntry : entries) {
				MapEntry[] mapEntries = entryList.toArray(new MapEntry[0]);
				addMapping(linkID, existingEntry, mapEntries);
			}
		} catch (ASException e) {
			e.printStackTrace();
		}finally{
			writeLock.unlock();
		}
	}
	
	/**
	 * Adds the mapping for an identity relationship.
	 */
	@Override
	public void addIdentityMapping(long linkID, MapEntry existingEntry, MapEntry[] mapEntries) {
		
		// Reuses the mapping already cached for existingEntry. If there is none and all of its
		// keys are provided, the method then searches by the new entries. Otherwise it starts a
		// fresh Mapping for linkID.
		Mapping mapping = getMapping(existingEntry);
		if (mapping == null) {
			if (isAllKeyProvided(existingEntry)) {
				
				mapping = getMapping(mapEntries);
				if (mapping == null) {
					mapping = new Mapping(linkID);
				}
			} else {
				mapping = new Mapping(linkID);
			}
		}
		
		for (MapEntry entry : mapEntries) {
			mapping.addEntry(entry);
		}
		try {
			cacheMaps.checkAndCreateMappingSpace(linkID, mapEntries);
			cacheMaps.checkAndCreateEntitySpace(mapEntries);
			
			// The mapping is stored under existingEntry and under each new entry, so a lookup by
			// any of them returns it.
			cacheMaps.put(linkID, existingEntry, mapping);
			for (MapEntry entry : mapEntries) {
				cacheMaps.put(linkID, entry, mapping);
			}
		} catch (ASException e) {	
			e.printStackTrace();
		}
		
	}
	/**
	 * Adds the mapping for an association relationship.
	 */
	@Override
	public void addAssociationMapping(long linkID, MapEntry existingEntry, MapEntry[] mapEntries) {
		
		// Association mappings reuse only existingEntry's cached mapping and never search by the
		// new entries.
		Mapping mapping = getMapping(existingEntry);
		if (mapping == null) {
			mapping = new Mapping(linkID);
		}		
		
		for (MapEntry entry : mapEntries) {
			mapping.addEntry(entry);
		}
		
		try {
			cacheMaps.checkAndCreateEntitySpace(mapEntries);
			for (MapEntry entry : mapEntries) {
				// The key is mapping.getLinkId() rather than linkID, so a reused mapping keeps its
				// own link id.
				cacheMaps.putAssociation(mapping.getLinkId(),entry, mapping);
			}
		} catch (ASException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void addMapping(long linkID, MapEntry existingEntry,	MapEntry[] mapEntries) {
		writeLock.lock();
		try {
			// The existing entry and the new entries are checked separately; failing either check
			// skips caching entirely.
			if (!cacheMaps.isEntryMeetASCache(new MapEntry[]{existingEntry})) {
				return;
			}
			
			if (!cacheMaps.isEntryMeetASCache(mapEntries)) {
				return;
			}
			
			cacheMaps.checkAndCreateMappingSpace(linkID, mapEntries);
			
			if (existingEntry.getRelationship().isIdentityRealtionship()) {
				
				addIdentityMapping(linkID, existingEntry, mapEntries);
				
			}else {
				
				addAssociationMapping(linkID, existingEntry, mapEntries);
				
			}
		} catch (ASException e) {		
			e.printStackTrace();
		}finally{
			writeLock.unlock();
		}
	}

	@Override
	public Mapping getMapping(MapEntry entry) {
		readLock.lock();
		try {
			// An ActiveSpaces error returns null, which callers cannot tell apart from a cache
			// miss.
			return cacheMaps.get(entry);
		} catch (ASException e) {
		}finally{
			readLock.unlock();
		}
		return null;
	}

	@Override
	public void remove(XRefObject obj) throws XRefException {
		writeLock.lock();
		try {
			// Builds one MapEntry per relationship the object's participant takes part in, so the
			// object is dropped from every relationship.
			Iterator iter = obj.getParticipant()
	        .getRelationships()
	        .iterator();
			ArrayList<MapEntry> entryList = new ArrayList<MapEntry>();
			while (iter.hasNext()) {
				Relationship rel = (Relationship)iter.next();
				MapEntry entry = new MapEntry(rel, obj);
				entryList.add(entry);
			}
			removeEntries(entryList.toArray(new MapEntry[0]));
		}finally{			
			writeLock.unlock();		
		}
	}

	@Override
	public long getLinkId(MapEntry entry) {
		readLock.lock();
		try {
			// The entity space is ensured before reading. The method returns -1 both when nothing
			// is cached and when ActiveSpaces fails.
			cacheMaps.checkAndCreateEntitySpace(entry);
			Mapping mapping = getMapping(entry);
			if (mapping == null) {
				return -1;
			}else{
				return mapping.getLinkId();
			}
		} catch (ASException e) {
			e.printStackTrace();
		}finally{	
			readLock.unlock();
		}
		return -1;
	}

	@Override
	public void removeEntries(MapEntry[] entries) throws XRefException {
		writeLock.lock();
		try{
			for (MapEntry entry : entries) {
				// The first failure stops the loop, so later entries stay cached; the error is
				// wrapped in XRefException and the lock is still released.
				cacheMaps.checkAndCreateEntitySpace(entry);
				cacheMaps.remove(entry);
			}
		}catch (Exception e) {
	      throw new XRefException(e);    
	    } finally {    
	      writeLock.unlock();   
	    } 
	}

	@Override
	public long size() {
		return cacheMaps.size();
	}

	@Override
	public void clear() {
		// Clearing closes the underlying ActiveSpaces maps rather than removing entries one by
		// one.
		cacheMaps.close();
	}

}
