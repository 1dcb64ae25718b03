/*
 * Reads a JAR archive from disk, finds the entry whose slash-normalised name equals the given ER
 * model path, and loads it as a schema during checkParams. getXRefSchema just returns the stored
 * result, so callers must run checkParams first or they get null.
 */
package com.tibco.solution.xref.tools.diff.model;

import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.solution.xref.tools.common.SchemaUtils;
import com.tibco.solution.xref.tools.diff.exception.DiffModelException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class JarFileModel implements DiffModelInterface {

	protected String jarFile;
	private String ermodelFile;
	protected XRefSchema schema;

	public JarFileModel(String jarFile, String ermodelFile) {
		this.jarFile = jarFile;
		this.ermodelFile = ermodelFile.replaceAll("\\\\", "/");
	}

	@Override
	public void checkParams() throws DiffModelException {
		ZipInputStream jarIn = null;
		try {
			jarIn = new ZipInputStream(new FileInputStream(this.jarFile));

			boolean ermodelFileExist = false;
			ZipEntry entry = null;
			while ((entry = jarIn.getNextEntry()) != null) {
				// Entry names are normalised too, so an entry stored as dir\m.erm matches
				// dir/m.erm.
				if (this.ermodelFile.equals(entry.getName().replaceAll("\\\\", "/"))) {//Replace file separator for cross OS
					ermodelFileExist = true;
					// Parses from the stream while it is positioned at this entry.
					this.schema = SchemaUtils.loadSchema(jarIn);
					break;
				}
			}

			if (!ermodelFileExist) {
				throw new DiffModelException("ER Model file [" + this.ermodelFile + "] does not exist in Jar file [" + this.jarFile + "]");
			}
		} catch (Exception e) {
			// This also rewraps the not-found DiffModelException, making it the cause of the new
			// one.
			throw new DiffModelException(e);
		} finally {
			if (null != jarIn) {
				try {
					// A close failure is printed and does not change the result.
					jarIn.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	public XRefSchema getXRefSchema() throws Exception {
		return this.schema;
	}

	@Override
	public String getDiffLog() {
		return "Jar file : " + this.jarFile + " ERModel file : " + this.ermodelFile;
	}

}
