package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.cache.CachableXRefService;
import com.tibco.bw.palette.smartmapper.common.cache.XRefCache;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.OneToManyResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public abstract class XRefStoreJdbc extends XRefStore implements
		CachableXRefService, XRefStoreJDBCConstants {
	
	protected String datasource;

	protected static class CreateIfNotExistsResult {
		public long entryId; // entryId of object
		public boolean created;
		public XRefObject obj;
		
	}

	private int length = 17;
	protected XRefCache cache;

	/**
	 * Queues the needed SQL in sqlList instead of running it, so the caller decides when to
	 * execute the batch. Returns the existing mapping to the new entry's participant, or a new
	 * result for the link that joins both entries.
	 */
	public LookupResult maintainMappingBatched(MapEntry baseEntry,
			MapEntry newEntry, List sqlList) throws XRefException {
		validate(baseEntry);
		validate(newEntry);
		try {

			// begin with create if not exists
			CreateIfNotExistsResult baseEntryResult = createIfNotExists(
					baseEntry.getObject(), sqlList);
			if (baseEntryResult.created) {
				baseEntry.setObject(baseEntryResult.obj);
			}
			long linkId = -1;
			LookupResult[] results = null;
			LookupResult result = null;
			boolean baseEntryLinked = false;
			boolean newEntryLinked = false;
			// if object entry was created when you attempted to create it,
			// skip checking for existing mapping
			if (!baseEntryResult.created) {
				// do lookup with baseEntry
				// if baseEntry is already linked, ensure input object is
				// compatible
				// with the one in the result set
				results = lookupOneToMany(baseEntry, null);
				result = null;
				if (results != null) {
					findResult: for (int i = 0; i < results.length; i++) {
						LookupResult theResult = results[i];
						if (theResult.getMapEntry().getObject().getParticipant()
								.equals(newEntry.getObject().getParticipant())) {
							result = theResult;
							break findResult;
						}
					}
				}

				// An existing mapping to the new entry's participant ends the call without
				// writing; a non-automatic new entry must equal the mapped one or the call fails.
				if (result != null) {
					if (!newEntry.getObject().isAutomatic()) {
						if (!result.getMapEntry().equals(newEntry)) {
							throw new XRefException(
									"ERR_MAINTAIN_MAPPING_MISMATCH",
									"Maintain mapping failed. Mapping already exists but does not match input entries: "
											+ baseEntry.toString() + " , "
											+ newEntry.toString());
						}

					}
					// The lookup already done is cached so a repeat call for this base entry can
					// skip the database.
					if (cache != null) {
						cache.addLookupResult(baseEntry, results);
					}
					return result;
				}
				// no mapping to the new entry's participant was found,
				// get the link ID of the base entry if it has been
				// linked.
				linkId = getLinkId(baseEntry);
				if (linkId != -1) {
					// base entry does have an existing linkId that was
					// found.
					baseEntryLinked = true;
				}
			}

			// ensure that the new entry already exists - if not, create it
			CreateIfNotExistsResult newEntryResult = createIfNotExists(
					newEntry.getObject(), sqlList);
			if (newEntryResult.created) {
				newEntry.setObject(newEntryResult.obj);
			} else if (linkId == -1) {
				// newEntry was not created, and LinkId not found through
				// baseEntry
				// try to find it using newEntry
				linkId = getLinkId(newEntry);
				if (linkId != -1) {
					// newEntry does have an existing linkId that was found.
					newEntryLinked = true;
				}
			}

			// Only when neither the base entry nor the new entry yielded a link does a fresh link
			// id get allocated; -1 means no link throughout.
			if (linkId == -1) {
				// no existing link id was found, create a new link id for the
				// mapping
				linkId = getNewLinkId();
			}
			// link the new entry with the link id if it needs to be linked
			if (!newEntryLinked) {
				batchInsertMapping(newEntry, linkId, newEntryResult.entryId, 0,
						sqlList);
			}
			// link the base entry with the link id if it needs to be linked
			if (!baseEntryLinked) {
				batchInsertMapping(baseEntry, linkId, baseEntryResult.entryId,
						0, sqlList);
			}
			// if neither entry was linked prior to calling maintain mapping,
			// then a new mapping was added. Add audit entry
			if (!baseEntryLinked && !newEntryLinked) {
				batchInsertAuditInfo(baseEntry.getRelationship(), linkId,
						sqlList);
			}
			// Exactly one side was linked before this call, so a member joins an existing mapping
			// and only the audit row is updated, never inserted.
			if (baseEntryLinked ^ newEntryLinked) {
				// only one of the entities was linked prior to calling
				// maintain mapping: a new entity is added to an existing
				// mapping
				Relationship rel = baseEntryLinked ? baseEntry.getRelationship()
						: newEntry.getRelationship();
				if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
					{
						// auditing enabled - update audit info
						sqlList.add(getUpdateAuditSqlWrapper(rel, linkId));
					}
				}
			}

			result = new LookupResult(linkId, newEntry, newEntryResult.entryId);

			// refresh the cached lookup for the base entry
			if (cache != null) {
				cache.addLookupResult(baseEntry,
						lookupOneToMany(baseEntry, null));
			}
			return result;
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("Failed to create mappings.", e);
			}
		}
	}

	public void executeBatchWithBinding(List sqlList, Connection cn)
			throws SQLException {
		// Statements are grouped by SQL text so each distinct statement is prepared once and all
		// its parameter sets go into one batch; order is kept within a group but not across
		// groups, since Hashtable key order is unspecified.
		Hashtable formedSqlTable = new Hashtable();
		for (int i = 0; i < sqlList.size(); i++) {
			SQLWrapper sqlWrapper = (SQLWrapper) sqlList.get(i);
			if (formedSqlTable.isEmpty()
					|| formedSqlTable.get(sqlWrapper.getSql()) == null) {
				ArrayList valueList = new ArrayList();
				valueList.add(sqlWrapper);
				formedSqlTable.put(sqlWrapper.getSql(), valueList);
			} else {
				((List) formedSqlTable.get(sqlWrapper.getSql()))
						.add(sqlWrapper);
			}
		}

		// Each statement is prepared and batch-executed on the caller's connection; commit and
		// rollback are left to the caller's transaction.
		for (Enumeration e = formedSqlTable.keys(); e.hasMoreElements();) {
			String sql = (String) e.nextElement();
			PreparedStatement statement = cn.prepareStatement(sql);
			List valueList = (List) formedSqlTable.get(sql);
			for (int i = 0; i < valueList.size(); i++) {
				SQLWrapper sqlWrapper = (SQLWrapper) valueList.get(i);
				// Parameters bind positionally from 1, so a wrapper's value and type arrays must
				// be the same length and in placeholder order.
				for (int j = 0; j < sqlWrapper.getValueArray().length; j++) {
					statement.setObject(j + 1, sqlWrapper.getValueArray()[j],
							sqlWrapper.getTypeArray()[j]);
				}
				statement.addBatch();
			}
			statement.executeBatch();
		}
	}

	@Override
	public OneToManyResult maintainMappingOneToMany(MapEntry oneEntry,
			MapEntry[] manyEntries, int maintainMode) throws XRefException {
		validate(oneEntry);
		validate(manyEntries);
		Transaction trans = null;
		try {
			// Checked before indexing manyEntries[0], which would otherwise fail on an empty
			// array.
			if (manyEntries == null || manyEntries.length == 0) {
				throw new XRefException("ERR_INVALID_ARGS",
						"Invalid arguments. Many side of relationship cannot be empty.");
			}

			// Relationship used to describe one to many relationship
			Relationship rel = oneEntry.getRelationship();
			// The first many entry fixes the participant and automatic flag every other many entry
			// must share; relationship and participant are compared by reference.
			Participant part = manyEntries[0].getObject().getParticipant();
			boolean manyAutomatic = manyEntries[0].getObject().isAutomatic();

			// ensure all entries belong to the same one to many
			// relationship, belong to the same Participant
			// and have the same automatic status
			for (int i = 0; i < manyEntries.length; i++) {
				if (rel != manyEntries[i].getRelationship()) {
					throw new XRefException("ERR_INVALID_ARGS",
							"Invalid arguments. All entries must be in the same relationship.");
				}
				if (part != manyEntries[i].getObject().getParticipant()) {
					throw new XRefException(
							"ERR_INVALID_ARGS",
							"Invalid arguments. All entries on many side of relationship must reference the same Participant.");
				}
				if (manyAutomatic != manyEntries[i].getObject().isAutomatic()) {
					throw new XRefException(
							"ERR_INVALID_ARGS",
							"Invalid arguments. All entries on many side of relationship have the same automatic status.");
				}
			}
			// SQL is collected here and executed in batches later
			ArrayList sqlList = new ArrayList();
			long linkId = -1;
			boolean oneEntryLinked = false;
			List entriesToRemove = null;
			long entryId = -1;
			// An automatic one entry is never looked up by its own values, so entryId stays -1 and
			// the branch below may recover it through the many side.
			if (!oneEntry.getObject().isAutomatic()) {
				// lookups are not done if oneEntry's Participant is automatic
				entryId = getEntryId(oneEntry.getObject());
			}
			if (entryId != -1) {
				// object table contains an entry for oneEntry
				// need to check for link
				// check for link using oneEntry first
				LookupResult[] results = lookupOneToMany(oneEntry, part);
				if (results != null) {
					// When the many side is automatic, an existing mapping is returned as is
					// without any change.
					if (manyAutomatic) {
						return new OneToManyResult(results[0].getLinkId(),
								oneEntry, results, entryId);
					}
					// Modes: 0 requires the stored many side to match exactly, 1 appends, 3 also
					// updates existing objects; in modes 1 and 3 entriesToRemove holds stored
					// results the input does not cover.
					if (maintainMode == 0) { // ensure existing entries match
						if (results.length == manyEntries.length
								&& removeEntriesFromResults(manyEntries,
										results).size() == 0) {
							// full match, we are done - no need to add any new
							// Entries to link or any db access at all
							return new OneToManyResult(results[0].getLinkId(),
									oneEntry, results, entryId);
						}
						throw new XRefException("ERR_MAINTAIN_MAPPING_MISMATCH",
								"Maintain mapping (one to many) failed. Input entries must match the existing values. Additions or removal of entries on the many side of the relationship is not allowed");
					} else if (maintainMode == 1) { // append
						entriesToRemove = removeEntriesFromResults(manyEntries,
								results);
					} else if (maintainMode == 3) { // maintain
						entriesToRemove = removeEntriesFromResults(manyEntries,
								results);
					}
				}
				// either no entries were found, or for appending new entries,
				// oneEntry linked entries - this will be used when creating the
				// link
				linkId = getLinkId(oneEntry);
				if (linkId != -1) {
					oneEntryLinked = true;
				}
			} else if (oneEntry.getObject().isAutomatic() && !manyAutomatic) {
				// find the mapping for one entry so that appending entries on
				// the many side of the relationship will work
				for (int i = 0; i < manyEntries.length; i++) {
					// The first many entry already mapped to the one entry's participant supplies
					// its object, entry id and link; later entries are not consulted.
					LookupResult result = lookup(manyEntries[i], oneEntry
							.getObject().getParticipant());
					if (result != null) {
						oneEntry.setObject(result.getMapEntry().getObject());
						entryId = result.getEntryId();
						linkId = result.getLinkId();
						oneEntryLinked = true;
						break;
					}
				}
				if (oneEntryLinked) {
					LookupResult[] results = lookupOneToMany(oneEntry, part);
					// one entry was found in the cross reference,
					// need to filter out entries that already exist in the
					// mapping
					if (maintainMode == 1) {
						// append
						entriesToRemove = removeEntriesFromResults(manyEntries,
								results);
					}
					if (maintainMode == 3) {
						// maintain
						entriesToRemove = removeEntriesFromResults(manyEntries,
								results);
					} else if (maintainMode == 0) { // ensure existing entries
						// match
						if (results.length != manyEntries.length) {
							// different lengths - not the same
							throw new XRefException(
									"ERR_MAINTAIN_MAPPING_MISMATCH",
									"Input entries must match the existing values. Additions or removal of entries on the many side of the relationship is not allowed");
						}
						if (removeEntriesFromResults(manyEntries, results)
								.size() != 0) {
							throw new XRefException(
									"ERR_MAINTAIN_MAPPING_MISMATCH",
									"Input entries must match the existing values. Additions or removal of entries on the many side of the relationship is not allowed");
						}
					}
				}
			}
			CreateIfNotExistsResult oneEntryResult = createIfNotExists(
					oneEntry.getObject(), sqlList, entryId);
			if (oneEntryResult.created) {
				oneEntry.setObject(oneEntryResult.obj);
			}
			// ensure that the many entries already exist - if not, create them;
			// created or unlinked entries are collected for linking
			ArrayList unlinkedEntries = new ArrayList();
			ArrayList unlinkedResults = new ArrayList();
			CreateIfNotExistsResult[] manyResults = new CreateIfNotExistsResult[manyEntries.length];
			for (int i = 0; i < manyResults.length; i++) {
				if (maintainMode == 3) {
					manyResults[i] = createIfNotExistsOrUpdate(
							manyEntries[i].getObject(), sqlList, -1L);
				} else {
					manyResults[i] = createIfNotExists(manyEntries[i]
							.getObject(), sqlList);
				}
				if (manyResults[i].created) {
					manyEntries[i].setObject(manyResults[i].obj);
					unlinkedEntries.add(manyEntries[i]);
					unlinkedResults.add(manyResults[i]);
				} else {
					// entry was not created, look up its link id
					long thisLinkId = getLinkId(manyEntries[i]);
					// An existing many object with no link is linked below like a newly created
					// one.
					if (thisLinkId == -1) {
						unlinkedEntries.add(manyEntries[i]);
						unlinkedResults.add(manyResults[i]);

					} else if (linkId != -1 && thisLinkId != linkId) {
						throw new XRefException(
								"ERR_INVALID_ARGS",
								"Invalid arguments. All the entries on the many side of a relationship that already exist in a mapping, must exist in the same mapping. Each of these entries must have the same link ID");
					}
					if (thisLinkId != -1) {
						// manyEntries[i] does have an existing linkId that was
						// found.
						linkId = thisLinkId;
					}
				}
			}
			boolean isNewLink = false;
			if (linkId == -1) {
				// there was no link id for any of the entities
				isNewLink = true;
				linkId = getNewLinkId();
			}

			// Begin SQL execution and commit changes to database
			trans = TransactionContext.startTransaction();
			Connection cn = trans.getConnection(datasource);
			executeBatchWithBinding(sqlList, cn);
			// Cleared after each batch because executeBatchWithBinding does not empty the list,
			// and the same statements would otherwise run again.
			sqlList.clear(); // do not prematurely re-execute data

			// link the one entry; if it is already linked, nothing is
			// inserted
			boolean updateAuditInfo = false;
			if (!oneEntryLinked) {
				// oneEntry link does not exist yet - need to create a new one
				sqlList.add(getInsertMappingSqlWrapper(oneEntry, linkId,
						oneEntryResult.entryId, 0));
				if (isNewLink) {
					// a new link/mapping was created for the list of entries.
					if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
						// add audit info
						sqlList.add(getInsertAuditSqlWrapper(rel, linkId));
					}
				}
				// execute the link creation for oneEntry before the entries
				// on the many side are linked
				executeBatchWithBinding(sqlList, cn);
				sqlList.clear(); // do not prematurely re-execute data

			}
			// Removals run before the unlinked entries are inserted.
			if (entriesToRemove != null) {
				updateAuditInfo = true;
				for (int i = 0; i < entriesToRemove.size(); i++) {
					// remove the mapping.
					LookupResult result = (LookupResult) entriesToRemove.get(i);
					SQLWrapper[] sqlWrappers = getDeleteMappingSqlWrapper(result
							.getMapEntry(), result.getEntryId());
					for (int j = 0; j < sqlWrappers.length; j++) {
						sqlList.add(sqlWrappers[j]);
					}
				}

				executeBatchWithBinding(sqlList, cn);
				sqlList.clear();
			}

			for (int i = 0; i < unlinkedEntries.size(); i++) {
				updateAuditInfo = true;
				CreateIfNotExistsResult entryResult = (CreateIfNotExistsResult) unlinkedResults
						.get(i);
				MapEntry entry = (MapEntry) unlinkedEntries.get(i);
				// Each newly linked many entry gets its own sequence number, unlike the one side.
				long entrySeq = getNewEntrySeq();
				sqlList.add(getInsertMappingSqlWrapper(entry, linkId,
						entryResult.entryId, entrySeq));
			}
			// execute SQL that links the unlinked entries
			executeBatchWithBinding(sqlList, cn);
			sqlList.clear();
			// The audit row is touched only when a mapping row was added or removed, not when the
			// input matched what was stored.
			if (updateAuditInfo) {
				// Only update the audit info if an entry was actually added or
				// deleted.
				// If all entry values are the same, then there is no audit info
				// to
				// update.
				if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
					// add audit info
					sqlList.add(getUpdateAuditSqlWrapper(rel, linkId));
					executeBatchWithBinding(sqlList, cn);
					sqlList.clear(); // end auditing
				}
			}
			// constructing one to many results from created items
			LookupResult[] results = new LookupResult[manyEntries.length];
			for (int i = 0; i < manyEntries.length; i++) {
				results[i] = new LookupResult(linkId, manyEntries[i],
						manyResults[i].entryId);
			}
			// Committed only after all batches succeed; on any exception the finally block cleans
			// up the uncommitted transaction.
			trans.commit();
			return new OneToManyResult(linkId, oneEntry, results,
					oneEntryResult.entryId);
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_MAINTAIN_MAPPING_ONE_TO_MANY",
						"Failed to create mappings.", e);
			}
		} finally {
			Transaction.cleanup(trans);
		}
	}

	protected void updatePartsIfNeeded(MapEntry[] entries,
			LookupResult[] results) throws XRefException {
		for (int i = 0; i < entries.length; i++) {
			for (int j = 0; j < results.length; j++) {
				LookupResult result = results[j];
				// object is different from the entry input to maintain mapping
				// but equal based on possible keys
				if (!result.getMapEntry().isSameAs(entries[i])
						&& result.getMapEntry().equals(entries[i])) {
					XRefObject resObj = result.getMapEntry().getObject();
					XRefObject newObj = XRefObject.copyNonKeyFields(resObj,
							entries[i].getObject());
					updateObject(newObj, newObj);
					break;
				}
			}
		}
	}
	@Override
	public long createMapping(MapEntry[] entries, boolean createObjects)
			throws XRefException {
		validate(entries);
		// The first entry's relationship decides the kind of mapping for the whole array.
		if (entries[0].getRelationship().isIdentityRealtionship()) {
			return createIdentityMapping(entries, createObjects);
		}
		return createAssociationMapping(entries, createObjects);
	}

	private long createAssociationMapping(MapEntry[] entries,
			boolean createObjects) throws XRefException {
		validate(entries);
		try {
			// Entries are sorted before ids are given out, so objects are handled and mapped in
			// sorted order, not input order.
			entries = sort(entries);
			long linkId = getNewLinkId();
			for (int i = 0; i < entries.length; i++) {
				long entryId = -1;
				if (createObjects) {
					entryId = getEntryId(entries[i].getObject());
					if (entryId == -1) {
						entryId = getNewEntryId();
						entries[i].getObject().setEntryId(entryId);
						// Each new object is inserted and committed in its own transaction, so an
						// error later leaves earlier objects in place.
						executeSQLWrapper(getInsertObjectSqlWrapper(entries[i].getObject()));
					} else {
						entries[i].getObject().setEntryId(entryId);
					}
				} else { // tries to create the mapping and handle the entry not
					// found error
					entryId = getEntryId(entries[i].getObject());
					if (entryId == -1) {
						throw new XRefException("ERR_ENTRY_NOT_FOUND",
								"Failed to map entry: " + entries[i].toString()
										+ " Entry does not exist in object table.");
					}
					entries[i].getObject().setEntryId(entryId);
				}
			}
			// All entries share one link id and sequence 0 in a single mapping insert.
			executeSQLWrapper(getInsertMappingSqlWrapper(entries, linkId, 0L));
			return linkId;
		} catch (SQLException e) {
			throw createXRefException(e, "ERR_CREATE_MAPPING",
					"Failed to create mappings.", null);
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_CREATE_MAPPING",
						"Failed to create mappings.", e);
			}
		}
	}

	private long createIdentityMapping(MapEntry[] entries, boolean createObjects)
			throws XRefException {
		validate(entries);
		try {
			entries = sort(entries);
			long linkId = getNewLinkId();
			ArrayList wrappers = new ArrayList();
			for (int i = 0; i < entries.length; i++) {
				long entryId = -1;
				if (createObjects) {
					entryId = getEntryId(entries[i].getObject());
					if (entryId == -1) {
						entryId = getNewEntryId();
						entries[i].getObject().setEntryId(entryId);
						wrappers.add(getInsertObjectSqlWrapper(entries[i]
								.getObject()));
					} else {
						entries[i].getObject().setEntryId(entryId);
					}
				} else { // tries to create the mapping and handle the entry not
					// found error
					entryId = getEntryId(entries[i].getObject());
					if (entryId == -1) {
						throw new XRefException("ERR_ENTRY_NOT_FOUND",
								"Failed to map entry: " + entries[i].toString()
										+ " Entry does not exist in object table.");
					}
					entries[i].getObject().setEntryId(entryId);
				}
				long entrySeq = 0;
				// Only for bulk-load input, judged by the first entry, do participants on a many
				// side get a fresh sequence; all others use 0.
				if (entries[0].isBulkLoadEntry()) {
					if (entries[i].getRelationship().getParticipantEntry(
							entries[i].getObject().getParticipant().getId())
							.isMany()) {
						entrySeq = getNewEntrySeq();
					}
				}
				wrappers.add(getInsertMappingSqlWrapper(entries[i], linkId,
						entryId, entrySeq));
			}
			if (entries.length > 0) {
				// update audit info
				Relationship rel = entries[0].getRelationship();
				if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
					wrappers.add(getInsertAuditSqlWrapper(rel, linkId));
				}
			}
			if (wrappers.size() != 0) {
				SQLWrapper[] sqlWrappers = new SQLWrapper[wrappers.size()];
				sqlWrappers = (SQLWrapper[]) wrappers.toArray(sqlWrappers);
				// Object rows, mapping rows and the audit row are written in one transaction, in
				// the order collected.
				batchExecuteSQLWrapper(sqlWrappers);
			}
			return linkId;
		} catch (SQLException e) {
			throw createXRefException(e, "ERR_CREATE_MAPPING",
					"Failed to create mappings.", null);
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_CREATE_MAPPING",
						"Failed to create mappings.", e);
			}
		}
	}

	private void executeSQLWrapper(SQLWrapper sqlWrapper) throws Exception {
		Transaction trans = TransactionContext.startTransaction();
		try {
			Connection cn = trans.getConnection(datasource);
			PreparedStatement statement = cn
					.prepareStatement(sqlWrapper.getSql());
			for (int i = 0; i < sqlWrapper.getValueArray().length; i++) {
				statement.setObject(i + 1, sqlWrapper.getValueArray()[i],
						sqlWrapper.getTypeArray()[i]);
			}
			statement.execute();
		} catch (Exception e) {
			// Rolled back and rethrown on any failure; commit happens only after the statement
			// ran.
			trans.rollback();
			throw e;
		}
		trans.commit();
	}

	private void batchExecuteSQLWrapper(SQLWrapper[] sqlWrappers)
			throws Exception {
		Transaction trans = TransactionContext.startTransaction();
		Connection cn = trans.getConnection(datasource);
		try {
			for (int j = 0; j < sqlWrappers.length; j++) {
				PreparedStatement statement = cn.prepareStatement(sqlWrappers[j]
						.getSql());
				for (int i = 0; i < sqlWrappers[j].getValueArray().length; i++) {
					statement.setObject(i + 1, sqlWrappers[j].getValueArray()[i],
							sqlWrappers[j].getTypeArray()[i]);
				}
				statement.execute();
			}
		} catch (SQLException e) {
			trans.rollback();
			throw e;
		}
		trans.commit();
	}
}
