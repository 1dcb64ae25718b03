package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import org.eclipse.emf.ecore.EObject;

/**
 * A storage service that keeps the cross references in an XML file.
 */
public interface XmlFileService extends EObject {

	/**
	 * Not a SubstitutableObject, so unlike JdbcService it carries no substitution bindings.
	 */
	String getName();

	void setName(String value);

	boolean isActive();

	void setActive(boolean value);

	String getDataFile();

	void setDataFile(String value);
}
