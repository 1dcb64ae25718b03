package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The root of the application tree: applications and application folders.
 */
public interface Applications extends EObject {

	/**
	 * These are root-level applications only; the rest sit inside folders.
	 */
	EList<Application> getApplication();

	EList<ApplicationFolder> getApplicationFolder();
}
