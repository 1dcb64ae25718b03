package com.tibco.bw.palette.smartmapper.common.xref.schema;

import com.tibco.bw.palette.smartmapper.common.xref.adapter.BulkExtractContextTable;

import java.util.Collection;
import java.util.HashMap;

/**
 * Class that represents the XRef schema
 */
public class XRefSchema implements Cloneable {
	private HashMap applications;
	private HashMap relationships;
	private HashMap participants;
	private HashMap applicationsByName;
	private HashMap relationshipsByName;
	private HashMap participantsByName;
	private BulkExtractContextTable contextTable;

	/**
	 * Create an XRefSchema
	 * 
	 */
	public XRefSchema() {
		applications = new HashMap();
		relationships = new HashMap();
		participants = new HashMap();
		applicationsByName = new HashMap();
		relationshipsByName = new HashMap();
		participantsByName = new HashMap();
		contextTable = new BulkExtractContextTable();
	}

	/**
	 * Add Application to schema
	 * 
	 * @param app
	 */
	public void addApplication(Application app) {
		// The id map and the name map must stay in step; each remove method clears both.
		applications.put(app.getId(), app);
		applicationsByName.put(app.getName(), app);
	}

	/**
	 * Get an Application by Id
	 * 
	 * @param appId
	 *            application Id
	 * @return an Application object
	 */
	public Application getApplication(String appId) {
		return (Application) applications.get(appId);
	}

	/**
	 * Get a Collection of Applications in the Schema
	 * 
	 * @return a Collection of Applications in the Schema
	 */
	public Collection getApplications() {
		return applications.values();
	}

	/**
	 * Remove Application
	 * 
	 * @param app
	 */
	public void removeApplication(Application app) {
		// If another application was added later under the same name, this drops that name entry
		// as well.
		applications.remove(app.getId());
		applicationsByName.remove(app.getName());
	}

	/**
	 * Add Relationship
	 * 
	 * @param rel
	 */
	public void addRelationship(Relationship rel) {
		relationships.put(rel.getId(), rel);
		relationshipsByName.put(rel.getName(), rel);
	}

	/**
	 * Get Relationship by Id
	 * 
	 * @param relId
	 *            relationship Id
	 * @return relationship object
	 */
	public Relationship getRelationship(String relId) {
		return (Relationship) relationships.get(relId);
	}

	/**
	 * Get a Collection of Relationships
	 * 
	 * @return the Collection of Relationships
	 */
	public Collection getRelationships() {
		return relationships.values();
	}

	/**
	 * Remove Relationship
	 * 
	 * @param rel
	 */
	public void removeRelationship(Relationship rel) {
		relationships.remove(rel.getId());
		relationshipsByName.remove(rel.getName());
	}

	/**
	 * Add Participant
	 * 
	 * @param part
	 */
	public void addParticipant(Participant part) {
		participants.put(part.getId(), part);
		participantsByName.put(part.getName(), part);
	}

	/**
	 * Get Participant by Id
	 * 
	 * @param partId
	 *            participant Id
	 * @return participant object
	 */
	public Participant getParticipant(String partId) {
		return (Participant) participants.get(partId);
	}

	/**
	 * Get a Collection of Participants in the schema
	 * 
	 * @return the Collection of Participants in the schema
	 */
	public Collection getParticipants() {
		return participants.values();
	}

	/**
	 * Remove Participant
	 * 
	 * @param part
	 */
	public void removeParticipant(Participant part) {
		participants.remove(part.getId());
		participantsByName.remove(part.getName());
	}

	/**
	 * Get an Application by Name
	 * 
	 * @param appName
	 * @return the Application by Name
	 */
	public Application getApplicationByName(String appName) {
		return (Application) applicationsByName.get(appName);
	}

	/**
	 * Get a Participant by Name
	 * 
	 * @param partName
	 * @return a Participant by Name
	 */
	public Participant getParticipantByName(String partName) {
		if (partName == null) {
			return null;
		}

		// Only the text after the last "/" is looked up. For example, "a/b/Cust" finds "Cust", and
		// a name with no "/" is used whole.
		String sub_name = partName.substring(partName.lastIndexOf("/") + 1);
		return (Participant) participantsByName.get(sub_name);
	}

	/**
	 * Get a Relationship by Name
	 * 
	 * @param relName
	 * @return a Relationship by Name
	 */
	public Relationship getRelationshipByName(String relName) {
		if (relName == null) {
			return null;
		}

		// Uses the same last-"/" stripping as getParticipantByName.
		String sub_name = relName.substring(relName.lastIndexOf("/") + 1);
		return (Relationship) relationshipsByName.get(sub_name);
	}

	/**
	 * Get the BulkExtractContextTable
	 * 
	 * @return a BulkExtractContextTable
	 */
	public BulkExtractContextTable getContextTable() {
		return this.contextTable;
	}

	/**
	 * Shallow copy: the maps are new, but they share the same Application, Relationship and
	 * Participant objects. Only the context table is cloned.
	 */
	public Object clone() {
		XRefSchema schema = new XRefSchema();
		schema.applications.putAll(this.applications);
		schema.relationships.putAll(this.relationships);
		schema.participants.putAll(this.participants);
		schema.applicationsByName.putAll(this.applicationsByName);
		schema.relationshipsByName.putAll(this.relationshipsByName);
		schema.participantsByName.putAll(this.participantsByName);
		schema.contextTable = (BulkExtractContextTable) this.contextTable
				.clone();

		return schema;
	}

}
