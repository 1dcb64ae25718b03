package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import org.eclipse.emf.ecore.EObject;

/**
 * A participant of a relationship: the name of an entity and whether many of it take part.
 */
public interface Participant extends EObject {

	String getName();

	void setName(String value);

	/**
	 * The entity's name as plain text, not a reference, so renaming an entity leaves this value
	 * unchanged.
	 */
	String getEntity();

	void setEntity(String value);

	boolean isCardinality_is_many();

	void setCardinality_is_many(boolean value);
}
