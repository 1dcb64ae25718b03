/*
 * Wraps a conditional delete as a deferred Operation. The constructor stores an input entry, an
 * entry to delete and a condition string. execute hands these to the service and stores the
 * returned LookupResult array in the holder that getResult returns. Each returned result is first
 * tagged as a dynamic-delete result.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;

public class DynamicDeleteRelationship implements Operation {

	public MapEntry delEntry;
	public MapEntry inEntry;
	protected String condition;
	protected XRefService service;
	private AsyncResult result = new AsyncResult();

	/**
	 * The constructor takes inEntry before delEntry, the same order in which execute passes them
	 * to dynamicDelete; swapping them would delete against the wrong entry.
	 */
	public DynamicDeleteRelationship(MapEntry inEntry, MapEntry delEntry, String condition, XRefService service) {
		this.inEntry = inEntry;
		this.delEntry = delEntry;
		this.condition = condition;
		this.service = service;
	}

	public void execute() throws XRefException {
		try {
			// The condition string is passed through without any checking here.
			LookupResult[] lookupResults = service.dynamicDelete(inEntry, delEntry, condition);
			for (int i = 0; i < lookupResults.length; i++) {
				// operation type 2: dynamic delete
				lookupResults[i].setOperationType(LookupResult.DYNAMEICDELETE_OPERATION);
			}
			// The array is stored only after every element has been tagged, so a reader of the
			// holder never sees untagged results.
			result.setObject(lookupResults);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_DYNAMICDELETE", "Error in Dynamic Delete ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}

	public String getCondition() {
		return condition;
	}

	public MapEntry getDelEntry() {
		return delEntry;
	}

	public MapEntry getInEntry() {
		return inEntry;
	}
}
