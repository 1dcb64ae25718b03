/*
 * Wraps a bulk extract of a relationship's mappings as a deferred Operation. The constructor
 * stores the relationship, a BulkExtractContext and a fresh AsyncResult. execute passes the
 * relationship and context to the service and stores the returned BulkExtractResults in that
 * holder. getResult returns the same holder.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractResults;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

public class LookupRelationships implements Operation {

	protected Relationship relationship;
	protected BulkExtractContext context;
	protected AsyncResult result;
	protected XRefService service;

	public LookupRelationships(Relationship _relationship, BulkExtractContext _context, XRefService _service) {
		this.result = new AsyncResult();
		this.relationship = _relationship;
		this.context = _context;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			BulkExtractResults bulkExtractResults = service.lookupRelationships(relationship, context);
			// The results object is stored as returned, with no check or change here.
			result.setObject(bulkExtractResults);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_LOOKUP_RELATIONSHIPS", "Error in LookupRelationships ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}
