/*
 * DB2 version of the migration service: it supplies DB2 SQL for sequences, renames and indexes,
 * and reads table and column metadata only under the connected user's schema. Sequence values
 * travel as a map from sequence name to value. getNextVal fills the map by selecting nextval for
 * each id name, and updateValue drops and recreates each named sequence so it starts at that
 * value, then seeds sm_seq_control with one row.
 */
package com.tibco.solution.xref.tools.migrate;

import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreDB2;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DB2MigrateService extends MigrateService {

	public DB2MigrateService(String dburl, String dbdriver, String username, String password) throws SQLException {
		super("db2", dbdriver, dburl, username, password);
	}

	public XRefStoreJdbc getVirtualService() {
		// The new store is kept in the inherited field as well as being returned.
		this.store = new XRefStoreDB2(datasourcename);
		return this.store;
	}

	protected List<String> getDifferentTables() {
		List<String> sqls = new ArrayList<String>();
		sqls.add("sm_seq_control");
		return sqls;
	}

	protected List<String> getIdNames() {
		// Adds the DB2-only sequence to the inherited list of id names.
		List<String> names = super.getIdNames();
		names.add("cache_sync_seq");
		return names;
	}

	protected Map<String, Long> getNextVal(Statement statement, ResultSet rs) throws SQLException {
		List<String> names = this.getIdNames();
		Map<String, Long> datas = new HashMap<String, Long>();
		for (int index = 0; index < names.size(); index++) {
			// Each query advances the sequence by one. SM_SEQ_CONTROL only supplies a row to
			// select from, so if that table is empty the name is skipped.
			ResultSet _rs = statement.executeQuery("SELECT nextval for " + names.get(index) + " FROM SM_SEQ_CONTROL FETCH FIRST 1 ROWS ONLY");
			if (_rs.next()) {
				datas.put(names.get(index), _rs.getLong(1));
			}
		}
		return datas;
	}

	protected void updateValue(Map<String, Long> datas) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		for (String key : datas.keySet()) {
			// Dropping and recreating is how the start value is set, e.g. a value of 42 gives
			// create sequence ... start with 42.
			sqls.add("drop sequence " + key);
			sqls.add("create sequence " + key + " start with " + datas.get(key) + " INCREMENT BY 1 NO MAXVALUE NO CYCLE ORDER");
		}
		// Puts one row into sm_seq_control, the table that getNextVal selects from.
		sqls.add("INSERT INTO sm_seq_control VALUES(1)");
		super.executeBatch(sqls);
	}

	protected ResultSet getTables(String type) throws SQLException {
		// The user name serves as the schema pattern, so only tables in that user's schema are
		// listed.
		return con.getMetaData().getTables(null, con.getMetaData().getUserName(), type, new String[]{ "TABLE" });
	}

	protected ResultSet getColumns(String table) throws SQLException {
		return con.getMetaData().getColumns(null, con.getMetaData().getUserName(), table, "%");
	}

	protected boolean isDB2() {
		return true;
	}

	protected String getRenameTableName(String oldtable, String newtable) {
		return "rename table " + oldtable + " to " + newtable;
	}

	protected String getDropAssociationIndexSql(String oldname) {
		return "DROP INDEX I" + oldname;
	}

	protected String getCreateAssociationIndexSql(String table_name, String indexPoint1, String indexPoint2) {
		return "CREATE UNIQUE INDEX I" + table_name + " ON " + table_name + " (" + indexPoint1 + "," + indexPoint2 + ")";
	}

}
