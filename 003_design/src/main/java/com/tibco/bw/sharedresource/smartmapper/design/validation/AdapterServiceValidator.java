/*
 * Checks AdapterService names with the inherited service logic: a null or empty name fails, and so
 * does a name found twice in the combined adapter, JDBC and XML file service name list built when
 * the ERModel is visited.
 */
package com.tibco.bw.sharedresource.smartmapper.design.validation;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.AdapterService;

import org.eclipse.emf.ecore.EObject;

/**
 * Validator for Adapter Service.
 * 
 */
public class AdapterServiceValidator extends XmlFileServiceValidator {
	/** the marker id */
	public static final String MARKER_ID = "com.tibco.xpd.validation.emfMarker";

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.XmlFileServiceValidator#isInstance(org.eclipse.emf.ecore.EObject)
	 */
	protected boolean isInstance(EObject eObj) {
		return eObj instanceof AdapterService;
	}

	/**
	 * @see com.tibco.bw.sharedresource.smartmapper.design.validation.XmlFileServiceValidator#getName(org.eclipse.emf.ecore.EObject)
	 */
	protected String getName(EObject eObj) {
		return ((AdapterService) eObj).getName();
	}

}
