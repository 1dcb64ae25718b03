package com.tibco.solution.xref.tools.migrate;

import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreOracle;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OracleMigrateService extends MigrateService
{
  public OracleMigrateService(String dburl, String dbdriver, String username, String password)
    throws SQLException
  {
    super("oracle", dbdriver, dburl, username, password);
  }

  public XRefStoreJdbc getVirtualService() {
    this.store = new XRefStoreOracle(this.datasourcename);
    return this.store;
  }

  /**
   * Restricts the lookup to the connected user's schema and to type TABLE, so tables of the same
   * name owned by other users are not matched.
   */
  protected ResultSet getTables(String name) throws SQLException {
    String userName = this.con.getMetaData().getUserName();
    return this.con.getMetaData().getTables(this.con.getCatalog(), userName, name, new String[] {
      "TABLE" });
  }

  protected ResultSet getColumns(String originaltablename) throws SQLException {
    return this.con.getMetaData().getColumns(this.con.getCatalog(), this.con.getMetaData().getUserName(), 
      originaltablename, "%");
  }

  /**
   * Adds cache_sync_seq to the inherited names, so it is read and recreated like the other
   * sequences.
   */
  protected List<String> getIdNames() {
    List ids = super.getIdNames();
    ids.add("cache_sync_seq");
    return ids;
  }

  /**
   * Selecting nextval reads each sequence and also advances it on the source by one. A name whose
   * query returns no row is left out of the map.
   */
  protected Map<String, Long> getNextVal(Statement set, ResultSet rs2) throws SQLException {
    List names = getIdNames();
    Map result = new HashMap();

    for (int i = 0; i < names.size(); i++) {
      String seqsql = "select " + (String)names.get(i) + ".nextval from dual";
      ResultSet rset = set.executeQuery(seqsql);
      if (rset.next()) {
        result.put(names.get(i), Long.valueOf(rset.getLong(1)));
      }
    }
    return result;
  }

  /**
   * Drops and recreates each sequence to start at the value read, as two adjacent statements in
   * one batch. For example, cache_sync_seq→17 gives "drop sequence cache_sync_seq" and then
   * "create sequence cache_sync_seq start with 17".
   */
  protected void updateValue(Map<String, Long> values) throws SQLException {
    List list = new ArrayList();
    for (String name : values.keySet()) {
      list.add("drop sequence " + name);
      list.add("create sequence " + name + " start with " + values.get(name));
    }
    executeBatch(list);
  }

  protected boolean isOracle()
  {
    return true;
  }

  /**
   * The statement names the index without its table. The name must match the one built by
   * getCreateAssociationIndexSql.
   */
  protected String getDropAssociationIndexSql(String mappingtablename) {
    return "DROP INDEX I" + mappingtablename;
  }

  protected String getCreateAssociationIndexSql(String mappingtablename, String tablename1, String tablename2) {
    return "CREATE UNIQUE INDEX I" + mappingtablename + " ON " + mappingtablename + " (" + 
      tablename1 + "," + tablename2 + ")";
  }
}
