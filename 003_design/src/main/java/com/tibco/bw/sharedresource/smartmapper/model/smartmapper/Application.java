package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An application, identified by a GUID, holding its entities.
 */
public interface Application extends EObject {

	/**
	 * The GUID identifies the application; its name alone does not.
	 */
	String getId();

	void setId(String value);

	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	/**
	 * These are this application's entities only; ERModel.getEntityAllForGenerator gathers them
	 * all.
	 */
	EList<Entity> getEntity();
}
