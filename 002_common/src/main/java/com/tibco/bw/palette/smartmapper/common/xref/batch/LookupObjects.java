/*
 * Wraps a bulk lookup of all objects for a participant as a deferred Operation. The constructor
 * stores the participant, a BulkExtractContext and a fresh AsyncResult. execute passes the
 * participant and context to the service and stores the returned BulkExtractResults in that
 * holder. getResult returns the holder.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractResults;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;

public class LookupObjects implements Operation {

	protected Participant part;
	protected BulkExtractContext context;
	protected AsyncResult result;
	protected XRefService service;

	public LookupObjects(Participant _part, BulkExtractContext _context, XRefService _service) {
		this.result = new AsyncResult();
		this.part = _part;
		this.context = _context;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			BulkExtractResults bulkExtractResults = service.lookupObjects(part, context);
			result.setObject(bulkExtractResults);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_LOOKUP_OBJECTS", "Error in LookupObjects ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}
