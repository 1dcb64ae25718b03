/*
 * SQL Server version of the migration service, which keeps each id in an identity table.
 * getNextVal inserts a default row into each table and reads @@IDENTITY. updateValue later writes
 * each captured value into the table of the same name with IDENTITY_INSERT switched on. The pre-
 * and post-insert hooks switch IDENTITY_INSERT on and off around inserts into cache_sync and the
 * seq_ tables, so explicit ids can be written. Renames go through sp_rename, and getDropConstraint
 * builds statements that drop the default constraints on the creation_date and modified_date
 * columns.
 */
package com.tibco.solution.xref.tools.migrate;

import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreSqlServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MSSqlMigrateService extends MigrateService {

	/**
	 * Cached list of the identity tables, built on first use by getDifferentTables and also read
	 * by the insert hooks.
	 */
	private List<String> diffsqls = null;

	public MSSqlMigrateService(String dburl, String dbdriver, String username, String password) throws SQLException {
		super("mssql", dbdriver, dburl, username, password);
	}

	public String getDiffDbtype() {
		return "SQLServer";
	}

	public XRefStoreJdbc getVirtualService() {
		this.store = new XRefStoreSqlServer(datasourcename);
		return this.store;
	}

	protected List<String> getDifferentTables() {
		// Built once; every later call returns the same list instance.
		if (diffsqls == null) {
			List<String> sqls = new ArrayList<String>();
			sqls.add("seq_link_id");
			sqls.add("seq_entry_id");
			sqls.add("seq_entry_seq_id");
			sqls.add("seq_map_table_id");
			sqls.add("seq_participant_table_id");
			diffsqls = sqls;
		}
		return diffsqls;
	}

	protected Map<String, Long> getNextVal(Statement statement, ResultSet rs) throws SQLException {
		List<String> names = this.getIdNames();
		Map<String, Long> datas = new HashMap<String, Long>();
		for (int index = 0; index < names.size(); index++) {
			// Inserting a default row allocates the next identity value, which the separate query
			// below then reads.
			statement.execute("insert into " + names.get(index) + " default values select @@IDENTITY next_val");
			// @@IDENTITY holds the last identity value generated in this session, here the one
			// from the insert just above.
			ResultSet _rs = statement.executeQuery("select @@IDENTITY next_val");
			if (_rs.next()) {
				datas.put(names.get(index), _rs.getLong("next_val"));
			}
		}
		return datas;
	}

	protected void updateValue(Map<String, Long> datas) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		List<String> tables = this.getDifferentTables();
		for (int index = 0; index < tables.size(); index++) {
			// Only tables with a captured value get rows, and map keys must match these table
			// names exactly; e.g. seq_link_id with 57 gives insert into seq_link_id(sequence)
			// values(57).
			if (datas.containsKey(tables.get(index))) {
				sqls.add("SET IDENTITY_INSERT " + tables.get(index) + " ON");
				sqls.add("insert into " + tables.get(index) + "(sequence) values(" + datas.get(tables.get(index)) + ")");
				sqls.add("SET IDENTITY_INSERT " + tables.get(index) + " OFF");
			}
		}
		// All statements run together through the inherited batch helper.
		super.executeBatch(sqls);
	}

	protected String getRenameTableName(String oldtable, String newtable) {
		// Both names are placed in single quotes inside the EXEC text.
		return "EXEC sp_rename '" + oldtable + "','" + newtable + "'";
	}

	protected String getRenameTableColumnName(String table, String oldname, String newname) {
		return "EXEC sp_rename '" + table + "." + oldname + "','" + newname + "', 'COLUMN'";
	}

	/**
	 * Uses the table.index form and the IDX_ prefix that getCreateAssociationIndexSql creates.
	 */
	protected String getDropAssociationIndexSql(String table_name) {
		return "drop index " + table_name + ".IDX_" + table_name;
	}

	protected String getCreateAssociationIndexSql(String table_name, String indexPoint1, String indexPoint2) {
		return "CREATE UNIQUE INDEX IDX_" + table_name + " ON " + table_name + " (" + indexPoint1 + "," + indexPoint2 + ")";
	}

	protected void preInsertIdentityTable(String table) throws SQLException {
		// cache_sync is matched ignoring case, but the seq_ tables need an exact lowercase match
		// through contains.
		if ("cache_sync".equalsIgnoreCase(table) || this.getDifferentTables().contains(table)) {
			this.executeSql("SET IDENTITY_INSERT " + table + " ON");
		}
	}

	protected void postInsertIdentityTable(String table) throws SQLException {
		// Must pair with preInsertIdentityTable, because SQL Server allows IDENTITY_INSERT ON for
		// only one table at a time in a session.
		if ("cache_sync".equalsIgnoreCase(table) || this.getDifferentTables().contains(table)) {
			this.executeSql("SET IDENTITY_INSERT " + table + " OFF");
		}
	}

	protected boolean isMSSql() {
		return true;
	}

	protected List<String> getDropConstraint(String tablename) throws SQLException {
		List<String> constraints = new ArrayList<String>();
		Statement stat = con.createStatement();
		// Default constraints have to be dropped by name, so their names are looked up in the
		// catalog; a table without a creation_date column yields no rows.
		ResultSet rs = stat.executeQuery("SELECT Name FROM SYS.DEFAULT_CONSTRAINTS WHERE PARENT_OBJECT_ID = OBJECT_ID('" + tablename + "') AND PARENT_COLUMN_ID = (SELECT column_id FROM sys.columns WHERE NAME = 'creation_date' AND object_id = OBJECT_ID('" + tablename + "'))");
		while (rs.next()) {
			String name = rs.getString(1);
			constraints.add("ALTER TABLE " + tablename + " DROP CONSTRAINT " + name);
		}
		// Same lookup for modified_date. Running a new query on the same statement closes the
		// first result set.
		rs = stat.executeQuery("SELECT Name FROM SYS.DEFAULT_CONSTRAINTS WHERE PARENT_OBJECT_ID = OBJECT_ID('" + tablename + "') AND PARENT_COLUMN_ID = (SELECT column_id FROM sys.columns WHERE NAME = 'modified_date' AND object_id = OBJECT_ID('" + tablename + "'))");
		while (rs.next()) {
			String name = rs.getString(1);
			constraints.add("ALTER TABLE " + tablename + " DROP CONSTRAINT " + name);
		}
		// Only returns the statements; nothing is dropped here.
		return constraints;
	}

}
