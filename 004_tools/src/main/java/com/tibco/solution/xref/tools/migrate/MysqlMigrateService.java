/*
 * MySQL variant of MigrateService. It keeps generator values in an id_generation table rather than
 * in sequences, so that table is left out of the row copy; getNextVal reads its rows into a map,
 * and updateValue inserts them back. It also supplies MySQL DDL for renaming association columns
 * and for dropping or recreating their unique index.
 */
package com.tibco.solution.xref.tools.migrate;

import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreMySql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class MysqlMigrateService extends MigrateService
{
  public MysqlMigrateService(String dburl, String dbdriver, String username, String password)
    throws SQLException
  {
    super("mysql", dbdriver, dburl, username, password);
  }

  /**
   * Creates a new XRefStoreMySql for the data source name on every call and keeps it as the store.
   */
  public XRefStoreJdbc getVirtualService()
  {
    this.store = new XRefStoreMySql(this.datasourcename);
    return this.store;
  }

  protected List<String> getDifferentTables() {
    List orginalTables = new ArrayList();
    orginalTables.add("id_generation");
    return orginalTables;
  }

  /**
   * Prefixes each id_generation name with "seq_" so updateValue can pick those entries out; for
   * example, row (foo, 42) becomes seq_foo→42. The highest cache_sync seq is stored under
   * cache_sync_seq, which has no such prefix.
   */
  protected Map<String, Long> getNextVal(Statement set, ResultSet rs2) throws SQLException
  {
    Map map = new HashMap();

    ResultSet idgenertorIds = set.executeQuery("select name,next_value from id_generation order by name");
    while (idgenertorIds.next()) {
      String name = "seq_" + idgenertorIds.getString("name");
      Long value = Long.valueOf(idgenertorIds.getLong("next_value"));
      map.put(name, value);
    }

    ResultSet mxsql = set.executeQuery("select max(seq) from cache_sync");
    if (mxsql.next()) {
      map.put("cache_sync_seq", Long.valueOf(mxsql.getLong(1)));
    }
    return map;
  }

  protected void updateValue(Map<String, Long> listValues) throws SQLException
  {
    String insertsql = "insert into id_generation(name, next_value, locked) values(?, ?, ?)";
    Iterator it = listValues.keySet().iterator();
    PreparedStatement pre = null;
    try {
      pre = this.con.prepareStatement(insertsql);
      while (it.hasNext()) {
        String name = (String)it.next();
        // Keys without the prefix, such as cache_sync_seq, are skipped. The prefix is stripped
        // again, and each row is inserted with locked set to "N".
        if (!name.startsWith("seq_")) continue;
        pre.setString(1, name.substring("seq_".length()));
        pre.setLong(2, listValues.get(name).longValue());
        pre.setString(3, "N");
        pre.addBatch();
      }

      executePreparedStatement(pre);
    } finally {
      if (pre != null)
        pre.close();
    }
  }

  protected boolean isMySql()
  {
    return true;
  }

  /**
   * MySQL's CHANGE renames a column and must restate its type, so the column is redeclared as
   * BIGINT.
   */
  protected String getRenameTableColumnName(String table, String old_colums, String new_colums)
    throws SQLException
  {
    return "alter table " + table + " change " + old_colums + " " + new_colums + " BIGINT";
  }

  /**
   * MySQL drops an index by naming its table. The name IDX_ plus the mapping table must match the
   * one built by getCreateAssociationIndexSql.
   */
  protected String getDropAssociationIndexSql(String mappingtablename) {
    return "DROP INDEX IDX_" + mappingtablename + " on " + mappingtablename;
  }

  protected String getCreateAssociationIndexSql(String mappingtablename, String tablename1, String tablename2)
  {
    return "CREATE UNIQUE INDEX IDX_" + mappingtablename + " ON " + mappingtablename + " (" + 
      tablename1 + "," + tablename2 + ")";
  }
}
