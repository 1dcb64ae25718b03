/*
 * Typed view of the relationship tree's root over the reflective storage of SmartmapperObjectImpl.
 * Each getter returns the list EMF keeps for one many-valued containment feature, so adding to or
 * removing from that list edits the model itself.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationships;

import org.eclipse.emf.common.util.EList;

/**
 * The root of the relationship tree.
 */
public class RelationshipsImpl extends SmartmapperObjectImpl implements Relationships {

	protected RelationshipsImpl() {
		super(RELATIONSHIPS);
	}

	public EList<Relationship> getRelationship() {
		return getList(RELATIONSHIPS__RELATIONSHIP);
	}

	public EList<RelationshipFolder> getRelationshipFolder() {
		return getList(RELATIONSHIPS__RELATIONSHIP_FOLDER);
	}
}
