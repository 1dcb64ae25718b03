/*
 * Wraps one request that deletes the mappings for a set of entries as a deferred Operation. The
 * constructor stores the entries and a fresh AsyncResult. execute calls the service, and getResult
 * returns that holder, which receives NEGATIVE_ONE only after a successful call.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;

public class DeleteMappings implements Operation {

	protected MapEntry[] entries;
	protected AsyncResult result;
	protected XRefService service;

	public DeleteMappings(MapEntry[] _entries, XRefService _service) {
		this.result = new AsyncResult();
		this.entries = _entries;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			service.deleteMappings(entries);
			result.setObject(NEGATIVE_ONE);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_DELETE_MAPPINGS", "Error in DeleteMappings ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}
