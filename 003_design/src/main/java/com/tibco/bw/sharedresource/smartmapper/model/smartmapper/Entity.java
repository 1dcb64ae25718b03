package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import com.tibco.neo.svar.svarmodel.SubstitutableObject;

import org.eclipse.emf.common.util.EList;

/**
 * An entity of an application, identified by a GUID. A managed entity (TIBCO_Managed_Entity) has
 * one automatic key part; any other entity has the key parts the user defines.
 */
public interface Entity extends SubstitutableObject {

	/**
	 * True for a managed entity, which has one automatic key part instead of the key parts the
	 * user defines.
	 */
	boolean isTIBCO_Managed_Entity();

	void setTIBCO_Managed_Entity(boolean value);

	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	EList<KeyPart> getKeyParts();

	/**
	 * The GUID that identifies the entity; the name is a separate attribute.
	 */
	String getId();

	void setId(String value);
}
