/*
 * Wraps a mapping maintenance step through XRefService as a deferred Operation. The constructor
 * stores a base entry, a new entry and a fresh AsyncResult. execute stores the single LookupResult
 * from the service in that holder, and getResult returns it.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;

public class MaintainMapping implements Operation {

	protected MapEntry baseEntry;
	protected MapEntry newEntry;
	protected AsyncResult result;
	protected XRefService service;

	public MaintainMapping(MapEntry _baseEntry, MapEntry _newEntry, XRefService _service) {
		this.result = new AsyncResult();
		this.baseEntry = _baseEntry;
		this.newEntry = _newEntry;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			// The base entry is passed before the new entry, and the service relies on that order.
			LookupResult lookupResult = service.maintainMapping(baseEntry, newEntry);
			result.setObject(lookupResult);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_MAINTAIN_MAPPING", "Error in MaintainMapping ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}
