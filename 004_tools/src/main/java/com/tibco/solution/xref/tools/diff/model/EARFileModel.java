/*
 * Finds an ER model entry inside a JAR that is itself an entry of an EAR archive, and loads that
 * entry as a schema. checkParams does all the reading: it streams the EAR, opens the matching JAR
 * entry as a nested zip stream, and parses the model in place into the schema field. getXRefSchema
 * only returns that stored value, so it gives null unless checkParams ran first and succeeded.
 * Model paths are compared only after backslashes are turned into forward slashes on both sides.
 */
package com.tibco.solution.xref.tools.diff.model;

import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.solution.xref.tools.common.SchemaUtils;
import com.tibco.solution.xref.tools.diff.exception.DiffModelException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EARFileModel implements DiffModelInterface {

	private String earFile;
	private String jarFile;
	protected String ermodelFile;
	protected XRefSchema schema;

	/**
	 * Sets only the model path: earFile and jarFile stay null, and this path is not
	 * slash-normalised.
	 */
	public EARFileModel(String ermodelFile) {
		this.ermodelFile = ermodelFile;
	}

	public EARFileModel(String earFile, String jarFile, String ermodelFile) {
		this.earFile = earFile;
		this.jarFile = jarFile;
		// Backslashes become forward slashes, e.g. dir\m.erm becomes dir/m.erm, to match the
		// normalised entry names.
		this.ermodelFile = ermodelFile.replaceAll("\\\\", "/");
	}

	@Override
	public void checkParams() throws DiffModelException {
		ZipInputStream earIn = null;
		ZipInputStream jarIn = null;
		try {
			earIn = new ZipInputStream(new FileInputStream(this.earFile));
			ZipEntry eentry;

			boolean jarFileExist = false;
			boolean ermodelFileExist = false;
			find: while ((eentry = earIn.getNextEntry()) != null) {
				// The JAR name is compared exactly as given, with no separator normalisation.
				if (this.jarFile.equals(eentry.getName())) {
					jarFileExist = true;
					// Wrapping earIn lets the bytes of the current EAR entry be read as a nested
					// zip.
					jarIn = new ZipInputStream(earIn);
					ZipEntry jentry = null;
					while ((jentry = jarIn.getNextEntry()) != null) {
						if (this.ermodelFile.equals(jentry.getName().replaceAll("\\\\", "/"))) {//Replace file separator for cross OS
							ermodelFileExist = true;
							this.schema = SchemaUtils.loadSchema(jarIn);
							// Leaves both loops at once after the model has been loaded.
							break find;
						}
					}
					// Only the first entry named like the JAR is searched; if it lacks the model,
					// the outer loop stops as well.
					break;
				}
			}

			if (!jarFileExist) {
				throw new DiffModelException("Jar file [" + this.jarFile + "] does not exist in EAR file [" + this.earFile + "]");
			}

			if (!ermodelFileExist) {
				throw new DiffModelException("ER Model file [" + this.ermodelFile + "] does not exist in Jar file [" + this.jarFile + "]");
			}
		} catch (Exception e) {
			// Every failure, including the two not-found exceptions above, is wrapped again, so
			// the original message ends up as the cause.
			throw new DiffModelException(e);
		} finally {
			// Closing jarIn also closes the earIn it wraps; close errors are only printed and
			// never replace the outcome.
			if (null != jarIn) {
				try {
					jarIn.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (null != earIn) {
				try {
					earIn.close();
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
		return "EAR FILE : " + this.earFile + " JAR File : " + this.jarFile + " ERModel File : " + this.ermodelFile;
	}

}
