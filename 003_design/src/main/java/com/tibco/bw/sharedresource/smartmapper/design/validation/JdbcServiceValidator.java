/*
 * Checks JdbcService names with the inherited service logic: a null or empty name fails, and so
 * does a name found twice in the combined adapter, JDBC and XML file service list, so a JDBC
 * service cannot share a name with the other kinds.
 */
package com.tibco.bw.sharedresource.smartmapper.design.validation;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.JdbcService;

import org.eclipse.emf.ecore.EObject;

/**
 * Validator for Jdbc Service
 * 
 */
public class JdbcServiceValidator extends XmlFileServiceValidator {
	/** the marker id */
	public static final String MARKER_ID = "com.tibco.xpd.validation.emfMarker";

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.XmlFileServiceValidator#isInstance(org.eclipse.emf.ecore.EObject)
	 */
	protected boolean isInstance(EObject eObj) {
		return eObj instanceof JdbcService;
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.XmlFileServiceValidator#getName(org.eclipse.emf.ecore.EObject)
	 */
	protected String getName(EObject eObj) {
		return ((JdbcService) eObj).getName();
	}

}
