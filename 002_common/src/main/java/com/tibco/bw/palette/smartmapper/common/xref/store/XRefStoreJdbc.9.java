package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.cache.CachableXRefService;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class XRefStoreJdbc extends XRefStore implements
		CachableXRefService, XRefStoreJDBCConstants {

	protected String datasource;

	/**
	 * Builds an identity view joining one mapping-table alias M<n> per participant in the group at
	 * idx with that participant's table P<n>; all three iterators must walk the same list in the
	 * same order so the numbering lines up.
	 */
	private String createRelationshipViewForIdentity(Relationship rel,
			int idx, List participantGroups) {
		StringBuffer sql = new StringBuffer();

		sql.append("create view ");
		sql.append(generateViewTableName(rel));
		sql.append("_");
		sql.append(idx);

		int count;
		// participantGroups holds a List of ParticipantEntry per group; idx selects the group and
		// also suffixes the view name.
		Iterator partEntries = ((List)participantGroups.get(idx)).iterator();
		int numOfEntries = buildSelectStmtForView(partEntries, sql);
		sql.append("\nfrom \n");
		sql.append("    ");
		for (count = 0; count < numOfEntries; count++) {
			sql.append(rel.getMappingTableName());
			sql.append(" M");
			sql.append(count);
			if (count + 1 < numOfEntries) {
				sql.append(", ");
			}
		}
		partEntries = ((List)participantGroups.get(idx)).iterator();
		buildTableListForView(partEntries, sql);
		partEntries = ((List)participantGroups.get(idx)).iterator();
		buildWhereStmtForIdenityView(partEntries, sql);
		return sql.toString();
	}

	/**
	 * In an association view the single mapping row M holds one column per participant, named
	 * after the participant's table, which is matched to that participant's entry_id.
	 */
	private void buildWhereStmtForAssociationView(Iterator partEntries,
			StringBuffer sql) {
		sql.append("\nwhere  ");

		boolean isFirst = true;
		int count = 0;
		while (partEntries.hasNext()) {
			Relationship.ParticipantEntry entry = (Relationship.ParticipantEntry) partEntries.next();
			String partName = entry.getParticipant().getTableName();
			if (isFirst) {
				isFirst = false;
			} else {
				sql.append("and");
				sql.append("    ");
			}
			sql.append("M.");
			sql.append(partName);
			sql.append(" = P");
			sql.append(count);
			sql.append(".entry_id\n");
			count++;
		}
	}

	private void buildWhereStmtForIdenityView(Iterator partEntries,
			StringBuffer sql) {
		sql.append("\nwhere  ");
		boolean isFirst = true;
		int count = 0;
		while (partEntries.hasNext()) {
			Relationship.ParticipantEntry entry = (Relationship.ParticipantEntry) partEntries.next();
			entry.getParticipant().getName();
			if (isFirst) {
				isFirst = false;
			} else {
				sql.append("and");
				sql.append("    ");
			}
			sql.append("M");
			sql.append(count);
			sql.append(".entry_id = P");
			sql.append(count);
			sql.append(".entry_id\n");
			// Each mapping alias after M0 is tied to M0 through link_id, so a row of the view is
			// one identity link across all participants in the group.
			if (count > 0) {
				sql.append("and");
				sql.append("    ");
				sql.append("M0.link_id = M");
				sql.append(count);
				sql.append(".link_id\n");
			}
			count++;
		}
	}

	protected List createRelationshipViewForAssociation(Relationship rel)
			throws Exception {
		ArrayList sqls = new ArrayList(1);

		StringBuffer sql = new StringBuffer();

		sql.append("create view ");
		sql.append(generateViewTableName(rel));

		Iterator partEntries = rel.getParticipantEntries().iterator();
		buildSelectStmtForView(partEntries, sql);
		sql.append("\nfrom \n");
		sql.append("    ");
		sql.append(rel.getMappingTableName());
		sql.append(" M");

		partEntries = rel.getParticipantEntries().iterator();
		buildTableListForView(partEntries, sql);

		partEntries = rel.getParticipantEntries().iterator();
		buildWhereStmtForAssociationView(partEntries, sql);

		sqls.add(sql.toString());
		return sqls;
	}

	private int buildTableListForView(Iterator partEntries, StringBuffer sql) {
		int count = 0;
		while (partEntries.hasNext()) {
			Relationship.ParticipantEntry entry = (Relationship.ParticipantEntry) partEntries.next();
			sql.append(", ");
			sql.append(entry.getParticipant().getTableName());
			sql.append(" P");
			sql.append(count++);
		}
		return count;
	}

	private int buildSelectStmtForView(Iterator partEntries, StringBuffer sql) {
		sql.append(" as \nselect\n");
		sql.append("    ");
		int count = 0;
		boolean isFirst = true;
		while (partEntries.hasNext()) {
			// The map is reset for each participant, so truncated names are only kept distinct
			// within one participant; the "P<n>." prefix separates participants in the alias.
			HashMap attrNames = new HashMap();
			Relationship.ParticipantEntry entry = (Relationship.ParticipantEntry) partEntries.next();

			Iterator keyParts = entry.getParticipant().getKeyParts().iterator();
			String pName = entry.getParticipant().getName();
			while (keyParts.hasNext()) {
				KeyPart keyPart = (KeyPart) keyParts.next();
				if (isFirst) {
					isFirst = false;
					// Every key part of every participant becomes one column; count numbers
					// participants, not key parts, so it matches the P<n> aliases added by
					// buildTableListForView.
					sql.append("P");
				} else {
					sql.append(", P");
				}
				sql.append(count);
				sql.append('.');
				pName = keyPart.getName();
				sql.append(pName);
				sql.append(" as \"");
				
				sql.append("P");
				sql.append(count);
				sql.append('.');
				sql.append(getAttributeNameForView(attrNames, pName));
				sql.append("\"");
			}
			count++;
		}
		return count;
	}
	
	
	private String getAttributeNameForView(HashMap attrNames, String name) {
		// Names under 28 characters are kept whole; longer ones are cut to 27 characters, then to
		// 23 with a counter, so the view column label stays short. For example, two 30-character
		// names sharing their first 27 characters give the 27-character prefix and then the
		// 23-character prefix; a third gives that prefix with "2" appended.
		if (name.length() < 28) {
			attrNames.put(name, new Integer(1));
			return name;
		}

		String truncated = name.substring(0, 27);
		Object used = attrNames.get(truncated);
		if (used == null) {
			attrNames.put(truncated, new Integer(1));
			return truncated;
		}
		
		truncated = truncated.substring(0, 23);
		used = attrNames.get(truncated);
		if (used == null) {
			attrNames.put(truncated, new Integer(1));
			return truncated;
		}
		
		int count = ((Integer) used).intValue();
		count++;
		attrNames.put(truncated, new Integer(count));
		truncated += Integer.toString(count);
		return truncated;
	}

	protected String generateViewTableName(Relationship rel) {
		// Only the first "MAP" in the mapping table name is replaced by "VW"; a name without "MAP"
		// is returned unchanged and the view would then share the table's name.
		return rel.getMappingTableName().replaceFirst("MAP", "VW");
	}

	/**
	 * Dynamic delete data
	 */
	@Override
	public LookupResult[] dynamicDelete(MapEntry inEntry, MapEntry delEntry,
			String condition) throws XRefException {
		LookupResult[] reVal = null;
		Transaction trans = null;

		try {
			trans = TransactionContext.startTransaction();
			// Get all entries for deleting
			ResultSet rs = getDeletedEntriesInfo(inEntry, delEntry, trans,
					condition);
			// Get the lookup results with deleting data
			reVal = lookupDeletedEntries(inEntry, delEntry, trans, condition,
					rs);
			// Delete entries
			deletingEntries(inEntry, condition, trans, rs);
			trans.commit();

			// An empty result is reported as an error only after commit, so the deletes are kept
			// even though the caller receives an exception.
			if (reVal == null || reVal.length < 1) {
				throw new XRefException("ERR_DYNAMICDELETE",
						"There is at least one error in when operate Database");
			} else {
				return reVal;
			}

		} catch (SQLException sqlE) {
			// Only SQL errors roll back; other exceptions reach the finally block without
			// rollback, leaving the outcome to Transaction.cleanup.
			try {
				trans.rollback();
			} catch (Exception ex) {
				throw new XRefException(ex);
			}
			throw new XRefException("ERR_DYNAMICDELETE",
					"Error occurs when delete objects", sqlE);

		} catch (Exception e) {

			if (e instanceof XRefException)
				throw (XRefException) e;
			throw new XRefException("ERR_DYNAMICDELETE",
					"Error occurs when delete objects", e);
		} finally {

			Transaction.cleanup(trans);
		}
	}

	/**
	 * Get lookup results with deleting data
	 */
	private LookupResult[] lookupDeletedEntries(MapEntry inEntry,
			MapEntry delEntry, Transaction trans, String condition, ResultSet rs)
			throws XRefException {
		try {
			LookupResult[] results = null;

			Relationship rel = inEntry.getRelationship();
			String mapTable = rel.getMappingTableName();
			long initEntry_id = getEntryId(inEntry.getObject());
			String initTableName = inEntry.getObject().getParticipant()
					.getTableName();

			String sql = "";
			Participant delPart = null;
			Participant basePart = inEntry.getObject().getParticipant();
			String delTableName = "";
			ArrayList resultsList = new ArrayList();
			while (rs.next()) {
				long delEntry_id = rs.getLong("entry_id");
				delTableName = rs.getString("table_name");
				// For relationship-only deletes the base entry itself is listed too, so its
				// participant is reused rather than loaded again by part id.
				if (condition.equals("RELATIONSHIPONLY")) {
					if (delEntry_id == initEntry_id) {
						delPart = basePart;
					} else {
						String part_id = rs.getString("part_id");
						delPart = loadPartDef(part_id, trans);
					}
				} else {
					// For association deletes the base entry's own row is skipped, so only the
					// other side is reported.
					if (!rel.isIdentityRealtionship()
							&& delEntry_id == initEntry_id) {
						continue;
					}
					delPart = delEntry.getObject().getParticipant();
				}

				if (rel.isIdentityRealtionship()) {
					sql = ("select e.*, m1.entry_id target_entry_id,m1.link_id link_id  from ")
							.concat(mapTable)
							.concat(" m1,")
							.concat(delTableName)
							.concat(" e ")
							.concat(" where e.entry_id = m1.entry_id and ")
							.concat(" e.entry_id = ").concat(
									String.valueOf(delEntry_id));

					if (rel.isAuditingEnabled()) {
						String auditTable = rel.getAuditTableName();
						sql = ("select a.creation_date as rel_creation_date, a.modified_date as rel_modified_date, e.*, m1.entry_id target_entry_id,m1.link_id link_id  from ")
								.concat(mapTable)
								.concat(" m1,")
								.concat(delTableName)
								.concat(" e, ")
								.concat(auditTable)
								.concat(" a ")
								.concat(" where e.entry_id = m1.entry_id and ")
								.concat(" a.link_id = m1.link_id ")
								.concat(" and e.entry_id = ")
								.concat(String.valueOf(delEntry_id));
					}
				} else {
					if (rel.isAuditingEnabled()) {
                    sql = (new StringBuilder( "select distinct m.creation_date as rel_creation_date, m.modified_date as rel_modified_date, e.*, m." )).append( initTableName ).append( " source_entry_id, " ).append( "m." ).append(
                            delTableName ).append( " target_entry_id,0 link_id " ).append( " from " ).append( delTableName ).append( " e," ).append( mapTable ).append( " m " ).append(
                            " where e.entry_id = m." ).append( delTableName ).append( " and m." ).append( initTableName ).append( " = " ).append( initEntry_id ).append(
                            " and m." ).append( delTableName ).append( " = " ).append( delEntry_id ).toString();
					} else {
                    sql = (new StringBuilder( "select distinct e.*, m." )).append( initTableName ).append( " source_entry_id, " ).append( "m." ).append(
                            delTableName ).append( " target_entry_id,0 link_id " ).append( " from " ).append( delTableName ).append( " e," ).append( mapTable ).append( " m " ).append(
                            " where e.entry_id = m." ).append( delTableName ).append( " and " ).append( " m." ).append( initTableName ).append( " = " ).append(
                            initEntry_id ).append( " and " ).append( " m." ).append( delTableName ).append( " = " ).append( delEntry_id ).toString();
					}
				}
				addResultList(resultsList, trans, sql, delPart, rel);
			}

			// No matching row at all is treated as a missing entry, and the last built query is
			// included in the message.
			if (resultsList.size() > 0) {
				results = new LookupResult[resultsList.size()];
				results = (LookupResult[]) resultsList.toArray(results);
				return results;
			} else {
				throw new XRefException("ERR_DYNAMICDELETE_ENTRY_NOT_EXIST",
						(new StringBuilder( "The entry does not exist in data map! " )).append( sql ).toString());
			}
		} catch (Exception e) {

			if (e instanceof XRefException)
				throw (XRefException) e;
			throw new XRefException("ERR_DYNAMICDELETE_DATABASE_OPERATOR",
					e.getMessage());
		}
	}

	/**
	 * Do Deleting database operate here
	 */
	private void deletingEntries(MapEntry inEntry, String condition,
			Transaction trans, ResultSet rs) throws XRefException {
		try {
			Relationship rel = inEntry.getRelationship();
			String mapTable = rel.getMappingTableName();
			long baseEntryId = getEntryId(inEntry.getObject());
			String baseTableName = inEntry.getObject().getParticipant()
					.getTableName();
			Connection cn = trans.getConnection(datasource);
			Statement ss = trans.createStatement(cn);
			String sql = "";
			// The result set was opened scroll-insensitive by getDeletedEntriesInfo and was
			// already read to the end by lookupDeletedEntries, so it must be rewound here; a
			// forward-only set would fail on this call.
			rs.first();
			// The link id is taken from the first row only and used for the audit and orphan steps
			// below, so every row is expected to share one link id; association queries always
			// return -1 here.
			long linkId = rs.getLong("link_id");
			// Batch a delete and a cache sync insert for every entry

			do {
				long delEntry_id = rs.getLong("entry_id");
				if (rel.isIdentityRealtionship()) {
                   sql = (new StringBuilder( "delete from " )).append( mapTable ).append( " where entry_id =" ).append( delEntry_id ).toString();
				} else {
					String delTableName = rs.getString("table_name");
                sql = (new StringBuilder( "delete from " )).append( mapTable ).append( " where " ).append(
                        baseTableName ).append( " = " ).append( baseEntryId ).append( " and " ).append( delTableName ).append(
                        "=" ).append( delEntry_id ).toString();
				}
				ss.addBatch(sql);
				sql = (new StringBuilder( "insert into cache_sync( entry_id, rel_id ) values (" )).append( delEntry_id ).append( "," ).append(
						getSqlString(rel.getId())).append(")").toString();
				ss.addBatch(sql);
			} while (rs.next());
			// Audit rows are changed through executeSQLWrapper before the batched deletes run, so
			// the mapping count read here still includes the rows being deleted.
			if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
				if ("RELATIONSHIPONLY".equals(condition)) {
					// rel audit delete
					executeSQLWrapper(getDeleteAuditSqlWrapper(rel, linkId));
				} else {
					// update the audit ts for those entries ref this relship
					long mapCount = getMappingsCount(rel, linkId);
					// A count of one or less means the link has no other mapping left after this
					// delete, so the audit row goes; otherwise only its timestamp is updated.
					if (mapCount <= 1) {
						executeSQLWrapper(getDeleteAuditSqlWrapper(rel, linkId));
					} else {
						executeSQLWrapper(getUpdateAuditSqlWrapper(rel, linkId));

					}
				}
			}
			ss.executeBatch();
			if (rel.isIdentityRealtionship()) {
				// Orphan cleanup must follow executeBatch, since it works on the mapping rows that
				// remain once the deletes have been applied.
				XRefStoreUtilities.deleteOrphanEntries(rel, linkId, ss);
			}
			return;
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_DYNAMICDELETE_DATABASE_DELETE", e
						.getMessage());
			}
		}
	}

	/**
	 * Delete orphan data
	 */
	private LookupResult[] deleteOrphanData(Relationship rel, long linkId,
			Statement ss, LookupResult[] outputs) throws Exception {

		// The outputs are copied into a list so orphan results from an identity relationship can
		// be appended after them.
		ArrayList test = new ArrayList(outputs.length);
		for (int i = 0; i < outputs.length; i++) {
			test.add(outputs[i]);
		}
		if (rel.isIdentityRealtionship()) {
			LookupResult[] orphans = XRefStoreUtilities.tryDeleteOrphanEntries(
					rel, linkId, ss);
			if (orphans != null) {
				for (int j = 0; j < orphans.length; j++) {
					test.add(orphans[j]);
				}
			}
		}
		LookupResult[] reVal = new LookupResult[test.size()];
		reVal = (LookupResult[]) test.toArray(reVal);
		return reVal;
	}

	/**
	 * Get information of deleting data
	 */
	private ResultSet getDeletedEntriesInfo(MapEntry inEntry,
			MapEntry delEntry, Transaction trans, String condition)
			throws XRefException {
		boolean isIdentity = true;

		Relationship rel = inEntry.getRelationship();
		try {
			if (!rel.isIdentityRealtionship()) {
				isIdentity = false;
			}
			String mapTable = rel.getMappingTableName();
			String baseTableName = inEntry.getObject().getParticipant()
					.getTableName();
			long initEntry_id = getEntryId(inEntry.getObject());

			String sql = "";
			String part_id = "";
			String delTableName = "";
			// condition selects one of three modes: "RELATIONSHIPONLY",
			// "RELATIONSHIP&PARTICIPANT", and anything else is treated as "PARTICIPANT".
			if (condition.equals("RELATIONSHIPONLY")) { // deleting
														// relationship only
				if (!isIdentity) {// if this relationship is association
					Iterator itor = rel.getParticipantEntries().iterator();
					// If more than one other participant exists, the last one in the list wins.
					while (itor.hasNext()) { // get target participant entrie
						Relationship.ParticipantEntry pe = (Relationship.ParticipantEntry) itor.next();
						if (pe.getParticipant() != inEntry.getObject()
								.getParticipant()) {
							delTableName = pe.getParticipant().getTableName();// MAP
																				// table
																				// column
							part_id = pe.getParticipant().getId();
						}
					}
					// get the relationship mapping info
					if (!"".equals(delTableName)) {
						String basePartID = inEntry.getObject().getParticipant().getId();
                      // The second branch of the union adds the base entry as its own row, reading
                      // from the participant table only as a row source; distinct collapses it to
                      // one row.
                      sql = (new StringBuilder( "(select '" )).append(
                              delTableName ).append( "' table_name, '" ).append( part_id ).append( "' part_id, " ).append( delTableName ).append( " entry_id,  -1 as link_id from " ).append(
                              mapTable ).append( " where " ).append( baseTableName ).append( " = " ).append(
                              initEntry_id ).append( ") union (select distinct '" ).append( baseTableName ).append(
                              "' table_name, '" ).append( basePartID ).append( "' part_id, " ).append( initEntry_id ).append(
                              " entry_id, -1 as link_id  from participant )" ).toString();
					}
				} else { // if it is identity
                   sql = (new StringBuilder( "select p.table_name,p.part_id, m1.entry_id, m1.link_id from " )).append( mapTable ).append( " m1, participant p, " ).append( mapTable ).append(
                           " m2 " ).append(
                           "where m1.link_id = m2.link_id and m1.part_id = p.part_id and p.deleted ='N' and " ).append(
                           " m2.entry_id =" ).append( initEntry_id ).toString();
				}
			} else if (condition.equals("RELATIONSHIP&PARTICIPANT")) { // deleting
																		// participant
																		// entries
																		// with
																		// relationship
				Participant delPart = delEntry.getObject().getParticipant();
				delTableName = delPart.getTableName();
				part_id = delPart.getId();
				long delEntry_id = getEntryId(delEntry.getObject());

				if (isIdentity) {
                  sql = (new StringBuilder( "select distinct '" )).append( delTableName ).append( "' table_name, '" ).append( part_id ).append(
                          "' part_id, " ).append( delEntry_id ).append( " entry_id,  m2.link_id from " ).append(
                          mapTable ).append( " m1, " ).append( mapTable ).append( " m2 " ).append(
                          " Where m1.link_id = m2.link_id and m1.entry_id = " ).append( initEntry_id ).append(
                          " and m2.entry_id = " ).append( delEntry_id ).toString();
				} else {
                  sql = (new StringBuilder( "select distinct '" )).append( delTableName ).append( "' table_name, '" ).append( part_id ).append(
                          "' part_id, " ).append( delEntry_id ).append( " entry_id,  -1 as link_id from " ).append(
                          mapTable ).append( " Where " ).append( baseTableName ).append( " = " ).append( initEntry_id ).append(
                          " and " ).append( delTableName ).append( " = " ).append( delEntry_id ).toString();
				}

			} else { // "PARTICIPANT"
				String partName = delEntry.getObject().getParticipant().getName();

				if (isIdentity) {
                   sql = (new StringBuilder( "select p.table_name,p.part_id, m1.entry_id, m1.link_id from " )).append( mapTable ).append( " m1,  " ).append(
                           mapTable ).append( " m2,participant p " ).append(
                           "where m1.link_id = m2.link_id and p.part_id = m1.part_id " ).append(
                           " and p.part_name = '" ).append( partName ).append( "' " ).append(
                           " and m2.entry_id = " ).append( initEntry_id ).append( " and p.deleted ='N'" ).toString();

				} else {
					part_id = delEntry.getObject().getParticipant().getId();
					delTableName = delEntry.getObject().getParticipant().getTableName();
                   sql = (new StringBuilder( "select '" )).append( delTableName ).append( "' table_name, '" ).append(
                           part_id ).append( "' part_id, " ).append( delTableName ).append( " entry_id, -1 as link_id from " ).append(
                           mapTable ).append( " where " ).append( baseTableName ).append( " = " ).append( initEntry_id ).toString();
				}
			}
			Connection cn = trans.getConnection(datasource);
			// Scrollable so deletingEntries can rewind it after lookupDeletedEntries has consumed
			// it.
			Statement ss = trans.createStatement(cn,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = ss.executeQuery(sql);
			return rs;
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_DYNAMICDELETE_DATABASE_DELETE", e
						.getMessage());
			}
		}
	}

}
