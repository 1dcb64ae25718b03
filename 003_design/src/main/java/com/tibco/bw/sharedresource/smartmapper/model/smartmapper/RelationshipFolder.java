/*
 * Interface of one node of the relationship tree: name, description, the relationships directly
 * inside it and its child folders, which nest further.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A named folder of relationships; folders nest.
 */
public interface RelationshipFolder extends EObject {

	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	EList<Relationship> getRelationship();

	EList<RelationshipFolder> getRelationshipFolder();
}
