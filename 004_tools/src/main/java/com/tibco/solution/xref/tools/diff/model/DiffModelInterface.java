/*
 * Contract for schema sources: checkParams validates the inputs and may load the schema itself,
 * getXRefSchema returns the schema afterwards, and getDiffLog describes the source.
 */
package com.tibco.solution.xref.tools.diff.model;

import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.solution.xref.tools.diff.exception.DiffModelException;

public interface DiffModelInterface {

	public void checkParams() throws DiffModelException;

	public XRefSchema getXRefSchema() throws Exception;

	public String getDiffLog();

}
