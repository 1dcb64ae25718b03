/*
 * Produces identifiers by capturing XRefUtil's static GUID generator at construction and returning
 * a new GUID's string form on each call.
 */
package com.tibco.bw.palette.smartmapper.common.xref.autoid;

import com.tibco.bw.palette.smartmapper.common.sdk.tools.MGUIDGenerator;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefUtil;

public class DefaultAutoIdGenerator implements AutoIdGenerator {

	protected MGUIDGenerator guidGen;

	public DefaultAutoIdGenerator() {
		guidGen = XRefUtil.s_GUIDGenerator;
	}

	/**
	 * entityName is not consulted, so every entity type draws from the same GUID source.
	 */
	public String generateId(String entityName) throws XRefException {
		return guidGen.newGUID().toString();
	}
}
