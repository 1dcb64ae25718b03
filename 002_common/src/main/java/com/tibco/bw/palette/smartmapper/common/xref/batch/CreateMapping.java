/*
 * Wraps one request that creates a mapping from a set of entries as a deferred Operation. The
 * constructor stores the arguments and a fresh AsyncResult. execute makes the service call, and
 * getResult always returns that one holder. The holder receives NEGATIVE_ONE only when the call
 * succeeds.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;

public class CreateMapping implements Operation {

	protected MapEntry[] entries;
	protected boolean createObjects;
	protected XRefService service;
	protected AsyncResult result;

	public CreateMapping(MapEntry[] _entries, boolean _createObjects, XRefService _service) {
		this.result = new AsyncResult();
		this.entries = _entries;
		this.createObjects = _createObjects;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			service.createMapping(entries, createObjects);
			result.setObject(NEGATIVE_ONE);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_CREATE_MAPPING", "Error in createMapping ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}
