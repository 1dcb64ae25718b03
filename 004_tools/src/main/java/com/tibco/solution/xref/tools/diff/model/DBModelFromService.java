/*
 * Wraps a cross-reference service that was built elsewhere, so its schema can be compared like the
 * other sources. checkParams rejects a null service, and getXRefSchema then simply delegates to
 * it.
 */
package com.tibco.solution.xref.tools.diff.model;

import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.solution.xref.tools.diff.exception.DiffModelException;

public class DBModelFromService implements DiffModelInterface {

	private XRefService service = null;

	public DBModelFromService(XRefService service) {
		this.service = service;
	}

	@Override
	public void checkParams() throws DiffModelException {
		if (service == null) {
			throw new DiffModelException(" this.service is null");
		}
	}

	public XRefSchema getXRefSchema() throws Exception {
		return service.getSchema();
	}

	@Override
	public String getDiffLog() {
		// A fixed label, since no connection details of the wrapped service are reported.
		return "file itself";
	}

}
