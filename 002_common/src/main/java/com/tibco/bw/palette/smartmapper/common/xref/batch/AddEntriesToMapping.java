/*
 * Wraps one request that adds new entries to an existing entry's mapping as a deferred Operation.
 * The constructor stores the arguments and a fresh AsyncResult. execute makes the service call,
 * and getResult returns that same holder. The holder is given a value only when execute succeeds,
 * so callers may keep it before the call runs.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;

public class AddEntriesToMapping implements Operation {

	protected MapEntry existingEntry;
	protected MapEntry[] newEntries;
	protected boolean createObjects;
	protected AsyncResult result;
	protected XRefService service;

	public AddEntriesToMapping(MapEntry _existingEntry, MapEntry[] _newEntries, boolean _createObjects,
			XRefService _service) {
		this.result = new AsyncResult();
		this.existingEntry = _existingEntry;
		this.newEntries = _newEntries;
		this.createObjects = _createObjects;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			service.addEntriesToMapping(existingEntry, newEntries, createObjects);
			// NEGATIVE_ONE is set only after the service call returns normally, because this
			// request yields no value of its own.
			result.setObject(NEGATIVE_ONE);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_ADD_TO_MAPPING", "Error in AddEntriesToMapping ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}
