/*
 * Declares a batch of cross-reference operations on objects and mappings: create, delete, update,
 * maintain, dynamic delete and several kinds of lookup. The operation methods are declared to
 * return an AsyncResult handle at call time. execute() is called after the operations have been
 * added, and in the implementations here queued operations run only then. XRefCacheBatch wraps
 * another XRefBatch so that lookups can be served from a cache, and XRefDefaultBatch queues
 * operations against an XRefService.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

public interface XRefBatch {
	
	/**
	 * Values for setThreadModel; XRefDefaultBatch starts in the multi-threaded model.
	 */
	public static final int THREAD_MODEL_MULTI_THREADED = 0;
	public static final int THREAD_MODEL_SINGLE_THREADED = 1; 

	public void setThreadModel(int model);
	
	public AsyncResult updateObject(XRefObject oldObj, XRefObject newObj) throws XRefException;
	
	public void execute() throws XRefException;
	
	public AsyncResult createObjects(XRefObject[] objs) throws XRefException;
	
	public AsyncResult deleteObjects(XRefObject[] objs) throws XRefException;
	
	public AsyncResult createMapping(MapEntry[] entries, boolean createObjects) throws XRefException;
	
	public AsyncResult deleteMappings(MapEntry[] entries) throws XRefException;
	
	public AsyncResult addEntriesToMapping(MapEntry existingEntry, MapEntry[] newEntries, boolean createObjects) throws XRefException;
	
	public AsyncResult lookup(MapEntry entry, Participant part) throws XRefException;
	
	public AsyncResult lookupOneToMany(MapEntry entry, Participant part) throws XRefException;
	
	public AsyncResult lookupObjects(Participant part, BulkExtractContext cxt) throws XRefException;
	
	public AsyncResult lookupRelationships(Relationship rel, BulkExtractContext cxt) throws XRefException;
	
	public AsyncResult lookupSchema() throws XRefException;

	public AsyncResult maintainMapping(MapEntry baseEntry, MapEntry newEntry) throws XRefException;
	
	public AsyncResult maintainMappingOneToMany(MapEntry oneEntry, MapEntry[] manyEntries, int maintainMode) throws XRefException;	
	
	public AsyncResult dynamicDelete(MapEntry inEntry, MapEntry delEntry, String condition) throws XRefException;
	
	public AsyncResult lookupObject(XRefObject object) throws XRefException;
}
