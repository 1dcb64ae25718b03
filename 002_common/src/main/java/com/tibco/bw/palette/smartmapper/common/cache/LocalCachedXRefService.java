package com.tibco.bw.palette.smartmapper.common.cache;

import com.tibco.bw.palette.smartmapper.common.fw.cache.CacheUtils;
import com.tibco.bw.palette.smartmapper.common.fw.cache.XRefLocalCache;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is used to wrap a cachable xref service with a local cache.
 */
public class LocalCachedXRefService implements XRefService, ServiceConstants {
  private XRefLocalCache cache;
  private CachableXRefService service;
  private CacheMonitor cacheMonitor;
  private Timer timer;
  private long cacheSyncInterval;
  private int hits = 0;
  private int misses = 0;
  private boolean closed = false;
  private boolean clearCacheIfServiceDown = false;
  private boolean cacheNoMatchResult = false;
  

  /**
   * Constructs a new LocalCachedXRefService with the given service.
   * 
   * @param service the underlying XRef service
   * @param timer the Timer for cache data auto synchronization. If the timer is not null, it must have been initialized
   *          so that it is ready to schedule tasks.
   * @param maxNumEntries the maximum number of entries in the cache
   * @param cacheSyncIntervalSecs the interval in second between each cache synchronization. 
   *                              If the interval is 0, cache will not be automatically synchronized.
   * @param clearCacheIfServiceDown whether the cache is cleared when the service fails during housekeeping.
   * @param cacheNoMatchResult whether to cache no-match result
   * @param type cache type
   * @throws XRefException
   */
  public LocalCachedXRefService(CachableXRefService service,
                                Timer timer,
                                int maxNumEntries,
                                int cacheSyncIntervalSecs,
                                boolean clearCacheIfServiceDown,
                                boolean cacheNoMatchResult,
      String type)
    throws XRefException {
    super();
    this.service = service;
    cache = new XRefLocalCache(maxNumEntries);
    this.timer = timer;
    // Seconds are turned into milliseconds for Timer; a value of 0 leaves automatic
    // synchronization off. The product is computed in int, so very large second counts overflow
    // before widening to long.
    cacheSyncInterval = cacheSyncIntervalSecs * 1000;
    this.clearCacheIfServiceDown = clearCacheIfServiceDown;
    this.cacheNoMatchResult = cacheNoMatchResult;    
    // The timer is scheduled before the cache is handed to the service, so a short interval could
    // run housekeeping against a service that has not yet received the cache.
    initTimer();
    initCacheMonitor();

    service.setCache(cache);
  }

  /**
   * A failure to create the monitor is only reported; the service keeps working without
   * monitoring.
   */
  private void initCacheMonitor() {
    try {
      cacheMonitor = new CacheMonitor(this);
    } catch (Exception e) {
      System.err.println("Failed to start hawk cache monitor.");
    }
  }

  public long size() {
    return cache.size();
  }

  public int getHits() {
    return hits;
  }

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
   * After creating the mapping on the service, the full one-to-many result is read back so the
   * cache holds every entry of the link, not just the ones passed in. Entries must be non-empty,
   * since entries[0] is used as the lookup key.
   */
  public long createMapping(MapEntry[] entries, boolean createObjects) throws XRefException {
    long linkId = service.createMapping(entries, createObjects);
    LookupResult[] results = service.lookupOneToMany(entries[0], null);
    MapEntry[] mapEntries = new MapEntry[results.length];
    for (int i = 0; i < results.length; ++i) {
      mapEntries[i] = results[i].getMapEntry();
    }
    cache.createMapping(linkId, mapEntries);
    return linkId;
  }

  /**
   * With a cached result, the service call is skipped when the new entry is automatic or equal to
   * the cached entry. Otherwise the service is called and the whole mapping for the base entry is
   * reloaded into the cache.
   */
  public LookupResult maintainMapping(MapEntry baseEntry, MapEntry newEntry)
    throws XRefException {
    LookupResult result =
      cache.lookup(baseEntry,
                   newEntry.getObject()
                           .getParticipant());
    if (result != null && (newEntry.getObject()
                                   .isAutomatic())) {
      // cached result of an automatic entry
      return result;
    }
    if (result != null) {
      // result in cache 
      if (result.getMapEntry()
                .equals(newEntry)) {
        // atleast the key values are same 
        return result;
      }
      // A cached result that differs from the new entry is dropped so the service is asked below.
      result = null;
    }
    if (result == null) {
      result = service.maintainMapping(baseEntry, newEntry);
	    if (result!=null) {
	      LookupResult[] results = service.lookupOneToMany(baseEntry, null);	       
	      cache.addLookupResult(baseEntry, results);
	    }	      
    }

    return result;
  }

  /**
   * A miss is counted only when the entry is neither cached nor cached as a known no-match. A
   * cached no-match returns null and counts as a hit.
   */
  public LookupResult lookup(MapEntry entry,
                             Participant part)
    throws XRefException {
    LookupResult retVal = cache.lookup(entry, part);
    if (retVal == null && !cache.isNoMatchResultCached(entry, part)) {
      misses++;
      // The lookup is for all participants (null), so one service call fills the cache for every
      // participant of this entry.
      LookupResult[] results = service.lookupOneToMany(entry, null);
      if (results != null && results.length > 0) {
        cache.addLookupResult(entry, results);
        retVal = cache.lookup(entry, part);
      } else {
        //Cache lookup result that found no match
        if (cacheNoMatchResult) {
          cache.cacheNoMatchResult(entry, part);
        }
      }
    } else {
      hits++;
    }
    return retVal;
  }

  /**
   * The existing entry is evicted rather than updated, so the next lookup reloads the enlarged
   * mapping from the service.
   */
  public long addEntriesToMapping(MapEntry existingEntry, MapEntry[] newEntries,
      boolean createObjects)
    throws XRefException {
    long linkId = service.addEntriesToMapping(existingEntry, newEntries, createObjects);
    cache.removeEntries(new MapEntry[] { existingEntry });
    return linkId;
  }

  public void deleteMappings(MapEntry[] entries) throws XRefException {
    service.deleteMappings(entries);
    cache.removeEntries(entries);
  }

  private MapEntry[] getEntriesInLookupResults(LookupResult[] lookupResults) {
    MapEntry[] entries = new MapEntry[lookupResults.length];
    for (int i = 0; i < lookupResults.length; ++i) {
      entries[i] = lookupResults[i].getMapEntry();
    }
    return entries;
  }

  public void createObjects(XRefObject[] objects) throws XRefException {
    service.createObjects(objects);
  }

  public void deleteObjects(XRefObject[] objects) throws XRefException {
    service.deleteObjects(objects);
    for (int i = 0; i < objects.length; ++i) {
      cache.remove(objects[i]);
    }
  }

  /**
   * Only the old object is evicted; the new one is loaded on its next lookup.
   */
  public long updateObject(XRefObject oldObj, XRefObject newObj) throws XRefException {
    long retVal = service.updateObject(oldObj, newObj);
    cache.remove(oldObj);
    return retVal;
  }
  
  public LookupResult[] lookupObject(XRefObject object) throws XRefException {
    return service.lookupObject(object);
  }

  public XRefBatch createBatch() {
    return new XRefCacheBatch(service.createBatch(), cache);
  }

  public BulkExtractResults lookupObjects(Participant part, BulkExtractContext context)
    throws XRefException {
    return service.lookupObjects(part, context);
  }

  public BulkExtractResults lookupRelationships(Relationship relationship, BulkExtractContext context)
  throws XRefException{
    return service.lookupRelationships(relationship, context);
  }

  public LookupResult[] lookupOneToMany(MapEntry entry,
                                        Participant part)
    throws XRefException {
    /*
     * retrieve the result from local cache. If it is not in cache, retrieve it from the service.
     * Since only one copy of the mapping result is supposed to be in the cache, if it does not return any result 
     * from cache, surely it is not in the cache.
     * 
     */
    LookupResult[] retResults = cache.lookupOneToMany(entry, part);
    // Same hit and miss rule as lookup; the result is filtered to the requested participant after
    // caching the full set.
    if (retResults == null && !cache.isNoMatchResultCached(entry, part)) {
      misses++;
      LookupResult[] results = service.lookupOneToMany(entry, null);
      if (results != null && results.length > 0) {
        cache.addLookupResult(entry, results);
        retResults = CacheUtils.getLookUpResults(results, part);
      } else {
        //Cache lookup result that found no match
        if(cacheNoMatchResult) {
          cache.cacheNoMatchResult(entry, part);
        }
      }
    } else {
      hits++;
    }

    return retResults;
  }

  /**
   * Returns true when every key value is null or empty, including when the object has no key
   * values at all.
   */
  private boolean isNoKeyValueProvided(XRefObject obj) {
    Iterator keyValues = obj.getKeyValues()
                            .iterator();
    while (keyValues.hasNext()) {
      KeyValue kv = ((KeyValue)keyValues.next());
      String value = kv.getValue();
      if (value != null && !"".equals(value)) {
        return false;
      }
    }
    return true;
  }

  /**
   * If the cached entries for the participant equal manyEntries (same count, none left over after
   * removeAll), the cached result is returned without calling the service. Otherwise the old
   * entries are evicted, the service maintains the mapping, and the fresh result is cached.
   */
  public OneToManyResult maintainMappingOneToMany(MapEntry oneEntry, MapEntry[] manyEntries,
                                                  int maintainMode)
    throws XRefException {

    // manyEntries must be non-empty; its first entry sets the participant for the cache check.
    Participant part = manyEntries[0].getObject()
                                     .getParticipant();
    LookupResult[] results = cache.lookupOneToMany(oneEntry, part);
    if (results != null) {
      if (results.length == manyEntries.length) {
        ArrayList<MapEntry> resultEntriesList = new ArrayList<MapEntry>();
        for (int i = 0; i < results.length; ++i) {
          resultEntriesList.add(results[i].getMapEntry());
        }
        ArrayList<MapEntry> manyEntriesList = new ArrayList<MapEntry>();
        for (int i = 0; i < manyEntries.length; ++i) {
          manyEntriesList.add(manyEntries[i]);
        }
        resultEntriesList.removeAll(manyEntriesList);
        if (resultEntriesList.size() == 0) {
          return new OneToManyResult(results[0].getLinkId(), oneEntry, results,
                                     results[0].getEntryId());
        }
      }
    } else {
      //no lookup result in cache
      if(oneEntry.getObject().isAutomatic() && isNoKeyValueProvided(oneEntry.getObject())) {
        //no need to lookup from service if oneEntry is automatic which is with no key
      }else {
        results = service.lookupOneToMany(oneEntry, null);
      }
    }
    if (results != null) {
      MapEntry[] entries = new MapEntry[results.length];
      for (int i = 0; i < results.length; ++i) {
        entries[i] = results[i].getMapEntry();
      }
      cache.removeEntries(entries);
    }
    OneToManyResult oneToManyResult = null;
    oneToManyResult = service.maintainMappingOneToMany(oneEntry, manyEntries, maintainMode);
    if (oneToManyResult != null) {
      cache.addLookupResult(oneEntry, service.lookupOneToMany(oneEntry, null));
    }

    return oneToManyResult;
  }

  public String generateAutoId(String partName) throws XRefException {
    return service.generateAutoId(partName);
  }

  /**
   * The closed flag tells the timer task not to report or sleep on errors raised while shutting
   * down.
   */
  public void close() {
    closed = true;
    service.close();
    cache.clear();
    if (timer != null) {
      timer.cancel();
    }
    if (cacheMonitor != null) {
      cacheMonitor.shutdown();
    }
  }

  /**
   * Syncronize the cache with the underlying service. This method runs on a
   * different thread.
   */

  public void doHousekeeping() {   
    if (cache instanceof XRefLocalCache) {
      cache.doHousekeeping();
    }
    
    try {
      Iterator changeIter = service.getExpiredObjects();      
      if (changeIter != null) {
        cache.syncCache(changeIter);
      }
    } catch (XRefException e) {
      // failed to get the expired objects, log it.
      // The cache will not be synchronized
      e.printStackTrace();
      // With this option, a service outage leaves an empty cache rather than data that can no
      // longer be synchronized.
      if (clearCacheIfServiceDown) {
        //clear cache because of service down
        cache.clear();
        System.out.println("Cache is cleared");
      }
    }
  }

  private void initTimer() {
    if (cacheSyncInterval > 0 && timer != null) {
      timer.schedule(new CacheSyncTimerTask(), cacheSyncInterval, cacheSyncInterval);
    }
  }

  private class CacheSyncTimerTask extends TimerTask {
    /**
     * Exceptions are caught so the Timer thread survives. After a failure the thread sleeps 30
     * seconds, which also delays every other task on the same timer.
     */
    public void run() {
      try {
        doHousekeeping();
      } catch (Exception e) {
        if (!closed) {
          e.printStackTrace();
          try {
            Thread.sleep(30000);
          } catch (InterruptedException e1) {
          }
        }
      }
    }
  }

  public LookupResult[] dynamicDelete(MapEntry inEntry, MapEntry delEntry, String condition)
    throws XRefException {
    LookupResult[] results = service.dynamicDelete(inEntry, delEntry, condition);

    // An empty result from the service is treated as an error and the cache is left unchanged.
    if (results == null || results.length < 1) {
      throw new XRefException("ERR_ENTRY_EXISTS_IN_MAPPING", "Can find data in maps");
    }

    MapEntry[] entries = getEntriesInLookupResults(results);
    cache.removeEntries(entries);
    return results;
  }

  public XRefSchema loadSchema() throws XRefException {
    return service.getSchema();
  }

  public XRefLocalCache getCache() {
    return cache;
  }

}
