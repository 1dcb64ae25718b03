package com.tibco.bw.palette.smartmapper.common.xref.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A class that defines a participant of one or more relationships
 */
public class Participant {

	private String id;
	private String name;
	private Application app; // Application this Participant is from
	private String tableName;
	private boolean automatic;
	private boolean audit_enabled;

	private ArrayList<KeyPart> keyParts;
	private HashMap relationships; // Set of relationships involving this
									// Participant
	private HashMap indexes;

	/**
	 * Create an instance of a Participant
	 * 
	 * @param id
	 *            id for the participant
	 * @param app
	 *            application class
	 * @param name
	 *            name for the participant
	 * @param tableName
	 *            table name for the participant
	 * @param automatic
	 *            boolean indicating if the id is generated automatically
	 */
	public Participant(String id, Application app, String name,
			String tableName, boolean automatic) {
		this(id, app, name, tableName, automatic, false);
	}

	/**
	 * Create an instance of a Participant
	 * 
	 * @param id
	 *            id for the participant
	 * @param app
	 *            application class
	 * @param name
	 *            name for the participant
	 * @param tableName
	 *            table name for the participant
	 * @param automatic
	 *            boolean indicating if the id is generated automatically
	 * @param audit
	 *            indicate if auditing is enabled
	 */
	public Participant(String id, Application app, String name,
			String tableName, boolean automatic, boolean audit) {
		keyParts = new ArrayList<KeyPart>();
		relationships = new HashMap();
		indexes = new HashMap();
		this.id = id;
		this.app = app;
		this.name = name;
		this.tableName = tableName;
		// Because of setAutomatic, an automatic participant starts with just the generated "id"
		// key part. A later addKeyPart appends after it.
		setAutomatic(automatic);
		audit_enabled = audit;
	}

	public boolean isValidKey(String keyName) {
		int len = keyParts.size();
		for (int i = 0; i < len; i++) {
			if (keyParts.get(i).getName().equals(keyName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the application this Participant is defined in
	 * 
	 * @return the application this Participant is defined in
	 */
	public Application getApplication() {
		return app;
	}

	/**
	 * Get the Id of this Participant
	 * 
	 * @return the Id of this Participant
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get the Name of this Participant
	 * 
	 * @return the Name of this Participant
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set value for the audit_enabled
	 * 
	 * @param audit_enabled
	 */
	public void setAudit_enabled(boolean audit_enabled) {
		this.audit_enabled = audit_enabled;
	}

	/**
	 * Tells if auditing is enabled.
	 * 
	 * @return
	 */
	public boolean isAuditingEnabled() {
		return audit_enabled;
	}

	/**
	 * Add a Relationship to the set of Relationships that this Participant is
	 * involved in
	 * 
	 * @param rel
	 *            add a Relationship to the set of Relationships that this
	 *            Participant is involved in
	 */
	public void addRelationship(Relationship rel) {
		// Relationships are keyed by id, so adding one with an existing id replaces the earlier
		// entry.
		relationships.put(rel.getId(), rel);
	}

	/**
	 * get the set of Relationships that this Participant is involved in
	 * 
	 * @return the set of Relationships that this Participant is involved in
	 */
	public Collection getRelationships() {
		return relationships.values();
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Get table name associated with this Participant
	 * 
	 * @return table name associated with this Participant
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * Add a KeyPart to the Participant
	 * 
	 * @param part
	 *            add a KeyPart to the Participant
	 */
	public void addKeyPart(KeyPart part) {
		keyParts.add(part);
	}

	/**
	 * Get the KeyParts of this Participant
	 * 
	 * @return the list of KeyParts of this Participant
	 */
	public ArrayList<KeyPart> getKeyParts() {
		// Returns the live list, so changes by the caller alter this participant.
		return keyParts;
	}

	/**
	 * Add a Index to the Participant
	 * 
	 * @param idx
	 *            add a Index to the Participant
	 */

	public void addIndex(Index idx) {
		indexes.put(idx.getName(), idx);
	}

	/**
	 * get the list of indexes
	 * 
	 * @return the list of indexes
	 */
	public Collection getIndexes() {
		return indexes.values();
	}

	public boolean isAutomatic() {
		return automatic;
	}

	/**
	 * Turning automatic on replaces any existing key parts with one generated "id" string part of
	 * length 100. Turning it off keeps the current list.
	 */
	public void setAutomatic(boolean automatic) {
		if (automatic) {
			keyParts = new ArrayList<KeyPart>();
			addKeyPart(new KeyPart("id", KeyPart.TYPE_STRING, 100, KeyPart.YES,
					KeyPart.NO));
		}
		this.automatic = automatic;
	}

	/**
	 * Returns true when any of id, name, application, automatic flag or key parts differ. Table
	 * name and auditing are not compared.
	 */
	public boolean checkChanged(Participant part) {
		if (!this.id.equals(part.id)) {
			return true;
		}

		if (!this.name.equals(part.name)) {
			return true;
		}

		if (!this.app.equals(part.app)) {
			return true;
		}

		if (this.automatic != part.automatic) {
			return true;
		}

		// ArrayList.equals compares element by element with KeyPart.equals, so the same parts in a
		// different order count as a change.
		if (!this.keyParts.equals(part.keyParts)) {
			return true;
		}

		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Participant part = (Participant) obj;
		// Identity is the id alone, so two participants with the same id are equal even when other
		// fields differ. hashCode is not overridden.
		return part.id.equals(this.id);
	}

	public String toString() {
		return new StringBuilder().append("partName = ").append(name)
				.toString();
	}

	/**
	 * Check to see if a Participant has non-key attributes
	 * 
	 * @return true if a Participant has non-key attributes
	 */
	public boolean hasNonKeys() {
		boolean flag = false;
		Iterator it = getKeyParts().iterator();
		KeyPart key;
		while (it.hasNext()) {
			key = (KeyPart) it.next();
			// A part whose isKey is neither YES nor NO counts neither as key nor as non-key.
			if (key.getIsKey().equals(KeyPart.NO)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * To tell the presence of keyed attributes for the participant
	 * 
	 * @return true if a Participant has keyed attributes
	 */
	public boolean containsKeyedAttributes() {
		// Automatic participants always count as keyed because of the generated "id" part.
		if (automatic) {
			return true;
		}

		Iterator it = getKeyParts().iterator();
		KeyPart key;
		while (it.hasNext()) {
			key = (KeyPart) it.next();
			if (key.getIsKey().equals(KeyPart.YES)) {
				return true;
			}
		}
		return false;
	}

	public boolean isKeypartsSame(Participant part) {
		return this.keyParts.equals(part.keyParts);
	}
}
