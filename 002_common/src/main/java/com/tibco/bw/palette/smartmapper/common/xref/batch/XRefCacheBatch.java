/*
 * Wraps an XRefBatch with an XRefCache. A lookup that hits the cache returns an already-filled
 * AsyncResult. Misses and mapping changes are forwarded to the wrapped batch together with an
 * extra lookupOneToMany for the key entry, which is recorded in lookupCalls. Once the wrapped
 * batch has run, executionComplete copies those results into the cache, first evicting the entries
 * captured before a maintainMappingOneToMany, and then tells any outer listener. Other writes pass
 * straight through without touching the cache, so callers queue their operations first and execute
 * afterwards.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.cache.XRefCache;
import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.Mapping;
import com.tibco.bw.palette.smartmapper.common.xref.OneToManyResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.util.ArrayList;

public class XRefCacheBatch implements XRefAsyncBatch, XRefBatchExecutionListener {
	
	protected XRefBatch batch = null;
	protected XRefCache cache = null;	
	/**
	 * Pending refresh records, each pairing a key entry with the AsyncResult of a queued
	 * lookupOneToMany; executionComplete reads them.
	 */
	protected ArrayList lookupCalls = new ArrayList();
	
	/**
	 * Outer listener set by execute(listener) and notified only after the cache has been updated.
	 */
	protected XRefBatchExecutionListener execListener;

	public XRefCacheBatch(XRefBatch batch, XRefCache cache) {
		super();
		this.batch = batch;
		this.cache = cache;
	}

	public AsyncResult addEntriesToMapping(MapEntry existingEntry, MapEntry[] newEntries, boolean createObjects) throws XRefException {
		return batch.addEntriesToMapping(existingEntry, newEntries, createObjects);
	}

	public void setThreadModel(int model) {
		batch.setThreadModel(model);
	}
	
	/**
	 * Runs the wrapped batch synchronously; on an XRefException the cache is left unchanged,
	 * listeners are told of the failure, and the same exception is rethrown.
	 */
	public void execute() throws XRefException {
		try {
			batch.execute();
		} catch(XRefException e) {
			this.executionComplete(false);
			throw e;
		}
		this.executionComplete(true);
	}
	
	public void execute(XRefBatchExecutionListener execListener) throws XRefException {
		this.execListener = execListener;
		// An asynchronous wrapped batch is handed this object as its listener, so the cache
		// refresh in executionComplete runs before the outer listener is told.
		if(batch instanceof XRefAsyncBatch) {
			((XRefAsyncBatch)batch).execute(this);
		} else {
			execute();
		}
	}
		
	/**
	 * Only on success, and only for records whose status is STATUS_OK, stores each fetched
	 * LookupResult array in the cache under the record's entry; an XRefException while reading one
	 * record is printed and the loop moves on to the next.
	 */
	public void executionComplete(boolean wasExecSucessful) {
		
		if(wasExecSucessful) {
			for(int i=0; i<lookupCalls.size(); i++) {
				LookupCallEntry lookupEntry = (LookupCallEntry)lookupCalls.get(i);
				if(lookupEntry.result.getStatus() == AsyncResult.STATUS_OK) {
					Object obj = null;
					try {
						obj = lookupEntry.result.getObject();						
						if(obj != null) {
							// Entries found before the maintain call are removed first, so
							// mappings the change dropped do not stay cached next to the new
							// results.
							if(lookupEntry instanceof MaintainCallEntry) {
								LookupResult[] results = (LookupResult[])((MaintainCallEntry)lookupEntry).beforeMaintainResult.getObject();
								if(results != null) {
									MapEntry[] entries = new MapEntry[results.length];
									for(int j=0; j<results.length; j++) {
										entries[j] = results[j].getMapEntry();
									}
									cache.removeEntries(entries);
								}
							}
							if(obj instanceof LookupResult[]) {
								LookupResult[] lookupResults = (LookupResult[])obj;
								cache.addLookupResult(lookupEntry.entry, lookupResults);
							} else if(obj instanceof OneToManyResult) {
								OneToManyResult result = (OneToManyResult)obj;
								LookupResult[] lookupResults = result.getLookupResults();
								cache.addLookupResult(lookupEntry.entry, lookupResults);
							}
						}
					} catch (XRefException e) {
						e.printStackTrace();
					}					
				}
			}
		}
		
		if(execListener != null) {
			execListener.executionComplete(wasExecSucessful);
		}		
	}

    public AsyncResult createObjects(XRefObject[] objs) throws XRefException {
		return batch.createObjects(objs);
	}

	/**
	 * On a hit, returns a new AsyncResult holding the cached LookupResult and queues nothing. On a
	 * miss, queues the requested lookup, whose handle is returned, plus a lookupOneToMany with a
	 * null participant whose result executionComplete puts in the cache.
	 */
	public AsyncResult lookup(MapEntry entry, Participant part) throws XRefException {
		LookupResult result = null;
		result = cache.lookup(entry, part);
		if(result != null) {
			AsyncResult asyncResult = new AsyncResult();
			asyncResult.setObject(result);
			return asyncResult;
		} else {
			AsyncResult asyncResult = batch.lookup(entry, part);
			LookupCallEntry lookupEntry = new LookupCallEntry();
			lookupEntry.entry = entry;			
			lookupEntry.result = batch.lookupOneToMany(entry, null);
			lookupCalls.add(lookupEntry);
			return asyncResult;
		}
	}

	public AsyncResult deleteObjects(XRefObject[] objs) throws XRefException {
		return batch.deleteObjects(objs);
	}

	public AsyncResult updateObject(XRefObject oldObj, XRefObject newObj) throws XRefException {
		return batch.updateObject(oldObj, newObj);
	}

	public AsyncResult createMapping(MapEntry[] entries, boolean createObjects) throws XRefException {
		return batch.createMapping(entries, createObjects);
	}

	public AsyncResult deleteMappings(MapEntry[] entries) throws XRefException {
		return batch.deleteMappings(entries);
	}

	/**
	 * If the cache holds a mapping for oneEntry, its entries are evicted at once. Otherwise, when
	 * the object has key values, a lookupOneToMany is queued ahead of the maintain call so that
	 * executionComplete knows which entries to evict. With a batch that runs operations in queue
	 * order, such as XRefDefaultBatch, that lookup sees the state before the change and the
	 * refresh lookup queued afterwards sees the state after it.
	 */
	public AsyncResult maintainMappingOneToMany(MapEntry oneEntry, MapEntry[] manyEntries, int maintainMode) throws XRefException {

		LookupCallEntry lookupEntry = null;		
        Mapping mapping = cache.getMapping(oneEntry);
        if(mapping != null) {
            MapEntry[] entries = (MapEntry[])mapping.getEntries().toArray(new MapEntry[0]);
            cache.removeEntries(entries);
        } else if(oneEntry.getObject().getKeyValues().size() > 0){
        	MaintainCallEntry maintainEntry = new MaintainCallEntry();
        	maintainEntry.beforeMaintainResult = batch.lookupOneToMany(oneEntry, null);
    		lookupEntry = maintainEntry;
    	}
		AsyncResult asyncResult = batch.maintainMappingOneToMany(oneEntry, manyEntries, maintainMode);

		if(lookupEntry == null) {
			lookupEntry = new LookupCallEntry();
		}
		lookupEntry.entry = oneEntry;			
		lookupEntry.result = batch.lookupOneToMany(oneEntry, null);
		lookupCalls.add(lookupEntry);
		
		return asyncResult;
	}

	/**
	 * A cached array counts as a hit only when it is non-null and non-empty, so an empty cached
	 * array still queues the caller's lookup and a refresh lookup with a null participant.
	 */
	public AsyncResult lookupOneToMany(MapEntry entry, Participant part) throws XRefException {
		LookupResult[] results = null;
		results = cache.lookupOneToMany(entry, part);
		if(results != null && results.length > 0) {
			AsyncResult asyncResult = new AsyncResult();
			asyncResult.setObject(results);
			return asyncResult;
		} else {
			AsyncResult asyncResult = batch.lookupOneToMany(entry, part);
			LookupCallEntry lookupEntry = new LookupCallEntry();
			lookupEntry.entry = entry;			
			lookupEntry.result = batch.lookupOneToMany(entry, null);
			lookupCalls.add(lookupEntry);
			return asyncResult;			
		}
	}

	public AsyncResult lookupObjects(Participant part, BulkExtractContext context) throws XRefException {
		return batch.lookupObjects(part, context);
	}

	public AsyncResult lookupRelationships(Relationship relationship, BulkExtractContext context) throws XRefException {
		return batch.lookupRelationships(relationship, context);
	}

	/**
	 * Checks the cache for baseEntry under the new object's participant. If a result exists and
	 * either the new object is automatic or the cached entry equals newEntry, the cached result is
	 * returned and nothing is queued; otherwise the maintain call and a refresh lookup for
	 * baseEntry are queued.
	 */
	public AsyncResult maintainMapping(MapEntry baseEntry, MapEntry newEntry) throws XRefException {
        LookupResult result = cache.lookup(baseEntry, newEntry.getObject().getParticipant());
        
        if(result != null && newEntry.getObject().isAutomatic()) {
            AsyncResult asyncResult = new AsyncResult();
            asyncResult.setObject(result);
            return asyncResult;        	
        }
        
        if(result != null) {
            if(result.getMapEntry().equals(newEntry)) {
                AsyncResult asyncResult = new AsyncResult();
                asyncResult.setObject(result);
                return asyncResult;                
            }
        }
        
        AsyncResult asyncResult = batch.maintainMapping(baseEntry, newEntry);

        LookupCallEntry lookupEntry = new LookupCallEntry();
        lookupEntry.entry = baseEntry;            
        lookupEntry.result = batch.lookupOneToMany(baseEntry, null);
        lookupCalls.add(lookupEntry);
        return asyncResult;		
	}
	
	/**
	 * Record pairing the cache key entry with the handle of its refresh lookup.
	 */
	private static class LookupCallEntry {
		public MapEntry entry;
		public AsyncResult result;
	}
	
	private static class MaintainCallEntry extends LookupCallEntry {
		public AsyncResult beforeMaintainResult;
	}

	public AsyncResult dynamicDelete(MapEntry inEntry, MapEntry delEntry, String condition) throws XRefException {
		return batch.dynamicDelete(inEntry, delEntry, condition);
	}

	public AsyncResult lookupObject(XRefObject object) throws XRefException {
		return batch.lookupObject(object);
	}

	public AsyncResult lookupSchema() throws XRefException {
		return null;
	}
}
