/*
 * A named participant of a relationship, with the entity it stands for and whether its cardinality
 * is many.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;

/**
 * A participant of a relationship.
 */
public class ParticipantImpl extends SmartmapperObjectImpl implements Participant {

	protected ParticipantImpl() {
		super(PARTICIPANT);
	}

	public String getName() {
		return getString(PARTICIPANT__NAME);
	}

	public void setName(String value) {
		eSet(PARTICIPANT__NAME, value);
	}

	/**
	 * The entity is kept as a plain string attribute, not a reference to an Entity object, so
	 * nothing here ties it to an entity that exists.
	 */
	public String getEntity() {
		return getString(PARTICIPANT__ENTITY);
	}

	public void setEntity(String value) {
		eSet(PARTICIPANT__ENTITY, value);
	}

	public boolean isCardinality_is_many() {
		return getBoolean(PARTICIPANT__CARDINALITY_IS_MANY);
	}

	public void setCardinality_is_many(boolean value) {
		eSet(PARTICIPANT__CARDINALITY_IS_MANY, value);
	}
}
