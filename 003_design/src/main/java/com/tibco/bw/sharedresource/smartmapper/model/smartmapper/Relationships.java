package com.tibco.bw.sharedresource.smartmapper.model.smartmapper;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The root of the relationship tree: relationships and relationship folders.
 */
public interface Relationships extends EObject {

	/**
	 * Top-level relationships; those inside folders are reached through getRelationshipFolder.
	 */
	EList<Relationship> getRelationship();

	EList<RelationshipFolder> getRelationshipFolder();
}
