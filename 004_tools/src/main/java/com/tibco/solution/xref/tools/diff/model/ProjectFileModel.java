/*
 * Uses a plain ER model file on disk as the schema source. checkParams only confirms that the path
 * names an existing regular file, and getXRefSchema parses the file again on each call.
 */
package com.tibco.solution.xref.tools.diff.model;

import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.solution.xref.tools.common.SchemaUtils;
import com.tibco.solution.xref.tools.diff.exception.DiffModelException;

import java.io.File;

public class ProjectFileModel implements DiffModelInterface {

	private String ermodelFile;

	public ProjectFileModel(String ermodelFile) {
		this.ermodelFile = ermodelFile;
	}

	@Override
	public void checkParams() throws DiffModelException {
		File file = new File(this.ermodelFile);
		// A directory fails this check just as a missing path does.
		if (file == null || !file.exists() || !file.isFile()) {
			throw new DiffModelException("File [" + file + "] doesn't exist.");
		}
	}

	public XRefSchema getXRefSchema() throws Exception {
		return SchemaUtils.loadSchema(this.ermodelFile);
	}

	@Override
	public String getDiffLog() {
		return "ERModel file : " + this.ermodelFile;
	}

}
