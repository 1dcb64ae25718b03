package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.cache.CachableXRefService;
import com.tibco.bw.palette.smartmapper.common.cache.XRefCache;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.fw.thread.TaskManager;
import com.tibco.bw.palette.smartmapper.common.xref.MetadataIncompleteException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefDbConnectionException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

public abstract class XRefStoreJdbc extends XRefStore implements CachableXRefService, XRefStoreJDBCConstants {
	protected String datasource;

	private ArrayList addedParticipants;

	private ArrayList addedRelationships;

	private int length = 17;

	protected static final String EXTRACTIONFILTER_PROP = "extractionFilter";

	protected static final String PARTICIPANTFIELD_PROP = "participantFieldName";

	protected static final String WHERE_PROP = "where";

	protected static final String ORWHERE_PROP = "orWhere";

	static final String PARTICPANT_TABLE_ID_SEQ = "participant_table_id";

	static final String MAP_TABLE_ID_SEQ = "map_table_id";

	static final String ENTRY_ID_SEQ = "entry_id";

	static final String ENTRY_SEQ_SEQ = "entry_seq_id";

	static final String LINK_ID_SEQ = "link_id";

	static final String IS_KEY_ATTR_NAME = "is_key";

	static final String IS_REQUIRED_ATTR_NAME = "is_required";

	static final String INDENT_SPACE = "    ";

	private static final String IS_VIEW_ON = "com.tibco.solution.view";

	ResourceBundle bundle = ResourceBundle.getBundle(
			XRefStoreResouceBundle.class.getName());

	Calendar currenttime = Calendar.getInstance();

	Date now = new Timestamp(currenttime.getTime().getTime());

	private Set<String> tableNameSet;

	protected long curEntryId = 0;

	protected long startEntryId = -100;

	protected long curEntrySeq = 0;

	protected long startEntrySeq = -100;

	protected long curLinkId = 0;

	protected long startLinkId = -100;

	protected XRefCache cache;

	protected long lastSyncSeq = -1;

	protected TaskManager taskManager;

	private int type;

	protected int previous_version;

	protected int current_version;

	protected int sqlStateType = -1;

	private boolean isViewOn;
	private ArrayList reconcileSqls = new ArrayList();

	public XRefStoreJdbc(String datasource, int type) {
		this.datasource = datasource;
		this.type = type;
		String tmp = System.getProperty(IS_VIEW_ON);
		// The view flag is on only when the system property equals "true", ignoring case. If the
		// property is absent, it is off.
		isViewOn = (tmp == null) ? false : tmp.equalsIgnoreCase("true");
	}

	public int getType() {
		return type;
	}

	public void initTaskManager(int numThreads) {
		// The previous manager is closed before it is replaced. A failure while closing is printed
		// and ignored, so a new manager is still created.
		if (this.taskManager != null)
			try {
			  this.taskManager.close();
			} catch (Exception e) {
			  e.printStackTrace();
			}
	  this.taskManager = new TaskManager(numThreads, numThreads, 1000);
	}


	public TaskManager getTaskManager() { 
	  // Lazily creates a default five-thread manager if initTaskManager was never called.
	  if (this.taskManager == null)
		this.taskManager = new TaskManager(5, 5, 1000);
	  return this.taskManager;
	}

	public String getDatasource() {
		return this.datasource;
	}

	public boolean versionsDiffer() {
		if (this.current_version != this.previous_version) {
			return true;
		}
		return false;
	}


	@Override
	public XRefSchema loadSchema() throws XRefException {
		XRefSchema schema = new XRefSchema();

		Transaction trans  = null;
		String sql = null;

		try {
			trans  = TransactionContext.startTransaction();
			Connection cn = trans.getConnection(datasource);
			DatabaseMetaData dbMeta = cn.getMetaData();
			if (dbMeta != null) {
				try {
					// Remembered for createXRefException. A driver that cannot report its SQL
					// state type leaves the value at -1, so connection errors are never singled
					// out.
					sqlStateType = dbMeta.getSQLStateType();
				} catch (SQLException se) {
					;
				}
			}
			sql = "select previous_version, current_version from version_table";
			ResultSet rs = null;
			try {

				PreparedStatement ps = trans.prepareStatement(cn, sql);

				rs = trans.executeQuery(ps);
				// If version_table has several rows, the last row read wins. If it has none, both
				// versions keep their previous values.
				while (rs.next()) {

					previous_version = rs.getInt("previous_version");
					current_version = rs.getInt("current_version");

				}
			} catch (SQLException e) {

				// Any SQL failure here, such as a missing table, is reported as incomplete
				// metadata rather than a load failure. The outer catch maps this key to a bundle
				// message.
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
				// audit_enabled must be non-null here. A null value throws NullPointerException,
				// which surfaces as a generic load failure. automatic, by contrast, treats null as
				// "N".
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
				// Assumes every live participant_relationship row references a live relationship.
				// A dangling rel_id gives a null rel and a NullPointerException.
				rel.addParticipant(part, cardinality);
			}
			// Any failure in this block, including a dangling part_id, is reported as
			// "db.version.lessthan6". It covers databases whose participant_key table lacks these
			// columns.
			try {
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
					// Key parts are kept only for non-automatic participants. Rows are ordered by
					// part_id and key_index, so each participant receives its parts in index
					// order.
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
			throw createXRefException(e, "ERR_LOAD_ER_MODEL_FAILED",
					"Failed to load ER Model.", sql);
		} catch (Exception e) {
			// Turns the two marker keys into localized text. Every other
			// MetadataIncompleteException is also reported as "version.info.missing".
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

	protected XRefException createXRefException(SQLException e, String code, String msg, String sql) {
		String sqlState = e.getSQLState();
		String error = msg + " SQL State: " + sqlState;
		error += ". Vendor Error Code: " + e.getErrorCode() + ".";
		if (sql != null) {
			error += " \nSQL statement: " + sql;
		}
		// A connection-class error (SQL state class "08") is only reported as
		// XRefDbConnectionException when the driver declared X/Open SQL states (getSQLStateType()
		// == 1, i.e. DatabaseMetaData.sqlStateXOpen). sqlStateType stays -1 until loadSchema has
		// read the metadata.
		if (sqlState != null && sqlState.startsWith("08") && sqlStateType == 1) {
			return new XRefDbConnectionException(code, error, e);
		} else {
			return new XRefException(code, error, e);
		}
	}

	@Override
	protected void updateRelationship(Relationship newRel, Relationship oldRel) throws XRefException {

		// The existing tables are kept only when the type is unchanged and the entries are
		// compatible: an identity relationship, identical entries, an entry count other than two,
		// or entries that differ only by application. Otherwise new tables are generated under
		// fresh names.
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
	
		// Runs after table creation, because createTablesForRelationship sets the mapping table
		// name that this update requires to be non-empty.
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
			// For identity relationships the audit table is recreated under a new name. Any old
			// one is dropped first; nothing is created when auditing is off. Association
			// relationships delegate to the subclass.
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
			if (e instanceof XRefException)
				throw (XRefException) e;
			throw new XRefException("ERR_SYNC_ER_MODEL",
					"Failed to modify aduit infoamtion of " + rel, e);
		}
	}

	abstract void modifyAssRelAudit(Relationship rel, ArrayList sql)throws Exception;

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
			// Only identity relationships store their cardinality. For every other type 0 is
			// written, and the in-memory entry is reset to 0 to match.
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

	private void createTablesForRelationship(Relationship rel)
			throws XRefException {
		try {
			generateMappingTableName(rel);
			String sql = createMappingTableSql(rel);
			reconcileSqls.add(sql);
			sql = createMappingIndexSql(rel);
			reconcileSqls.add(sql);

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

			// An audit table name is stored only for audited identity relationships. In every
			// other case it is cleared both in memory and in the row.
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
			// A change of key parts or type forces new participant tables. An audit-only change
			// alters them in place through the subclass.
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
			// Key rows are rewritten only when the key parts changed. A participant that became
			// automatic has its old key rows deleted, because automatic participants carry no key
			// parts.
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

	abstract void modifyPartAudit(Participant rel, ArrayList sql)throws Exception;

	@Override
	protected void updateApplication(Application app) throws XRefException {
		String sql = "update application set app_name = " + getSqlString(app.getName())
				+ " where app_id = " + getSqlString(app.getId())+
		" and deleted = 'N'";
		reconcileSqls.add(sql);
	}

	/**
	 * Runs the given statements in one transaction. DDL runs first, then deferred "create view"
	 * statements, then inserts, deletes and updates. Any failure propagates as XRefException.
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
				sql = sql.replace('\n', ' ');
				// Only the first seven characters are kept, lowercased, to classify the statement.
				// A statement shorter than seven characters after trimming makes substring throw.
				// That failure is not an SQLException, so it ends the reconcile as a generic
				// failure with no rollback call.
				sqlHead = sql.trim().substring(0, 7).toLowerCase();
				if (sqlHead.startsWith("create") || sqlHead.startsWith("drop")
						|| sqlHead.startsWith("alter")
						|| sqlHead.startsWith("modify")) {
					// This check runs on the untrimmed, case-sensitive text. Only statements that
					// begin exactly with "create view" are deferred, so that views are created
					// after every table and column change earlier in the list.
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
			// If the rollback itself fails, the rollback failure is discarded. The original
			// SQLException is wrapped instead, so the message built by createXRefException,
			// including the failing statement, is lost.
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

}
