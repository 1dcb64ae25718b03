/*
 * Contract for producing a new identifier string for a named entity.
 */
package com.tibco.bw.palette.smartmapper.common.xref.autoid;

import com.tibco.bw.palette.smartmapper.common.xref.XRefException;

public interface AutoIdGenerator {

	public String generateId(String entityName) throws XRefException;
}
