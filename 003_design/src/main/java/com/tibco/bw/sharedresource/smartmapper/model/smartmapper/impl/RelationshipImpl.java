/*
 * A relationship with an id, a name, a description, a type string and a participant list. It
 * answers whether it is an identity relationship by checking the type string, and it can sort its
 * participants by name with the BY_NAME comparator.
 */
package com.tibco.bw.sharedresource.smartmapper.model.smartmapper.impl;

import static com.tibco.bw.sharedresource.smartmapper.model.smartmapper.SmartmapperPackage.Literals.*;

import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Participant;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.Relationship;

import java.util.Comparator;

import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;

/**
 * A relationship and its participants.
 */
public class RelationshipImpl extends SmartmapperObjectImpl implements Relationship {

	/** Orders participants by name, unnamed ones last. */
	private static final Comparator<Participant> BY_NAME = Comparator.comparing(Participant::getName,
			Comparator.nullsLast(Comparator.<String>naturalOrder()));

	protected RelationshipImpl() {
		super(RELATIONSHIP);
	}

	public String getId() {
		return getString(RELATIONSHIP__ID);
	}

	public void setId(String value) {
		eSet(RELATIONSHIP__ID, value);
	}

	public String getName() {
		return getString(RELATIONSHIP__NAME);
	}

	public void setName(String value) {
		eSet(RELATIONSHIP__NAME, value);
	}

	public String getDescription() {
		return getString(RELATIONSHIP__DESCRIPTION);
	}

	public void setDescription(String value) {
		eSet(RELATIONSHIP__DESCRIPTION, value);
	}

	public String getRelationship_Type() {
		return getString(RELATIONSHIP__RELATIONSHIP_TYPE);
	}

	public void setRelationship_Type(String value) {
		eSet(RELATIONSHIP__RELATIONSHIP_TYPE, value);
	}

	public EList<Participant> getParticipant() {
		return getList(RELATIONSHIP__PARTICIPANT);
	}

	/**
	 * Exact, case-sensitive match on the type string; a null type, or a differently cased one such
	 * as "Identity", gives false.
	 */
	public boolean isIdentity() {
		return "identity".equals(getRelationship_Type());
	}

	/**
	 * Sorts the participants in place by moving them, so a list already in order is not changed
	 * and sends no notification.
	 */
	public void sortParticipant() {
		// Participants named "b", unnamed and "a" end up as "a", "b", then the unnamed one.
		ECollections.sort(getParticipant(), BY_NAME);
	}
}
