/*
 * Wraps a lookup of one cross-reference object as a deferred Operation. execute asks the service
 * for matching LookupResults, tags each one as an object-lookup result, and stores the array in
 * the holder returned by getResult. The holder is created where the field is declared, not in the
 * constructor.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;

public class LookupObject implements Operation {

	protected XRefObject obj;
	protected XRefService service;
	private AsyncResult result = new AsyncResult();

	public LookupObject(XRefObject _obj, XRefService _service) {
		this.obj = _obj;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			LookupResult[] lookupResults = service.lookupObject(obj);
			// A null array from the service is allowed: tagging is skipped and null is stored as
			// the result, so readers must handle a null value.
			if (lookupResults != null) {
				for (int i = 0; i < lookupResults.length; i++) {
					// operation type 1: object lookup
					lookupResults[i].setOperationType(LookupResult.LOOKUPOBJECT_OPERATION);
				}
			}
			result.setObject(lookupResults);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_LOOKUP_OBJECTS", "Error in Dynamic Delete Entity", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}

	public XRefObject getObj() {
		return obj;
	}
}
