/*
 * Wraps the replacement of one cross-reference object by another as a deferred Operation. The
 * constructor stores the old and new objects and a fresh AsyncResult. execute calls the service,
 * and getResult returns the holder, which gets NEGATIVE_ONE only on success.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;

public class UpdateObject implements Operation {

	protected XRefObject oldObj;
	protected XRefObject newObj;
	protected XRefService service;
	protected AsyncResult result;

	public UpdateObject(XRefObject oldObj, XRefObject newObj, XRefService _service) {
		this.result = new AsyncResult();
		this.oldObj = oldObj;
		this.newObj = newObj;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			service.updateObject(oldObj, newObj);
			result.setObject(NEGATIVE_ONE);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_UPDATE_OBJECTS", "Error in UpdateObjects ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}
