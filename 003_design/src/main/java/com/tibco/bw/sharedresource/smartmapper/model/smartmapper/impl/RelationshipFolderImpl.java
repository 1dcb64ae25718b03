/*
 * A named, described folder in the relationship tree that holds relationships and nested folders,
 * mirroring the application folders, with each list read through getList.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.RelationshipFolder;

import org.eclipse.emf.common.util.EList;

/**
 * A folder of relationships.
 */
public class RelationshipFolderImpl extends SmartmapperObjectImpl implements RelationshipFolder {

	protected RelationshipFolderImpl() {
		super(RELATIONSHIP_FOLDER);
	}

	public String getName() {
		return getString(RELATIONSHIP_FOLDER__NAME);
	}

	public void setName(String value) {
		eSet(RELATIONSHIP_FOLDER__NAME, value);
	}

	public String getDescription() {
		return getString(RELATIONSHIP_FOLDER__DESCRIPTION);
	}

	public void setDescription(String value) {
		eSet(RELATIONSHIP_FOLDER__DESCRIPTION, value);
	}

	public EList<Relationship> getRelationship() {
		return getList(RELATIONSHIP_FOLDER__RELATIONSHIP);
	}

	/**
	 * Folders can nest to any depth; ERModelImpl's relationship and relationship-folder lists
	 * reach every level by walking all descendants, while its root list shows only the top level.
	 */
	public EList<RelationshipFolder> getRelationshipFolder() {
		return getList(RELATIONSHIP_FOLDER__RELATIONSHIP_FOLDER);
	}
}
