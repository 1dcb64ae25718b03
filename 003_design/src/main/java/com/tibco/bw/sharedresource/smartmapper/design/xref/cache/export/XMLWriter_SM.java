/*
 * Extends the Eclipse XMLWriter to use the platform line separator.
 */
package com.tibco.bw.sharedresource.smartmapper.design.xref.cache.export;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.internal.resources.XMLWriter;

public class XMLWriter_SM extends XMLWriter {

	public XMLWriter_SM(OutputStream output) throws UnsupportedEncodingException {
		super(output, System.lineSeparator());
	}
	
	@Override
	public void endTag(String name) {
		super.endTag(name);
	}
	
	/**
	 * Closes a content element on its own line, without the usual indentation.
	 */
	public void endContentTag(String name) {
		tab--;
		printTag('/' + name, null, false, true);
	}

}
