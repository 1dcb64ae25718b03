/*
 * Wraps a lookup of one map entry for a given participant as a deferred Operation. The constructor
 * stores the arguments and a fresh AsyncResult. execute asks the service for a single LookupResult
 * and stores it in that holder, and getResult returns the same holder.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;

public class Lookup implements Operation {

	/**
	 * Entry, participant and service are public and can be reassigned before execute runs.
	 */
	public MapEntry entry;
	public Participant part;
	protected AsyncResult result;
	public XRefService service;

	public Lookup(MapEntry _entry, Participant _part, XRefService _service) {
		this.result = new AsyncResult();
		this.entry = _entry;
		this.part = _part;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			LookupResult lookupResult = service.lookup(entry, part);
			result.setObject(lookupResult);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_LOOKUP", "Error in Lookup ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}
