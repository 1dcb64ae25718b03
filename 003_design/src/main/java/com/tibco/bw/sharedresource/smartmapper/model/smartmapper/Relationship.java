package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A relationship between entities, identified by a GUID. Its type is "identity" or
 * "association".
 */
public interface Relationship extends EObject {

	/**
	 * The GUID that identifies the relationship; the name is a separate attribute.
	 */
	String getId();

	void setId(String value);

	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	/**
	 * "identity" or "association"; only "identity" makes isIdentity true.
	 */
	String getRelationship_Type();

	void setRelationship_Type(String value);

	EList<Participant> getParticipant();

	/** True when the type is "identity". */
	boolean isIdentity();

	/** Orders the participants by name. */
	void sortParticipant();
}
