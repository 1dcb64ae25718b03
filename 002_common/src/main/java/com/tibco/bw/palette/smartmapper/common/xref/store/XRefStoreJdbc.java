/*
 * Persists cross-reference data through JDBC: metadata tables describe applications,
 * relationships, participants and their keys, each participant gets a generated object table keyed
 * by entry_id, and relationships get generated mapping tables joined by link_id (identity) or by
 * one column per participant table (two-party association). loadSchema rebuilds the in-memory
 * schema. The overridden schema hooks queue SQL in reconcileSqls, which generateReconcileSqls
 * (after calling super.reconcile) returns or reconcile(boolean, ...) executes. Data operations
 * draw ids in blocks of ten from id_generation and record changes in cache_sync for an attached
 * XRefCache. Bulk extraction can chunk by keeping the open ResultSet in the BulkExtractContext.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.cache.CachableXRefService;
import com.tibco.bw.palette.smartmapper.common.cache.XRefCache;
import com.tibco.bw.palette.smartmapper.common.fw.cache.XRefLocalCache;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Tracker;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionException;
import com.tibco.bw.palette.smartmapper.common.fw.thread.TaskManager;
import com.tibco.bw.palette.smartmapper.common.sdk.tools.DateTimeParser;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext_Filter;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractResults;
import com.tibco.bw.palette.smartmapper.common.xref.DateTimeUtil;
import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.MetadataIncompleteException;
import com.tibco.bw.palette.smartmapper.common.xref.OneToManyResult;
import com.tibco.bw.palette.smartmapper.common.xref.XRefDbConnectionException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch;
import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefJDBCBatch;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Index;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchemaDiff;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

/**
 * Abstract base for the database-specific stores. A subclass must supply the create-table and
 * index DDL and the audit-change statements for participants and associations, and it may override
 * getTSFunction and convertStrToTimestamp. Each instance keeps mutable state of its own: the id
 * blocks, the table-name set and the reconcile queues.
 */
public abstract class XRefStoreJdbc extends XRefStore implements CachableXRefService, XRefStoreJDBCConstants {
	/**
	 * Datasource name handed to Transaction.getConnection by every query in this class; it is
	 * fixed at construction.
	 */
	protected String datasource;

	/**
	 * Participants inserted during the current reconcile pass. generateReconcileSqls and
	 * reconcile(boolean, ...) create the list before calling super.reconcile and set it to null
	 * after building the participant tables, so it is only non-null inside that pass.
	 */
	private ArrayList addedParticipants;

	/**
	 * Relationships inserted during the current reconcile pass, with the same lifetime as
	 * addedParticipants. Only the identity or two-participant entries in it get mapping tables.
	 */
	private ArrayList addedRelationships;

	/**
	 * Upper bound on the length of a generated table name, sequence suffix included. For
	 * participant "CustomerAccount" and sequence value 42, "PART_CustomerAccount" (20 characters)
	 * plus "_42" (3) exceeds 17. The prefix is therefore cut to 14 characters, giving
	 * "PART_CustomerA_42".
	 */
	private int length = 17;

	protected static final String EXTRACTIONFILTER_PROP = "extractionFilter";

	protected static final String PARTICIPANTFIELD_PROP = "participantFieldName";

	protected static final String WHERE_PROP = "where";

	protected static final String ORWHERE_PROP = "orWhere";

	/**
	 * Row names in id_generation read by getNextSequence; the generator methods below pass the
	 * same literal strings rather than these constants.
	 */
	static final String PARTICPANT_TABLE_ID_SEQ = "participant_table_id";

	static final String MAP_TABLE_ID_SEQ = "map_table_id";

	static final String ENTRY_ID_SEQ = "entry_id";

	static final String ENTRY_SEQ_SEQ = "entry_seq_id";

	static final String LINK_ID_SEQ = "link_id";

	static final String IS_KEY_ATTR_NAME = "is_key";

	static final String IS_REQUIRED_ATTR_NAME = "is_required";

	static final String INDENT_SPACE = "    ";

	/**
	 * System property name. When its value is "true" in any letter case, generateReconcileSqls
	 * also emits create view statements for new relationships, unless it is called for display.
	 */
	private static final String IS_VIEW_ON = "com.tibco.solution.view";

	/**
	 * Supplies the user-facing texts for the two MetadataIncompleteException keys thrown in
	 * loadSchema.
	 */
	ResourceBundle bundle = ResourceBundle.getBundle(
			XRefStoreResouceBundle.class.getName());

	/**
	 * Taken once when the store is constructed, so now holds the construction time rather than a
	 * per-call time.
	 */
	Calendar currenttime = Calendar.getInstance();

	Date now = new Timestamp(currenttime.getTime().getTime());

	/**
	 * Lower-cased names of all tables visible through the connection metadata. getTableNameSet
	 * loads them on first use and they are then reused for the life of the store.
	 * generateTableName and generateMappingTableName retry until their candidate is not in this
	 * set.
	 */
	private Set<String> tableNameSet;

	/**
	 * Entry ids are handed out from blocks of ten reserved in id_generation; start is the first id
	 * of the block and cur the last one issued. The initial -100 makes cur minus start equal 100,
	 * so the very first call reserves a block.
	 */
	protected long curEntryId = 0;

	protected long startEntryId = -100;

	protected long curEntrySeq = 0;

	protected long startEntrySeq = -100;

	/**
	 * Link ids and entry sequence numbers use the same block scheme as entry ids, each with its
	 * own pair of counters.
	 */
	protected long curLinkId = 0;

	protected long startLinkId = -100;

	/**
	 * Optional cache, set only through setCache. getEntryId and getLinkId consult it before
	 * querying, and maintainMappingBatched refreshes it with the mappings it finds.
	 */
	protected XRefCache cache;

	/**
	 * Highest cache_sync seq already reported. The value -1 means setCache has not run, and
	 * getExpiredObjects refuses to work in that state.
	 */
	protected long lastSyncSeq = -1;

	/**
	 * Created lazily by getTaskManager or replaced by initTaskManager, and closed by close.
	 */
	protected TaskManager taskManager;

	private int type;

	/**
	 * Both versions come from the last row of version_table read by loadSchema and are compared by
	 * versionsDiffer.
	 */
	protected int previous_version;

	protected int current_version;

	/**
	 * JDBC SQLSTATE convention reported by the driver, read in loadSchema. createXRefException
	 * treats class 08 states as connection failures only when this is 1, the X/Open convention. It
	 * stays -1 if loadSchema never ran or the driver refused the call.
	 */
	protected int sqlStateType = -1;

	private boolean isViewOn;
	/**
	 * Metadata and DDL statements queued by the schema hooks. Each reconcile pass starts with a
	 * fresh list, and generateReconcileSqls appends it to its result and then sets it to null.
	 */
	private ArrayList reconcileSqls = new ArrayList();

	public XRefStoreJdbc(String datasource, int type) {
		this.datasource = datasource;
		this.type = type;
		// Read once per store, so later changes to the system property have no effect on this
		// instance.
		String tmp = System.getProperty(IS_VIEW_ON);
		isViewOn = (tmp == null) ? false : tmp.equalsIgnoreCase("true");
	}

	public int getType() {
		return type;
	}

	public void initTaskManager(int numThreads) {
		// Any previous manager is closed first. A failure while closing is printed and otherwise
		// ignored, so the new manager is still created.
		if (this.taskManager != null)
			try {
			  this.taskManager.close();
			} catch (Exception e) {
			  e.printStackTrace();
			}
	  this.taskManager = new TaskManager(numThreads, numThreads, 1000);
	}


	public TaskManager getTaskManager() { 
	  // Without a prior initTaskManager call, a manager with the fixed arguments 5, 5 and 1000 is
	  // created on first request.
	  if (this.taskManager == null)
		this.taskManager = new TaskManager(5, 5, 1000);
	  return this.taskManager;
	}

	public String getDatasource() {
		return this.datasource;
	}

	/**
	 * True when version_table reported different previous and current versions in the last
	 * loadSchema; both values are 0 before loadSchema has run.
	 */
	public boolean versionsDiffer() {
		if (this.current_version != this.previous_version) {
			return true;
		}
		return false;
	}


	/**
	 * Rebuilds the whole schema in one transaction. The queries run in dependency order:
	 * applications before participants, which look up their application by id; relationships and
	 * participants before participant_relationship rows, which look up both; and key parts last.
	 * Only metadata rows with deleted = 'N' are read, and the store's schema is replaced only
	 * after the commit succeeds.
	 */
	@Override
	public XRefSchema loadSchema() throws XRefException {
		XRefSchema schema = new XRefSchema();

		Transaction trans  = null;
		String sql = null;

		try {
			trans  = TransactionContext.startTransaction();
			Connection cn = trans.getConnection(datasource);
			// The SQLSTATE convention is recorded so createXRefException can recognise connection
			// errors. A driver that cannot report it leaves sqlStateType unchanged.
			DatabaseMetaData dbMeta = cn.getMetaData();
			if (dbMeta != null) {
				try {
					sqlStateType = dbMeta.getSQLStateType();
				} catch (SQLException se) {
					;
				}
			}
			sql = "select previous_version, current_version from version_table";
			ResultSet rs = null;
			// A missing version_table surfaces as a SQLException here. It is turned into a
			// MetadataIncompleteException carrying a bundle key, which the outer catch swaps for
			// the translated text.
			try {

				PreparedStatement ps = trans.prepareStatement(cn, sql);

				rs = trans.executeQuery(ps);
				// When version_table holds several rows, the values from the last row read win.
				while (rs.next()) {

					previous_version = rs.getInt("previous_version");
					current_version = rs.getInt("current_version");

				}
			} catch (SQLException e) {

				throw new MetadataIncompleteException("version.info.missing");
			}
			sql = "select app_id, app_name from application where deleted = 'N'";
			PreparedStatement ps = trans.prepareStatement(cn, sql);
			rs = trans.executeQuery(ps);
			while (rs.next()) {
				String appId = rs.getString("app_id");
				String appName = rs.getString("app_name");
				schema.addApplication(new Application(appId, appName));
			}

			sql = "select rel_id, rel_name, rel_type, mapping_table_name, audit_enabled, audit_table_name from relationship where deleted = 'N'";
			ps = trans.prepareStatement(cn, sql);
			rs = trans.executeQuery(ps);
			while (rs.next()) {
				String relId = rs.getString("rel_id");
				String relName = rs.getString("rel_name");
				String relType = rs.getString("rel_type");
				String tableName = rs.getString("mapping_table_name");
				boolean audit = rs.getString("audit_enabled").equals("Y");
				String audit_tableName = rs.getString("audit_table_name");
				schema.addRelationship(new Relationship(relId, relName,
						tableName, relType, audit, audit_tableName));
			}

			sql = "select part_id, app_id, part_name, table_name, automatic, audit_enabled from participant where deleted = 'N'";
			ps = trans.prepareStatement(cn, sql);
			rs = trans.executeQuery(ps);
			while (rs.next()) {
				String partId = rs.getString("part_id");
				String appId = rs.getString("app_id");
				String partName = rs.getString("part_name");
				String tableName = rs.getString("table_name");
				// Any automatic value other than "Y", null included, marks a participant with
				// declared key parts.
				boolean automatic = "Y".equals(rs.getString("automatic"));
				boolean audit = rs.getString("audit_enabled").equals("Y");
				Application app = schema.getApplication(appId);

				Participant participant = new Participant(partId, app,
						partName, tableName, automatic, audit);
				schema.addParticipant(participant);
			}

			sql = "select part_id, rel_id, cardinality from participant_relationship where deleted = 'N'";
			ps = trans.prepareStatement(cn, sql);
			rs = trans.executeQuery(ps);
			while (rs.next()) {
				String partId = rs.getString("part_id");
				String relId = rs.getString("rel_id");
				int cardinality = rs.getInt("cardinality");
				Relationship rel = schema.getRelationship(relId);
				Participant part = schema.getParticipant(partId);
				// Both ids must belong to non-deleted rows loaded above; the cardinality is taken
				// straight from the column.
				rel.addParticipant(part, cardinality);
			}
			try {
				// Ordering by part_id and key_index hands each participant its key parts in index
				// order. Any failure in this block, such as a database lacking these columns, is
				// reported under the db.version.lessthan6 key.
				sql = "select part_id, key_name, key_type, length, is_key, is_required, key_index from participant_key where deleted = 'N' order by part_id, key_index";
				ps = trans.prepareStatement(cn, sql);
				rs = trans.executeQuery(ps);
				while (rs.next()) {
					String partId = rs.getString("part_id");
					String keyName = rs.getString("key_name");
					String keyType = rs.getString("key_type");
					int length = rs.getInt("length");
					String isKey = rs.getString("is_key");
					String isRequired = rs.getString("is_required");
					int keyIndex = rs.getInt("key_index");
					Participant part = schema.getParticipant(partId);
					// Key rows of automatic participants are ignored, since those participants
					// carry only a generated id.
					if (!part.isAutomatic()) {
						part.addKeyPart(new KeyPart(keyName, keyType, length,
								isKey, isRequired, keyIndex));
					}
				}
			} catch (Exception e) {
				throw new MetadataIncompleteException("db.version.lessthan6");
			}
			trans.commit();
		} catch (SQLException e) {
			// SQL errors outside the two guarded blocks are reported together with the last
			// statement tried, held in sql.
			throw createXRefException(e, "ERR_LOAD_ER_MODEL_FAILED",
					"Failed to load ER Model.", sql);
		} catch (Exception e) {
			// The message of the caught exception is a bundle key; any message other than
			// db.version.lessthan6 falls through to the version-info text.
			if (e instanceof MetadataIncompleteException) {
				if ("db.version.lessthan6".equals(e.getMessage())) {
					throw new MetadataIncompleteException(
							bundle.getString("db.version.lessthan6"));
				} else {
					throw new MetadataIncompleteException(
							bundle.getString("version.info.missing"));
				}

			} else {
				throw new XRefException("ERR_LOAD_ER_MODEL_FAILED",
						"Failed to load ER Model.", e);
			}
		}finally {
			Transaction.cleanup(trans);
		}
		setSchema(schema);
		return schema;
	}

	/**
	 * Formats a SQL failure into the message. For msg "Failed to load ER Model.", SQLSTATE "08001"
	 * and vendor code 17, the text is "Failed to load ER Model. SQL State: 08001. Vendor Error
	 * Code: 17." followed by the statement on a new line. An XRefDbConnectionException is returned
	 * only for class 08 states under the X/Open convention. A null SQLSTATE always yields a plain
	 * XRefException.
	 */
	protected XRefException createXRefException(SQLException e, String code, String msg, String sql) {
		String sqlState = e.getSQLState();
		String error = msg + " SQL State: " + sqlState;
		error += ". Vendor Error Code: " + e.getErrorCode() + ".";
		if (sql != null) {
			error += " \nSQL statement: " + sql;
		}
		if (sqlState != null && sqlState.startsWith("08") && sqlStateType == 1) {
			return new XRefDbConnectionException(code, error, e);
		} else {
			return new XRefException(code, error, e);
		}
	}

	/**
	 * Schema-diff hook for a changed relationship. The existing mapping table is kept when the
	 * type is unchanged and the relationship is identity, has the same entries, is not a two-party
	 * association, or differs only in applications; then only an audit change is handled.
	 * Otherwise new mapping (and audit) tables are queued. In both cases the relationship row is
	 * updated and its participant_relationship rows are rewritten, all as queued SQL in
	 * reconcileSqls.
	 */
	@Override
	protected void updateRelationship(Relationship newRel, Relationship oldRel) throws XRefException {

		if (newRel.getRelType().equals(oldRel.getRelType())
				&& (newRel.isIdentityRealtionship() || newRel.isEntriesSame(oldRel)
					|| newRel.getParticipantEntries().size() != 2
					|| newRel.isOnlyEntriesAppDiff(oldRel))) {
			if (newRel.isAuditingEnabled() != oldRel.isAuditingEnabled())
				updateRelationshipAudit(newRel,oldRel);
		} else {
			// type change, or association change cardinality
			createTablesForRelationship(newRel);
		}
	
		updateRelationship(newRel);
		updateParticipantEntriesForRelationship(newRel);
	}

	/**
	 * Queues the statements that bring the audit table of a relationship in line
	 * with its audit setting.
	 */
	protected void updateRelationshipAudit(Relationship rel,Relationship oldRel) throws XRefException {
		try {

			String sql ="";
			// Identity relationships keep audit data in a separate table. The old table is dropped
			// if it had a name, and when auditing is now on, a fresh name is derived from the
			// mapping table and its create statement is queued. Association audit columns live in
			// the mapping table, so the subclass decides those statements.
			if (rel.isIdentityRealtionship()) {
				if (oldRel.getAuditTableName() != null) {
					sql = "drop table " + oldRel.getAuditTableName();
					reconcileSqls.add(sql);
				}
				if (rel.isAuditingEnabled()) {
					generateAuditTableName(rel);
					sql = createAuditTableSql(rel);
					reconcileSqls.add(sql);
				}
			}else{
				modifyAssRelAudit(rel,reconcileSqls);
			}
		} catch (Exception e) {
			// XRefExceptions pass through unchanged; anything else is wrapped with the
			// relationship in the message.
			if (e instanceof XRefException)
				throw (XRefException) e;
			throw new XRefException("ERR_SYNC_ER_MODEL",
					"Failed to modify aduit infoamtion of " + rel, e);
		}
	}

	/**
	 * The subclass appends to reconcileSqls the statements that add or remove the audit columns of
	 * an association's mapping table.
	 */
	abstract void modifyAssRelAudit(Relationship rel, ArrayList reconcileSqls)throws Exception;

	/**
	 * Replaces the participant_relationship rows of the relationship: one delete of all its rows,
	 * then one insert per participant entry. Identity relationships keep each entry's cardinality.
	 * For any other type the inserted cardinality is 0, and the entry object itself is also set to
	 * 0.
	 */
	private void updateParticipantEntriesForRelationship(Relationship rel)
			throws XRefException {

		String rel_id = rel.getId();
		String sql = "delete from participant_relationship where rel_id = "
				+ getSqlString(rel_id);

		reconcileSqls.add(sql);

		Relationship.ParticipantEntry entry;
		Iterator itor = rel.getParticipantEntries().iterator();
		while (itor.hasNext()) {
			entry = (Relationship.ParticipantEntry) itor.next();
			String part_id = entry.getParticipant().getId();
			int intMany = 0;
			if (rel.isIdentityRealtionship())
				intMany = entry.getCardinality();
			else
				entry.setCardinality(intMany);

			sql = "insert into participant_relationship (part_id, rel_id, cardinality, deleted)\n    values (";
			sql += getSqlString(part_id) + ", ";
			sql += getSqlString(rel_id) + ", ";
			sql += intMany;
			sql += ", 'N')";

			reconcileSqls.add(sql);
		}
	}

	/**
	 * Queues the statements for a fresh mapping table under a newly generated name, which consumes
	 * a map_table_id value, plus its index. An audit table is also queued when the relationship is
	 * an audited identity relationship.
	 */
	private void createTablesForRelationship(Relationship rel)
			throws XRefException {
		try {
			generateMappingTableName(rel);
			String sql = createMappingTableSql(rel);
			reconcileSqls.add(sql);
			sql = createMappingIndexSql(rel);
			reconcileSqls.add(sql);

			// Audit tables exist only for identity relationships; associations keep their audit
			// dates in the mapping rows.
			if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
				generateAuditTableName(rel);
				sql = createAuditTableSql(rel);
				reconcileSqls.add(sql);
			}
		} catch (Exception e) {
			if (e instanceof XRefException)
				throw (XRefException) e;
			throw new XRefException(
					"ERR_SYNC_ER_MODEL",
					"Failed to create tables caused by the change of relationship type: "
							+ rel, e);
		}
	}

	/**
	 * Queues the update of the relationship row. The mapping table name must already be set, by
	 * insertRelationship or createTablesForRelationship; an empty name aborts the pass. Only
	 * audited identity relationships keep an audit table name, and that column is left untouched
	 * when the name is null. In every other case the name is cleared on the object and in the row.
	 */
	private void updateRelationship(Relationship rel) throws XRefException {

		try {
			String auditValue = (rel.isAuditingEnabled()) ? "Y" : "N";
			// update table name for ER model
			String mapTable = rel.getMappingTableName();
			if(mapTable == null || mapTable.equals(""))
				throw new XRefException("ERR_SYNC_ER_MODEL","fail to create mapTable for "+rel);

			String sql = "update relationship set rel_name = "
					+ getSqlString(rel.getName()) + ", rel_type = "
					+ getSqlString(rel.getRelType()) + ", audit_enabled = "
					+ getSqlString(auditValue) + ", mapping_table_name = " + getSqlString(mapTable);

			if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
				// update audit table name for ER model
				String auditTable = rel.getAuditTableName();
				if (auditTable != null)
					sql += ", audit_table_name="
							+ getSqlString(auditTable);
			}else{
				rel.setAuditTableName(null);
				// if relationship is not auditing-enabled, delete audit table name for ER model
				sql += ", audit_table_name= null ";
			}

			sql += " Where rel_id =  " + getSqlString(rel.getId()) +
					" And deleted = 'N'";
			reconcileSqls.add(sql);
		}catch (Exception e) {
			if (e instanceof XRefException)
				throw (XRefException) e;
			throw new XRefException("ERR_SYNC_ER_MODEL",
					"Failed to update relationship: " + rel, e);
		}
	}

	/**
	 * Queues a new object table, named by generateTableName, and its unique key index for a
	 * participant whose keys or automatic flag changed. auditEnabled is passed through to the
	 * subclass DDL.
	 */
	private void createsTablesForParticipant(Participant part, boolean auditEnabled) throws XRefException{
		try {
			generateTableName(part);
			String sql = createParticipantTableSql(part, auditEnabled);
			reconcileSqls.add(sql);
			sql = createParticipantIndexSql(part);
			reconcileSqls.add(sql);
		} catch (Exception e) {
			if (e instanceof XRefException)
				throw (XRefException) e;
			throw new XRefException("ERR_SYNC_ER_MODEL",
					"Failed to create tables caused by the change of participant type: " + part, e);
		}
	}

	/**
	 * Rewrites all participant_key rows of the participant: first the non-deleted rows are
	 * deleted, then one row is inserted per current key part with its type, length, flags and
	 * index.
	 */
	private void updatePartKeyparts(Participant part) throws XRefException {

		String sql = "delete from participant_key where deleted = 'N' and part_id = "
				+ getSqlString(part.getId());

		reconcileSqls.add(sql);

		String baseSql = "insert into participant_key(part_id, key_name, key_type, length, is_key, is_required, key_index, deleted)\n    values (";
		KeyPart key;
		for (Iterator iter = part.getKeyParts().iterator(); iter.hasNext();) {
			key = (KeyPart) iter.next();
			sql = baseSql + getSqlString(part.getId()) + ","
					+ getSqlString(key.getName()) + ","
					+ getSqlString(key.getType()) + "," + key.getLength() + ","
					+ getSqlString(key.getIsKey()) + ","
					+ getSqlString(key.getIsRequired()) + "," + key.getKeyIndex() + ",'N')";

			reconcileSqls.add(sql);
		}
	}

	/**
	 * Schema-diff hook for a changed participant. Changed key parts or a changed automatic flag
	 * need a new object table, created first so that the update below records the newly generated
	 * table_name; an audit-only change is left to the subclass. The participant row is always
	 * rewritten. Key rows are rewritten when a manual participant's keys changed, and a
	 * participant that became automatic loses its key rows.
	 */
	@Override
	protected void updateParticipant(Participant part,
			Participant oldPart, boolean auditEnabled) throws XRefException {
		try {

			// if participant type changes update table name for ER model
			// create new table for ER model
			// need check keyparts change

			boolean isTypeSame = part.isAutomatic() == oldPart.isAutomatic();
			boolean isKeypartSame = part.isKeypartsSame(oldPart);
			boolean isAuditSame = part.isAuditingEnabled() == oldPart.isAuditingEnabled();
			// When the keys or type change, the new table is built with the requested audit
			// setting, so modifyPartAudit is not called even if auditing also changed.
			if(!isKeypartSame || !isTypeSame){
				createsTablesForParticipant(part, auditEnabled);
			}else if(!isAuditSame) {
				modifyPartAudit(part,reconcileSqls);
			}

			String sql = "update participant set  part_name = "
					+ getSqlString(part.getName()) + ", table_name =" +
					getSqlString(part.getTableName()) +
					", automatic = "
					+ getSqlString((part.isAutomatic()) ? "Y" : "N")
					+ ", app_id = "
					+ getSqlString(part.getApplication().getId())
					+ ", audit_Enabled = "
					+ getSqlString((part.isAuditingEnabled()) ? "Y" : "N")
					+ " where deleted ='N' and part_id = "
					+ getSqlString(part.getId()) ;
			reconcileSqls.add(sql);
			if (!part.isAutomatic()) {
				if (!isKeypartSame)
					updatePartKeyparts(part);
			} else if (!oldPart.isAutomatic()) {
				sql = "delete from participant_key where deleted ='N' and part_id = "
						+ getSqlString(oldPart.getId());
				reconcileSqls.add(sql);
			}
		} catch (Exception e) {
			if (e instanceof XRefException)
				throw (XRefException) e;
			throw new XRefException("ERR_SYNC_ER_MODEL",
					"Failed to insert participant: " + part.toString(), e);
		}
	}

	/**
	 * The subclass appends to reconcileSqls the statements that add or remove the audit columns of
	 * the participant's object table.
	 */
	abstract void modifyPartAudit(Participant part, ArrayList reconcileSqls)throws Exception;

	@Override
	protected void updateApplication(Application app) throws XRefException {
		String sql = "update application set app_name = " + getSqlString(app.getName())
				+ " where app_id = " + getSqlString(app.getId())+
		" and deleted = 'N'";
		reconcileSqls.add(sql);
	}

	/**
	 * Executes a list such as the one from generateReconcileSqls in one transaction, in three
	 * passes. First comes table DDL (create, drop, alter, modify) except views; then the views,
	 * which may select from tables created in the first pass; then insert, delete and update
	 * statements. Statements are classified by their first seven trimmed characters, so each must
	 * be at least that long, and anything with another leading keyword is not executed.
	 */
	public void reconcile(List generatedSqls) throws XRefException {
		Transaction trans  = null;
		String sql = null;
		try {
			trans  = TransactionContext.startTransaction();

			Connection cn = trans.getConnection(datasource);
			ArrayList sqlViews = new ArrayList();
			String sqlHead = null;
			Statement statement = trans.createStatement(cn);
			Iterator iter = generatedSqls.iterator();
			// do alter, create, drop tables or columns; views are deferred
			while (iter.hasNext()) {
				sql = (String) iter.next();
				// Generated statements contain line breaks, which are flattened to spaces before
				// classification and execution.
				sql = sql.replace('\n', ' ');
				sqlHead = sql.trim().substring(0, 7).toLowerCase();
				if (sqlHead.startsWith("create") || sqlHead.startsWith("drop")
						|| sqlHead.startsWith("alter")
						|| sqlHead.startsWith("modify")) {
					// The view test looks at the untrimmed text and needs the exact lower-case
					// prefix that createRelationshipView produces.
					if(sql.startsWith("create view")){
						sqlViews.add(sql);
						continue;
					}
					statement.execute(sql);
				}
			}

			iter = sqlViews.iterator();
			while(iter.hasNext()){
				sql = (String) iter.next();
				statement.execute(sql);
			}

			// do insert, delete, update
			iter = generatedSqls.iterator();
			while (iter.hasNext()) {
				sql = (String) iter.next();
				sql = sql.replace('\n', ' ');
				sqlHead = sql.trim().substring(0, 7).toLowerCase();
				if (sqlHead.startsWith("insert") || sqlHead.startsWith("delete")
						|| sqlHead.startsWith("update")) {
					statement.execute(sql);
				}
			}
			trans.commit();
		} catch (SQLException e) {
			// On SQL failure the transaction is rolled back. If the rollback itself fails, the
			// original error is wrapped without SQL details.
			try{
				trans.rollback();
			}catch (Exception ce) {
				throw new XRefException(e);
			}
			throw createXRefException(e, "ERR_SYNC_ER_MODEL",
					"Failed to reconcile schemas.", sql);
		} catch (Exception e) {
			throw new XRefException("ERR_SYNC_ER_MODEL",
					"Failed to reconcile schemas.", e);
		}finally {
			Transaction.cleanup(trans);
		}
	}




  
  
  
  
  
  
  

  /**
   * Builds, without executing, the SQL that turns oldSchema into newSchema. The hook methods fill
   * reconcileSqls and the two added lists while super.reconcile runs. The output starts with
   * mapping tables, indexes, audit tables and optional views for added identity or two-party
   * relationships, then object tables and indexes for added participants, and finally the queued
   * statements. The list is meant for reconcile(List).
   */
  public List generateReconcileSqls(boolean audit, XRefSchema oldSchema, XRefSchema newSchema,
      boolean isDisplay) throws XRefException
  {
    try
    {
      addedRelationships = new ArrayList();
      addedParticipants = new ArrayList();
      reconcileSqls = new ArrayList();
      super.reconcile(oldSchema, newSchema, audit);
      ArrayList sqls = new ArrayList();

      // Iterate relationships first.
      Iterator iter = addedRelationships.iterator();
      
      while (iter.hasNext()) 
      {
        Relationship rel = (Relationship) iter.next();
        // Associations with more or fewer than two participants get no mapping table.
        if (rel.isIdentityRealtionship() || rel.getParticipantEntries().size() == 2) 
        {
          String sql = createMappingTableSql(rel);
          sqls.add(sql);
          sql = createMappingIndexSql(rel);
          sqls.add(sql);
          // create audit table
          if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()){
            sql = this.createAuditTableSql(rel);
            sqls.add(sql);
          }
          // Views are skipped for display output and whenever the view system property is not
          // "true".
          if (!isDisplay && isViewOn){
            List sqlList = createRelationshipView(rel);
            sqls.addAll(sqlList);
          }
        }
      }
      addedRelationships = null; // No longer needed.
      
      // Iterate participants.
      iter = addedParticipants.iterator();
      while (iter.hasNext()) 
      {
        Participant part = (Participant) iter.next();
        // A participant with no key parts, or with only non-key attributes, aborts the whole
        // generation, and no partial list is returned.
        if ( part.getKeyParts().isEmpty() )
        {
        	throw new XRefException("ERR_SYNC_ER_MODEL", "The entity, " + 
            		part.getName() + " cannot be synchronized because it has no" +
            		" defined keys.");
        }
        // if key parts has non-keyed attributes only, add an exception
        // because it can't be synced up
        if (!part.containsKeyedAttributes()){
        	throw new XRefException("ERR_SYNC_ER_MODEL", "The entity, " + 
            		part.getName() + " cannot be synchronized because it has no" +
            		" keyed attribute.");
        	
        }
        String sql = createParticipantTableSql(part, audit);
        sqls.add(sql);
        sql = createParticipantIndexSql(part);
        sqls.add(sql);
        
        // Custom indexes declared on the participant are created after its unique key index, on
        // the freshly named table.
        String partTableName =  part.getTableName();
        Iterator indexesIter = part.getIndexes().iterator();
		while (indexesIter.hasNext()) {
			Index idx = (Index) indexesIter.next();
			sql = createCustomParticipantIndexSql(idx, partTableName);
			sqls.add(sql);
        }

      }

      // Queued metadata and change statements follow all table creation.
      sqls.addAll(reconcileSqls);
      
      addedParticipants = null;
      reconcileSqls = null;
      
      return sqls;
    }
    catch (Exception e)
    {
      if (e instanceof XRefException)
      {
        throw (XRefException) e;
      }
      else
      {
        throw new XRefException("ERR_SYNC_ER_MODEL", "Failed to generate reconcile SQL.",
            e);
      }
    }
  }

  @Override
  protected void insertApplication(Application app) throws XRefException
  {
    String sql = "insert into application( app_id, app_name, deleted )\n";
    sql += "    values (" + getSqlString(app.getId()) + ", "
        + getSqlString(app.getName()) + ", 'N')";
    reconcileSqls.add(sql);
  }

  // Derives the audit table name from the mapping table name by replacing
  // the first "MAP" with "ADT".
  protected void generateAuditTableName(Relationship rel)
  {
    // Only the first "MAP" is replaced, so mapping table "MAP_Order_7" gives "ADT_Order_7". When
    // auditing is off, the name becomes the four-letter string "NULL", not a Java null.
    String audit_table_name = rel.isAuditingEnabled() ? rel.getMappingTableName().replaceFirst("MAP",
              "ADT") : "NULL";
      rel.setAuditTableName(audit_table_name);
  }
  
  /**
   * Schema-diff hook for a new relationship. A mapping table name is generated immediately and
   * stored in the relationship row, even for associations that never get a table. The relationship
   * insert carries an audit table name only for audited identity relationships, and one
   * participant_relationship insert is queued per entry whose participant survives in
   * resultSchema. The relationship is remembered so its table DDL can be produced after
   * super.reconcile.
   */
  @Override
  protected void insertRelationship(Relationship rel, XRefSchema resultSchema)
      throws XRefException
  {
    try
    {
      // Build the mapping table name from the map_table_id sequence.
      generateMappingTableName(rel);
      String auditValue = rel.isAuditingEnabled() ? "Y" : "N";

      String sql = "";
      // An audit table is only created for identity relationships.
      if (rel.isAuditingEnabled() && rel.isIdentityRealtionship())
      {
        // get audit table name according to the mapping table name
        generateAuditTableName(rel);
        sql = "insert into relationship( rel_id, rel_name, rel_type, mapping_table_name, deleted, audit_enabled, audit_table_name )\n";
        sql += "    values ( " + getSqlString(rel.getId()) + ", "
            + getSqlString(rel.getName()) + ", " + getSqlString(rel.getRelType()) + ","
            + getSqlString(rel.getMappingTableName()) + ",'N'" + ","
            + getSqlString(auditValue) + "," + getSqlString(rel.getAuditTableName())
            + ")";
      }
      else
      {
        rel.setAuditTableName(null);
        sql = "insert into relationship( rel_id, rel_name, rel_type, mapping_table_name, deleted, audit_enabled, audit_table_name )\n";
        sql += "    values ( " + getSqlString(rel.getId()) + ", "
            + getSqlString(rel.getName()) + ", " + getSqlString(rel.getRelType()) + ","
            + getSqlString(rel.getMappingTableName()) + ",'N'" + ","
            + getSqlString(auditValue) + ", null )";
      }

      reconcileSqls.add(sql);

      Iterator iter = rel.getParticipantEntries().iterator();
      String baseSql = "insert into participant_relationship (part_id, rel_id, cardinality, deleted)\n    values (";
      while (iter.hasNext())
      {
        Relationship.ParticipantEntry partEntry = (Relationship.ParticipantEntry) iter.next();
        Participant part = partEntry.getParticipant();
        // Only link participants that exist in the resulting schema.
        if (resultSchema.getParticipant(part.getId()) != null)
        {
          sql = baseSql;
          sql += getSqlString(part.getId()) + ", ";
          sql += getSqlString(rel.getId()) + ", ";
          sql += partEntry.getCardinality();
          sql += ", 'N')";
          reconcileSqls.add(sql);
        }
      }

      addedRelationships.add(rel);
    }
    catch (Exception e)
    {
      if (e instanceof XRefException)
      {
        throw (XRefException) e;
      }
      else
      {
        throw new XRefException("ERR_SYNC_ER_MODEL",
            "Failed to insert relationship: " + rel, e);
      }
    }
  }

  /**
   * Schema-diff hook for a new participant. It generates the table name, using one
   * participant_table_id value per attempt, and queues the participant row. For manual
   * participants it also queues one participant_key row per key part, and it remembers the
   * participant for table creation.
   */
  @Override
  protected void insertParticipant(Participant part) throws XRefException
  {
    try
    {
      // Build the participant table name from the participant_table_id sequence.
      generateTableName(part);
      String auditValue = part.isAuditingEnabled() ? "Y" : "N";
      String sql = "insert into participant( part_id, app_id, part_name, table_name, automatic, deleted, audit_enabled )\n    values (";
      sql += getSqlString(part.getId()) + ",";
      sql += getSqlString(part.getApplication().getId()) + ",";
      sql += getSqlString(part.getName()) + ",";
      sql += getSqlString(part.getTableName()) + ",";
      sql += getSqlString(part.isAutomatic() ? "Y" : "N") + ",'N'" + ",";
      sql += getSqlString(auditValue) + ")";
      reconcileSqls.add(sql);

      // Insert participant key fields (if not automatic).
      if (!part.isAutomatic())
      {
        String baseSql = "insert into participant_key(part_id, key_name, key_type, length, is_key, is_required, key_index, deleted)\n    values (";
        Iterator iter = part.getKeyParts().iterator();
        while (iter.hasNext())
        {
          KeyPart key = (KeyPart) iter.next();
          sql = baseSql + getSqlString(part.getId()) + ",";
          sql += getSqlString(key.getName()) + ",";
          sql += getSqlString(key.getType()) + ",";
          sql += key.getLength() + ",";
          sql += getSqlString(key.getIsKey()) + ",";
          sql += getSqlString(key.getIsRequired()) + ",";
          sql += key.getKeyIndex() + ",'N')";
          reconcileSqls.add(sql);
        }
      }

      addedParticipants.add(part);
    }
    catch (Exception e)
    {
      if (e instanceof XRefException)
      {
        throw (XRefException) e;
      }
      else
      {
        throw new XRefException("ERR_SYNC_ER_MODEL", "Failed to insert participant: "
            + part.toString(), e);
      }
    }
  }

  /**
   * Queues removal of the participant's metadata rows from participant, participant_relationship
   * and participant_key. The rows are deleted outright, and the object table itself is not
   * dropped.
   */
  @Override
  protected void deleteParticipant(Participant part) throws XRefException
  {
    String whereClause = " where part_id=" + getSqlString(part.getId());

    // Delete participant.
    String sql = "delete from participant " + whereClause;
    reconcileSqls.add(sql);

    // Delete participant_relationship.
    sql = "delete from participant_relationship  " + whereClause;
    reconcileSqls.add(sql);

    // Delete participant_key.
    sql = "delete from participant_key " + whereClause;
    reconcileSqls.add(sql);
  }

  @Override
  protected void deleteApplication(Application app) throws XRefException
  {
    String sql = "delete from application where app_id=" + getSqlString(app.getId());
    reconcileSqls.add(sql);
  }

  /**
   * Queues removal of the relationship row and its participant_relationship rows; the mapping and
   * audit tables stay.
   */
  @Override
  protected void deleteRelationship(Relationship rel) throws XRefException
  {
    // Delete relationship.
    String sql = "delete from relationship where rel_id=" + getSqlString(rel.getId());
    reconcileSqls.add(sql);

    // Delete participant_relationship.
    sql = "delete from participant_relationship where rel_id=" + getSqlString(rel.getId());
    reconcileSqls.add(sql);
  }
  
  /**
   * This method will get the next sequence, increment it by specified value, and
   * update the table.
   * @param sequenceName name of the sequence row in id_generation.
   * @param increment amount to add to the stored next value.
   * @return the value of the sequence before the increment.
   */
  protected long getNextSequence(String sequenceName, int increment) throws Exception 
  {
    // Runs in its own transaction from a new TransactionContext. The row is claimed by switching
    // locked from 'N' to 'Y'; if no row changes, up to ten more attempts follow, 10 ms apart. A
    // row that stays locked is reported as not found, just like a missing row. The increment and
    // the unlock happen in the same update. With next_value 500 and increment 10, the method
    // returns 500, stores 510, and the caller owns 500 to 509.
    Transaction trans = null;
    try
    {
      TransactionContext context = new TransactionContext();
      trans = context.beginTransaction();
      Connection cn = trans.getConnection(datasource);
      
      String sql = "update id_generation set locked='Y' where name=? and locked='N'";
      PreparedStatement ps = trans.prepareStatement(cn, sql);
      ps.setString(1, sequenceName);
      int rowCount = ps.executeUpdate();
      
      if (rowCount == 0)
      {
        // Retry a few times while the row is locked.
        for (int i=0; i < 10; ++i)
        {
          rowCount = ps.executeUpdate();
          if (rowCount == 1)
          {
            break;
          }
          Thread.sleep(10);
        }
        if (rowCount != 1)
        {
          throw new XRefException("ERR_SEQUENCE_FAILURE", "Sequence " + sequenceName + " not found.");  
        }
      }
      
      sql = "select next_value from id_generation where name=?";
      ps = trans.prepareStatement(cn, sql);
      ps.setString(1, sequenceName);
      ResultSet rs = trans.executeQuery(ps);
      
      long nextVal = 0;
      if (rs.next())
      {
        nextVal = rs.getLong("next_value");
      }
      else
      {
        throw new XRefException("ERR_SEQUENCE_FAILURE", "Failed to retrieve next value from sequence " 
            + sequenceName + ".");
      }
      
      sql = "update id_generation set next_value = next_value + ?, locked='N' where name=?";
      ps = trans.prepareStatement(cn, sql);
      ps.setInt(1, increment);
      ps.setString(2, sequenceName);
      rowCount = ps.executeUpdate();
      
      if (rowCount != 1)
      {
        throw new XRefException("ERR_SEQUENCE_FAILURE", "Failed to increment sequence " 
            + sequenceName + ".");
      }
      
      trans.commit();
      return nextVal;
    }
    finally
    {
      Transaction.cleanup(trans);
    }
  }

  /**
   * Each attempt takes a new participant_table_id value and builds "PART_" plus the participant
   * name. It trims the name part so the whole fits in length characters, then replaces characters
   * other than letters, digits and underscore. The loop ends at the first name not already
   * present, compared in lower case.
   */
  protected void generateTableName(Participant part) throws Exception
  {  
    // If not defined yet in this session, read table names from database schema.
    tableNameSet = getTableNameSet();
    // Repeat until the generated name is not already in use.
    String tableId = "";
    String tableName = "";
    do
    {
      tableId = "_" + Long.toString(getNextSequence("participant_table_id", 1));
      tableName = "PART_" + part.getName();
      // Only the name part is trimmed; the sequence suffix is always kept whole.
      if (tableName.length() + tableId.length() > length)
      {
        tableName = tableName.substring(0, length - tableId.length());
      }
      tableName = tableName + tableId;
      tableName = getConformingDbName(tableName);
    }
    while (tableNameSet.contains(tableName.toLowerCase()));
    
    part.setTableName(tableName);
  }

  /**
   * Same scheme as generateTableName, with the "MAP_" prefix and map_table_id. Relationship
   * "OrderToInvoice" with value 3 gives "MAP_OrderToInvoice_3" (20 characters), so the prefix is
   * cut to 15 and the result is "MAP_OrderToInvo_3".
   */
  protected void generateMappingTableName(Relationship rel) throws Exception
  {
    // If not defined yet in this session, read table names from database schema.
    tableNameSet = getTableNameSet();
    // Repeat until the generated name is not already in use.
    String tableId = "";
    String tableName = "";
    do
    {
      tableId = "_" + Long.toString(getNextSequence("map_table_id", 1));
      tableName = "MAP_" + rel.getName();
      if ( tableName.length() + tableId.length() > length)
      {
        tableName = tableName.substring(0, length - tableId.length() );
      }
      tableName = tableName + tableId;
      tableName = getConformingDbName(tableName);
    }
    while ( tableNameSet.contains(tableName.toLowerCase()) );

    rel.setMappingTableName(tableName);
  }

  /**
   * Calls DatabaseMetaData.getTables with null catalog and schema and the "%" pattern, so
   * TABLE-type names from every visible schema count as taken; column 3 is TABLE_NAME. Names are
   * stored lower-cased, and the set is built only once per store.
   */
  protected Set<String> getTableNameSet() throws Exception 
  {
    if ( tableNameSet == null ) 
    {
      tableNameSet = new HashSet<String>();
      Transaction trans = null;
      try 
      {
        TransactionContext context = new TransactionContext();
        trans = context.beginTransaction();
        Connection cn = trans.getConnection(datasource);
        DatabaseMetaData meta = cn.getMetaData();
        
        // Get only tables.
        String[ ] tableType = new String[1];
        tableType[0] = "TABLE";
        ResultSet rs = meta.getTables(null, null, "%", tableType);
        String tableName = "";
        while ( rs.next() ) 
        {
          tableName = rs.getString(3);
          // Null or blank names are not added.
          if ( tableName != null && !"".equals(tableName.trim()) ) 
          {
            tableNameSet.add(tableName.toLowerCase());          
          }
        }
        trans.commit();        
      }
      finally
      {
        Transaction.cleanup(trans);
      }
    }
    return tableNameSet;
  }

  /**
   * Keeps ASCII letters, digits and underscores and maps every other character, spaces and
   * non-ASCII letters included, to an underscore. "PART_Sales-Order_5" becomes
   * "PART_Sales_Order_5", and the length never changes.
   */
  protected String getConformingDbName(String name)
  {
    // Replace every character other than a letter, digit or underscore with "_".
    StringBuffer retVal = new StringBuffer();
    for ( int i = 0; i < name.length(); i++ ) 
    {
      char c = name.charAt(i);
      
      if ( ( c >= 'A' && c <= 'Z' ) ||
          ( c >= 'a' && c <= 'z' ) ||
          ( c >= '0' && c <= '9' ) ||
          c == '_' ) 
      {
        retVal.append(c);
      }
      else
      {
        retVal.append('_');
      }
    }
    return retVal.toString();
  }
  
  /**
   * The four abstract builders return database-specific DDL for the mapping table, audit table,
   * mapping index and object table of the given metadata. generateReconcileSqls and reconcile call
   * them after the table names are set.
   */
  protected abstract String createMappingTableSql(Relationship rel) throws Exception;
  
  protected abstract String createAuditTableSql(Relationship rel) throws Exception;
  
  protected abstract String createMappingIndexSql(Relationship rel) throws Exception;
  
  protected abstract String createParticipantTableSql(Participant part, boolean audit) throws Exception;
  
  /**
   * SQL expression inlined wherever creation_date or modified_date is written; a subclass can
   * return its database's own function.
   */
  protected String getTSFunction()
  {
    return "CURRENT_TIMESTAMP";
  }

  /**
   * Builds a unique index named "I" plus the table name over the columns whose is_key is "Y", in
   * key-part order. For table PART_Cust_4 with keys id (Y), name (N) and region (Y) it returns
   * "create unique index IPART_Cust_4 on PART_Cust_4(id,region)". Without any key column it
   * returns an empty string.
   */
  protected String createParticipantIndexSql(Participant part) throws Exception
  {
    String partTableName =  part.getTableName();
    String sql = "create unique index I" + partTableName + " on " +
    part.getTableName() + "(";
    Iterator iter = part.getKeyParts().iterator();
    boolean hasKey = false;
    boolean isFirst = true;
    KeyPart keyPart = null;

    while ( iter.hasNext() ) 
    {
      keyPart = (KeyPart) iter.next();
      if ( keyPart.getIsKey().equals("Y") )
      {
        if ( isFirst ) 
        {
          sql += keyPart.getName(); //$NON-NLS-1$
          isFirst = false;
        }
        else
        {
          sql += "," + keyPart.getName(); //$NON-NLS-1$
        }
        hasKey = true; 
      }
    }

    if(hasKey) 
    {
      sql += ")";
      return sql;
    }

    return "";
  }
  
  /**
   * Plain index over the index's columns in list order: index "IX_REGION" with columns region and
   * city on PART_Cust_4 gives "create index IX_REGION on PART_Cust_4(region,city)".
   */
  protected String createCustomParticipantIndexSql(Index idx, String partTableName) throws Exception 
  {
		Iterator iter = idx.getColumn().iterator();
		StringBuffer sql = new StringBuffer("create index " + idx.getName() + " on " + partTableName + "(");

		if (iter.hasNext()) {
			String attr = (String) iter.next();
			sql.append(attr);
		}
		while (iter.hasNext()) {
			sql.append(",");
			String attr = (String) iter.next();
			sql.append(attr);
		}
		sql.append(")");
		return sql.toString();
	}
  
  // Ids are reserved from the sequence in blocks of 10.
  protected synchronized long getNewEntryId() throws Exception
  {
    // With a block starting at 500, the calls return 500, 501, ..., 509. At 509 cur minus start
    // reaches 9, so the next call reserves a new block. Synchronization keeps concurrent callers
    // on one store from receiving the same id.
    if ( curEntryId - startEntryId >= 9L )
    {
      startEntryId = getNextSequence("entry_id", 10 );
      curEntryId = startEntryId;
    }
    else
    {
      curEntryId++;
    }
    return curEntryId;
  }
  
  /**
   * Same ten-per-block scheme as getNewEntryId, drawing from link_id.
   */
  protected synchronized long getNewLinkId() throws Exception
  {
    if ( curLinkId - startLinkId >= 9L )
    {
      startLinkId = getNextSequence("link_id", 10 );
      curLinkId = startLinkId;
    }
    else
    {
      curLinkId++;
    }
    return curLinkId;
  }
  
  /**
   * Same ten-per-block scheme, drawing from entry_seq_id. These values fill entry_seq for entries
   * on the many side of identity mappings.
   */
  protected synchronized long getNewEntrySeq() throws Exception
  {
    if ( curEntrySeq - startEntrySeq >= 9L )
    {
      startEntrySeq = getNextSequence("entry_seq_id", 10 );
      curEntrySeq = startEntrySeq;
    }
    else
    {
      curEntrySeq++;
    }
    return curEntrySeq;
  }

  /**
   * Returns only the first matching row as a LookupResult, or null when the object has no mapping
   * to part; getLookupResultSet chooses the query. The transaction is committed even though it
   * only reads.
   */
  @Override
  public LookupResult lookup(MapEntry entry, Participant part) throws XRefException
  {
    validate(entry);
    Transaction trans = null;

    try
    {
      trans = TransactionContext.startTransaction();
      LookupResult retVal = null;
      ResultSet rs = getLookupResultSet(entry, part, trans);
      
      if (rs.next())
      {
        retVal = extractResult(entry, part, rs);
      }
      trans.commit();
      return retVal;
    }
    catch(Exception e)
    {
      if (e instanceof XRefException)
      {
        throw (XRefException) e;
      }
      else
      {
        throw new XRefException("ERR_LOOKUP", "Failed to lookup mapping.", e);
      }
    }
    finally
    {
      Transaction.cleanup(trans);
    } 
  }
  
  @Override
  public LookupResult[] lookupOneToMany(MapEntry entry, Participant part) throws XRefException
  {
    // Entries that carry all key values are validated strictly. Otherwise a partial key is
    // accepted, and getLookupResultSet switches to the non-key queries that match only the
    // supplied values.
    boolean isKeyProvided = isKeyProvided(entry);
    if ( isKeyProvided )
    {
      validate(entry);
    }
    else
    {
      validatePermitNonkey(entry);
    }
    Transaction trans = null;
    
    try
    {
      ArrayList<LookupResult> resultsList = new ArrayList<LookupResult>();
      trans = TransactionContext.startTransaction();
      ResultSet rs = null;
      // Without a target participant, look up against every participant of the relationship.
      if ( part != null )
      {
        rs = getLookupResultSet(entry, part, trans);
        while (rs.next())
        {
           LookupResult result = extractResult(entry, part, rs);
           // Results equal under LookupResult.equals are kept once, so a mapping reached through
           // several rows appears only once.
           if ( !resultsList.contains(result) )
           {
             resultsList.add(result);
           }
        }
      }
      else
      {
        // With no target participant, every participant of the relationship is queried, the input
        // object's own participant included.
        Iterator itor = entry.getRelationship().getParticipantEntries().iterator();
        while (itor.hasNext() )
        {
          Participant outPart = ((Relationship.ParticipantEntry)itor.next()).getParticipant();
          rs = getLookupResultSet(entry, outPart, trans);
          while (rs.next())
          {
            LookupResult toBeAddedResult = extractResult(entry, outPart, rs);
            if ( !resultsList.contains(toBeAddedResult) )
            {
              resultsList.add(toBeAddedResult);
            }
          }
        }
      }

      LookupResult[] results = null;
      // An empty search yields null rather than an empty array; a non-empty array is then ordered
      // by link id.
      if ( resultsList.size() > 0)
      {
        results = new LookupResult[resultsList.size()];
        results = resultsList.toArray(results);
      }
      XRefStoreUtilities.sortLookupResultByLinkID(results);
      trans.commit();
      return results;
    }
    catch(Exception e)
    {
      if (e instanceof XRefException)
      {
        throw (XRefException) e;
      }
      else
      {
        throw new XRefException("ERR_LOOKUP_ONE_TO_MANY", "Failed to lookup mapping.", e);
      }
    }
    finally
    {
      Transaction.cleanup(trans);
    } 
  }
  




    /**
     * Identity lookup with a partial key. A condition is added for every key part, whether is_key
     * or not, that has a value, in key-part order. setParticipantWhereClauseForNonKeyLookup then
     * binds the values in that same order.
     */
    private ResultSet getIdentityLookupResultSetForNonKeyLookup(
            Transaction trans, MapEntry entry, Participant part)
            throws XRefException, TransactionException {

        StringBuffer sql = null;
        try {
            Connection cn = trans.getConnection(datasource);
            sql = new StringBuffer();
            createIdentityLookupSelect(entry, part, sql);
            // create where clause for relationships
            boolean isFirst = true;
            entry.getObject().getKeyValues();
            for (Iterator iter = entry.getObject().getParticipant()
                    .getKeyParts()
                    .iterator(); iter.hasNext();) {
                KeyPart key = (KeyPart) iter.next();
                String value = entry.getObject().getKeyValue(key.getName());
                if (value != null) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sql.append(" and");
                    }
                    sql.append(" e.").append(key.getName()).append("=?\n");
                }
            }

            createIdentityLookupWhereClause(sql, entry, part);
            PreparedStatement ps = trans
                                      .prepareStatement(cn,
                                                        sql.toString());
            setParticipantWhereClauseForNonKeyLookup(entry.getObject()
                                                          .getParticipant(),
                                                     ps,
                                                     entry.getObject());
            return trans.executeQuery((ps));
        } catch (SQLException e) {
            throw createXRefException(
                                      e,
                                      "ERR_LOOKUP",
                                      "Failed to lookup mapping.",
                                      sql == null ? null : sql.toString());
        }
    }

    /**
     * Association counterpart of getIdentityLookupResultSetForNonKeyLookup: the same value-driven
     * conditions, followed by the association join clause.
     */
    private ResultSet getAssociationLookupResultSetForNonKeyLookup(
            Transaction trans, MapEntry entry, Participant part)
            throws XRefException, TransactionException {

        StringBuffer sql = null;
        try {
            Connection cn = trans.getConnection(datasource);
            sql = new StringBuffer();
            createAssociationLookupSelect(entry, part, sql);

            // create where clause for relationships
            boolean isFirst = true;
            for (Iterator iter = entry.getObject().getParticipant()
                    .getKeyParts()
                    .iterator(); iter.hasNext();) {
                KeyPart key = (KeyPart) iter.next();
                String value = entry.getObject().getKeyValue(key.getName());
                if (isFirst) {
                    if (value != null) {
                        sql.append(" e.").append(key.getName()).append("=?\n");
                        isFirst = false;
                    }
                } else {
                    if (value != null) {
                        sql.append(" and e.").append(key.getName()).append("=?\n");
                    }
                }
            }
            // complete where clause
            createAssociationLookupWhereClause(sql, entry, part);
            PreparedStatement ps = trans
                                      .prepareStatement(cn,
                                                        sql.toString());

            setParticipantWhereClauseForNonKeyLookup(entry.getObject()
                                                          .getParticipant(),
                                                     ps,
                                                     entry.getObject());
            return trans.executeQuery((ps));
        } catch (SQLException e) {
            throw createXRefException(
                                      e,
                                      "ERR_LOOKUP",
                                      "Failed to lookup mapping.",
                                      sql == null ? null : sql.toString());
        }
    }

    /**
     * The parameter index advances only for non-null values, mirroring the conditions the two
     * non-key builders append. All three walk getKeyParts in the same order, and changing any one
     * of them breaks the binding.
     */
    private void setParticipantWhereClauseForNonKeyLookup(Participant part, PreparedStatement ps,
            XRefObject obj) throws SQLException {
        Iterator iter = part.getKeyParts()
                            .iterator();
        int i = 1;
        while (iter.hasNext()) {
            KeyPart key = (KeyPart) iter.next();
            String value = obj.getKeyValue(key.getName());
            if (value != null) {
                ps.setString(i++, value);
            }

        }
    }

    /**
     * This method supports looking up an object in XRef. It returns all found
     * keys of the given object.
     * 
     * @param object
     * @return the found results, or null if nothing was found
     * @throws XRefException
     */
    @Override
    public LookupResult[] lookupObject(XRefObject object) throws XRefException {
        // Unlike lookup, this reads the participant's own object table. Every row matching the
        // supplied values becomes a result with link id -1 and the row's entry_id, and null means
        // no match.
        if (isKeyProvided(object)) {
            validate(object);
        } else {
            validatePermitNonKey(object);
        }
        LookupResult[] results = null;

        Transaction trans = null;
        try {
            trans = TransactionContext.startTransaction();
            Connection cn = trans.getConnection(datasource);

            PreparedStatement ps = trans.prepareStatement(cn,
                                                          getLookupObjectSql(object));
            setLookupObjectSql(object, ps);

            ResultSet rs = trans.executeQuery(ps);
            ArrayList resultsList = new ArrayList();
            while (rs.next()) {
                resultsList.add(extractResult(object, rs));
            }
            if (resultsList.size() > 0) {
                results = new LookupResult[resultsList.size()];
                results = (LookupResult[]) resultsList.toArray(results);
            }
            trans.commit();
            return results;
        } catch (Exception e) {
            if (e instanceof XRefException)
                throw (XRefException) e;
            throw new XRefException("ERR_LOOKUP", "Failed to lookup object.", e);
        } finally {
            Transaction.cleanup(trans);
        }
    }

    /**
     * Builds the object from columns named after its key parts, plus the participant audit
     * columns. The MapEntry carries no relationship because the row comes from the object table
     * alone.
     */
    protected LookupResult extractResult(XRefObject xrefObject, ResultSet rs) throws Exception {
        MapEntry entry = new MapEntry(null, new XRefObject(xrefObject.getParticipant(), null, -1));
        KeyPart key = null;
        Participant participant = xrefObject.getParticipant();
        for (Iterator iter = participant.getKeyParts()
                                        .iterator(); iter.hasNext();) {
            key = (KeyPart) iter.next();
            boolean isKey = key.getIsKey()
                               .equals("Y");
            boolean isRequired = key.getIsRequired()
                                    .equals("Y");
            entry.getObject()
                 .addKeyValue(key.getName(), rs.getString(key.getName()),
                              isKey, isRequired);
        }
        XRefStoreUtilities.addPartAuditInfo(participant, rs, entry);
        return new LookupResult(-1, entry, rs.getLong("entry_id"));
    }

    /**
     * Reads the aliases link_id, target_entry_id and source_entry_id produced by the lookup
     * selects. As a side effect the input entry's object receives the source entry id, so callers
     * learn the stored id of the object they searched with.
     */
    protected LookupResult extractResult(MapEntry entry, Participant part, ResultSet rs)
            throws Exception {
        long linkId = rs.getLong("link_id");
        long targetEntryId = rs.getLong("target_entry_id");
        long sourceEntryId = rs.getLong("source_entry_id");
        MapEntry foundEntry = new MapEntry(entry.getRelationship(), new XRefObject(part, null,
                                                                                   targetEntryId));
        entry.getObject()
             .setEntryId(sourceEntryId);
        KeyPart key = null;

        for (Iterator iter = part.getKeyParts()
                                 .iterator(); iter.hasNext();) {
            key = (KeyPart) iter.next();
            boolean isKey = key.getIsKey()
                               .equals("Y");
            boolean isRequired = key.getIsRequired()
                                    .equals("Y");
            foundEntry.getObject()
                      .addKeyValue(key.getName(), rs.getString(key.getName()),
                                   isKey, isRequired);
        }
        Relationship rel = entry.getRelationship();
        XRefStoreUtilities.addAuditInfo(rel, part, rs, foundEntry);

        return new LookupResult(linkId, foundEntry, targetEntryId);
    }

    /**
     * Chooses one of four queries: identity or association, each with either all key values or
     * only the supplied ones.
     */
    protected ResultSet getLookupResultSet(MapEntry entry, Participant part, Transaction trans)
            throws Exception {
        Relationship relationship = entry.getRelationship();

        // all key fields are supplied
        if (isKeyProvided(entry)) {
            if (relationship.isIdentityRealtionship()) {
                return getIdentityLookupResultSet(trans, entry, part);
            }
            return getAssociationLookupResultSet(trans, entry, part);
        }

        // we are going in here only if one of the "key" fields is not supplied.
        if (relationship.isIdentityRealtionship()) {
            return getIdentityLookupResultSetForNonKeyLookup(trans, entry, part);
        }
        return getAssociationLookupResultSetForNonKeyLookup(trans, entry, part);
    }

    /**
     * Association lookup with full keys. The input object is matched on its is_key columns in
     * key-part order, bound by setParticipantWhereClause, and joined through the mapping column
     * named after each participant's table.
     */
    private ResultSet getAssociationLookupResultSet(Transaction trans, MapEntry entry,
            Participant part) throws XRefException, TransactionException {

        StringBuffer sql = null;
        try {
            Connection cn = trans.getConnection(datasource);
            sql = new StringBuffer();
            createAssociationLookupSelect(entry, part, sql);

            // create where clause for relationships
            boolean isFirst = true;

            for (Iterator iter = entry.getObject().getParticipant()
                    .getKeyParts()
                    .iterator(); iter.hasNext();) {
                KeyPart key = (KeyPart) iter.next();
                if (key.getIsKey()
                       .equals("Y")) {
                    if (isFirst) {
                        sql.append(" e.").append(key.getName()).append("=?\n");
                        isFirst = false;
                    } else {
                        sql.append(" and e.").append(key.getName()).append("=?\n");
                    }
                }
            }
            // complete where clause
            createAssociationLookupWhereClause(sql, entry, part);

            PreparedStatement ps = trans
                                      .prepareStatement(cn,
                                                        sql.toString());

            setParticipantWhereClause(entry.getObject()
                                           .getParticipant(),
                                      ps,
                                      entry.getObject());

            return trans.executeQuery((ps));
        } catch (SQLException e) {
            throw createXRefException(
                                      e,
                                      "ERR_LOOKUP",
                                      "Failed to lookup mapping.",
                                      sql == null ? null : sql.toString());
        }
    }

    /**
     * Identity lookup with full keys. The condition layout matches getAssociationLookupResultSet,
     * but the closing clause self-joins the mapping table.
     */
    private ResultSet getIdentityLookupResultSet(Transaction trans, MapEntry entry, Participant part)
            throws XRefException, TransactionException {

        StringBuffer sql = null;
        try {
            Connection cn = trans.getConnection(datasource);
            sql = new StringBuffer();
            createIdentityLookupSelect(entry, part, sql);

            // create where clause for relationships
            boolean isFirst = true;

            for (Iterator iter = entry.getObject().getParticipant().getKeyParts().iterator(); iter
                    .hasNext();) {
                KeyPart key = (KeyPart) iter.next();
                if (key.getIsKey()
                       .equals("Y")) {
                    if (isFirst) {
                        sql.append(" e.").append(key.getName()).append("=?\n");
                        isFirst = false;
                    } else {
                        sql.append(" and e.").append(key.getName()).append("=?\n");
                    }
                }
            }
            // complete where clause
            createIdentityLookupWhereClause(sql, entry, part);

            PreparedStatement ps = trans
                                      .prepareStatement(cn,
                                                        sql.toString());

            setParticipantWhereClause(entry.getObject()
                                           .getParticipant(),
                                      ps,
                                      entry.getObject());

            return trans.executeQuery((ps));
        } catch (SQLException e) {
            throw createXRefException(
                                      e,
                                      "ERR_LOOKUP",
                                      "Failed to lookup mapping.",
                                      sql == null ? null : sql.toString());
        }
    }

    /**
     * Completes the identity query: m is the input object's mapping row, m2 is the target
     * participant's row sharing its link_id, and e and o are the two object tables. Rows come
     * ordered by link_id, and an audited relationship also joins the audit table a0 on link_id.
     */
    protected void createIdentityLookupWhereClause(StringBuffer sql, MapEntry entry,
            Participant part) {
        sql.append(" and m.part_id = ")
           .append(getSqlString(entry.getObject()
                                     .getParticipant()
                                     .getId()))
           .append(" \n")
           .append(" and m2.part_id = ")
           .append(getSqlString(part.getId()))
           .append("\n")
           .append(" and m.entry_id = e.entry_id \n")
           .append(" and m2.link_id = m.link_id \n")
           .append(" and o.entry_id = m2.entry_id \n");

        Relationship rel = entry.getRelationship();
        if (rel.isAuditingEnabled()) {
            sql.append(" and m.link_id = a0.link_id \n");
        }
        sql.append(" order by  m.link_id \n");

    }

    /**
     * In an association mapping table each participant has a column, named after its object table,
     * that holds the entry id. The clause joins e and o through those two columns.
     */
    protected void createAssociationLookupWhereClause(StringBuffer sql, MapEntry entry,
            Participant part) {
        sql.append(" and m.")
           .append(entry.getObject()
                        .getParticipant()
                        .getTableName())
           .append(" = e.entry_id \n")
           .append(" and o.entry_id = m.")
           .append(part.getTableName())
           .append(" \n");
    }

    /**
     * Starts the identity select with the aliases extractResult reads, optional relationship audit
     * columns from a0 and participant audit columns from o. Then come the target's key columns and
     * the from list e, m, m2, o (plus a0). It ends with "where " so the caller appends the
     * conditions.
     */
    protected void createIdentityLookupSelect(MapEntry entry, Participant part, StringBuffer sql) {
        String entryTable = entry.getObject()
                                 .getParticipant()
                                 .getTableName();
        Relationship rel = entry.getRelationship();
        String mappingTable = rel.getMappingTableName();
        String otherEntryTable = part.getTableName();
        if (rel.isAuditingEnabled()) {
            sql.append("select a0.creation_date, a0.modified_date, m.link_id link_id, m2.entry_id target_entry_id, e.entry_id source_entry_id ");
        } else {
            sql.append("select m.link_id link_id, m2.entry_id target_entry_id, e.entry_id source_entry_id ");
        }
        if (part.isAuditingEnabled()) {
            sql.append(", o.creation_date as part_creation_date, o.modified_date as part_modified_date");
        }

        for (Iterator iter = part.getKeyParts()
                                 .iterator(); iter.hasNext();) {
            KeyPart key = (KeyPart) iter.next();
            sql.append(", o.").append(key.getName());
        }

        if (rel.isAuditingEnabled()) {
            sql.append("\n from ")
               .append(entryTable)
               .append(" e, ")
               .append(mappingTable)
               .append(" m,")
               .append(mappingTable)
               .append(" m2,")
               .append(otherEntryTable)
               .append(" o")
               .append(", ")
               .append(rel.getAuditTableName())
               .append(" a0")
               .append("\n where ");
        } else {
            sql.append("\n from ")
               .append(entryTable)
               .append(" e, ")
               .append(mappingTable)
               .append(" m,")
               .append(mappingTable)
               .append(" m2,")
               .append(otherEntryTable)
               .append(" o")
               .append("\n where ");
        }

    }

    /**
     * Association select. link_id is the constant 0 because association tables have no link
     * column. The target entry id is read from the mapping column named after the target's table,
     * and the audit dates come from the mapping row itself.
     */
    protected void createAssociationLookupSelect(MapEntry entry, Participant part, StringBuffer sql) {
        String entryTable = entry.getObject()
                                 .getParticipant()
                                 .getTableName();
        Relationship rel = entry.getRelationship();
        String mappingTable = rel.getMappingTableName();
        String otherEntryTable = part.getTableName();
        if (rel.isAuditingEnabled()) {
            sql.append("select m.creation_date, m.modified_date, 0 link_id, m.")
               .append(part.getTableName())
               .append(" target_entry_id, e.entry_id source_entry_id ");
        } else {
            sql.append("select 0 link_id, m.").append(part.getTableName())
               .append(" target_entry_id, e.entry_id source_entry_id ");
        }
        if (part.isAuditingEnabled()) {
            sql.append(", o.creation_date as part_creation_date, o.modified_date as part_modified_date");
        }

        for (Iterator iter = part.getKeyParts()
                                 .iterator(); iter.hasNext();) {
            KeyPart key = (KeyPart) iter.next();
            sql.append(", o.").append(key.getName());
        }
        sql.append("\n from ")
           .append(entryTable)
           .append(" e, ")
           .append(mappingTable)
           .append(" m,")
           .append(otherEntryTable)
           .append(" o")
           .append("\n where ");
    }

    /**
     * This method creates a number of objects in the store.
     * 
     * @param objects
     * @throws XRefException
     */
    @Override
    public void createObjects(XRefObject[] objects) throws XRefException {
        // Entry ids are drawn before any SQL is built, so each insert carries its id. The inserts
        // then run in one transaction, grouped by statement text.
        validate(objects);
        Transaction trans = null;
        try {
            // Sorting by participant id places objects of the same table next to each other.
            objects = sort(objects);
            trans = TransactionContext.startTransaction();
            Connection cn = trans.getConnection(datasource);
            ArrayList sqlList = new ArrayList();
            for (int i = 0; i < objects.length; i++) {
                long entryId = getNewEntryId();
                objects[i].setEntryId(entryId);
                sqlList.add(getInsertObjectSqlWrapper(objects[i]));

            }
            executeBatchWithBinding(sqlList, cn);
            trans.commit();
        } catch (Exception e) {
            if (e instanceof XRefException)
                throw (XRefException) e;
            throw new XRefException("ERR_CREATE_OBJECTS", "Failed to create objects.", e);
        } finally {
            Transaction.cleanup(trans);
        }
    }

    /**
     * This method updates an object. oldObj is the key of the object to be
     * updated. So each key value of oldObj should be non-null. newObj is the
     * object with all the updated values.
     * 
     * @param oldObj
     * @param newObj
     * @return the entry id of the updated object
     * @throws XRefException
     */
    @Override
    public long updateObject(XRefObject oldObj, XRefObject newObj) throws XRefException {
        validate(oldObj);
        validate(newObj);
        // The participant check compares ids, so two participant instances with the same id are
        // accepted.
        if (!oldObj.getParticipant()
                   .getId()
                   .equals(newObj.getParticipant()
                                 .getId())) {
            throw new XRefException(
                                    "ERR_INVALID_ARGS",
                                    "Invalid updateObject call. Participants of old and new objects must match.");
        }

        Transaction trans = null;
        try {
            trans = TransactionContext.startTransaction();
            Connection cn = trans.getConnection(datasource);
            Statement statement = trans.createStatement(cn);

            // The entry id is found through the old object's key values, cache first, and both
            // objects are given it before the update.
            long entryId = getEntryId(oldObj);
            if (entryId == -1) {
                throw new XRefException(
                                        "ERR_ENTRY_NOT_FOUND",
                                        "Invalid updateObject call. This object does not exist "
                                                + oldObj);
            }
            oldObj.setEntryId(entryId);
            newObj.setEntryId(entryId);
            // The update and its cache_sync row are batched on one Statement and run together.
            batchUpdateObject(entryId, newObj, statement);

            statement.executeBatch();
            trans.commit();
            return entryId;
        } catch (Exception e) {
            if (e instanceof XRefException)
                throw (XRefException) e;
            throw new XRefException("ERR_UPDATE_OBJECTS", "Failed to update objects.", e);
        } finally {
            Transaction.cleanup(trans);

        }
    }

    /**
     * Outcome of a create-if-absent step. It holds the entry id used or assigned, whether an
     * insert was queued, and the object to use afterwards; for automatic participants that object
     * is a new id-only object replacing the input.
     */
    protected static class CreateIfNotExistsResult {
        public long entryId;

        public boolean created;

        public XRefObject obj;
    }

    /**
     * Like createIfNotExists, but null non-key values are stripped before an insert. An existing
     * object marked for update is updated right away: its stored non-key fields are merged with
     * the input by copyNonKeyFields, and updateObject runs in its own transaction. The insert, in
     * contrast, is only queued in sqlList.
     */
    protected CreateIfNotExistsResult createIfNotExistsOrUpdate(XRefObject obj, List sqlList,
            long entryId) throws Exception {
        CreateIfNotExistsResult result = new CreateIfNotExistsResult();
        result.entryId = entryId;
        result.obj = obj;
        if (!obj.isAutomatic()) {
            if (entryId == -1) {

                result.entryId = getEntryId(obj);
            }
        }
        if (result.entryId == -1) {
            long newEntryId = getNewEntryId();
            result.entryId = newEntryId;

            // if isAutomatic=true, it means we are creating a temp object for
            // incoming object.
            // The temp object will have "id" field only.
            if (obj.isAutomatic()) {
                XRefObject newObject = new XRefObject(obj.getParticipant(), null);
                newObject.addKeyValue("id", generateAutoId(obj.getParticipant()
                                                              .getName()), true, true);
                result.obj = newObject;
            }
            result.obj.setEntryId(newEntryId);
            result.obj.removeNullNonKeys();
            sqlList.add(getInsertObjectSqlWrapper(result.obj));
            result.created = true;
        } else {
            if (obj.isObjectToBeUpdated()) {
                XRefObject oldObj = XRefObject.createObjectWithKeysOnly(obj);
                // The stored copy is found by key values alone, and the first result supplies the
                // fields merged with the input.
                LookupResult resObj[] = lookupObject(oldObj);
                XRefObject newObj = XRefObject.copyNonKeyFields(resObj[0].getMapEntry()
                                                                         .getObject(),
                                                                obj);
                updateObject(oldObj, newObj);
            }
        }
        return result;
    }

    /**
     * An entryId other than -1 is trusted as the stored id, while -1 triggers a lookup for manual
     * objects. Automatic objects are never looked up, so each call for one creates a new object
     * holding only a generated "id". Inserts are only appended to sqlList, and nothing is executed
     * here.
     */
    protected CreateIfNotExistsResult createIfNotExists(XRefObject obj, List sqlList, long entryId)
            throws Exception {
        CreateIfNotExistsResult result = new CreateIfNotExistsResult();
        result.entryId = entryId;
        result.obj = obj;

        if (!obj.isAutomatic()) {
            if (entryId == -1) {

                result.entryId = getEntryId(obj);
            }
        }
        if (result.entryId == -1) {
            long newEntryId = getNewEntryId();
            result.entryId = newEntryId;

            // if isAutomatic=true, it means we are creating a temp object for
            // incoming object.
            // The temp object will have "id" field only.
            if (obj.isAutomatic()) {
                XRefObject newObject = new XRefObject(obj.getParticipant(), null);
                newObject.addKeyValue("id", generateAutoId(obj.getParticipant()
                                                              .getName()), true, true);
                result.obj = newObject;
            }
            result.obj.setEntryId(newEntryId);
            sqlList.add(getInsertObjectSqlWrapper(result.obj));
            result.created = true;
        }
        return result;
    }

    protected CreateIfNotExistsResult createIfNotExists(XRefObject obj, List sqlList)
            throws Exception {
        return createIfNotExists(obj, sqlList, -1);
    }

    /**
     * Collects every statement first; the lookups and id reservations inside
     * maintainMappingBatched each run in their own transaction. The batch then runs in one
     * transaction. Any failure, an XRefException included, is rewrapped with a generic message.
     */
    @Override
    public LookupResult maintainMapping(MapEntry baseEntry, MapEntry newEntry) throws XRefException {
        ArrayList sqlList = new ArrayList();
        LookupResult result = maintainMappingBatched(baseEntry, newEntry, sqlList);
        Transaction trans = null;
        try {
            trans = TransactionContext.startTransaction();
            Connection cn = trans.getConnection(datasource);
            executeBatchWithBinding(sqlList, cn);
            trans.commit();
            return result;
        } catch (Exception e) {
            throw new XRefException("Failed to create mappings.", e);
        } finally {
            Transaction.cleanup(trans);
        }
    }



	



	/**
	 * Links newEntry to baseEntry, creating missing objects and a link if needed, and only appends
	 * SQL to sqlList. If baseEntry already maps to newEntry's participant, that mapping is
	 * returned unchanged; it must match newEntry unless newEntry is automatic. Otherwise an
	 * existing link of either entry is reused and each unlinked entry gets a mapping row. The
	 * audit row is inserted for a new link, or touched when an entry joins an existing one.
	 */
	public LookupResult maintainMappingBatched(MapEntry baseEntry,
			MapEntry newEntry, List sqlList) throws XRefException {
		validate(baseEntry);
		validate(newEntry);
		try {

			// begin with create if not exists
			CreateIfNotExistsResult baseEntryResult = createIfNotExists(
					baseEntry.getObject(), sqlList);
			// A base object created just now cannot have mappings, so the lookups below are
			// skipped.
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

				if (result != null) {
					if (!newEntry.getObject().isAutomatic()) {
						// The comparison uses MapEntry.equals. An automatic new entry is not
						// compared because its id is generated.
						if (!result.getMapEntry().equals(newEntry)) {
							throw new XRefException(
									"ERR_MAINTAIN_MAPPING_MISMATCH",
									"Maintain mapping failed. Mapping already exists but does not match input entries: "
											+ baseEntry.toString() + " , "
											+ newEntry.toString());
						}

					}
					// Within this method only this early return refreshes the cache, with all
					// mappings found for the base entry.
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

			if (linkId == -1) {
				// no existing link id was found, create a new link id for the
				// mapping
				linkId = getNewLinkId();
			}
			// link the new entry with the link id if it needs to be linked
			if (!newEntryLinked) {
				// Mapping rows written here carry entry_seq 0.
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
			// Exactly one side was linked before, so an entry joined an existing link and the
			// audit timestamp is refreshed.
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

			// The SQL in sqlList has not run yet, so the cache is not refreshed here; the caching
			// wrappers reload the base entry's mapping after the statements are executed.
			result = new LookupResult(linkId, newEntry, newEntryResult.entryId);
			return result;
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("Failed to create mappings.", e);
			}
		}
	}

	/**
	 * Groups the wrappers by SQL text, so each distinct statement is prepared once and run as one
	 * JDBC batch. The list order is kept within a group, but groups run in Hashtable enumeration
	 * order, which is unspecified. Callers that need one statement to precede another call this
	 * method separately for each stage. For [insert object A, insert mapping X, insert object B],
	 * two batches run: the object insert with A and B, and the mapping insert with X.
	 */
	public void executeBatchWithBinding(List sqlList, Connection cn)
			throws SQLException {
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

		for (Enumeration e = formedSqlTable.keys(); e.hasMoreElements();) {
			String sql = (String) e.nextElement();
			PreparedStatement statement = cn.prepareStatement(sql);
			List valueList = (List) formedSqlTable.get(sql);
			for (int i = 0; i < valueList.size(); i++) {
				SQLWrapper sqlWrapper = (SQLWrapper) valueList.get(i);
				// Each value is bound with the JDBC type stored at the same position in the type
				// array; parameters are numbered from 1.
				for (int j = 0; j < sqlWrapper.getValueArray().length; j++) {
					statement.setObject(j + 1, sqlWrapper.getValueArray()[j],
							sqlWrapper.getTypeArray()[j]);
				}
				statement.addBatch();
			}
			statement.executeBatch();
		}
	}

	/**
	 * Maps one entry to many entries of a single participant under one link. It checks that the
	 * many entries share relationship, participant and automatic flag, then reconciles the input
	 * with any existing mapping according to maintainMode. Object inserts are queued and a link is
	 * reserved if none exists. The writes then happen in one transaction in stages: objects, the
	 * one entry's mapping and audit rows, removals, new many-side mapping rows, then the audit
	 * timestamp.
	 */
	@Override
	public OneToManyResult maintainMappingOneToMany(MapEntry oneEntry,
			MapEntry[] manyEntries, int maintainMode) throws XRefException {
		validate(oneEntry);
		validate(manyEntries);
		Transaction trans = null;
		try {
			// Checked after validation, so an empty many side is refused before any lookup.
			if (manyEntries == null || manyEntries.length == 0) {
				throw new XRefException("ERR_INVALID_ARGS",
						"Invalid arguments. Many side of relationship cannot be empty.");
			}

			// Relationship used to describe one to many relationship
			Relationship rel = oneEntry.getRelationship();
			Participant part = manyEntries[0].getObject().getParticipant();
			boolean manyAutomatic = manyEntries[0].getObject().isAutomatic();

			// ensure all entries belong to the same one to many
			// relationship, belong to the same Participant
			// and have the same automatic status
			for (int i = 0; i < manyEntries.length; i++) {
				// Relationship and participant are compared by reference, so every entry must hold
				// the same instances, not equal copies.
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
			// Automatic objects are not looked up, so their entry id stays -1.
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
					// When the many side is automatic, an existing mapping is returned as is, with
					// the link id of its first result.
					if (manyAutomatic) {
						return new OneToManyResult(results[0].getLinkId(),
								oneEntry, results, entryId);
					}
					// Modes: 0 requires the stored many side to match exactly, 1 resets it to the
					// input, 3 also updates existing objects; in modes 1 and 3 entriesToRemove holds
					// stored results the input does not cover, which are removed.
					if (maintainMode == MAINTAIN_MODE_NO_COLLISIONS) { // ensure existing entries match
						// A full match needs the same count and every stored result covered by the
						// input; the existing state is then returned without any write.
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
					} else if (maintainMode == MAINTAIN_MODE_RESET_ENTRIES) { // reset
						entriesToRemove = removeEntriesFromResults(manyEntries,
								results);
					} else if (maintainMode == MAINTAIN_MODE_UPDATE_ENTRIES) { // maintain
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
					if (maintainMode == MAINTAIN_MODE_RESET_ENTRIES) {
						// reset
						entriesToRemove = removeEntriesFromResults(manyEntries,
								results);
					}
					// The mode rules are applied again to the mapping found through the many side.
					if (maintainMode == MAINTAIN_MODE_UPDATE_ENTRIES) {
						// maintain
						entriesToRemove = removeEntriesFromResults(manyEntries,
								results);
					} else if (maintainMode == MAINTAIN_MODE_NO_COLLISIONS) { // ensure existing entries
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
			// Passing the entry id found above avoids a second lookup; -1 lets createIfNotExists
			// decide.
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
				// In update mode, existing many objects are updated immediately, before the
				// transaction below starts.
				if (maintainMode == MAINTAIN_MODE_UPDATE_ENTRIES) {
					manyResults[i] = createIfNotExistsOrUpdate(
							manyEntries[i].getObject(), sqlList, -1L);
				} else {
					manyResults[i] = createIfNotExists(manyEntries[i]
							.getObject(), sqlList);
				}
				// A newly created object cannot be linked yet, so it always goes to the unlinked
				// lists.
				if (manyResults[i].created) {
					manyEntries[i].setObject(manyResults[i].obj);
					unlinkedEntries.add(manyEntries[i]);
					unlinkedResults.add(manyResults[i]);
				} else {
					// entry was not created, look up its link id
					long thisLinkId = getLinkId(manyEntries[i]);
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
			sqlList.clear(); // do not prematurely re-execute data

			// link the one entry; if it is already linked, nothing is
			// inserted
			boolean updateAuditInfo = false;
			// The one entry's mapping row uses entry_seq 0. Its audit row is inserted only when
			// this call created the link.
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
			// Only reset or update mode fills entriesToRemove. Any such list, even an empty one,
			// marks the audit timestamp for refresh.
			if (entriesToRemove != null) {
				updateAuditInfo = true;
				for (int i = 0; i < entriesToRemove.size(); i++) {
					// remove the mapping.
					LookupResult result = (LookupResult) entriesToRemove.get(i);
					// Removal deletes rows by entry_id in the relationship's mapping table and
					// adds a cache_sync row for each removed entry.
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
				// Each many-side mapping row gets its own entry sequence value.
				long entrySeq = getNewEntrySeq();
				sqlList.add(getInsertMappingSqlWrapper(entry, linkId,
						entryResult.entryId, entrySeq));
			}
			// execute SQL that links the unlinked entries
			executeBatchWithBinding(sqlList, cn);
			sqlList.clear();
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

	/**
	 * For each entry, the first result that is equal under MapEntry.equals but not isSameAs gets
	 * the entry's non-key fields copied in and stored. updateObject receives the merged object as
	 * both old and new, so it is located by its key values.
	 */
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
	/**
	 * The first entry's relationship type decides between identity and association mapping for all
	 * entries.
	 */
	@Override
	public long createMapping(MapEntry[] entries, boolean createObjects)
			throws XRefException {
		validate(entries);
		if (entries[0].getRelationship().isIdentityRealtionship()) {
			return createIdentityMapping(entries, createObjects);
		}
		return createAssociationMapping(entries, createObjects);
	}

	/**
	 * Association mapping: a link id is reserved, and each entry's object is found or, with
	 * createObjects, inserted in its own transaction. One mapping row then pairs the entry ids of
	 * the first two entries. A missing object without createObjects stops the call with
	 * ERR_ENTRY_NOT_FOUND.
	 */
	private long createAssociationMapping(MapEntry[] entries,
			boolean createObjects) throws XRefException {
		validate(entries);
		try {
			entries = sort(entries);
			long linkId = getNewLinkId();
			for (int i = 0; i < entries.length; i++) {
				long entryId = -1;
				if (createObjects) {
					entryId = getEntryId(entries[i].getObject());
					if (entryId == -1) {
						entryId = getNewEntryId();
						entries[i].getObject().setEntryId(entryId);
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
			// The mapping row is written only after every object has been resolved.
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

	/**
	 * Identity mapping: all inserts are collected (per entry the object, then its mapping row, and
	 * finally the audit row). batchExecuteSQLWrapper runs them in list order in one transaction,
	 * so each object exists before its mapping row.
	 */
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
				// Entry sequence numbers are drawn only for bulk-load calls, judged by the first
				// entry, and only for participants on the many side; all other rows store 0.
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

	/**
	 * Runs one bound statement in its own transaction. Any failure rolls back and is rethrown;
	 * otherwise the statement is committed.
	 */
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
			trans.rollback();
			throw e;
		}
		trans.commit();
	}

	/**
	 * Runs the wrappers one by one in array order inside one transaction; only SQLExceptions
	 * trigger the rollback.
	 */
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


	

	/**
	 * Adds new entries under the link of existingEntry, which must already be mapped. Each object
	 * insert and each mapping insert runs as its own transaction through executeSQLWrapper. An
	 * audited identity relationship has its modified date refreshed once at the end.
	 */
	@Override
	public long addEntriesToMapping(
		MapEntry existingEntry,
		MapEntry[] newEntries,
		boolean createObjects)
		throws XRefException {
		validate(existingEntry);
		validate(newEntries);
		Transaction trans = null;
		try {
			newEntries = sort(newEntries);
			trans = TransactionContext.startTransaction();
			trans.getConnection(datasource);

			long linkId = getLinkId(existingEntry);
			if (linkId == -1) { // links don't exist
				throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to add mappings. Existing entry not found: " + existingEntry);
			}

			for (int i = 0; i < newEntries.length; i++) {
				long entryId = -1;
				// add objects that are not stored yet when createObjects is set
				if (createObjects) {
					// check if this is a new object
					entryId = getEntryId(newEntries[i].getObject());
					if (entryId == -1) {
						entryId = getNewEntryId();
						newEntries[i].getObject().setEntryId(entryId);
						executeSQLWrapper(getInsertObjectSqlWrapper(newEntries[i].getObject()));
					} else {
						// entry found, use the existing entry id
						newEntries[i].getObject().setEntryId(entryId);
					}
				} else {
					entryId = getEntryId(newEntries[i].getObject());
					if (entryId == -1) {
						throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to map entry: "+newEntries[i].toString()+" Entry does not exist in object table.");
					} else {
						// entry found, use the existing entry id
						newEntries[i].getObject().setEntryId(entryId);
					}
				}
				long entrySeq = 0;
				// Here entry sequence values are drawn for every many-side participant, with no
				// bulk-load condition.
				if (newEntries[i].getRelationship().getParticipantEntry(newEntries[i].getObject().getParticipant().getId()).isMany()) {
					entrySeq = getNewEntrySeq();
				}			
				executeSQLWrapper(getInsertMappingSqlWrapper(newEntries[i], linkId, entryId, entrySeq));
			}
			// if the entry is audited, update audit information.
			if (newEntries.length > 0) {
				Relationship rel = existingEntry.getRelationship();
				if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
					executeSQLWrapper(getUpdateAuditSqlWrapper(rel, linkId));
				}
			}
			
			trans.commit();
			return linkId;
		} catch (SQLException e) {
			throw createXRefException(e, "ERR_ADD_TO_MAPPING", "Failed to add entries to a mapping.", null);
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_ADD_TO_MAPPING", "Failed to add entries to a mapping.", e);
			}
		} finally {
			Transaction.cleanup(trans);
		}
	}
	
	/**
	 * Queues a literal update that sets every value of newObj, key columns included; a value
	 * marked setAsNull becomes NULL. A cache_sync row with a single space as rel_id is queued too.
	 * With an audited table and values id=7 and name=O'Neil the update is "update PART_Cust_4 set
	 * modified_date = CURRENT_TIMESTAMP,id='7',name='O''Neil'  where entry_id=501".
	 */
	protected void batchUpdateObject(long entryId, XRefObject newObj, Statement statement) throws Exception {
		StringBuffer sqlBuf = new StringBuffer();
		Participant part = newObj.getParticipant();
		Collection c = newObj.getKeyValues();

		sqlBuf.append("update " + part.getTableName() + " set ");
		if(part.isAuditingEnabled()) {
			sqlBuf.append("modified_date = " + getTSFunction());
			// The comma after modified_date is added only when values follow.
			sqlBuf.append(c.size() > 0 ? "," : "");
		}
		Iterator iter = c.iterator();
		if (iter.hasNext()) {
			KeyValue key = (KeyValue) iter.next();
			String value = key.getValue();
			boolean setAsNull = key.isSetAsNull();
			sqlBuf.append(key.getName()+"="+(setAsNull ? "NULL" : getSqlString(value)));
		}
		while (iter.hasNext()) {
			KeyValue key = (KeyValue) iter.next();
			String value = key.getValue();
			boolean setAsNull = key.isSetAsNull();
			sqlBuf.append(","+key.getName()+"="+(setAsNull ? "NULL" : getSqlString(value))+" ");					
		}
		sqlBuf.append(" where entry_id="+entryId);
		statement.addBatch(sqlBuf.toString());
		String sql = "insert into cache_sync( entry_id, rel_id ) values (" + entryId +", ' ')";
		statement.addBatch(sql);
	}
	
	/**
	 * Quotes a value as a SQL string literal by doubling single quotes, so O'Neil becomes
	 * 'O''Neil'. A null value returns null, which string concatenation turns into the text null,
	 * the SQL NULL literal.
	 */
	protected String getSqlString(String val) {
		if (val == null)
			return null;
		StringBuffer buf = new StringBuffer();
		buf.append("'");
		for (int i=0; i<val.length(); i++) {
			char c = val.charAt(i);
			if (c=='\'') 
				buf.append("''");
			else
				buf.append(c);
		}
		buf.append("'");
		return buf.toString();
	}
	
	/**
	 * Builds a bound insert. Audit columns get the timestamp function inline, the entry id is
	 * bound as INTEGER and each key value as VARCHAR, in the object's value order. An automatic
	 * object first gets a generated "id" value added to the object itself. For an audited table
	 * with values id and name: "insert into T( creation_date,modified_date, entry_id, id, name)
	 * values (CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,?, ?, ?)".
	 */
	private SQLWrapper getInsertObjectSqlWrapper(XRefObject obj) throws Exception {
		StringBuffer sqlBuf = new StringBuffer();
		Participant part = obj.getParticipant();
		SQLWrapper sqlWrapper = new SQLWrapper();
		ArrayList valueList = new ArrayList();
		ArrayList typeList = new ArrayList();
		// An automatic object without values gets its generated "id" on itself, as in XRefStoreDom.
		if (obj.isAutomatic()) {
			obj.addKeyValue("id", generateAutoId(part.getName()), true, true);
		}
			
		sqlBuf.append("insert into "+part.getTableName()+"(");
		if(obj.getParticipant().isAuditingEnabled())
			sqlBuf.append(" creation_date,modified_date,");
		sqlBuf.append(" entry_id");

		Iterator iter = obj.getKeyValues().iterator();
		while (iter.hasNext()) {
			KeyValue key = (KeyValue) iter.next();
			sqlBuf.append(", " + key.getName());
		}
		if(obj.getParticipant().isAuditingEnabled())
			sqlBuf.append(") values (" + getTSFunction() +"," + getTSFunction() + ",?");
		else
			sqlBuf.append(") values (?");
		valueList.add(new Long(obj.getEntryId()));
		typeList.add(new Integer(Types.INTEGER));

		iter = obj.getKeyValues().iterator();
		while (iter.hasNext()) {
			KeyValue key = (KeyValue) iter.next();
			sqlBuf.append(", ?");
			valueList.add(key.getValue());
			typeList.add(new Integer(Types.VARCHAR));
		}
		sqlBuf.append(")");

		sqlWrapper.setSql(sqlBuf.toString());
		sqlWrapper.setValueArray(valueList.toArray());
		int[] typeArray = new int[typeList.size()];
		for (int i=0; i < typeArray.length; i++) {
			typeArray[i] = ((Integer)typeList.get(i)).intValue();
		}
		sqlWrapper.setTypeArray(typeArray);
		return sqlWrapper;
	}
	
	/**
	 * Selects all columns of the object table, with one condition per key part whose value is
	 * non-null, in key-part order. With no values at all there is no where clause and every row
	 * matches.
	 */
	private String getLookupObjectSql(XRefObject obj) throws Exception {
		StringBuffer sqlBuf = new StringBuffer();
		Participant part = obj.getParticipant();

		sqlBuf.append("select * from ");
		sqlBuf.append(part.getTableName());

		boolean isFirst = true;
		KeyPart key = null;
		String val = null;
		for (Iterator iter = obj.getParticipant().getKeyParts().iterator(); 
			iter.hasNext();) {
			key = (KeyPart) iter.next();
			val = obj.getKeyValue(key.getName());
			if (val != null) {
				if (isFirst) {
					sqlBuf.append(" where ");
					isFirst = false;
				} else {
					sqlBuf.append(" and ");
				}
				sqlBuf.append(key.getName() + "= ? \n");				
			}
		}
		return sqlBuf.toString();
	}

	/**
	 * Binds in the same order as getLookupObjectSql. An empty string is bound as the text "NULL"
	 * for key type "S" and as 0 for any other type.
	 */
	private void setLookupObjectSql(XRefObject obj, PreparedStatement ps) throws Exception {
		int i = 1;
		for (Iterator iter = obj.getParticipant().getKeyParts().iterator(); 
			iter.hasNext();) {
			KeyPart key = (KeyPart) iter.next();
			String val = obj.getKeyValue(key.getName());
			if (val != null) {
				if (val.length() > 0){
					 ps.setString(i, val);
				} else {
					if("S".equals(key.getType())) ps.setString(i, "NULL");
					else ps.setInt(i, 0);
				}
				i++;
			}
		}
	}
	
	/**
	 * Appends the identity mapping insert to sqlList instead of running it.
	 */
	private void batchInsertMapping(MapEntry entry, long linkId, long entryId, long entrySeq, List sqlList) throws Exception {
		sqlList.add(getInsertMappingSqlWrapper(entry, linkId, entryId, entrySeq));
	}
	
	/**
	 * Association mapping row: the participant tables of the first two entries name the columns,
	 * and their objects' current entry ids fill them, e.g. "insert into MAP_Order_3 (PART_Order_1,
	 * PART_Invoice_2 ) values (?, ?)".
	 */
	private SQLWrapper getInsertMappingSqlWrapper(MapEntry[] entries, long linkId, long entryId) throws Exception {
		// maps the first two entries to each other in the relationship's mapping table
		Relationship rel = entries[0].getRelationship();
		Participant part1 = entries[0].getObject().getParticipant();
		Participant part2 = entries[1].getObject().getParticipant();
		long entryId1 = entries[0].getObject().getEntryId();
		long entryId2 = entries[1].getObject().getEntryId();

		String sql = "";
		if (rel.isAuditingEnabled() == false) {
			sql = "insert into "+rel.getMappingTableName()+" ("
							+ part1.getTableName()
							+ ", "
							+ part2.getTableName()
							+ " ) values (?, ?)";
			Object[] valueArray = new Object[]{new Long(entryId1), new Long(entryId2)};
			int[] typeArray = new int[]{Types.INTEGER, Types.INTEGER};
			return new SQLWrapper(sql, valueArray, typeArray);
		} else {
			sql = "insert into "+rel.getMappingTableName()+"("
							+ part1.getTableName()
							+ ", "
							+ part2.getTableName()
							+ ", creation_date, modified_date) values (?, ?, " + getTSFunction() + ", " + getTSFunction() + ")";
			Object[] valueArray = new Object[]{new Long(entryId1), new Long(entryId2)};
			int[] typeArray = new int[]{Types.INTEGER, Types.INTEGER};
			return new SQLWrapper(sql, valueArray, typeArray);		
		}
	}
	
	/**
	 * Identity mapping row binding link_id, part_id, entry_id and entry_seq; the object's entry id
	 * is also set to entryId. Link 12, participant "P1", entry 501 and sequence 0 bind as 12,
	 * 'P1', 501, 0.
	 */
	private SQLWrapper getInsertMappingSqlWrapper(MapEntry entry, long linkId, long entryId, long entrySeq) throws Exception {
		Relationship rel = entry.getRelationship();
		Participant part = entry.getObject().getParticipant();
		entry.getObject().setEntryId(entryId);

		String sql = 	"insert into "+rel.getMappingTableName()+"("						
						+ " link_id, part_id, entry_id, entry_seq) values (?, ?, ?, ?)";
		Object[] valueArray = new Object[]{new Long(linkId), part.getId(), new Long(entryId), new Long(entrySeq)};
		int[] typeArray = new int[]{Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.INTEGER};
		return new SQLWrapper(sql, valueArray, typeArray);
	}
	
	/**
	 * Looks up both entry ids and builds a literal delete of the association row that pairs them.
	 * A missing object stops the call with ERR_ENTRY_NOT_FOUND before any SQL runs.
	 */
	private String getDeleteAssocMappingSql(MapEntry[] entries) throws Exception {
		Relationship rel = entries[0].getRelationship();
		Participant part1 = entries[0].getObject().getParticipant();
		Participant part2 = entries[1].getObject().getParticipant();
		
		long entryId1 = getEntryId(entries[0].getObject());
		long entryId2 = getEntryId(entries[1].getObject());
		if (entryId1 == -1) {
			throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to delete entry: "+entries[0].toString()+" Entry does not exist in object table.");
		}
		if (entryId2 == -1) {
			throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to delete entry: "+entries[1].toString()+" Entry does not exist in object table.");
		}
		String sql = "    delete from "
				+ rel.getMappingTableName()
				+ " where "
				+ part1.getTableName()
				+ " = "
				+ entryId1
				+ " and "
		+ part2.getTableName() + " = " + entryId2;
		return sql;
	}
	
	/**
	 * One cache_sync insert per entry, using the entry ids already set on the objects and the
	 * relationship id.
	 */
	private String[] getSyncInfoSql(MapEntry[] entries) {
		String[] sqls = new String[entries.length];
		for (int i=0; i<entries.length; i++) {
			sqls[i] = "insert into cache_sync( entry_id, rel_id ) values ("+entries[i].getObject().getEntryId()+","+getSqlString(entries[i].getRelationship().getId())+")";			
		}
		return sqls;
	}
	
	@Override
	public void deleteMappings(MapEntry[] entries) throws XRefException {
		if(entries[0].getRelationship().isIdentityRealtionship()) {
			deleteIdentityMapping(entries);
		} else {
			deleteAssociationMapping(entries);			
		}
	}

	/**
	 * Deletes the one association row pairing the two entries; an update count of zero means the
	 * pair was not mapped. The cache_sync rows are batched after the delete and committed with it.
	 */
	private void deleteAssociationMapping(MapEntry[] entries) throws XRefException {
		validate(entries);
		Transaction trans = null;
		try {
			trans = TransactionContext.startTransaction();
			Connection cn = trans.getConnection(datasource);
			Statement statement = trans.createStatement(cn);

			String sql = getDeleteAssocMappingSql(entries);
			statement.execute(sql);
			if (statement.getUpdateCount() <= 0) {
				throw new XRefException("ERR_DELETE_MAPPINGS", "Failed to delete mapping, mapping not found.");
			}

			String syncSqls[] = getSyncInfoSql(entries);
			for (String syncSql : syncSqls) {
				statement.addBatch(syncSql);
			}
						
			statement.executeBatch();

			trans.commit();					
		}  catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_DELETE_MAPPINGS", "Failed to delete mappings.", e);
			}
		} finally {
			Transaction.cleanup(trans);
		}
	}

	/**
	 * The link id is read from the first entry before anything is deleted, because the mapping
	 * rows that reveal it are about to disappear. Each entry is then deleted through deleteMapping
	 * in its own transaction. Afterwards an audited relationship loses its audit row when no
	 * mapping rows remain for the link; otherwise the row's modified date is refreshed.
	 */
	private void deleteIdentityMapping(MapEntry[] entries) throws XRefException {
		validate(entries);
		Transaction trans = null;
		try {
			trans = TransactionContext.startTransaction();
			long linkId = -1;
			for (int i = 0; i < entries.length; i++) {
				if (i==0) {
					linkId = getLinkId(entries[0]);
				}
					deleteMapping(entries[i]);
			}
			if (entries.length > 0) {
				trans.getConnection(datasource);
				Relationship rel = entries[0].getRelationship();
				// update or remove the audit information of the link
				if (rel.isAuditingEnabled() && linkId != -1) { // linkId == -1 means the mapped entries were not found.
					long mappings_count = getMappingsCount(rel, linkId);
					if (mappings_count == 0) {
						if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
							executeSQLWrapper(getDeleteAuditSqlWrapper(rel, linkId));
						}
					} else {
						if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
							executeSQLWrapper(getUpdateAuditSqlWrapper(rel, linkId));
						}
					}
				}
			}
			trans.commit();
					
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_DELETE_MAPPINGS", "Failed to delete mappings.", e);
			}
		} finally {
			Transaction.cleanup(trans);
		}
	}
	
	/**
	 * Deletes every mapping row of the object's entry id in the relationship's mapping table and
	 * records a cache_sync row. The first batch count belongs to the delete, and zero rows means
	 * the object exists but was not mapped.
	 */
	public void deleteMapping(MapEntry entry) throws Exception {
		Transaction trans = null;
		try {
			trans = TransactionContext.startTransaction();
			Connection cn = trans.getConnection(datasource);
			long entryId = getEntryId(entry.getObject());
			
			if (entryId == -1) {
				throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to delete entry: "+entry.toString()+" Entry does not exist in object table.");				
			}
			Statement statement = trans.createStatement(cn);
			batchDeleteMapping(entry, entryId, statement);				

			int[] counts = statement.executeBatch();

			// nothing was deleted from the mapping table
			if (counts != null && counts.length > 0 && counts[0] == 0) {
				throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to delete entry: "+entry.toString()+" Entry does not exist in mapping table.");
			}
			trans.commit();
		} finally {
			Transaction.cleanup(trans);
		}
	}
	
	/**
	 * Bound equivalent of batchDeleteMapping: a delete by entry_id, then a cache_sync insert with
	 * the relationship id.
	 */
	private SQLWrapper[] getDeleteMappingSqlWrapper(MapEntry entry, long entryId) {
		Relationship rel = entry.getRelationship();
		SQLWrapper[] sqlWrappers = new SQLWrapper[2];
		String sql = "delete from " + rel.getMappingTableName() + " where entry_id=?";
		Object[] valueArray = new Object[]{(Long)entryId};
		int[] typeArray = new int[]{Types.INTEGER};
		sqlWrappers[0] = new SQLWrapper(sql, valueArray, typeArray);
		
		String sql1 = "insert into cache_sync (entry_id, rel_id) values (?, ?)";
		Object[] valueArray1 = new Object[]{(Long)entryId, rel.getId()};
		int[] typeArray1 = new int[]{Types.INTEGER, Types.VARCHAR};
		sqlWrappers[1] = new SQLWrapper(sql1, valueArray1, typeArray1);
		return sqlWrappers;
	}

	/**
	 * Literal delete by entry_id plus a cache_sync row. It also stores the entry id on the entry's
	 * object.
	 */
	protected void batchDeleteMapping(
		MapEntry entry,
		long entryId,
		Statement statement)
		throws Exception {
		Relationship rel = entry.getRelationship();
		String sql = "delete from " + rel.getMappingTableName() + " where entry_id=" + entryId;
		statement.addBatch(sql);
		sql = "insert into cache_sync( entry_id, rel_id ) values (" + entryId +","+getSqlString(rel.getId())+")";
		statement.addBatch(sql);
		entry.getObject().setEntryId(entryId);
	}

	/**
	 * All objects are checked first, so a missing one fails before anything is deleted. Each
	 * deleteObject call then opens its own transaction.
	 */
	@Override
	public void deleteObjects(XRefObject[] objects) throws XRefException {
		validate(objects);
		Transaction trans = null;
		try {
			objects = sort(objects);
			trans = TransactionContext.startTransaction();
			// check the existence of every object before deleting any
			for (int i=0; i<objects.length; i++) {
				long entryId = getEntryId(objects[i]);
				if (entryId == -1) {
					throw new XRefException("ERR_ENTRY_NOT_FOUND", "Cannot perform delete. This entity instance does not exist.");
				}
				objects[i].setEntryId(entryId);
			}
			for (int i=0; i<objects.length; i++) {
				deleteObject(objects[i]);
			}
			trans.commit();
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_DELETE_OBJECTS", "Failed to delete objects.", e);
			}
		} finally {
			Transaction.cleanup(trans);
		}
	}




    /**
     * Refuses to delete an object that still takes part in any mapping. Each relationship of the
     * participant is probed with lookup against the object's own participant, and the names found
     * are listed, e.g. "... exists in the following relationships: OrderSync, Billing". Otherwise
     * the row is deleted by the entry id already set on the object.
     */
    protected void deleteObject(XRefObject obj) throws Exception {               

        Transaction trans = null;
        StringBuffer sqlBuf = null;
        try {
            trans = TransactionContext.startTransaction();                   

            Connection cn = trans.getConnection(datasource);
            
            Iterator iter = obj.getParticipant().getRelationships().iterator();   
            
            Set<String> rels = new HashSet<String>();
            while (iter.hasNext()) {            
                Relationship rel = (Relationship) iter.next();
                MapEntry mapEntry = new MapEntry(rel, obj);
                LookupResult result = lookup(mapEntry, obj.getParticipant());
                // A found mapping records its relationship name, and the set keeps each name once.
                if (result != null) {
                    rels.add(result.getMapEntry().getRelationship().getName());
                }
            }
            
            if (rels.size()>0) {
            	StringBuilder _sb = new StringBuilder("Cannot be deleted, the object ");
            	_sb.append(obj.toString());
            	// The wording switches between singular and plural according to how many
            	// relationships were found.
            	if (rels.size() == 1) {
            		_sb.append(" exists in the relationship: ");
            	} else {               		
            		_sb.append(" exists in the following relationships: ");
               	}
               	for (Iterator<String> it = rels.iterator(); it.hasNext();) {
            		_sb.append(it.next()).append(", ");
               	}
               	// Drops the trailing ", " after the last name.
               	_sb.delete(_sb.length()-2, _sb.length());           	
        		throw new XRefException("ERR_ENTRY_EXISTS_IN_MAPPING", _sb.toString());
            }
            sqlBuf = new StringBuffer();
            Participant part = obj.getParticipant();
                    
            sqlBuf.append("delete from " + part.getTableName() + ' ');
            sqlBuf.append("where entry_id = ?");
            
            PreparedStatement ps = trans.prepareStatement(cn, sqlBuf.toString());
            ps.setLong(1, obj.getEntryId());
            
            ps.executeUpdate();                
            
            trans.commit();
            
        } catch (SQLException e) {
            throw createXRefException(e, "ERR_DELETE_OBJECTS", "Failed to delete object.", sqlBuf == null ? null : sqlBuf.toString());
            
        } catch (Exception e) {
            
            if (e instanceof XRefException) {
                throw (XRefException) e;
            } else {
                throw new XRefException("ERR_DELETE_OBJECTS", new StringBuilder("Failed to delete object: ").append(obj.toString()).toString(), e);
            }
        } finally {
            Transaction.cleanup(trans);
        }
    }
    
    
    /**
     * Returns <code>-1</code> if no such entry exists.
     */
    protected long getEntryId(XRefObject obj)  throws Exception  {


        // A cache hit short-circuits the query, while a cache miss (-1) still queries the table.
        // The id found either way is stored on the object, and only the first matching row is
        // used.
        if (cache != null) {
            long entryId = cache.getEntryId(obj);
            if (entryId != -1L) {
                obj.setEntryId(entryId);
                return entryId;
            }
        }

        Transaction trans = null;
        try {
            trans = TransactionContext.startTransaction();
            ResultSet rs = getEntryIdResultSet(obj, trans); 

            long entryId = -1L;                   
            if (rs.next()) {
                entryId = rs.getLong("entry_id");    
                obj.setEntryId(entryId);
            } 
  

            trans.commit();            
            return entryId;
           
        } finally {
            Transaction.cleanup(trans);
        }

    }
    


/**
 * returns the index of the first column (of the participant input) in a relationship rollup. 
 * 
 * @param rel
 * @param part
 * @return index of the first column 
 */
private int getStartColumnIndexForPart(Relationship rel, Participant part) {  
    
    
    // The identity extraction query lists link_id and part_id, two relationship audit columns when
    // the relationship is audited, then each participant's key columns followed by its two audit
    // columns if that participant is audited, in participant-entry order. For an audited
    // relationship whose first participant has 3 keys and auditing, the second participant's keys
    // start at 5 + 3 + 2 = 10.
    Iterator partEntryItr = rel.getParticipantEntries().iterator();    
    
    /* Set column index to the position of the user key columns in the rollup  */
    int columnIndex = rel.isAuditingEnabled() ? 5 : 3;
    while (partEntryItr.hasNext()) {
        Relationship.ParticipantEntry partEntry = (Relationship.ParticipantEntry) partEntryItr.next();
        Participant relPart = partEntry.getParticipant();
        
        if (relPart.getId().equals(part.getId())) {
            break;
        }
        columnIndex += relPart.getKeyParts().size();
        if (relPart.isAuditingEnabled()) {
            columnIndex += 2;           
        }
    }
    return columnIndex;
}
 



/**
 * returns a MapEntry object from the ResultSet
 * 
 * @param rel
 * @param rs
 * @param context
 * @return MapEntry
 * @throws Exception
 */
 private MapEntry constructMapEntry(Relationship rel, ResultSet rs, BulkExtractContext context) throws Exception {
     
    // Each identity row comes from one mapping row, so only the participant named by part_id has
    // values. Its key values are read by position from getStartColumnIndexForPart, followed by its
    // audit columns. A part_id unknown to the relationship yields null.
    String part_id = rs.getString("part_id");
    Relationship.ParticipantEntry entry = rel.getParticipantEntry(part_id);
    if (entry==null)
        return null;
    
    Participant part = entry.getParticipant();
    KeyValue[] values = new KeyValue[part.getKeyParts().size()];        
    XRefObject obj;
    
    Iterator iter = part.getKeyParts().iterator();    
    int j = 0;    
    
    int columnIndex = getStartColumnIndexForPart(rel, part);
    
    
    while (iter.hasNext()) {
        KeyPart key = (KeyPart) iter.next();
        String name = key.getName();
        
        boolean isKey = key.getIsKey().equals("Y");
        boolean isRequired = key.getIsRequired().equals("Y");
        
        KeyValue keyValue = new KeyValue(key.getName(), 
                                         rs.getString(columnIndex), /* column idx starts from 1 */
                                         isKey, isRequired);
        values[j] = keyValue;
        
        j++;
        columnIndex++;
    }
    
    obj = new XRefObject(part, values);
            
    // Relationship audit dates are attached only when the caller asked for audit information.
    if (rel.isAuditingEnabled() && context.isShowAuditInfo()) {            
        XRefStoreUtilities.addObjAuditInfo(obj, rs);                
    }
    if (part.isAuditingEnabled() && context.isShowAuditInfo()) {
        String cDate = DateTimeParser.toDateTimeString(rs.getTimestamp(columnIndex));
        columnIndex++;            
        String mDate = DateTimeParser.toDateTimeString(rs.getTimestamp(columnIndex));
        obj.addKeyValue("part_creation_date", cDate, false, true);
        obj.addKeyValue("part_modified_date", mDate, false, true);
    }
    
    MapEntry mapEntryObj = new MapEntry(rel, obj);
    
    return mapEntryObj;
}
 

 /**
  * returns the BulkExtractResults for identity Realtionships
  * 
  * @param rel
  * @param rs
  * @param context
  * @return BulkExtractResults
  * @throws Exception
  */
 protected BulkExtractResults extractIdentityRelResults(Relationship rel, ResultSet rs, BulkExtractContext context) throws Exception {         


     // Groups consecutive rows with the same link_id, which ORDER BY r.link_id guarantees, into
     // one list of MapEntry objects per relationship instance; subsetSize 0 means no limit. For
     // rows (1,A), (1,B), (2,A) and subsetSize 1, the first call returns [[A,B]] and leaves the
     // cursor on (2,A) in the context. The next call starts from that row without advancing.
     BulkExtractResults  bulkExtractResults = null;
     ArrayList resultsList =new ArrayList();
       MapEntry mapEntryObj;
       int subsetSize =  context.getSubsetSize();
       int relationshipInstances=0;
       long linkID = -1;
       long next_link_id;
       ArrayList mapEntryObjList = new ArrayList();    

       boolean isFirstPass =true;
       boolean done = false;
       
           // Rows already read by another process are skipped first, and each skipped row is
           // counted in the context.
           if (  (subsetSize > 0 ) &&  context.isSkippingOfRecordsRequired() ) {
               long recordsToSkip= context.getSkipCount();
               for (int rsIdx=0; ( rsIdx < recordsToSkip ); rsIdx++) {
                   
                   if ( !rs.next() ) break;
                   
                   context.incrementRecordsRetrievedByThisProcess();
               } // eof skip records loop
           }

           
           // An active result set from a previous chunk is already positioned on the first unread
           // row, so it must not be advanced again.
           boolean flag = ( context.isResultSetActive() ) ? true : rs.next();
           if ( flag )   {    
              linkID = rs.getLong("link_id");   
              mapEntryObj =  constructMapEntry( rel, rs,  context);      
              if (mapEntryObj!= null ) { // null if no participant entry matches the part id of that record
                  mapEntryObjList.add(mapEntryObj );        
              }
              // Collects instances until subsetSize is reached or the data ends.
              while  ((subsetSize == 0)||  (relationshipInstances < subsetSize) )       {
                 next_link_id=rs.getLong("link_id");
                 while (linkID ==   next_link_id ) {
                     // The first row of the first instance was already converted above, so the
                     // first pass only advances the cursor.
                     if ( !isFirstPass) {                                                   
                           mapEntryObj =  constructMapEntry( rel, rs,  context);  
                           if (mapEntryObj!= null ) {
                               mapEntryObjList.add(mapEntryObj );        
                           }                           
                     }
                     isFirstPass=false;
                     linkID = rs.getLong("link_id");                         
                     // At the end of the data the context is cleared, and the current instance is
                     // closed after the loop.
                     if (! rs.next()){    
                         done = true;
                         context.setResultSet(null);
                         break ;
                     }
                     next_link_id=rs.getLong("link_id");
                 } 
                 //if we get here, then we have a new link_id, 
                 linkID=next_link_id;
                 resultsList.add(mapEntryObjList);                                          
                 relationshipInstances++;  
                 mapEntryObjList = new ArrayList(); 
                 if (done) {
                     break;
                 }
              
             } // eof (subset instance loop)
           }
                        
                          
           bulkExtractResults = new BulkExtractResults(context, resultsList );   
           if (resultsList.size()>0){
  
              // The result set stays in the context for the next chunk unless the data has ended.
              context.setResultSet(done ? null : rs); 
              int count=0;
              for (int i=0 ; i< resultsList.size() ; i++){
                  ArrayList list = (ArrayList) resultsList.get(i);
                  count+=list.size();
              }
              // The retrieved count grows by the number of map entries, not by the number of
              // instances.
              context.incrementRetrievedRecordsCountBy( count);
           }else    {           
             // When nothing was extracted, the result set is closed and the context released.
             context.setResultSet(null);
             rs.close();
           }
           return bulkExtractResults; 
  }




/**
 * returns the BulkExtractResults for all relationships matching the input
 * relationship
 * 
 * @param rel
 * @param trans
 * @param context
 * @return BulkExtractResults
 * @throws Exception
 */
protected  BulkExtractResults getRelationshipList( Relationship rel, Transaction trans, BulkExtractContext context ) 
    throws Exception     
{
    
    // get a resultSet 
    
    ResultSet rs = null;        
    // Continuation chunks reuse the open result set kept in the context instead of querying again.
    if (  context.isResultSetActive() ){
        rs = context.getResultSet();                
    } else   {        
        rs = getRelationshipListResultSet( rel,  trans,  context    );                  
    }  
    
    // extract the results 
    
    
    return (  rel.isIdentityRealtionship() ) ?
    extractIdentityRelResults( rel, rs, context   )  : 
        extractRelationshipLookupResult( rel, rs, context   );       
}


/**
 * returns the bulk extractResults for entities 
 * 
 * @param part
 * @param trans
 * @param context
 * @return BulkExtractResults
 * @throws Exception
 */
protected BulkExtractResults getEntityList(Participant part, Transaction trans,
                                         BulkExtractContext context)
  	throws Exception {

	// get a resultSet 

	ResultSet rs = null;
	if (context.isResultSetActive()) {
		rs = context.getResultSet();
	} else {
		rs = getEntityListResultSet(part, trans, context);
	}
	
    return extractEntityLookupResult(part,rs,context);
}



 

/**
  * returns the bulkExtractResults for Relationship Look up
  * 
 * @param rel
 * @param rs
 * @param context
 * @return BulkExtractResults
 * @throws Exception
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
 protected BulkExtractResults extractRelationshipLookupResult( Relationship rel, ResultSet rs, BulkExtractContext context ) throws Exception {
     
    // Association extraction: every row is one relationship instance with one MapEntry per
    // participant. Columns are read by position, starting at 3 when the relationship is audited
    // (columns 1 and 2 hold its dates). Each participant's key values are followed by its two
    // audit columns. With subsetSize above 0, at most that many rows are read per call and the
    // result set stays in the context.
    BulkExtractResults  bulkExtractResults = null;           
    ArrayList resultsList =new ArrayList();
    ArrayList mapEntryObjList;
    int subsetSize =  context.getSubsetSize();
    
        if (  subsetSize > 0  ) {

            if ( context.isSkippingOfRecordsRequired() ) {
                long recordsToSkip= context.getSkipCount();                
                for  (int rsIdx=0; ( rsIdx < recordsToSkip ); rsIdx++) {
                    if ( !rs.next() )  {
                        break;
                    }
                   context.incrementRecordsRetrievedByThisProcess();
                }
            }
            for (int i=0; i < subsetSize  ; i++) {                
                if ( ! rs.next() ) {      
                    context.setResultSet(null);
                    break;
                }

                mapEntryObjList = new ArrayList();

                Iterator partEntries = rel.getParticipantEntries().iterator();

                int columnIndex =  (rel.isAuditingEnabled())? 3 : 1;
                
                while (partEntries.hasNext()) {                

                    Relationship.ParticipantEntry partEntry =    (Relationship.ParticipantEntry) partEntries.next();
                    Participant part = partEntry.getParticipant();

                    KeyValue[] values = new KeyValue[part.getKeyParts().size()];    
                    
                    XRefObject obj;

                    Iterator iter = part.getKeyParts().iterator();    
                    int j = 0;
                    while (iter.hasNext()) {
                        KeyPart key = (KeyPart) iter.next();
                        String name = new StringBuilder(String.valueOf(part.getTableName())).append("_").append(key.getName()).toString();


                        boolean isKey = key.getIsKey().equals("Y");
                        boolean isRequired = key.getIsRequired().equals("Y");

                        KeyValue keyValue = new KeyValue(key.getName(), rs.getString(columnIndex),isKey,isRequired );
                        values[j] = keyValue;

                        j++;
                        columnIndex++;
                    }

                    obj =new XRefObject(part, values);
                    // Relationship audit dates come from columns 1 and 2 and are added to every
                    // participant's object in the row.
                    if (rel.isAuditingEnabled() && context.isShowAuditInfo()) {                  
                        obj.addKeyValue("creation_date", DateTimeParser.toDateTimeString(rs.getTimestamp(1)), false, true);
                        obj.addKeyValue("modified_date", DateTimeParser.toDateTimeString(rs.getTimestamp(2)), false, true);
                    }

                    if (part.isAuditingEnabled() && context.isShowAuditInfo()) {
                        String cDate = DateTimeParser.toDateTimeString(rs.getTimestamp(columnIndex));
                        columnIndex++;
                        String mDate = DateTimeParser.toDateTimeString(rs.getTimestamp(columnIndex));
                        columnIndex++;
                        obj.addKeyValue("part_creation_date", cDate, false, true);
                        obj.addKeyValue("part_modified_date", mDate, false, true);
                    } else {
                        // Skipping keeps the column index aligned when audit columns exist but are
                        // not displayed.
                        if (part.isAuditingEnabled()) {
                            columnIndex +=2;
                        }
                    }
                    MapEntry mapEntryObj = new MapEntry(rel, obj);
                    mapEntryObjList.add(mapEntryObj );
                }
                resultsList.add(mapEntryObjList);        
                // Each association row counts as one record.
                context.incrementRetrievedRecordsCountBy(1);
                context.setResultSet(rs);
            }
        } else  {
            while (rs.next()) {
                mapEntryObjList = new ArrayList();

                Iterator partEntries = rel.getParticipantEntries().iterator();

                int columnIndex =  (rel.isAuditingEnabled())? 3 : 1;
                
                while (partEntries.hasNext()) {                

                    Relationship.ParticipantEntry partEntry =    (Relationship.ParticipantEntry) partEntries.next();
                    Participant part = partEntry.getParticipant();

                    KeyValue[] values = new KeyValue[part.getKeyParts().size()];    
                    
                    XRefObject obj;

                    Iterator iter = part.getKeyParts().iterator();    
                    int j = 0;
                    while (iter.hasNext()) {
                        KeyPart key = (KeyPart) iter.next();
                        String name = new StringBuilder(String.valueOf(part.getTableName())).append("_").append(key.getName()).toString();


                        boolean isKey = key.getIsKey().equals("Y");
                        boolean isRequired = key.getIsRequired().equals("Y");

                        KeyValue keyValue = new KeyValue(key.getName(), rs.getString(columnIndex),isKey,isRequired );
                        values[j] = keyValue;

                        j++;
                        columnIndex++;
                    }

                    obj =new XRefObject(part, values);
                    if (rel.isAuditingEnabled() && context.isShowAuditInfo()) {                  
                        obj.addKeyValue("creation_date", DateTimeParser.toDateTimeString(rs.getTimestamp(1)), false, true);
                        obj.addKeyValue("modified_date", DateTimeParser.toDateTimeString(rs.getTimestamp(2)), false, true);
                    }

                    if (part.isAuditingEnabled() && context.isShowAuditInfo()) {
                        String cDate = DateTimeParser.toDateTimeString(rs.getTimestamp(columnIndex));
                        columnIndex++;
                        String mDate = DateTimeParser.toDateTimeString(rs.getTimestamp(columnIndex));
                        columnIndex++;
                        obj.addKeyValue("part_creation_date", cDate, false, true);
                        obj.addKeyValue("part_modified_date", mDate, false, true);
                    } else {
                        if (part.isAuditingEnabled()) {
                            columnIndex +=2;
                        }
                    }
                    MapEntry mapEntryObj = new MapEntry(rel, obj);
                    mapEntryObjList.add(mapEntryObj );
                }
                resultsList.add(mapEntryObjList);                
            }
    }  
    
    
    bulkExtractResults = new BulkExtractResults(context, resultsList ) ;
    
    
    return bulkExtractResults;
}

	

	
	/**
     * returns the Bulk extractions results, for the input participant.
     * 
	 * @param part
	 * @param rs
	 * @param context
	 * @return BulkExtractResults
	 * @throws Exception
	 */
@SuppressWarnings({ "rawtypes", "unchecked" })
	protected BulkExtractResults extractEntityLookupResult(Participant part, ResultSet rs,
			BulkExtractContext context) throws Exception {

                       // Entity extraction: every row is one object, with key values read by
                       // column name, the entry id taken from entry_id, and audit dates added on
                       // request. Chunking follows the same skip and subset rules as the
                       // relationship extractors.
                       BulkExtractResults  bulkExtractResults = null; 
          
			   ArrayList resultsList =new ArrayList();
		       XRefObject obj;
		       int subsetSize =  context.getSubsetSize();
               if ( subsetSize > 0  ) { 
                 
                   if ( context.isSkippingOfRecordsRequired() ) {
                       long recordsToSkip= context.getSkipCount();                

                       for (int rsIdx=0; ( rsIdx < recordsToSkip ); rsIdx++) {
                           if ( !rs.next()) 
                               break;
                           context.incrementRecordsRetrievedByThisProcess();
                       }
                   }

                   for (int i=0; i < subsetSize  ; i++) {                

                           if ( ! rs.next() ) {    
                               context.setResultSet(null);
                               break;
                           }                

                           KeyValue[] values = new KeyValue[part.getKeyParts().size()];

                           Iterator iter = part.getKeyParts().iterator();    
                           int j = 0;        
                           while (iter.hasNext()) {
                               KeyPart key = (KeyPart) iter.next();

                               boolean isKey = key.getIsKey().equals("Y");
                               boolean isRequired = key.getIsRequired().equals("Y");

                               KeyValue keyValue = new KeyValue(key.getName(), rs.getString(key.getName()), isKey, isRequired);
                               values[j] = keyValue;

                               j++;
                           }        

                           obj = new XRefObject(part, values, rs.getLong("entry_id"));

                           if (part.isAuditingEnabled() && context.isShowAuditInfo()) {
                               XRefStoreUtilities.addObjAuditInfo(obj, rs);
                           }
                           resultsList.add(obj);
                           obj=null;
                           values = null;

                           context.incrementRetrievedRecordsCountBy(1);
                           // The context holds the result set after every row, so the next call
                           // can continue from there.
                           context.setResultSet(rs);
                   }                
               }
              else {
                        while (rs.next()) {    

				        KeyValue[] values = new KeyValue[part.getKeyParts().size()];	
				
				        Iterator iter = part.getKeyParts().iterator();	
				        int j = 0;		
				        while (iter.hasNext()) {
					        KeyPart key = (KeyPart) iter.next();
					
					        boolean isKey = key.getIsKey().equals("Y");
		        			boolean isRequired = key.getIsRequired().equals("Y");
					
		        			KeyValue keyValue = new KeyValue(key.getName(), rs.getString(key.getName()), isKey, isRequired);
		        			values[j] = keyValue;
					
		        			j++;
				        }		
				
				        obj = new XRefObject(part, values, rs.getLong("entry_id"));
						
				        if  (part.isAuditingEnabled() && context.isShowAuditInfo()){
				                XRefStoreUtilities.addObjAuditInfo(obj, rs);
				        }
				        resultsList.add(obj);	
               }
             }
             // Every extraction call rereads all metadata through loadSchema, replacing the
             // store's schema and version fields.
             loadSchema();	
			
		     bulkExtractResults = new BulkExtractResults(context, resultsList);
		     return bulkExtractResults;
       }



   /**
    * returns a resultSet with the appropriate relationship query string
    *   
    * @return resultSet
    * @throws Exception
    */
   protected ResultSet getRelationshipListResultSet( Relationship rel, Transaction trans, BulkExtractContext context   )
       throws Exception {

       
       ResultSet rs =null;
       
       if ( rel.isIdentityRealtionship() )
           rs = getIdentityRelationshipListResultSet( rel,  trans,  context      );
        else
            rs = getAssociationRelationshipListResultSet( rel,  trans,  context   );
       
      
       return rs;
       
   }
   
   /**
    * returns a resultset obj for the identity relationship type
    * 
    * @param rel
    * @param trans
    * @param context
    * @return resultSet obj
    * @throws Exception
    */
      protected ResultSet getIdentityRelationshipListResultSet(Relationship rel,
                                               Transaction trans, BulkExtractContext context) throws Exception{
          /*
         column order looks like
         
         link_id, part_id, (if auditing enabled for relationship: creation_date, modified_date) 
           part1_key_parts[0...n], (if auditing enabled for part1: creation_date, modified_date)  
           ..
           partn_key_parts[0...n], (if auditing enabled for partn: creation_date, modified_date)   
         */
         
         StringBuffer sqlBuf = new StringBuffer();
         sqlBuf.append("select r.link_id, r.part_id, ");
         
         
         if (rel.isAuditingEnabled()){                  
             sqlBuf.append("a0.creation_date, a0.modified_date,  ");
         } 

         StringBuffer selectTimestamp = new StringBuffer(); 
         
         
         // Every participant table is left-outer-joined to the mapping table on entry_id. Each
         // mapping row therefore yields one result row in which only its own participant's columns
         // are filled, and constructMapEntry picks those columns through part_id.
         StringBuffer fromClause = new StringBuffer(rel.getMappingTableName()+ " r");
         
         boolean selectClauseFirstEntry = true;
          Iterator partEntries = rel.getParticipantEntries().iterator();                  
          while (partEntries.hasNext()) {
              Relationship.ParticipantEntry  partEntry  =    (Relationship.ParticipantEntry) partEntries.next();
              Participant part = partEntry.getParticipant();
              Iterator iter = part.getKeyParts().iterator();
              
              while (iter.hasNext()) {
                  
                  if (!selectClauseFirstEntry) {
                      sqlBuf.append(", ");
                  }
                  KeyPart key = (KeyPart) iter.next();
                  sqlBuf.append(" " + part.getTableName() + "." + key.getName() +" ");                
                  selectClauseFirstEntry = false;
              }
              
              if (part.isAuditingEnabled())            {
                  sqlBuf.append(", " + part.getTableName() + ".creation_date");
                  sqlBuf.append(", " + part.getTableName() + ".modified_date");                  
              }
              
              fromClause.append(" LEFT OUTER JOIN " + part.getTableName());
              fromClause.append(" ON r.entry_id = " + part.getTableName() + ".entry_id ");
          }          
                 
          if (rel.isAuditingEnabled()){                      
              // The audit table is outer-joined on link_id, so links without an audit row still
              // appear.
              fromClause.append("LEFT OUTER JOIN " + rel.getAuditTableName() + " a0");
              fromClause.append(" ON r.link_id = a0.link_id");
          }
         sqlBuf.append(selectTimestamp);
         sqlBuf.append(" from " + fromClause);

         // Extraction filters become a where clause over link ids.
         if (context.getExtractionFilter() != null) 
             sqlBuf.append(getWhereCluseForGetIdentityRelationshipList( rel, context ));
        
  
         // Ordering by link id is what lets extractIdentityRelResults group the rows into
         // instances.
         sqlBuf.append(" ORDER BY r.link_id");
         
         
         Connection cn = trans.getConnection(datasource);
           try {                                                   
               PreparedStatement ps = trans.prepareStatement(cn, sqlBuf.toString());                
               
               return trans.executeQuery(ps);                
              
           } catch ( SQLException e) {
               throw createXRefException(e, "ERR_LOOKUP", "Failed to extract objects.", sqlBuf == null ? null : sqlBuf.toString());
           }      
       
      }




	
	
	
	/**
	 * 
	 * @param rel relationship to extract
	 * @param context Extraction criteria
	 * @return String buff having transformed where clause
	 * @throws SQLException
	 */
	protected StringBuffer getWhereCluseForGetIdentityRelationshipList(
					Relationship rel,
					BulkExtractContext context) throws SQLException, XRefException {
		
		// Turns filters into a where clause. A field "Part.key" becomes a condition on that
		// participant's table inside "r.entry_id in (select entry_id ...)". A bare createTimestamp
		// or updateTimestamp becomes a condition on the relationship audit table. The where or
		// orWhere text is raw SQL that follows the column, e.g. "= '42'". Within one participant,
		// later filters join with and when where is set, otherwise with or.
		StringBuffer sqlBuf = new StringBuffer();

		HashMap partEntries = new HashMap();
		StringBuffer relAuditQry = null; 

		Iterator<BulkExtractContext_Filter>  extractionFilterItr = context.getExtractionFilter().iterator();
		while (extractionFilterItr.hasNext()) {
			BulkExtractContext_Filter extractionFilter = extractionFilterItr.next();
			String partField = extractionFilter.getParticipant_name();

			// Filters without a field name are ignored.
			if (partField.equals("")) {
				continue;
			}

			// valid format for field name expected here is
			// partName.fieldName
			// or
			// a non partialized field name
			String field = partField;
			String partName = "";
			if (partField.indexOf('.') != -1) {
				// if we have a dot (.) in the criteria then it must be
				// a participant key field name
				partName = partField.substring(0, partField.indexOf('.'));
				String fieldName =
					partField.substring(partField.indexOf('.') + 1);

				if (rel.getParticipantByName(partName) == null) {
					throw new XRefException(
							"ERR_INVALID_ENTITY",
							"Invalid participant name, <"
							+ partName + "> not present. ");
				}

				Participant part = rel.getParticipantByName(partName);
				// Besides real key names, the two timestamp names also pass validation.
				if (!fieldName.equals("createTimestamp")
						&& !fieldName.equals("updateTimestamp")
						&& !part.isValidKey(fieldName)) {
					throw new XRefException(
						"ERR_INVALID_ARGS",
						"Invalid participantFieldName : "
							+ fieldName
							+ " no such field for participant : "
							+ part.getName());
				}

				field =
					part.getTableName() + "." + fieldName;
			}

			// Without a participant prefix only the two timestamp names are accepted.
			if (partName.equals("")) {
				// only timestamps are allowed without a participant name
				if ( (!field.equals("createTimestamp"))
					&& (!field.equals("updateTimestamp"))) {
					throw new XRefException(
						"ERR_INVALID_ENTITY",
						"Empty participant name. "
							+ "Field name <"
							+ partField
							+ "> is missing a dot (.). "
							+ "Please use  <partName>.<key> format. ");
				}
			} else {
				if (rel.getParticipantByName(partName) == null) {
					throw new XRefException(
						"ERR_INVALID_ENTITY",
						"Invalid participant name, <"	+ partName + "> not present. "	);
				}
			}

			String where = extractionFilter.getWhere();
			String orWhere = extractionFilter.getOrWhere();
			// Every filter must carry a where or an orWhere fragment.
			if (where.equals("") && orWhere.equals("")) {
				throw new XRefException(
					"ERR_INVALID_ARGS",
					"Either 'where' or 'orWhere' value must be "
						+ "provided for participant field : "
						+ partField);
			}
			// where takes precedence when both fragments are given.
			String value = where.equals("") ? orWhere : where;

			if (field.equals("createTimestamp")
				|| field.equals("updateTimestamp")) {
				field =
					(field.equals("createTimestamp")
						? "creation_date"
						: "modified_date");
				// Timestamp values are normalised to a quoted JDBC timestamp literal before use.
				value = convertDateStrFormat(value);
				value = convertStrToTimestamp(value);
			}

			if (partName.equals("")) {
				// Bare timestamp filters are dropped when the relationship keeps no audit table.
				if (!rel.isAuditingEnabled())
					continue;

				if (relAuditQry == null) { // first time thru
					relAuditQry = new StringBuffer();
					relAuditQry.append(" select link_id from "
						+ rel.getAuditTableName());
					relAuditQry.append(" where " + field + " " + value + "\n");
				} else {
					if (!where.equals("")) {
						relAuditQry.append(" and " + field + " " + value + "\n");
					} else {
						relAuditQry.append(" or " + field + " " + value + "\n");
					}
				}
			} else {

				StringBuffer partSelectionQry = (StringBuffer) partEntries.get(partName);
				if (partSelectionQry == null) {
					partSelectionQry = new StringBuffer();
					if (partName.equals("")) {
						partSelectionQry.append(" select link_id from " + rel.getAuditTableName());
					}
					partSelectionQry.append(" select entry_id from " + rel.getParticipantByName(partName).getTableName());
					partSelectionQry.append(" where " + field + " " + value + "\n");
					partEntries.put(partName, partSelectionQry);
				} else {
					if (!where.equals("")) {
						partSelectionQry.append(" and " + field + " " + value + "\n");
					} else {
						partSelectionQry.append(" or " + field + " " + value + "\n");
					}
				}
			}
		}

		Iterator partEntriesItr = partEntries.values().iterator();
		boolean first = true;
		// Each participant's sub-select picks link ids whose mapping row points at a matching
		// entry, and the sub-selects are or-ed inside one link_id in (...) clause. HashMap order
		// decides their sequence, which does not change the result.
		while (partEntriesItr.hasNext()) {
			StringBuffer partSelectionQry = (StringBuffer) partEntriesItr.next();

			if (first) {
				sqlBuf
					.append(" where r.link_id in ( "
					+ "\n"
					+ " select distinct link_id \n"
					+ " from "
					+ rel.getMappingTableName()
					+ " r \n"
					+ " where ");
				sqlBuf
					.append(
						" r.entry_id in ( "
							+ partSelectionQry
							+ " ) \n");
				first = false;
			} else {
				sqlBuf
					.append(
						" or r.entry_id in ( "
							+ partSelectionQry
							+ " ) \n");
			}
		}

		if (partEntries.size() > 0) {
			sqlBuf.append(" )");
		}

		// The audit condition widens rather than narrows the result: it is or-ed with the
		// participant conditions, or it stands alone.
		if (relAuditQry != null) {
			if (partEntries.size() > 0) {
				sqlBuf.append(" or r.link_id in ( "	+ relAuditQry + " ) ");
			} else {
				sqlBuf.append(" where r.link_id in ( " + relAuditQry + " ) ");
			}
		}
		return sqlBuf;

	}
	
	/**
	 * Returns the literal unchanged; the hook lets a subclass wrap the quoted timestamp in a
	 * database conversion.
	 */
	protected String convertStrToTimestamp(String value) {
		
		return value;
	}

	/**
	 * 
	 * @param rel relationship to extract
	 * @param context extraction criteria
	 * @return String buff having the additional where conditions
	 * @throws SQLException
	 * @throws XRefException
	 */
	protected StringBuffer getWhereCluseForGetAssociationRelationshipList(
			Relationship rel, 
			BulkExtractContext context)
			throws SQLException, XRefException {
		// Association variant of the filter builder. The base query already has a where clause, so
		// the result starts with " and (". Relationship timestamps test columns of the t0 mapping
		// alias. Participant conditions test t0's column for that participant table against a
		// sub-select of matching entry ids, and the two groups are or-ed.
		boolean isFirstTimestampCondition = true;
		List<String> auditQueryList = new ArrayList<String>();
		StringBuffer sqlBuf = new StringBuffer();

		HashMap partEntries = new HashMap();

		
		Iterator<BulkExtractContext_Filter>  extractionFilterItr = context.getExtractionFilter().iterator();
		
		while (extractionFilterItr.hasNext()) {
			BulkExtractContext_Filter extractionFilter = extractionFilterItr.next();
			String partField = extractionFilter.getParticipant_name();

			if (partField.equals("")) {
				continue;
			}

			// valid format for field name expected here is
			// partName.fieldName
			// or
			// a non partialized field name
			String field = partField;
			String partName = "";
			if (partField.indexOf('.') != -1) {
				// if we have a dot (.) in the criteria then it must be
				// a participant key field name
				partName = partField.substring(0, partField.indexOf('.'));
				String fieldName =
					partField.substring(partField.indexOf('.') + 1);

				if (rel.getParticipantByName(partName) == null) {
					throw new XRefException(
						"ERR_INVALID_ENTITY",
						"Invalid participant name, <"
							+ partName
							+ "> not present. ");
				}

				Participant part = rel.getParticipantByName(partName);
				if (!fieldName.equals("createTimestamp")
					&& !fieldName.equals("updateTimestamp")
					&& !part.isValidKey(fieldName)) {
					throw new XRefException(
						"ERR_INVALID_ARGS",
						"Invalid participantFieldName : "
							+ fieldName
							+ " no such field for participant : "
							+ part.getName());
				}

				field =
					part.getTableName() + "." + fieldName;
			}

			if (partName.equals("")) {
				// only timestamps are allowed without a participant name
				if ( (!field.equals("createTimestamp"))
						&& (!field.equals("updateTimestamp"))) {
					throw new XRefException(
						"ERR_INVALID_ENTITY",
						"Empty participant name. "
							+ "Field name "
							+ partField
							+ " is missing a dot (.). "
							+ "Please use <partName>.<key> format. ");
				}
			} else {
				if (rel.getParticipantByName(partName) == null) {
					throw new XRefException(
						"ERR_INVALID_ENTITY",
						"Invalid participant name, "	+ partName + " not present. ");
				}
			}

			String where = extractionFilter.getWhere();
			String orWhere = extractionFilter.getOrWhere();
			if (where.equals("") && orWhere.equals("")) {
				throw new XRefException(
					"ERR_INVALID_ARGS",
					"Either 'where' or 'orWhere' value must be "
						+ "provided for participant field : "
						+ partField);
			}
			String value = where.equals("") ? orWhere : where;

			if (field.equals("createTimestamp")
				|| field.equals("updateTimestamp")) {
				field =
					(field.equals("createTimestamp")
						? "creation_date"
						: "modified_date");
				value = convertDateStrFormat(value);
				value = convertStrToTimestamp(value);
			}

			if (partName.equals("")) {
				// Timestamp filters on an unaudited association are skipped.
				if (!rel.isAuditingEnabled())
					continue;

				if (isFirstTimestampCondition) { // first time thru
					auditQueryList.add(" t0." + field + " " + value + "\n");
					isFirstTimestampCondition = false;
				} else {
					if (!where.equals("")) {
						auditQueryList.add(" and t0." + field + " " + value + "\n");
					} else {
						auditQueryList.add(" or t0." + field + " " + value + "\n");
					}
				}
			} else {
				StringBuffer partSelectionQry = (StringBuffer) partEntries.get(partName);
				if (partSelectionQry == null) {
					partSelectionQry = new StringBuffer();
					partSelectionQry.append(" select entry_id from "
							+ rel.getParticipantByName(partName).getTableName());
					partSelectionQry.append(" where " + field + " " + value + "\n");
					partEntries.put(partName, partSelectionQry);
				} else {
					if (!where.equals("")) {
						partSelectionQry.append(" and " + field + " " + value + "\n");
					} else {
						partSelectionQry.append(" or " + field + " " + value + "\n");
					}
				}
			}
		}

		List<String> partQueryList = new ArrayList<String>();
		Iterator partEntriesItr = partEntries.keySet().iterator();
		boolean first = true;
		while (partEntriesItr.hasNext()) {
			String partName = (String) partEntriesItr.next();
			StringBuffer partSelectionQry = (StringBuffer) partEntries.get(partName);

			if (first) {
				partQueryList.add(" t0."
						+ rel.getParticipantByName(partName).getTableName()
						+ " in ( "
						+ partSelectionQry
						+ " ) \n"); 
				first = false;
			} else {
				partQueryList.add(" or t0."
							+ rel.getParticipantByName(partName).getTableName()
							+ " in ( "
							+ partSelectionQry	+ " ) \n"); 
			}
		}

		// When both kinds of condition exist they are or-ed; a single kind is used alone, and with
		// none nothing is appended.
		if (auditQueryList.size() > 0 && partEntries.size() > 0) {
			sqlBuf.append(" and ( ");
			sqlBuf.append(" (" + getQuery(auditQueryList) + " )");
			sqlBuf.append(" or ");
			sqlBuf.append(" (" + getQuery(partQueryList) + " )");
			sqlBuf.append(" )");
		} else if (auditQueryList.size() > 0) {
			sqlBuf.append(" and ( " + getQuery(auditQueryList) + " )");
		} else if (partQueryList.size() > 0) {
			sqlBuf.append(" and ( " + getQuery(partQueryList) + " )");
		}
		return sqlBuf;
	}

	/**
	 * Concatenates the fragments, which already carry their and/or connectors.
	 */
	private String getQuery(List<String> auditQueryList) {
		StringBuffer sb = new StringBuffer();
		for(String query : auditQueryList) {
			sb.append(query);
		}
		return sb.toString();
	}

	/**
	 * Association extraction query over the first two participant entries only. The column order
	 * is the t0 audit dates if audited, then participant one's keys and audit dates, then
	 * participant two's keys and audit dates. This is exactly the layout
	 * extractRelationshipLookupResult reads by position, and both rely on getParticipantEntries
	 * returning the same order. A non-zero maxRows caps the rows returned.
	 */
	protected ResultSet getAssociationRelationshipListResultSet(Relationship rel, Transaction trans, 
			BulkExtractContext context) throws Exception {

		StringBuffer sqlBuf = new StringBuffer();

		sqlBuf.append("select ");
		if (rel.isAuditingEnabled()) {
			sqlBuf.append("t0.creation_date, t0.modified_date,  ");
		}
		// part1 and part2 are the first two entries in iteration order.
		Object[] parts = rel.getParticipantEntries().toArray();

		Participant part1 =	((Relationship.ParticipantEntry) parts[0]).getParticipant();
		Participant part2 =	((Relationship.ParticipantEntry) parts[1]).getParticipant();

		boolean selectClauseFirstEntry = true;
		Iterator iter1 = part1.getKeyParts().iterator();
		while (iter1.hasNext()) {
			if (!selectClauseFirstEntry)
				sqlBuf.append(", ");

			KeyPart key = (KeyPart) iter1.next();
			sqlBuf.append(" " + part1.getTableName() + "." + key.getName() + " ");
			selectClauseFirstEntry = false;
		}

		String partTableName = part1.getTableName();
		if (part1.isAuditingEnabled()) {
			sqlBuf.append(", " + partTableName + ".creation_date");
			sqlBuf.append(", " + partTableName + ".modified_date");
		}

		Iterator iter2 = part2.getKeyParts().iterator();
		while (iter2.hasNext()) {
			KeyPart key = (KeyPart) iter2.next();
			sqlBuf.append(", ");			
			sqlBuf.append(" " + part2.getTableName() + "." + key.getName() + " ");
		}

		partTableName = part2.getTableName();
		if (part2.isAuditingEnabled()) {
			sqlBuf.append(", " + partTableName + ".creation_date");
			sqlBuf.append(", " + partTableName + ".modified_date");
		}

		// mapping table is joined twice, as t0 and t1
		sqlBuf.append(" from " + rel.getMappingTableName() +" t0" + ", "+ part1.getTableName());
		sqlBuf.append(", " + rel.getMappingTableName() +" t1" + ", "+ part2.getTableName());
        // For an association, the type dispatch supplies the join conditions from
        // getAssociationRelationshipListWhereClause.
        sqlBuf.append(" where " + getRelationshipListWhereClause(rel));
        

		if (context.getExtractionFilter() != null) {
			sqlBuf.append(getWhereCluseForGetAssociationRelationshipList(rel, context));
		}

		Connection cn = trans.getConnection(datasource);

		try {
            PreparedStatement ps = trans.prepareStatement(cn, sqlBuf.toString());

            int maxRows = context.getMaxRows();
            
            if (maxRows != 0)
            {
            	ps.setMaxRows(maxRows);
            }

            return trans.executeQuery(ps);
                   
            
			
		} catch (SQLException e) {
			throw createXRefException(
					e,
					"ERR_LOOKUP",
					"Failed to extract objects.",
					sqlBuf == null ? null : sqlBuf.toString());
		}

	}
	
	
	/**
	 * Selects entry_id, the audit dates if audited, and the key columns separated by commas. Keys
	 * id and name on an audited table give "select entry_id,creation_date, modified_date,   id,
	 * name from PART_Cust_4". A non-zero maxRows caps the rows.
	 */
	protected ResultSet getEntityListResultSet(Participant part, Transaction trans,
			BulkExtractContext context) throws Exception {
		StringBuffer sqlBuf = new StringBuffer();

		sqlBuf.append("select entry_id,");
		if (part.isAuditingEnabled()) {
			sqlBuf.append("creation_date, modified_date,  ");
		}

		int i = 0;
		Iterator iter = part.getKeyParts().iterator();
		while (iter.hasNext()) {
			i++;
			KeyPart key = (KeyPart) iter.next();
			sqlBuf.append(" " + key.getName());
			// A comma follows every key column except the last.
			if (((part.getKeyParts().size() > 1)
				&& (i != part.getKeyParts().size()))) {
				sqlBuf.append(", ");
			}
		}

		sqlBuf.append(" from " + part.getTableName());

		if (context.getExtractionFilter() != null) {
			sqlBuf.append(getWhereCluseForGetEntityList(part, context));
		}

		Connection cn = trans.getConnection(datasource);

		try 
		{
			
			PreparedStatement ps = trans.prepareStatement(cn, sqlBuf.toString());

            int maxRows = context.getMaxRows();
            
            if (maxRows != 0)
            {
            	ps.setMaxRows(maxRows);
            }

            return trans.executeQuery(ps);
                   
            
		
		} catch (SQLException e) {
			
			throw createXRefException(
					e, "ERR_LOOKUP",
					"Failed to extract objects.",
					sqlBuf == null ? null : sqlBuf.toString());
		}

	}

	/**
	 * Splits a filter value at its first digit. The prefix, an operator such as ">= ", is kept.
	 * The rest is parsed as a date-time when it contains a T after its first character, otherwise
	 * as a date, and is re-emitted as a quoted java.sql.Timestamp string. A value without any
	 * digit is parsed whole.
	 */
	String convertDateStrFormat(String dateStrExpr) {
		String newDateStr;
		int dateStrStartChar = 0;
		for (int i =0; i < dateStrExpr.length(); i++)
		{
			if (Character.isDigit(dateStrExpr.charAt(i)))
			{
				dateStrStartChar = i;
				break;
			}
		}
		String dateStr = dateStrExpr.substring(dateStrStartChar);
		if (dateStr.indexOf('T') > 0) {
			Timestamp ts =
				new Timestamp(DateTimeUtil.parseDateTime(dateStr).getTime());
			newDateStr =
				dateStrExpr.substring(0, dateStrStartChar)
					+ "'"
					+ ts.toString()
					+ "'";
		} else {
			Timestamp date =
				new Timestamp(DateTimeUtil.parseDate(dateStr).getTime());
			newDateStr =
				dateStrExpr.substring(0, dateStrStartChar)
					+ "'"
					+ date.toString()
					+ "'";
		}
		return newDateStr;
	}

	/**
	   *
	   * @param part  participant to extract
	   * @param context extraction criteria
	   * @return String buff having transformed where clause
	   * @throws SQLException
	   */
	protected StringBuffer getWhereCluseForGetEntityList(
			Participant part,
			BulkExtractContext context)
			throws SQLException, XRefException {

		// Entity filters name columns directly, without a participant prefix; timestamps map to
		// the audit columns, and other names must be valid keys. The first condition opens the
		// where clause, and later ones join with and when where is set, otherwise with or. A
		// filter on id with "= '7'" followed by an orWhere on name with "= 'x'" gives " where id =
		// '7'" then " or name = 'x'".
		StringBuffer sqlBuf = new StringBuffer();
		boolean first = true;

		Iterator<BulkExtractContext_Filter>  extractionFilterItr = context.getExtractionFilter().iterator();
		
		while (extractionFilterItr.hasNext()) {
			BulkExtractContext_Filter extractionFilter = extractionFilterItr.next();
			String field = extractionFilter.getParticipant_name();

			if (field.equals("")) {
				continue;
			}

			String where = extractionFilter.getWhere();
			String orWhere = extractionFilter.getOrWhere();
			if (where.equals("") && orWhere.equals("")) {
				throw new XRefException(
					"ERR_INVALID_ARGS",
					"Either 'where' or 'orWhere' value must be "
						+ "provided for entity field : "
						+ field);
			}
			String value = where.equals("") ? orWhere : where;

			if (field.equals("createTimestamp")
				|| field.equals("updateTimestamp")) {
				field =
					(field.equals("createTimestamp")
						? "creation_date"
						: "modified_date");
				value = convertDateStrFormat(value);
				value = convertStrToTimestamp(value);
			} else {
				if (!part.isValidKey(field)) {
					throw new XRefException(
						"ERR_INVALID_ARGS",
						"Invalid participantFieldName : "
							+ field
							+ " no such field for participant : "
							+ part.getName());
				}
			}

			if (first) {
				sqlBuf.append(" where " + field + " " + value + "\n");
				first = false;
			} else {
				if (!where.equals("")) {
					sqlBuf.append(" and " + field + " " + value + "\n");
				} else {
					sqlBuf.append(" or " + field + " " + value + "\n");
				}
			}
		}

		return sqlBuf;

	}

	






    /**
     * Matches the object on its is_key columns only, in key-part order; setParticipantWhereClause
     * binds them in the same order.
     */
    protected ResultSet getEntryIdResultSet(XRefObject obj, Transaction trans) throws Exception {
        StringBuffer sqlBuf = new StringBuffer();
        Connection cn = trans.getConnection(datasource);

        Participant part = obj.getParticipant();
        sqlBuf.append("select entry_id from " + part.getTableName() + " where ");

        boolean isFirst = true;
        KeyPart key;
        for (Iterator iter = part.getKeyParts().iterator(); iter.hasNext();) {
            key = (KeyPart) iter.next();

            if (key.getIsKey().equals("Y")) {
                if (isFirst) {
                    sqlBuf.append(key.getName() + "=? ");
                    isFirst = false;
                } else sqlBuf.append(" and " + key.getName() + "=? ");
            }
        }

        try {
            PreparedStatement ps = trans.prepareStatement(cn, sqlBuf.toString());

            setParticipantWhereClause(part, ps, obj);

            return trans.executeQuery(ps);
        } catch (SQLException e) {
            throw createXRefException(e, "ERR_LOOKUP", "Failed to extract objects.", (sqlBuf == null ? null : sqlBuf.toString()));
        }
    }

    /**
     * Get a StringBuffer with the WHERE clause for a relationship list query
     */
    protected StringBuffer getRelationshipListWhereClause(Relationship rel) throws SQLException {
        StringBuffer retBuf;
        if (rel.isIdentityRealtionship()) retBuf = getIdentityRelationshipListWhereClause(rel);
        else retBuf = getAssociationRelationshipListWhereClause(rel);
        return retBuf;
    }

    /**
     * Get a StringBuffer with the WHERE clause for an identity relationship list query
     */
    protected StringBuffer getIdentityRelationshipListWhereClause(Relationship rel) throws SQLException {
        // Builds join conditions for mapping aliases t0..tn, one per participant. Each tk.entry_id
        // matches its participant table, and consecutive aliases share link_id. For three
        // participants: t0 with table A and t0.link_id = t1.link_id, t1 with B and t1.link_id =
        // t2.link_id, then t2 with C. An audited relationship also needs alias a0, joined on
        // t0.link_id.
        StringBuffer sqlBuf = new StringBuffer();
        int whereClauseTableIdx = 0;
        Participant part;

        for (Iterator partEntries = rel.getParticipantEntries().iterator(); partEntries.hasNext();) {
            part = ((Relationship.ParticipantEntry) partEntries.next()).getParticipant();
            if (whereClauseTableIdx > 0) sqlBuf.append(" and ");
            sqlBuf.append(" t" + whereClauseTableIdx + ".entry_id = " + part.getTableName() + ".entry_id ");
            if (whereClauseTableIdx < (rel.getParticipantEntries().size() - 1)) sqlBuf.append(" and t" + whereClauseTableIdx + ".link_id = "
                            + "t" + (whereClauseTableIdx + 1) + ".link_id ");
            whereClauseTableIdx++;
        }
        if (rel.isAuditingEnabled()) sqlBuf.append(" and t0.link_id = a0.link_id ");
        return sqlBuf;
    }

    /**
     * Get a StringBuffer with the WHERE clause for an association relationship list query
     */
    protected StringBuffer getAssociationRelationshipListWhereClause(Relationship rel) throws SQLException {
        // Joins the two participant tables through the association columns of mapping aliases t0
        // and t1, which must agree on both columns.
        StringBuffer sqlBuf = new StringBuffer();
        Object[] parts = rel.getParticipantEntries().toArray();
        Participant part1 = ((Relationship.ParticipantEntry) parts[0]).getParticipant();
        Participant part2 = ((Relationship.ParticipantEntry) parts[1]).getParticipant();

        sqlBuf.append(" t0." + part1.getTableName() + " = " + part1.getTableName() + ".entry_id ");
        sqlBuf.append(" and t0." + part1.getTableName() + " = t1." + part1.getTableName() + " ");
        sqlBuf.append(" and t1." + part2.getTableName() + " = " + part2.getTableName() + ".entry_id ");
        sqlBuf.append(" and t0." + part2.getTableName() + " = t1." + part2.getTableName() + " ");

        return sqlBuf;
    }

    /**
     * Binds the is_key values in key-part order, starting at parameter 1. Every builder that
     * appends is_key conditions must use the same order.
     */
    protected void setParticipantWhereClause(Participant part, PreparedStatement ps, XRefObject obj) throws SQLException {
        Iterator iter = part.getKeyParts().iterator();
        KeyPart key;
        int i = 1;

        while (iter.hasNext()) {
            key = (KeyPart) iter.next();
            if (key.getIsKey().equals("Y")) {
                ps.setString(i, obj.getKeyValue(key.getName()));
                i++;
            }
        }
    }

    /**
     * Counts, in its own transaction, the mapping rows left for a link. deleteIdentityMapping and
     * deletingEntries use the count to decide between deleting and touching the audit row.
     */
    protected long getMappingsCount(Relationship rel, long link_id) throws Exception {
        Transaction trans = null;

        try {
            String sql = "select count(*) as mapping_count from " + rel.getMappingTableName() + " where link_id = ?";
            trans = TransactionContext.startTransaction();
            final Connection cn = trans.getConnection(datasource);
            PreparedStatement ps = trans.prepareStatement(cn, sql);
            ps.setLong(1, link_id);
            ResultSet rs = ps.executeQuery();
            long count = 0;
            if (rs.next()) count = rs.getLong("mapping_count");
            trans.commit();
            return count;
        } finally {
            Transaction.cleanup(trans);
        }
    }

    /**
     * The cache answers only when it knows the link and the object has no entry id yet; the entry
     * id is then taken from the cache's first lookup result. Otherwise the database is queried and
     * the first row's link id and entry id are used. The value -1 means the object is not linked.
     */
    protected long getLinkId(MapEntry existingEntry) throws Exception {
        if (cache != null) {
            long linkId = cache.getLinkId(existingEntry);
            if (linkId != -1 && existingEntry.getObject().getEntryId() == -1) {
                LookupResult[] results = cache.lookupOneToMany(existingEntry, existingEntry.getObject().getParticipant());
                if (results != null && results.length > 0) {
                    long entryId = results[0].getMapEntry().getObject().getEntryId();
                    existingEntry.getObject().setEntryId(entryId);
                    return linkId;
                }
            }
        }

        Transaction trans = null;

        try {
            trans = TransactionContext.startTransaction();
            ResultSet rs = getLinkIdResultSet(existingEntry, trans);
            long linkId = -1;

            if (rs.next()) {
                linkId = rs.getLong("link_id");
                long entryId = rs.getLong("entry_id");
                existingEntry.getObject().setEntryId(entryId);
            }
            trans.commit();
            return linkId;
        } finally {
            Transaction.cleanup(trans);
        }
    }

    /**
     * Matches the object by its is_key columns and requires the mapping row to belong to its
     * participant. For key id the query reads "select m.link_id, m.entry_id from PART_Cust_4 e,
     * MAP_Order_3 m where e.id=? and m.part_id = 'P1' and m.entry_id = e.entry_id", apart from
     * line breaks.
     */
    protected ResultSet getLinkIdResultSet(MapEntry existingEntry, Transaction trans) throws Exception {
        final Connection cn = trans.getConnection(datasource);
        KeyPart key;
        Iterator iter;

        String entryTable = existingEntry.getObject().getParticipant().getTableName();
        String mappingTable = existingEntry.getRelationship().getMappingTableName();

        StringBuffer sql = new StringBuffer();
        sql.append("select m.link_id, m.entry_id ");
        sql.append(" from " + entryTable + " e, " + mappingTable + " m where ");

        //construct match criteria
        boolean isFirstKey = true;
        for (iter = existingEntry.getObject().getParticipant().getKeyParts().iterator(); iter.hasNext();) {
            key = (KeyPart) iter.next();
            if (key.getIsKey().equals("Y")) {
                if (isFirstKey) {
                    sql.append(" e." + key.getName() + "=?\n");
                    isFirstKey = false;
                } else sql.append(" and e." + key.getName() + "=?\n");
            }
        }

        sql.append(" and m.part_id = " + getSqlString(existingEntry.getObject().getParticipant().getId()) + " \n"
                        + " and m.entry_id = e.entry_id");

        return executeLinkIdQuery(trans, cn, sql, existingEntry);
    }

    /**
     * Binds the is_key values in the order getLinkIdResultSet wrote their conditions.
     */
    protected ResultSet executeLinkIdQuery(Transaction trans, final Connection cn, StringBuffer sql, MapEntry existingEntry) throws SQLException {
        PreparedStatement ps = trans.prepareStatement(cn, sql.toString());
        Iterator iter = null;
        KeyPart key;
        //apply match criteria
        int i = 1;
        for (iter = existingEntry.getObject().getParticipant().getKeyParts().iterator(); iter.hasNext();) {
            key = (KeyPart) iter.next();
            if (key.getIsKey().equals("Y")) {
                ps.setString(i++, existingEntry.getObject().getKeyValue(key.getName()));
            }
        }
        ResultSet rs = trans.executeQuery(ps);
        return rs;
    }

    /**
     * Create a batch bound to this store
     *
     * @return a new XRefBatch
     */
    public XRefBatch createBatch() {
        return new XRefJDBCBatch(this);
    }

    /**
     * Get all objects of the given Participant type - chunk output
     *
     * @param part
     * @return the extracted objects with their extract context
     */
    public BulkExtractResults lookupObjects(Participant part, BulkExtractContext context) throws XRefException {
        // With chunking, every call except the last closes the transaction without committing and
        // without cleanup, so the result set held in the context stays usable for the next call.
        // Cleanup happens on the last chunk, when chunking is off, or at once on failure.
        Transaction trans = null;
        BulkExtractResults output = null;

        try {
            try {
                trans = TransactionContext.startTransaction();
                output = getEntityList(part, trans, context);
                if (context.getSubsetSize() > 0) // chunking
                {
                    if (output.getContext().isLastSubset()) {
                        trans.commit();
                    } else {
                        trans.closeWithoutCommit();
                    }
                } else // no chunking
                {
                    trans.commit();
                }
                return output;
            } catch (Exception e) {
                Transaction.cleanup(trans);
                if (e instanceof XRefException) throw (XRefException) e;
                throw new XRefException("ERR_LOOKUP", "Failed to extract objects.", e);
            }
        } finally {
            if (output != null) {
                if (output.getContext().isLastSubset() || (output.getContext().getSubsetSize() <= 0)) Transaction.cleanup(trans);
            }
        }
    }

    /**
     * Lookup link objects for a given relationship
     *
     * @param relationship
     * @return the extracted links with their extract context
     */
    public BulkExtractResults lookupRelationships(Relationship relationship, BulkExtractContext context) throws XRefException {
        // Same transaction handling as lookupObjects, applied to relationship extraction.
        Transaction trans = null;
        BulkExtractResults output = null;

        try {
            try {
                trans = TransactionContext.startTransaction();
                output = getRelationshipList(relationship, trans, context);
                if (context.getSubsetSize() > 0) // chunking

                {
                    if (output.getContext().isLastSubset()) {
                        trans.commit();
                    } else {
                        trans.closeWithoutCommit();
                    }
                } else // no chunking
                {
                    trans.commit();
                }
                return output;
            } catch (Exception e) {
                Transaction.cleanup(trans);
                if (e instanceof XRefException) throw (XRefException) e;

                throw new XRefException("ERR_LOOKUP", "Failed to extract objects.", e);
            }
        } finally {
            if (output != null) {
                if (output.getContext().isLastSubset() || (output.getContext().getSubsetSize() <= 0)) {
                    Transaction.cleanup(trans);
                }
            }
        }
    }

    /**
     * Starts change tracking at the current maximum seq. On an empty table max returns one row
     * holding NULL, which getInt reads as 0. Old rows are then pruned.
     */
    protected void initLastSyncSeq() throws Exception {
        Transaction trans = null;

        try {
            trans = TransactionContext.startTransaction();
            final Connection cn = trans.getConnection(datasource);
            String sql = "select max(seq) max_seq from cache_sync";
            PreparedStatement ps = trans.prepareStatement(cn, sql);
            ResultSet rs = trans.executeQuery(ps);
            if (rs.next()) lastSyncSeq = rs.getInt("max_seq");
            else lastSyncSeq = 0;
            trans.commit();
        } finally {
            Transaction.cleanup(trans);
        }
        cleanCacheSync(); //let's clean out older records now
    }

    /**
     * Get the cache changes recorded since the last call
     *
     * @return Iterator of the changed entries
     *
     * @throws XRefException
     */
    public Iterator getExpiredObjects() throws XRefException {
        // Returns the cache_sync changes with seq above lastSyncSeq, in seq order, and advances
        // lastSyncSeq to the last one read, so each change is reported once per store. Pruning
        // runs first: with lastSyncSeq 12000, rows below 7000 are deleted.
        if (lastSyncSeq == -1) throw new XRefException("Invalid operation. Caching subsystem not yet initialized.");
        cleanCacheSync();
        Transaction trans = null;

        try {
            trans = TransactionContext.startTransaction();
            final Connection cn = trans.getConnection(datasource);
            String sql = "select seq, entry_id, rel_id from cache_sync where seq > ? order by seq asc";
            PreparedStatement ps = trans.prepareStatement(cn, sql);
            ps.setLong(1, lastSyncSeq);
            ResultSet rs = trans.executeQuery(ps);
            ArrayList changes = new ArrayList();
            while (rs.next()) {
                lastSyncSeq = rs.getLong("seq");
                XRefLocalCache.CacheChangeInfo change = new XRefLocalCache.CacheChangeInfo();
                change.entryId = rs.getLong("entry_id");
                change.relId = rs.getString("rel_id");
                changes.add(change);
            }
            trans.commit();
            return changes.iterator();
        } catch (Exception e) {
            throw new XRefException(e);
        } finally {
            Transaction.cleanup(trans);
        }
    }


    /**
     * Deletes rows more than 5000 below lastSyncSeq. Failures are printed and swallowed, so
     * callers continue.
     */
    public void cleanCacheSync() {
        Transaction trans = null;

        try {
            trans = TransactionContext.startTransaction();
            final Connection cn = trans.getConnection(datasource);
            String sql = "delete from cache_sync where seq < ?";
            PreparedStatement ps = trans.prepareStatement(cn, sql);
            ps.setLong(1, lastSyncSeq - 5000); //keep the 5K most recent records
            ps.executeUpdate();
            trans.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Transaction.cleanup(trans);
        }
    }

    @Deprecated
    private void cleanCacheSync_bak() {
        Tracker track = null;
        try {
            final Connection cn = ConnectionManager.getConnection(datasource);
            track = new Tracker(cn);
            String sql = "delete from cache_sync where seq < ?";
            PreparedStatement ps = track.prepareStatement(cn, sql);
            ps.setLong(1, lastSyncSeq - 5000); //keep the 5K most recent records
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Tracker.cleanup(track);
        }
    }

    /**
     * Attach the cache and initialize the cache sync sequence
     *
     * @param cache
     * @throws XRefException
     */
    public void setCache(XRefCache cache) throws XRefException {
        // The sync sequence is initialised before the cache is attached; if that fails, the store
        // keeps its previous cache.
        try {
            initLastSyncSeq();
        } catch (Exception e) {
            throw new XRefException(e);
        } // also does an initial cleaning
        this.cache = cache;
    }

    /**
     * Orders entries by participant id with the original index appended as text, which keeps input
     * order within one id while indexes stay below ten. Ids P2, P1, P2 give keys P20, P11, P22, so
     * the result is P1, P2, P2. With index 10 or more, "P110" sorts before "P12".
     */
    protected MapEntry[] sort(MapEntry[] entries) {
        TreeMap sorted = new TreeMap();

        for (int i = 0; i < entries.length; i++) {
            sorted.put(entries[i].getObject().getParticipant().getId() + i, entries[i]);
        }

        MapEntry[] retVal = new MapEntry[entries.length];
        Iterator iter = sorted.values().iterator();
        int i = 0;

        while (iter.hasNext()) {
            MapEntry entry = (MapEntry) iter.next();
            retVal[i++] = entry;
        }

        return retVal;
    }

    /**
     * Same ordering as the MapEntry variant, applied to objects.
     */
    protected XRefObject[] sort(XRefObject[] objects) {
        TreeMap sorted = new TreeMap();

        for (int i = 0; i < objects.length; i++) {
            sorted.put(objects[i].getParticipant().getId() + i, objects[i]);
        }

        XRefObject[] retVal = new XRefObject[objects.length];
        Iterator iter = sorted.values().iterator();
        int i = 0;

        while (iter.hasNext()) {
            XRefObject obj = (XRefObject) iter.next();
            retVal[i++] = obj;
        }

        return retVal;
    }

    /**
     * Sort the given participants by id and extract the table names to return as a String[]
     *
     * @param participantItr iterator over Relationship.ParticipantEntry
     * @return the table names ordered by participant id
     */
    String[] sortParticipantNames(Iterator participantItr) {
        // Collects table names keyed by participant id in a TreeMap, so they come out in id order;
        // a repeated id keeps the last table name.
        TreeMap partNameMap = new TreeMap();
        while (participantItr.hasNext()) {
            Relationship.ParticipantEntry partEntry = (Relationship.ParticipantEntry) participantItr.next();
            partNameMap.put(partEntry.getParticipant().getId(), partEntry.getParticipant().getTableName());
        }
        String[] partNames = new String[partNameMap.size()];
        int i = 0;
        Iterator partNamesItr = partNameMap.values().iterator();
        while (partNamesItr.hasNext()) {
            partNames[i++] = (String) partNamesItr.next();
        }
        return partNames;
    }


    /**
     * Close this store and close any associated services
     */
    public void close() {
        // Closes the base store first, then the task manager if one was created; a close failure
        // is printed and ignored.
        super.close();

        if (taskManager != null) {
            try {
                taskManager.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty or null values pass for non-key or non-required parts and fail otherwise. A present
     * value of type "S" must fit the declared length. Any other type must parse as an int unless
     * it is the literal "NULL", and the parsed value is written back, so "007" is stored as "7".
     */
    protected void validateAttribute(XRefObject obj, KeyPart keyPart) throws XRefException {
        String val = obj.getKeyValue(keyPart.getName());

        if (val == null || val.length() == 0) {
            if (keyPart.getIsKey().equals("N")) return;
            if (keyPart.getIsRequired().equals("N")) return;

            else throw new XRefException("ERR_INVALID_ENTITY", "Invalid key value, " + keyPart.getName() + " not present. " + obj);
        } else {
            if ("S".equals(keyPart.getType())) {
                if (val.length() > keyPart.getLength()) {
                    throw new XRefException("ERR_INVALID_ENTITY", "Invalid key value, " + keyPart.getName() + " exceeds maximum length. "
                                    + obj);
                }
            } else // number
            {
                if (val.equals("NULL")) return;

                try {
                    int intVal = Integer.parseInt(val);
                    obj.addKeyValue(keyPart.getName(), String.valueOf(intVal), keyPart.getIsKey().equals("Y"), keyPart.getIsRequired().equals("Y"));
                } catch (NumberFormatException e) {
                    throw new XRefException("ERR_INVALID_ENTITY", "Invalid key value, " + keyPart.getName() + " is not a valid integer. " + obj);
                }
            }
        }
    }

    /**
     * Queues the audit row for a new link only for audited identity relationships.
     */
    protected void batchInsertAuditInfo(Relationship rel, long linkId, List sqlList) throws Exception {
        if (rel.isAuditingEnabled() == false) {
            return;
        }

        // only identity relationships get audit records

        if (rel.isIdentityRealtionship()) {
            sqlList.add(getInsertAuditSqlWrapper(rel, linkId));

            return;
        }

    }


    /**
     * Audit row with both dates set to the timestamp function and the link id bound.
     */
    private SQLWrapper getInsertAuditSqlWrapper(Relationship rel, long linkId) {
        StringBuffer sql = new StringBuffer();
        Object[] values = null;
        values = new Object[]{new Long(linkId)};

        sql.append("insert into " + rel.getAuditTableName() + " (link_id,creation_date,modified_date) values (?," + getTSFunction() + ","
                       + getTSFunction() + ")");

        int[] types = new int[]{Types.INTEGER};
        return new SQLWrapper(sql.toString(), values, types);
    }


    /**
     * Refreshes only modified_date of the link's audit row.
     */
    private SQLWrapper getUpdateAuditSqlWrapper(Relationship rel, long linkId) {
        String sql = "update " + rel.getAuditTableName() + " set modified_date=CURRENT_TIMESTAMP where link_id=?";
        Object[] values = {new Long(linkId)};
        int[] types = {Types.INTEGER};
        return new SQLWrapper(sql, values, types);
    }


    private SQLWrapper getDeleteAuditSqlWrapper(Relationship rel, long linkId) {
        String sql = "delete from " + rel.getAuditTableName() + " where link_id=?";
        Object[] values = {new Long(linkId)};
        int[] types = {Types.INTEGER};
        return new SQLWrapper(sql, values, types);
    }

    /**
     * Split the participant entries of a relationship into groups of at most five
     */
    private List groupParticipants(Relationship rel) {
        // count starts above 5 so that the first entry opens a group, and each group closes after
        // five entries. Twelve entries give groups of 5, 5 and 2.
        Collection entries = rel.getParticipantEntries();
        ArrayList groups = new ArrayList(entries.size()/5 + 1);
        int count = 6;
        ArrayList group = null;
        for (Iterator iter = entries.iterator(); iter.hasNext();) {
            Relationship.ParticipantEntry entry = (Relationship.ParticipantEntry) iter.next();
            if(count > 5) { //start a new group
                count = 1;
                group = new ArrayList();
                groups.add(group);
            }
            group.add(entry);
            count ++;
        }
        return groups;
    }

    /**
     * Create the view statements which represent the full set of information about a relationship
     *
     * @param rel
     * @return a List of create view SQL statements
     * @throws Exception
     */
    protected List createRelationshipView(Relationship rel) throws Exception {
        // Non-identity relationships get a single view. Identity relationships get one view per
        // group of five participants, named after the mapping table with the suffix _0, _1 and so
        // on.
        if (!rel.getRelType().equals(Relationship.REL_TYPE_IDENTITY))
            return createRelationshipViewForAssociation(rel);
        List participantGroups = groupParticipants(rel);
        int size = participantGroups.size();
        ArrayList sqls = new ArrayList(size);
        for (int idx = 0; idx < size; idx++){
            sqls.add(createRelationshipViewForIdentity(rel, idx, participantGroups));
        }
        return sqls;
    }




	/**
	 * Each participant k in the group gets its own copy Mk of the mapping table and its object
	 * table Pk. Mk joins Pk on entry_id, and every Mk shares M0's link_id, so one view row holds
	 * one link's objects. A group of two gives "create view VW_Order_7_0 as select P0.id as
	 * "P0.id", P1.code as "P1.code" from MAP_Order_7 M0, MAP_Order_7 M1, PART_A P0, PART_B P1
	 * where M0.entry_id = P0.entry_id and M1.entry_id = P1.entry_id and M0.link_id = M1.link_id",
	 * apart from line breaks.
	 */
	private String createRelationshipViewForIdentity(Relationship rel,
			int idx, List participantGroups) {
		StringBuffer sql = new StringBuffer();

		sql.append("create view ");
		sql.append(generateViewTableName(rel));
		sql.append("_");
		sql.append(idx);

		int count;
		Iterator partEntries = ((List)participantGroups.get(idx)).iterator();
		// The select list returns how many participants it covered, which sets the number of
		// mapping table copies.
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
	 * Association view conditions: the mapping column named after participant table k equals
	 * Pk.entry_id, with the conditions joined by and.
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

	/**
	 * Identity view conditions: Mk.entry_id = Pk.entry_id for every k, plus M0.link_id =
	 * Mk.link_id from the second participant on.
	 */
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

	/**
	 * Association view over the single mapping table M and participant tables P0, P1, ..., with
	 * columns aliased as in the identity views.
	 */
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

	/**
	 * Each participant table follows the mapping tables already written, hence the leading comma.
	 * The aliases P0, P1, ... match the select list.
	 */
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

	/**
	 * Writes "as select" and one column per key part, aliased "Pk.name" in double quotes.
	 * getAttributeNameForView shortens the alias name, using a map reset for each participant.
	 * Returns the number of participants.
	 */
	private int buildSelectStmtForView(Iterator partEntries, StringBuffer sql) {
		sql.append(" as \nselect\n");
		sql.append("    ");
		int count = 0;
		boolean isFirst = true;
		while (partEntries.hasNext()) {
			HashMap attrNames = new HashMap();
			Relationship.ParticipantEntry entry = (Relationship.ParticipantEntry) partEntries.next();

			Iterator keyParts = entry.getParticipant().getKeyParts().iterator();
			String pName = entry.getParticipant().getName();
			while (keyParts.hasNext()) {
				KeyPart keyPart = (KeyPart) keyParts.next();
				if (isFirst) {
					isFirst = false;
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
	
	
	/**
	 * Names under 28 characters are kept. Longer ones are cut to 27 characters; if that prefix was
	 * used before, to 23; if that was used too, a counter is appended. Three names sharing their
	 * first 27 characters give the 27-character prefix, the 23-character prefix, then the
	 * 23-character prefix plus 2, and a fourth gets 3.
	 */
	private String getAttributeNameForView(HashMap attrNames, String name) {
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

	/**
	 * "MAP_Order_7" becomes "VW_Order_7"; only the first "MAP" is replaced.
	 */
	protected String generateViewTableName(Relationship rel) {
		return rel.getMappingTableName().replaceFirst("MAP", "VW");
	}

	/**
	 * Dynamic delete data
	 */
	@Override
	public LookupResult[] dynamicDelete(MapEntry inEntry, MapEntry delEntry,
			String condition) throws XRefException {
		// Deletes the entries that condition selects relative to inEntry and returns what was
		// deleted. The rows to delete are queried once into a scrollable result set and read into
		// LookupResults before anything is removed; the result set is then rewound and the rows
		// deleted, all in one transaction. condition is "RELATIONSHIPONLY",
		// "RELATIONSHIP&PARTICIPANT", or anything else for participant mode.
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

			// An empty result is reported as an error even after the commit.
			if (reVal == null || reVal.length < 1) {
				throw new XRefException("ERR_DYNAMICDELETE",
						"There is at least one error in when operate Database");
			} else {
				return reVal;
			}

		} catch (SQLException sqlE) {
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
		// For each row to delete, runs a second query that reads the object's values and link data
		// under the aliases extractResult(Relationship, ...) expects. In RELATIONSHIPONLY mode the
		// participant comes from the row's part_id, loaded from metadata unless it is the base
		// object. In the other modes, association rows for the base object itself are skipped. The
		// loop leaves the cursor at the end, which deletingEntries undoes with first().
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
				if (condition.equals("RELATIONSHIPONLY")) {
					if (delEntry_id == initEntry_id) {
						delPart = basePart;
					} else {
						String part_id = rs.getString("part_id");
						delPart = loadPartDef(part_id, trans);
					}
				} else {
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

					// The audited identity query replaces e.* with the participant's explicit
					// columns and adds the audit dates as rel_creation_date and rel_modified_date.
					if (rel.isAuditingEnabled()) {
						String auditTable = rel.getAuditTableName();
						sql = ("select a.creation_date as rel_creation_date, a.modified_date as rel_modified_date, " + XRefStoreUtilities.partColumns(delPart) + ", m1.entry_id target_entry_id,m1.link_id link_id  from ")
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
					// Association rows are pinned by both the base entry column and the target
					// entry column, and link_id is the constant 0.
					if (rel.isAuditingEnabled()) {
                    sql = (new StringBuilder( "select distinct m.creation_date as rel_creation_date, m.modified_date as rel_modified_date, " )).append( XRefStoreUtilities.partColumns( delPart ) ).append( ", m." ).append( initTableName ).append( " source_entry_id, " ).append( "m." ).append(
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

			// No rows means there is nothing to delete, and the error carries the last SQL tried.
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
		// Rewinds the result set and batches, per row, the mapping delete (by entry id for
		// identity, by the column pair for associations) and a cache_sync insert. The audit row is
		// handled before the batch runs: it is dropped in RELATIONSHIPONLY mode or when at most
		// one mapping row is counted for the link; otherwise its modified date is refreshed.
		// Identity deletions are followed by removal of orphaned entries of the link.
		try {
			Relationship rel = inEntry.getRelationship();
			String mapTable = rel.getMappingTableName();
			long baseEntryId = getEntryId(inEntry.getObject());
			String baseTableName = inEntry.getObject().getParticipant()
					.getTableName();
			Connection cn = trans.getConnection(datasource);
			Statement ss = trans.createStatement(cn);
			String sql = "";
			rs.first();
			// The first row's link id is used for the audit and orphan steps of the whole call.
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
			if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
				if ("RELATIONSHIPONLY".equals(condition)) {
					// rel audit delete
					executeSQLWrapper(getDeleteAuditSqlWrapper(rel, linkId));
				} else {
					// update the audit ts for those entries ref this relship
					long mapCount = getMappingsCount(rel, linkId);
					// The count is taken before the batched deletes run, so it still includes the
					// rows being removed.
					if (mapCount <= 1) {
						executeSQLWrapper(getDeleteAuditSqlWrapper(rel, linkId));
					} else {
						executeSQLWrapper(getUpdateAuditSqlWrapper(rel, linkId));

					}
				}
			}
			ss.executeBatch();
			if (rel.isIdentityRealtionship()) {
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

		// Returns the given outputs followed by any orphans removed for an identity link.
		ArrayList results = new ArrayList(outputs.length);
		for (int i = 0; i < outputs.length; i++) {
			results.add(outputs[i]);
		}
		if (rel.isIdentityRealtionship()) {
			LookupResult[] orphans = XRefStoreUtilities.tryDeleteOrphanEntries(
					rel, linkId, ss);
			if (orphans != null) {
				for (int j = 0; j < orphans.length; j++) {
					results.add(orphans[j]);
				}
			}
		}
		LookupResult[] reVal = new LookupResult[results.size()];
		reVal = (LookupResult[]) results.toArray(reVal);
		return reVal;
	}

	/**
	 * Get information of deleting data
	 */
	private ResultSet getDeletedEntriesInfo(MapEntry inEntry,
			MapEntry delEntry, Transaction trans, String condition)
			throws XRefException {
		// Builds one query per mode, each returning table_name, part_id, entry_id and link_id.
		// RELATIONSHIPONLY takes every mapping row sharing a link with the base entry (identity),
		// or the other participant's entries paired with it plus one row for the base entry
		// (association). RELATIONSHIP&PARTICIPANT yields the single target entry. Participant mode
		// takes the named participant's rows sharing the base entry's links (identity), or the
		// target participant's entries paired with the base (association).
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
			if (condition.equals("RELATIONSHIPONLY")) { // deleting
														// relationship only
				if (!isIdentity) {// if this relationship is association
					Iterator itor = rel.getParticipantEntries().iterator();
					while (itor.hasNext()) { // get target participant entrie
						Relationship.ParticipantEntry pe = (Relationship.ParticipantEntry) itor.next();
						// Participants are compared by reference, and the last entry that differs
						// from the base participant wins.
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
                      // The second union branch selects constants with distinct from participant,
                      // which produces a single row for the base entry.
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
			// A scroll-insensitive, read-only result set is required because deletingEntries
			// rewinds it with first() after it has been read through.
			Connection cn = trans.getConnection(datasource);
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



    
    
    
    /**
     * load the participant definition
     */
    private Participant loadPartDef(String part_id, Transaction trans)
            throws XRefException {
        // Reads one non-deleted participant row and, for manual participants, its key parts; the
        // application object comes from the current schema. No row raises an error.
        String sql = new StringBuilder(
                "select part_id, app_id, part_name, table_name, automatic, audit_enabled from participant where deleted ='N' and part_id = ")
                        .append(getSqlString(part_id)).toString();
        try {
            Connection cn = trans.getConnection(datasource);
            PreparedStatement ps = trans.prepareStatement(cn, sql);
            ResultSet rs = trans.executeQuery(ps);
            Participant participant = null;
            while (rs.next()) {
                String partId = rs.getString("part_id");
                String appId = rs.getString("app_id");
                String partName = rs.getString("part_name");
                String tableName = rs.getString("table_name");
                boolean automatic = ("Y".equals(rs.getString("automatic")));
                boolean audit = rs.getString("audit_enabled").equals("Y");
                Application app = schema.getApplication(appId);
                participant = new Participant(partId, app, partName, tableName,
                        automatic, audit);
                if (!automatic) {// non-automatic participant
                    loadKeyPartsForPart(participant, trans);
                    
                }
                
            }
            if (participant == null) {
                throw new Exception("Can not load participant from database");
            }
            return participant;
        } catch (Exception e) {
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException("ERR_DYNAMICDELETE_DATABASE_DELETE",
                    e.getMessage());
        }
    }
    
    /**
     * add ResultSet to the ResultList
     */
    private void addResultList(ArrayList resultsList, Transaction trans,
            String sql, Participant part, Relationship rel) throws Exception {
        // Runs the query and appends one LookupResult per row.
        Connection cn = trans.getConnection(datasource);
        Statement ss = trans.createStatement(cn);
        ResultSet rs = ss.executeQuery(sql);
        while (rs.next()) {
            resultsList.add(extractResult(rel, part, rs));
            
        }
    }
    
    /**
     * Extract XRefObject from the result.
     * 
     *
     * @param rel
     * @param part
     * @param rs
     * @return LookupResult
     * @throws Exception
     */
    protected LookupResult extractResult(Relationship rel, Participant part,
            ResultSet rs) throws Exception {
        
        // Reads the link_id and target_entry_id aliases and one column per key part by name, then
        // attaches the relationship audit dates.
        long linkId = rs.getLong("link_id");
        long targetEntryId = rs.getLong("target_entry_id");
        MapEntry foundEntry = new MapEntry(rel, new XRefObject(part, null,
                targetEntryId));
        Iterator iter = part.getKeyParts().iterator();
        while (iter.hasNext()) {
            KeyPart key = (KeyPart) iter.next();
            boolean isKey = key.getIsKey().equals("Y");
            boolean isRequired = key.getIsRequired().equals("Y");
            foundEntry.getObject().addKeyValue(key.getName(),
                    rs.getString(key.getName()), isKey, isRequired);
        }
        
        // Add relationship audit information from the result set.
        XRefStoreUtilities.addRelAuditInfo(rel, rs, foundEntry);
        LookupResult reV = new LookupResult(linkId, foundEntry, targetEntryId);
        return reV;
    }
    
    /**
     * load key parts for the part
     */
    private void loadKeyPartsForPart(Participant part, Transaction trans)
            throws Exception {
        // Key parts are added in the order the query returns them, without key_index.
        String part_id = part.getId();
        Connection cn = trans.getConnection(datasource);
        String sql = new StringBuilder(
                "select * from participant_key where deleted ='N' and part_id =")
                        .append(getSqlString(part_id)).toString();
        Statement st = trans.createStatement(cn);
        ResultSet rs = st.executeQuery(sql);
        while (rs.next()) {
            String keyName = rs.getString("key_name");
            String keyType = rs.getString("key_type");
            int length = rs.getInt("length");
            String isKey = rs.getString("is_key");
            String isRequired = rs.getString("is_required");
            if (!part.isAutomatic()) {
                part.addKeyPart(new KeyPart(keyName, keyType, length, isKey,
                        isRequired));
            }
            
        }
    }
    
    /**
     * Statement-based variant. A relationship whose type changed gets its new tables created at
     * once on the given statement and replaces the old one in oldSchema; the relationship row
     * update is only queued.
     */
    protected void updateRealtionships(XRefSchema oldSchema,
            XRefSchema newSchema, Statement statement) throws XRefException {
        XRefSchemaDiff diff = new XRefSchemaDiff(oldSchema, newSchema);
        Iterator iter = diff.getChangedRelationships().iterator();
        while (iter.hasNext()) {
            Relationship newRel = (Relationship) iter.next();
            String relID = newRel.getId();
            Relationship oldRel = oldSchema.getRelationship(relID);
            if (!newRel.getRelType().equals(oldRel.getRelType())) {
                createTablesForRelationship(newRel, statement);
                oldSchema.removeRelationship(oldRel);
                oldSchema.addRelationship(newRel);
            }
            updateRelationship(newRel);
            
        }
    }
    
    /**
     * Create tables for the relationship
     * 
     * @param rel
     * @param statement
     * @throws XRefException
     */
    private void createTablesForRelationship(Relationship rel,
            Statement statement) throws XRefException {
        // Executes the DDL immediately instead of queuing it. The audit table name is generated
        // before the mapping table DDL, so it is "NULL" for unaudited relationships.
        try {
            generateMappingTableName(rel);
            generateAuditTableName(rel);
            String sql = createMappingTableSql(rel);
            statement.execute(sql);
            
            sql = createMappingIndexSql(rel);
            statement.execute(sql);
            if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
                sql = createAuditTableSql(rel);
                statement.execute(sql);
            }
        } catch (Exception e) {
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException(
                    "ERR_SYNC_ER_MODEL",
                    new StringBuilder(
                            "Failed to create tables caused by the change of relationship type: ")
                                    .append(rel).toString(),
                    e);
        }
        
    }
    
    /**
     * Create tables for the participant
     * 
     * @param part
     * @param statement
     * @throws XRefException
     */
    private void createsTablesForParticipant(Participant part,
            Statement statement) throws XRefException {
        // Executes the object table and key index DDL immediately, using the participant's own
        // audit setting.
        try {
            generateTableName(part);
            String sql = createParticipantTableSql(part, part.isAuditingEnabled());
            statement.execute(sql);
    
            sql = createParticipantIndexSql(part);
            statement.execute(sql);
        } catch (Exception e) {
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException(
                    "ERR_SYNC_ER_MODEL",
                    new StringBuilder(
                            "Failed to create tables caused by the change of participant type: ")
                                    .append(part).toString(),
                    e);
        }
        
    }
    
    /**
     * Each changed participant is updated through the statement variant and then replaces its old
     * version in oldSchema, so later steps see the new definition.
     */
    protected void updateParticipants(XRefSchema oldSchema, XRefSchema newSchema,  Statement statement)
            throws XRefException  {
        XRefSchemaDiff diff = new XRefSchemaDiff(oldSchema, newSchema);
        
        Iterator itor = diff.getChangedParticipants().iterator();
        
        while (itor.hasNext()) {
            Participant part = (Participant) itor.next();
            Participant oldPart = oldSchema.getParticipant(part.getId());
            updateParticipant(part, oldSchema, statement);
            oldSchema.removeParticipant(oldPart);
            oldSchema.addParticipant(part);
        }
        
    }
    
    /**
     * Compares name, type, key parts, application and audit flag with the stored participant.
     * Table DDL runs immediately, while metadata changes are queued. Key rows are rewritten for
     * every manual participant, whether or not its keys changed.
     */
    private void updateParticipant(Participant part, XRefSchema oldSchema, Statement statement) throws XRefException {
        try {
            
            Participant oldPart = oldSchema.getParticipant(part.getId());
            boolean isNameSame = part.getName().equals(oldPart.getName());
            boolean isTypeSame = part.isAutomatic() == oldPart.isAutomatic();
            boolean isKeypartSame = part.getKeyParts().equals(oldPart.getKeyParts());
            boolean isAppSame = part.getApplication().equals(oldPart.getApplication());
            boolean isAuditSame = part.isAuditingEnabled() == oldPart.isAuditingEnabled();
            // key parts or participant type changed
            if (!isKeypartSame || !isTypeSame) {
                // create real table: new
                createsTablesForParticipant(part, statement);
                
                String sql = new StringBuilder(
                        "update participant set table_name =")
                                .append(getSqlString(part.getTableName()))
                                .append(", automatic = ").append(
                                        getSqlString(part.isAutomatic() ? "Y"
                                                : "N"))
                                .append(
                                        " where deleted ='N' and part_id = ")
                                .append(getSqlString(part.getId()))
                                .toString();
                
                reconcileSqls.add(sql);
                
            }
            // name or application changed
            if (!isNameSame || !isAppSame) {
                String sql = new StringBuilder(
                        "update participant set part_name = ")
                                .append(getSqlString(part.getName()))
                                .append(", app_id = ")
                                .append(getSqlString(part.getApplication()
                                        .getId()))
                                
                                .append(
                                        " where deleted ='N' and part_id = ")
                                .append(getSqlString(part.getId()))
                                .toString();
                reconcileSqls.add(sql);
                
            }
            if (!part.isAutomatic()) {
                updatePartKeyparts(part);
            }
            // An audit change is queued into reconcileSqls and runs with the other reconcile
            // statements. A table created above already has the new audit columns.
            if(!isAuditSame && isKeypartSame && isTypeSame){
              modifyPartAudit(part, reconcileSqls);
            }
        } catch (Exception e) {
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException(
                    "ERR_SYNC_ER_MODEL",
                    new StringBuilder("Failed to insert participant: ").append(
                            part.toString()).toString(),
                    e);
        }
        
    }
    
    /**
     * Adding an entry to a two-party association changes the mapping table's columns, so a new
     * mapping table is created and the relationship row updated. Participants lacking a table name
     * first take it from resultSchema. Such rows store cardinality 0, while other relationships
     * keep the entry's cardinality.
     */
    protected void insertParticipantEntry(Relationship.ParticipantEntry entry,
            XRefSchema resultSchema) throws XRefException {
        try {
            int intMany = 0;
            Relationship rel = entry.getRelationship();
            if (!rel.isIdentityRealtionship()
                    && rel.getParticipantEntries().size() == 2) {
                // All the participants must have table names.
                // A participant without a table name takes it from resultSchema.
                Participant p = entry.getParticipant();
                if(p.getTableName() == null){
                    Participant oldParticipant = resultSchema.getParticipant(p.getId());
                    if(oldParticipant != null){
                        // found it in the schema. Set table name.
                        p.setTableName(oldParticipant.getTableName());
                    }
                }
                Iterator itor = rel.getParticipantEntries().iterator();
                while (itor.hasNext()) {
                    
                    Relationship.ParticipantEntry anotherEntry = (Relationship.ParticipantEntry) itor.next();
                    Participant anotherPart = anotherEntry.getParticipant();
                    if (anotherPart.equals(p)) {
                        continue;
                    }
                    if (anotherPart.getTableName() == null) {
                        anotherPart.setTableName(resultSchema.getParticipant(
                                anotherPart.getId()).getTableName());
                        
                    }
                    
                }
                createTablesForRelationship(rel);
                //update realtionship in the database
                updateRelationship(rel);
            } else {
                intMany = entry.getCardinality();
            }
            String sql = "insert into participant_relationship (part_id, rel_id, cardinality, deleted)\n    values (";
            sql += getSqlString(entry.getParticipant().getId()) + ", ";
            sql += getSqlString(entry.getRelationship().getId()) + ", ";
            sql += intMany;
            sql += ", 'N')";
            this.reconcileSqls.add(sql);
           
        } catch (Exception e) {
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException("ERR_SYNC_ER_MODEL",
                    "Failed to insert participant entry.", e);
        }
    }
    
    
    /**
     * Queued variant. A new mapping table is needed when the type changes or when a two-party
     * association's entries change, and oldSchema then holds the new relationship. The row update
     * and the participant links are always rewritten.
     */
    protected void updateRealtionships(XRefSchema oldSchema,
            XRefSchema newSchema) throws XRefException {
        XRefSchemaDiff diff = new XRefSchemaDiff(oldSchema, newSchema);
        Iterator iter = diff.getChangedRelationships().iterator();
        while (iter.hasNext()) {
            Relationship newRel = (Relationship) iter.next();
            String relID = newRel.getId();
            Relationship oldRel = oldSchema.getRelationship(relID);
            if (!newRel.getRelType().equals(oldRel.getRelType())
                    || (!newRel.isIdentityRealtionship() && !newRel.isEntriesSame(oldRel) && newRel
                            .getParticipantEntries().size() == 2)) {
                // create real table: new
                // update catalog: remove old relationship, add new relationship.
                createTablesForRelationship(newRel);
                oldSchema.removeRelationship(oldRel);
                oldSchema.addRelationship(newRel);
            }
            updateRelationship(newRel);
            updateParticipantEntriesForRelationship(newRel);
            
        }
    }
    
    /**
     * Each changed participant goes through the queued updateParticipant and then replaces its old
     * version in oldSchema.
     */
    protected void updateParticipants(XRefSchema oldSchema, XRefSchema newSchema, boolean auditEnabled)
            throws XRefException {
        XRefSchemaDiff diff = new XRefSchemaDiff(oldSchema, newSchema);
        Iterator itor = diff.getChangedParticipants().iterator();
        while (itor.hasNext()) {
            Participant part = (Participant) itor.next();
            Participant oldPart = oldSchema.getParticipant(part.getId());
            updateParticipant(part, oldPart, auditEnabled);
            oldSchema.removeParticipant(oldPart);
            oldSchema.addParticipant(part);
        }
    }

    /**
     * Queues a rename for every application the diff reports as changed.
     */
    protected void updateApplications(XRefSchema oldSchema, XRefSchema newSchema)
            throws XRefException {
        XRefSchemaDiff diff = new XRefSchemaDiff(oldSchema, newSchema);
        Iterator itor = diff.getChangedApplications().iterator();
        
        while (itor.hasNext()) {
            Application app = (Application) itor.next();
            String sql = new StringBuilder(
                    "update application set app_name = ").append(
                    getSqlString(app.getName())).append(" where app_id = ").append(
                    getSqlString(app.getId())).append(
                    " and deleted = 'N'").toString();
            this.reconcileSqls.add(sql);
        }
        
    }
    
    /**
     * Queues removal of one participant-relationship link.
     */
    protected void deleteParticipantEntry(Relationship.ParticipantEntry entry)
            throws XRefException {
        String sql = new StringBuilder(
                "delete from participant_relationship where  part_id = ").append(
                getSqlString(entry.getParticipant().getId())).append(" and rel_id = ").append(
                getSqlString(entry.getRelationship().getId())).toString();
        this.reconcileSqls.add(sql);
    }
    
    /**
     * Executes the reconciliation immediately in one transaction instead of returning SQL. It
     * creates mapping, index and audit tables for new identity or two-party relationships, then
     * object tables with their non-empty key indexes and custom indexes for new participants, then
     * runs the queued statements. Unlike generateReconcileSqls it creates no views and does not
     * reject participants lacking keyed attributes. Returns the schema from super.reconcile.
     */
    public XRefSchema reconcile(boolean audit, XRefSchema oldSchema, XRefSchema newSchema)
            throws XRefException {
        Transaction trans = null;
        String sql = null;
        try {
            
            trans = TransactionContext.startTransaction();
            Connection cn = trans.getConnection(datasource);
            
            addedRelationships = new ArrayList();
            addedParticipants = new ArrayList();
            reconcileSqls = new ArrayList();
            XRefSchema schema = super.reconcile(oldSchema, newSchema, audit);
            Statement statement = trans.createStatement(cn);
            Iterator iter = this.addedRelationships.iterator();
            while (iter.hasNext()) {
                Relationship rel = (Relationship) iter.next();
        
                // tables exist only for identity and binary relationships
                if (!rel.isIdentityRealtionship() && rel.getParticipantEntries().size() != 2) {
                    continue;
                }
                
                sql = createMappingTableSql(rel);
                statement.execute(sql);
                sql = createMappingIndexSql(rel);
                statement.execute(sql);
                if(rel.isAuditingEnabled() && rel.isIdentityRealtionship()){
                    sql = createAuditTableSql(rel);
                    statement.execute(sql);
                }
            }
            this.addedRelationships = null;
            //Add participants
            iter = this.addedParticipants.iterator();
            
            while (iter.hasNext()) {
                Participant part = (Participant) iter.next();
                
                if (part.getKeyParts().isEmpty()) {
                    throw new XRefException(
                            "ERR_SYNC_ER_MODEL",
                            new StringBuilder("The entity, ").append(
                                    part.getName()).append(
                                    " cannot be synchronized because it has no defined keys.").toString());
                }
                sql = createParticipantTableSql(part, audit);
                statement.execute(sql);
                
                
                sql = createParticipantIndexSql(part);
                // An empty string means the participant has no is_key column, so no unique index
                // is created.
                if (sql.length() > 0) {
                    statement.execute(sql);
                }
                String partTableName = part.getTableName();
                Iterator indexesIter = part.getIndexes().iterator();
                while (indexesIter.hasNext()){
                    Index idx = (Index) indexesIter.next();
                    sql = createCustomParticipantIndexSql(idx, partTableName);
                    statement.execute(sql);
                }
            }
            this.addedParticipants = null;
            
            iter = this.reconcileSqls.iterator();
            while (iter.hasNext()) {
                sql = (String) iter.next();
                statement.execute(sql);
            }
            
            trans.commit();
            
            return schema;
        } catch (SQLException e) {
            throw createXRefException(
                    e,
                    "ERR_SYNC_ER_MODEL",
                    "Failed to reconcile schemas.",
                    sql);
        } catch (Exception e) {
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException("ERR_SYNC_ER_MODEL",
                    "Failed to reconcile schemas.", e);
        } finally {
            Transaction.cleanup(trans);
        }
    }

}
