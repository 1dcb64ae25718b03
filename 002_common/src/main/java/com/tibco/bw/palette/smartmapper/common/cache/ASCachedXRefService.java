/*
 * Places an ActiveSpaces-backed XRefASCache in front of a CachableXRefService. Reads check the
 * cache first. On a miss they load the full one-to-many result for the entry from the service,
 * store it, and count hits and misses. Writes always go to the service first; the cache then drops
 * the affected entries or reloads them from the service. The constructor hands the cache to the
 * service through setCache.
 */
package com.tibco.bw.palette.smartmapper.common.cache;

import com.tibco.as.space.ASException;
import com.tibco.bw.palette.smartmapper.common.fw.cache.CacheUtils;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractResults;
import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.OneToManyResult;
import com.tibco.bw.palette.smartmapper.common.xref.ServiceConstants;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch;
import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefCacheBatch;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.util.ArrayList;
import java.util.Iterator;

public class ASCachedXRefService implements XRefService, ServiceConstants {

	private XRefASCache cache;

	private CachableXRefService service;

	/**
	 * Only lookup and lookupOneToMany change the hit and miss counters, and clear resets both.
	 */
	private int hits = 0;

	private int misses = 0;

	private boolean closed = false;

	public ASCachedXRefService(CachableXRefService service,
			RelationshipASCache asCacheProperties) throws XRefException, ASException {
		super();
		this.service = service;
		try {
			// The cache is built from the wrapped service's schema, and its exceptions propagate
			// unchanged, so construction fails as a whole.
			cache = new XRefASCache(service.getSchema(),asCacheProperties);
		} catch (ASException e) {
			throw e;
		} catch (XRefException e) {
			throw e;
		}
		// The cache must already exist here, because the service receives this same instance.
		service.setCache(cache);

	}

	public XRefASCache getCache() {
		return cache;
	}

	public long size() {
		return cache.size();
	}

	/**
	 * @return the hits
	 */
	public int getHits() {
		return hits;
	}

	/**
	 * @return the misses
	 */
	public int getMisses() {
		return misses;
	}

	public void clear() {
		cache.clear();

		hits = 0;
		misses = 0;
	}

	public XRefSchema getSchema() {
		return service.getSchema();
	}

	/**
	 * The mapping is created in the service. Then every entry linked to entries[0] is read back
	 * and cached under the new linkId, so entries must not be empty. The linkId is returned
	 * whether or not anything was cached.
	 */
	public long createMapping(MapEntry[] entries, boolean createObjects)
			throws XRefException {
		long linkId = service.createMapping(entries, createObjects);
		LookupResult results[] = service.lookupOneToMany(entries[0], null);
		if (results != null) {
			MapEntry mapEntries[] = new MapEntry[results.length];
			for (int i = 0; i < results.length; i++) {
				mapEntries[i] = results[i].getMapEntry();
			}
			cache.createMapping(linkId, mapEntries);
			return linkId;
		} else {
			return linkId;
		}
	}

	public LookupResult maintainMapping(MapEntry baseEntry, MapEntry newEntry)
			throws XRefException {
		// The cache is asked for the linked entry of the new entry's participant.
		LookupResult result = cache.lookup(baseEntry, newEntry.getObject()
				.getParticipant());
		// An automatic new object with a cached counterpart is returned without calling the
		// service.
		if (result != null && newEntry.getObject().isAutomatic()) {
			return result;
		} else {
			if (result != null) {
				// A cached entry equal to newEntry means nothing changed. Any other cached entry
				// is discarded so the service maintains the mapping.
				if (result.getMapEntry().equals(newEntry))
					return result;
				else
					result = null;
			}
			if (result == null) {

				result = service.maintainMapping(baseEntry, newEntry);
				if (result != null) {
					// After a change, the base entry's whole one-to-many result is reloaded so the
					// cache matches the service.
					LookupResult results[] = service.lookupOneToMany(baseEntry,
							null);
					cache.addLookupResult(baseEntry, results);
				}
			}
			return result;
		}
	}

	/**
	 * On a miss it loads every linked entry, caches them, then asks the cache again so the result
	 * is narrowed to part. A miss is counted even when the service finds nothing, and then null is
	 * returned.
	 */
	public LookupResult lookup(MapEntry entry, Participant part)
			throws XRefException {
		LookupResult retVal = cache.lookup(entry, part);
		if (retVal == null) {
			misses++;
			LookupResult results[] = service.lookupOneToMany(entry, null);
			if (results != null && results.length > 0) {
				cache.addLookupResult(entry, results);
				retVal = cache.lookup(entry, part);
			}
		} else
			hits++;
		return retVal;
	}

	/**
	 * Only existingEntry is evicted, so the next lookup reloads the whole mapping from the
	 * service.
	 */
	public long addEntriesToMapping(MapEntry existingEntry,
			MapEntry[] newEntries, boolean createObjects) throws XRefException {
		long linkId = service.addEntriesToMapping(existingEntry, newEntries,
				createObjects);
		cache.removeEntries(new MapEntry[] { existingEntry });
		return linkId;
	}

	/**
	 * The cache is cleared only after the service call returns without an exception.
	 */
	public void deleteMappings(MapEntry[] entries) throws XRefException {
		service.deleteMappings(entries);
		cache.removeEntries(entries);
	}

	private MapEntry[] getEntriesInLookupResults(LookupResult[] lookupResults) {
		MapEntry[] entries = new MapEntry[lookupResults.length];
		for (int i = 0; i < lookupResults.length; i++)
			entries[i] = lookupResults[i].getMapEntry();
		return entries;
	}

	public void createObjects(XRefObject[] objects) throws XRefException {
		service.createObjects(objects);
	}

	/**
	 * Each deleted object is also evicted from the cache.
	 */
	public void deleteObjects(XRefObject[] objects) throws XRefException {
		service.deleteObjects(objects);
		for (int i = 0; i < objects.length; i++) {
			cache.remove(objects[i]);
		}
	}

	public long updateObject(XRefObject oldObj, XRefObject newObj)
			throws XRefException {
		long retVal = service.updateObject(oldObj, newObj);
		// The old object is evicted. The new one is not cached until it is looked up.
		cache.remove(oldObj);
		return retVal;

	}

	/**
	 * Object lookups and the bulk extracts below bypass the cache.
	 */
	public LookupResult[] lookupObject(XRefObject object)
			throws XRefException {
		return service.lookupObject(object);

	}

	public XRefBatch createBatch() {
		return new XRefCacheBatch(service.createBatch(), cache);
	}

	public BulkExtractResults lookupObjects(Participant part,
			BulkExtractContext context) throws XRefException {
		return service.lookupObjects(part, context);
	}

	public BulkExtractResults lookupRelationships(Relationship relationship,
			BulkExtractContext context) throws XRefException {
		return service.lookupRelationships(relationship, context);
	}

	/**
	 * On a miss the full result is cached, and the returned array is filtered to part by
	 * CacheUtils instead of by a second cache read.
	 */
	public LookupResult[] lookupOneToMany(MapEntry entry, Participant part)
			throws XRefException {
		LookupResult[] retResults = cache.lookupOneToMany(entry, part);

		if (retResults == null) {
			misses++;
			LookupResult results[] = service.lookupOneToMany(entry, null);
			if (results != null && results.length > 0) {
				cache.addLookupResult(entry, results);
				retResults = CacheUtils.getLookUpResults(results, part);
			}
		} else
			hits++;
		return retResults;
	}
	
	
	/**
	 * Returns true when every key value is null or empty, and also when the object has no key
	 * values.
	 */
	private boolean isNoKeyValueProvided(XRefObject obj) {
		String value;
		for (final Iterator iterators = obj.getKeyValues().iterator(); iterators.hasNext();) {
		KeyValue kv = (KeyValue) iterators.next();
		value=kv.getValue();
		if (null != value && !"".equals(value)) {
			return false;
			}
		} 
		return true;
	}
	
	
	

	public OneToManyResult maintainMappingOneToMany(
			MapEntry oneEntry, MapEntry[] manyEntries, int maintainMode)
			throws XRefException {
		// The participant comes from the first of manyEntries, so that array must not be empty.
		final Participant part = manyEntries[0].getObject()
				.getParticipant();
		LookupResult[] results = cache.lookupOneToMany(oneEntry, part);
		if (results != null) {
			// Shortcut: if the cached entries have the same count as manyEntries and each one
			// appears in manyEntries, the mapping is unchanged. For example, cached {A,B} and
			// requested {B,A} return the cached result without a service call. The check relies on
			// MapEntry.equals.
			if (results.length == manyEntries.length) {
				final ArrayList<MapEntry> resultEntriesList = new ArrayList<MapEntry>();
				for (int i = 0; i < results.length; i++) {
					resultEntriesList
					.add(results[i].getMapEntry());
				    }
				final ArrayList<MapEntry> manyEntriesList = new ArrayList<MapEntry>();
				for (int i = 0; i < manyEntries.length; i++) {
					manyEntriesList.add(manyEntries[i]);
				}
				resultEntriesList.removeAll(manyEntriesList);
				if (resultEntriesList.size() == 0) {
					return new OneToManyResult(
							results[0].getLinkId(), oneEntry,
							results, results[0].getEntryId());
				}
			}
		} else{
			//Query database if XRefObj OneEntry is not automatic or its automatic and has key-att's value set 
            if( (!oneEntry.getObject().isAutomatic()) || (oneEntry.getObject().isAutomatic() && (!isNoKeyValueProvided(oneEntry.getObject()))) )
            	results = service.lookupOneToMany(oneEntry,null);
		} 
		// Reached on a cache mismatch or after a database read. Every entry currently linked to
		// oneEntry is evicted before the service changes the mapping.
		if (results != null) {

			final MapEntry[] entries = new MapEntry[results.length];
			for (int i = 0; i < results.length; i++) {
				entries[i] = results[i].getMapEntry();
			}
			cache.removeEntries(entries);

		}
		final OneToManyResult oneToManyResult = service.maintainMappingOneToMany(oneEntry, manyEntries, maintainMode);
		if (oneToManyResult != null) {
		    // The cache is refilled with the service's full result after the change.
		    cache.addLookupResult(oneEntry, service.lookupOneToMany(oneEntry, null));
		}
		return oneToManyResult;
	}
	
	public String generateAutoId(String partName)  throws XRefException{
		return service.generateAutoId(partName);
	}

  public void close() {
		// The service is closed before the cache is emptied.
		closed = true;
		service.close();
		cache.clear();

	}

	public LookupResult[] dynamicDelete(MapEntry inEntry, MapEntry delEntry,
			String condition) throws XRefException {
		LookupResult[] results = service.dynamicDelete(inEntry, delEntry,
				condition);
		// If the service returned no results, an XRefException is raised instead of returning an
		// empty array.
		if (results != null && results.length >= 1) {
			MapEntry[] entries = getEntriesInLookupResults(results);
			cache.removeEntries(entries);
			return results;
		} else {
			throw new XRefException("ERR_ENTRY_EXISTS_IN_MAPPING",
					"Can find data in maps");
		}
	}

	/**
	 * Returns the wrapped service's current schema, the same as getSchema.
	 */
	public XRefSchema loadSchema() throws XRefException {
		return service.getSchema();
	}

}
