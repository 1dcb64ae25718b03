/*
 * Wraps one request that creates a set of cross-reference objects as a deferred Operation. The
 * constructor stores the objects and a fresh AsyncResult. execute calls the service, and getResult
 * returns the holder, which gets NEGATIVE_ONE only on success.
 */
package com.tibco.bw.palette.smartmapper.common.xref.batch;

import com.tibco.bw.palette.smartmapper.common.xref.AsyncResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;

public class CreateObjects implements Operation {

	protected XRefObject[] objs;
	protected AsyncResult result;
	protected XRefService service;

	public CreateObjects(XRefObject[] _objs, XRefService _service) {
		this.result = new AsyncResult();
		this.objs = _objs;
		this.service = _service;
	}

	public void execute() throws XRefException {
		try {
			service.createObjects(objs);
			result.setObject(NEGATIVE_ONE);
		} catch (Throwable th) {
			if (th instanceof XRefException) {
				throw (XRefException) th;
			} else {
				throw new XRefException("ERR_CREATE_OBJECTS", "Error in CreateObjects ", th);
			}
		}
	}

	public AsyncResult getResult() throws XRefException {
		return result;
	}
}
