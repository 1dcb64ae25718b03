package com.tibco.bw.palette.smartmapper.common.xref.schema;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class that represents the difference between two XRefSchema objects Note: the
 * differences are computed at construction, so changes to either XRefSchema
 * object after construction will not change the differences object it is built
 * from
 */
public class XRefSchemaDiff {
	/**
	 * The schemas are kept but not used after construction; the lists are computed once and
	 * returned live.
	 */
	private XRefSchema schema1;
	private XRefSchema schema2;

	private ArrayList addedApplications; /*
										 * Applications present in the new
										 * schema but not in the current schema
										 */
	private ArrayList removedApplications; /*
											 * Applications present in the
											 * current schema but not in the new
											 * schema
											 */
	private ArrayList changedApplications; /*
											 * Applications with differing
											 * values between the current and
											 * changed schemas
											 */

	private ArrayList addedRelationships; /*
										 * Relationships present in the new
										 * schema but not in the current schema
										 */
	private ArrayList removedRelationships; /*
											 * Relationships present in the
											 * current schema but not in the new
											 * schema
											 */
	private ArrayList changedRelationships; /*
											 * Relationships with differing
											 * values between the current and
											 * changed schemas
											 */

	private ArrayList addedParticipants; /*
										 * Participants present in the new
										 * schema but not in the current schema
										 */
	private ArrayList removedParticipants; /*
											 * Participants present in the
											 * current schema but not in the new
											 * schema
											 */
	private ArrayList changedParticipants; /*
											 * Participants with differing
											 * values between the current and
											 * changed schemas
											 */

	/**
	 * Create an XRefSchemaDiff object
	 * 
	 * @param current
	 *            the current schema to compare
	 * @param changed
	 *            the schema to compare against the current schema, this will be
	 *            the latest/changed schema
	 */
	public XRefSchemaDiff(XRefSchema current, XRefSchema changed) {
		Application app;
		Relationship rel;
		Participant part;
		int i;

		this.schema1 = current;
		this.schema2 = changed;

		addedApplications = new ArrayList();
		removedApplications = new ArrayList();
		changedApplications = new ArrayList();
		addedRelationships = new ArrayList();
		removedRelationships = new ArrayList();
		changedRelationships = new ArrayList();
		addedParticipants = new ArrayList();
		removedParticipants = new ArrayList();
		changedParticipants = new ArrayList();

		// find and store differences for applications
		addedApplications.addAll(changed.getApplications());
		// removeAll uses equals, which for Relationship and Participant compares only ids. So
		// "added" means the id is absent from the current schema.
		addedApplications.removeAll(current.getApplications());

		removedApplications.addAll(current.getApplications());
		removedApplications.removeAll(changed.getApplications());

		changedApplications.addAll(changed.getApplications());
		// What remains is the items present in both schemas. A subset of those is then checked
		// field by field.
		changedApplications.removeAll(addedApplications);
		changedApplications.removeAll(removedApplications);
		// Iterating backwards keeps the indexes of unvisited items valid as elements are removed.
		for (i = changedApplications.size() - 1; i >= 0; i--) {
			app = (Application) changedApplications.get(i);
			// current.getApplication finds the old version by id. It is non-null here because
			// added items were already removed.
			if (!(app.checkChanged(current.getApplication(app.getId())))) {
				changedApplications.remove(i);
			}
		}

		// find and store differences for relationships
		addedRelationships.addAll(changed.getRelationships());
		addedRelationships.removeAll(current.getRelationships());

		removedRelationships.addAll(current.getRelationships());
		removedRelationships.removeAll(changed.getRelationships());

		changedRelationships.addAll(changed.getRelationships());
		changedRelationships.removeAll(addedRelationships);
		changedRelationships.removeAll(removedRelationships);
		for (i = changedRelationships.size() - 1; i >= 0; i--) {
			rel = (Relationship) changedRelationships.get(i);
			// For example, a relationship renamed from "A" to "B" with the same id lands here, not
			// in added or removed.
			if (!(rel.checkChanged(current.getRelationship(rel.getId())))) {
				changedRelationships.remove(i);
			}
		}

		// find and store differences for participants
		addedParticipants.addAll(changed.getParticipants());
		addedParticipants.removeAll(current.getParticipants());

		removedParticipants.addAll(current.getParticipants());
		removedParticipants.removeAll(changed.getParticipants());

		changedParticipants.addAll(changed.getParticipants());
		changedParticipants.removeAll(addedParticipants);
		changedParticipants.removeAll(removedParticipants);
		for (i = changedParticipants.size() - 1; i >= 0; i--) {
			part = (Participant) changedParticipants.get(i);
			// Participant.checkChanged ignores table name and auditing, so edits to only those
			// fields are not reported.
			if (!(part.checkChanged(current.getParticipant(part.getId())))) {
				changedParticipants.remove(i);
			}
		}
	}

	/**
	 * Get a collection of Applications that are added in the new XRef Schema
	 * 
	 * @return a collection of Applications that are added in the new XRef
	 *         Schema
	 */
	public Collection getAddedApplications() {
		return addedApplications;
	}

	/**
	 * Get a collection of Applications that are removed from the current XRef
	 * Schema
	 * 
	 * @return a collection of Applications that are removed from the current
	 *         XRef Schema
	 */
	public Collection getRemovedApplications() {
		return removedApplications;
	}

	/**
	 * Get a collection of Applications that are changed in the new XRef Schema
	 * 
	 * @return a collection of Applications that are changed in the new XRef
	 *         Schema
	 */
	public Collection getChangedApplications() {
		return changedApplications;
	}

	/**
	 * Get a collection of Relationships that are added in the new XRef Schema
	 * 
	 * @return a collection of Relationships that are added in the new XRef
	 *         Schema
	 */
	public Collection getAddedRelationships() {
		return addedRelationships;
	}

	/**
	 * Get a collection of Relationships that are removed from the current XRef
	 * Schema
	 * 
	 * @return a collection of Relationships that are removed from the current
	 *         XRef Schema
	 */
	public Collection getRemovedRelationships() {
		return removedRelationships;
	}

	/**
	 * Get a collection of Relationships that are changed in the new XRef
	 * Schema
	 * 
	 * @return a collection of Relationships that are changed in the new XRef
	 *         Schema
	 */
	public Collection getChangedRelationships() {
		return changedRelationships;
	}

	/**
	 * Get a collection of Participants that are added in the new XRef Schema
	 * 
	 * @return a collection of Participants that are added in the new XRef
	 *         Schema
	 */
	public Collection getAddedParticipants() {
		return addedParticipants;
	}

	/**
	 * Get a collection of Participants that are removed from the current XRef
	 * Schema
	 * 
	 * @return a collection of Participants that are removed from the current
	 *         XRef Schema
	 */
	public Collection getRemovedParticipants() {
		return removedParticipants;
	}

	/**
	 * Get a collection of Participants that are changed in the new XRef Schema
	 * 
	 * @return a collection of Participants that are changed in the new XRef
	 *         Schema
	 */
	public Collection getChangedParticipants() {
		return changedParticipants;
	}

	/**
	 * True only when all nine lists are empty, meaning nothing was added, removed or changed.
	 */
	public boolean isSchemaSame() {
		boolean flag = true;

		if (addedApplications.size() != 0 || removedApplications.size() != 0
				|| changedApplications.size() != 0) {
			flag = false;
		} else if (addedRelationships.size() != 0
				|| removedRelationships.size() != 0
				|| changedRelationships.size() != 0) {
			flag = false;
		} else if (addedParticipants.size() != 0
				|| removedParticipants.size() != 0
				|| changedParticipants.size() != 0) {
			flag = false;
		}

		return flag;
	}
}
