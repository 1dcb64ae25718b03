package com.tibco.bw.palette.smartmapper.common.xref.schema;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Class that defines a relationship
 */
public class Relationship {
	public static int CARDINALITY_ONE = 0;
	public static int CARDINALITY_MANY = 1;
	public static String REL_TYPE_IDENTITY = "identity";

	private String id;
	private String name;
	private String mappingTableName;
	private String relType;
	private boolean audit_enabled;
	private String auditTableName;

	private TreeMap participants; // Participants involded in this relationship
	private TreeMap partNameToPart;

	/**
	 * Creates an instance of the Relationship class
	 * 
	 * @param id
	 *            id of relationship
	 * @param name
	 *            name of relationship
	 * @param mappingTableName
	 */
	public Relationship(String id, String name, String mappingTableName) {
		this.participants = new TreeMap();
		this.partNameToPart = new TreeMap();
		this.id = id;
		this.name = name;
		this.mappingTableName = mappingTableName;
		this.relType = REL_TYPE_IDENTITY;
	}

	/**
	 * Creates an instance of the Relationship class
	 * 
	 * @param id
	 *            id of relationship
	 * @param name
	 *            name of relationship
	 * @param mappingTableName
	 * @param relType
	 *            type of the relationship
	 */
	public Relationship(String id, String name, String mappingTableName,
			String relType) {
		this(id, name, mappingTableName);
		// A null relType falls back to identity, which isIdentityRealtionship and the cardinality
		// checks rely on.
		this.relType = (relType == null) ? REL_TYPE_IDENTITY : relType;
	}

	/**
	 * Creates an instance of the Relationship class
	 * 
	 * @param id
	 *            id of relationship
	 * @param name
	 *            name of relationship
	 * @param mappingTableName
	 * @param relType
	 *            type of the relationship
	 * @param audit
	 * @param auditTableName
	 *            auditTableName for the relationship
	 */
	public Relationship(String id, String name, String mappingTableName,
			String relType, boolean audit, String auditTableName) {
		this(id, name, mappingTableName, relType);
		this.audit_enabled = audit;
		this.auditTableName = auditTableName;
	}

	/**
	 * Get the Id of this Relationship
	 * 
	 * @return the Id of this Relationship
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get the Name of this Relationship
	 * 
	 * @return the Name of this Relationship
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the Type of this Relationship
	 * 
	 * @return the Type of this Relationship
	 */
	public String getRelType() {
		return this.relType;
	}

	/**
	 * Identify if the relationship is of <code>identity</code> type.
	 * 
	 * @return <code>true</code> if the relationship is of <code>identity</code>
	 *         type. false otherwise.
	 */
	public boolean isIdentityRealtionship() {
		return this.relType.equals(Relationship.REL_TYPE_IDENTITY);
	}

	/**
	 * A null set here makes isIdentityRealtionship and checkChanged throw NullPointerException.
	 */
	public void setRelType(String relType) {
		this.relType = relType;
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
		return this.audit_enabled;
	}

	/**
	 * Get the table name assoicated with this relationship
	 */
	public String getMappingTableName() {
		return mappingTableName;
	}

	public String getAuditTableName() {
		return this.auditTableName;
	}

	public void setAuditTableName(String tableName) {
		this.auditTableName = tableName;
	}

	public void setMappingTableName(String tableName) {
		this.mappingTableName = tableName;
	}

	/**
	 * Add a Participant to the Relationship
	 * 
	 * @param part
	 *            add a Participant to the Relationship
	 * @param cardinality
	 *            cardinality to go with this participant
	 */
	public void addParticipant(Participant part, int cardinality) {
		// Both maps are TreeMaps, so a null participant id or name throws. A second participant
		// with the same id or name replaces the first.
		participants.put(part.getId(), new ParticipantEntry(this, part,
				cardinality));
		partNameToPart.put(part.getName(), part);
		// Registers the back-link so the participant also lists this relationship.
		part.addRelationship(this);
	}

	/**
	 * get the participant entry (participant and cardinality) for the entry id
	 * 
	 * @param partId
	 *            get the participant entry (participant and cardinality) for
	 *            the entry id
	 * @return the participant entry (participant and cardinality) for the entry
	 *         id
	 */

	public ParticipantEntry getParticipantEntry(String partId) {
		return (ParticipantEntry) participants.get(partId);
	}

	/**
	 * get the participant for the participant name
	 * 
	 * @param partName
	 *            get the participant for the participant name
	 * @return the participant for the participant name
	 */
	public Participant getParticipantByName(String partName) {
		return (Participant) partNameToPart.get(partName);
	}

	/**
	 * get the participant entries for this participant
	 * 
	 * @return the participant entries for this participant
	 */
	public Collection getParticipantEntries() {
		return participants.values();
	}

	/**
	 * Mapping table name, audit flag and audit table name are not compared.
	 */
	public boolean checkChanged(Relationship rel) {
		if (!this.id.equals(rel.id)) {
			return true;
		}

		if (!this.name.equals(rel.name)) {
			return true;
		}

		if (!this.getRelType().equals(rel.getRelType())) {
			return true;
		}

		if (!isEntriesSame(rel)) {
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
		Relationship rel = (Relationship) obj;
		return rel.id.equals(this.id);
	}

	public String toString() {
		return new StringBuilder().append("relName = ").append(name)
				.toString();
	}

	/**
	 * Entries match by participant id and must agree under ParticipantEntry.equals. Cardinality
	 * must also match, but only for identity relationships.
	 */
	public boolean isEntriesSame(Relationship rel) {
		if (this.getParticipantEntries().size() != rel.getParticipantEntries()
				.size()) {
			return false;
		}

		String partId;
		Iterator it;
		ParticipantEntry entry1, entry2;
		it = this.getParticipantEntries().iterator();
		while (it.hasNext()) {
			entry1 = (ParticipantEntry) it.next();
			partId = entry1.getParticipant().getId();
			entry2 = rel.getParticipantEntry(partId);
			if (entry2 == null) {
				return false;
			}

			if (!entry1.equals(entry2)) {
				return false;
			} else {
				if (this.isIdentityRealtionship()
						&& (entry1.getCardinality() != entry2.getCardinality())) {
					return false;
				}
			}
		}

		// After equal sizes and a full forward match, this reverse pass keeps the check symmetric.
		it = rel.getParticipantEntries().iterator();
		while (it.hasNext()) {
			partId = (((ParticipantEntry) it.next()).getParticipant()).getId();
			entry1 = this.getParticipantEntry(partId);
			if (entry1 == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Like isEntriesSame, but an entry pair that differs still passes when the two participants'
	 * applications have different ids. It returns true only when every remaining difference comes
	 * from a change of application.
	 */
	public boolean isOnlyEntriesAppDiff(Relationship rel) {
		String partId;

		Iterator it;
		ParticipantEntry entry1, entry2;
		it = this.getParticipantEntries().iterator();
		while (it.hasNext()) {
			entry1 = (ParticipantEntry) it.next();
			partId = entry1.getParticipant().getId();
			entry2 = rel.getParticipantEntry(partId);
			if (entry2 == null) {
				return false;
			}

			// Two entries that differ but belong to the same application id are a real change.
			if (!entry1.equals(entry2)) {
				if (entry1.getParticipant().getApplication().getId()
						.equals(entry2.getParticipant().getApplication()
								.getId())) {
					return false;
				}
			}
			if (this.isIdentityRealtionship()
					&& (entry1.getCardinality() != entry2.getCardinality())) {
				return false;
			}
		}

		// check for the reverse case where an entry of rel is not in this
		// relationship's entries
		it = rel.getParticipantEntries().iterator();
		String partId2;
		while (it.hasNext()) {
			partId2 = (((ParticipantEntry) it.next()).getParticipant()).getId();
			entry1 = this.getParticipantEntry(partId2);
			if (entry1 == null) {
				return false;
			}
		}

		return true;
	}

	public static class ParticipantEntry {
		private Participant part;
		private Relationship rel;
		private int cardinality;

		public ParticipantEntry(Relationship rel, Participant part,
				int cardinality) {
			this.rel = rel;
			this.part = part;
			this.cardinality = cardinality;
		}

		/**
		 * Get the relationship associated with the participant entry
		 * 
		 * @return the relationship associated with the participant entry
		 */
		public Relationship getRelationship() {
			return rel;
		}

		/**
		 * Get the participant the participant entry
		 * 
		 * @return the participant the participant entry
		 */
		public Participant getParticipant() {
			return part;
		}

		/**
		 * Get the cardinality the participant entry
		 * 
		 * @return the cardinality the participant entry
		 */
		public int getCardinality() {
			return cardinality;
		}

		public void setCardinality(int i) {
			// Values other than CARDINALITY_ONE or CARDINALITY_MANY are silently ignored. The
			// constructor does not check its value.
			if ((i == CARDINALITY_ONE) || (i == CARDINALITY_MANY)) {
				cardinality = i;
			}
		}

		/**
		 * Check if the participant entry is many in cardinality
		 * 
		 * @return true if the participant entry is many in cardinality
		 */
		public boolean isMany() {
			if (cardinality == CARDINALITY_MANY) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Cardinality and relationship are not compared here; callers check cardinality
		 * separately. checkChanged runs in both directions so the result does not depend on
		 * argument order.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof ParticipantEntry) {
				if (this.part.checkChanged(((ParticipantEntry) obj)
						.getParticipant())
						|| ((ParticipantEntry) obj).getParticipant()
								.checkChanged(this.part)) {
					return false;
				}
				return true;
			}
			return false;
		}
	}
}
