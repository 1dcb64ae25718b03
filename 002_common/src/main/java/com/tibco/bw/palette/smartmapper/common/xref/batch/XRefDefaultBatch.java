/*
 * Queues cross-reference operations against an XRefService and runs them in call order. Each
 * queuing method builds one Operation bound to the service, appends it to operations and returns
 * that operation's AsyncResult at once; the operation itself runs only when execute is called.
 * execute stops at the first failure: the failing operation's result gets the underlying
 * exception, and every later result gets a "Batch aborted." XRefException. Failures are recorded
 * on the results rather than thrown.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.util.ArrayList;
import java.util.List;

/*
 * Default implementation of XRefBatch
 *
 */
public class XRefDefaultBatch implements XRefBatch {

	/**
	 * Pending operations in call order; execute walks this list by index.
	 */
	protected List operations = new ArrayList();
	
	protected XRefService service;
	
	/**
	 * Starts as THREAD_MODEL_MULTI_THREADED until setThreadModel replaces it.
	 */
	protected int threadModel = THREAD_MODEL_MULTI_THREADED;
	
	public XRefDefaultBatch(XRefService service){
		this.service = service;
	}
	
	public void setThreadModel(int model) {
		threadModel = model;
	}	
    
	/**
	 * Example with operations A, B and C where B throws: A runs normally, B's result holds B's own
	 * exception, and C is not run; C's result holds "Batch aborted." with B's exception as its
	 * cause, and execute then returns normally.
	 */
	public void execute() throws XRefException {
		
		if(operations.isEmpty()) {
			return;
		}
				
		XRefException exception = null;
		XRefException baseException = null;
		
		for(int i=0; i<operations.size(); i++) {
			Operation op = (Operation)operations.get(i);
			// Once exception is set, the remaining operations are not run; they only receive the
			// shared abort exception.
			if(exception == null) {
				try {
					op.execute();
				} catch(java.lang.RuntimeException e) {
					baseException = new XRefException(e);
					op.getResult().setException(baseException);
					// The abort wrapper keeps the original throwable as its cause and is reused
					// for every later operation.
					exception = new XRefException("Batch aborted.", e);
				} catch(XRefException e) {
					baseException = e;
					op.getResult().setException(baseException);
					exception = new XRefException("Batch aborted.", e);
				}
			} else {				
				op.getResult().setException(exception);
			}
		}		
	}
	
	public AsyncResult createObjects(XRefObject[] objs) throws XRefException {
		Operation createObjects = new CreateObjects(objs, service);
		operations.add(createObjects);
		return createObjects.getResult();
	}
	
	public AsyncResult deleteObjects(XRefObject[] objs) throws XRefException {
		Operation deleteObjects= new DeleteObjects(objs, service);
		operations.add(deleteObjects);
		return deleteObjects.getResult();
	}
	
	public AsyncResult updateObject(XRefObject oldObj, XRefObject newObj) throws XRefException {
		Operation updateObject= new UpdateObject(oldObj, newObj, service);
		operations.add(updateObject);
		return updateObject.getResult();
	}
	
	public AsyncResult createMapping(MapEntry[] entries, boolean createObjects) throws XRefException {
		Operation createMapping = new CreateMapping(entries, createObjects, service);		
		operations.add(createMapping);
		return createMapping.getResult();
	}
	
	public AsyncResult deleteMappings(MapEntry[] entries) throws XRefException {
		Operation deleteMappings = new DeleteMappings(entries, service);		
		operations.add(deleteMappings);
		return deleteMappings.getResult();
	}
	
	public AsyncResult addEntriesToMapping(MapEntry existingEntry, MapEntry[] newEntries, boolean createObjects) throws XRefException {
		Operation addEntriesToMapping = new AddEntriesToMapping(existingEntry, newEntries, createObjects, service);		
		operations.add(addEntriesToMapping);
		return addEntriesToMapping.getResult();
	}
	
	public AsyncResult lookup(MapEntry entry, Participant part) throws XRefException {
		Operation lookup = new Lookup(entry, part, service);		
		operations.add(lookup);
		return lookup.getResult();
	}
	
	public AsyncResult lookupOneToMany(MapEntry entry, Participant part) throws XRefException {
		// XRefCacheBatch also queues this operation, with a null participant, for its cache
		// refresh lookups.
		LookupOneToMany lookupOneToMany = new LookupOneToMany(entry, part, service);		
		operations.add(lookupOneToMany);
		return lookupOneToMany.getResult();
	}
	
	public AsyncResult lookupObjects(Participant part, BulkExtractContext cxt) throws XRefException {
		LookupObjects lookupObjects = new LookupObjects(part, cxt, service);		
		operations.add(lookupObjects);
		return lookupObjects.getResult();		
	}
	
	public AsyncResult lookupRelationships(Relationship rel, BulkExtractContext cxt) throws XRefException {
		LookupRelationships lookupRelationships = new LookupRelationships(rel, cxt, service);		
		operations.add(lookupRelationships);
		return lookupRelationships.getResult();		
	}
	
	/**
	 * Queues nothing and returns null, so there is no handle to wait on.
	 */
	public AsyncResult lookupSchema() throws XRefException {
		return null;
	}

	public AsyncResult maintainMapping(MapEntry baseEntry, MapEntry newEntry) throws XRefException {
		MaintainMapping maintainMapping = new MaintainMapping(baseEntry, newEntry, service);
		operations.add(maintainMapping);
		return maintainMapping.getResult();
	}

	public AsyncResult maintainMappingOneToMany(MapEntry oneEntry, MapEntry[] manyEntries, int maintainMode) throws XRefException {
		MaintainMappingOneToMany maintainMappingOneToMany = new MaintainMappingOneToMany(oneEntry, manyEntries, maintainMode, service);
		operations.add(maintainMappingOneToMany);
		return maintainMappingOneToMany.getResult();
	}

	public AsyncResult dynamicDelete(MapEntry inEntry, MapEntry delEntry, String condition) throws XRefException {

		// The condition string is handed to the operation as given.
		DynamicDeleteRelationship dynamicDelete = new DynamicDeleteRelationship(inEntry, delEntry, condition, service);
		operations.add(dynamicDelete);
		return dynamicDelete.getResult();
	}

	public AsyncResult lookupObject(XRefObject obj) throws XRefException {
		LookupObject lookupObject = new LookupObject(obj, service);
		operations.add(lookupObject);
		return lookupObject.getResult();
	}
}
