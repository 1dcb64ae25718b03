/*
 * Wraps a lookup that can match many results for one entry and participant as a deferred
 * Operation. The constructor stores the arguments and a fresh AsyncResult. execute stores the
 * service's LookupResult array in that holder, and getResult returns it.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;

public class LookupOneToMany implements Operation {

	protected MapEntry entry;
	protected Participant part;
	protected AsyncResult result;
	protected XRefService service;

	public LookupOneToMany(MapEntry _entry, Participant _part, XRefService _service) {
		this.result = new AsyncResult();
		this.entry = _entry;
		this.part = _part;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			LookupResult[] lookupResults = service.lookupOneToMany(entry, part);
			// Unlike the object-lookup and dynamic-delete operations, these results are stored
			// without an operation-type tag.
			result.setObject(lookupResults);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_LOOKUP_ONE_TO_MANY", "Error in LookupOneToMany ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}
