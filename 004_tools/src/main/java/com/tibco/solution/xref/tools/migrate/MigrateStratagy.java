/*
 * Migrates a cross-reference store from a source database to an empty target. The constructor
 * opens one MigrateService per data source and rejects a target that already holds data. migrate()
 * then runs a fixed sequence on the target: it builds base tables and reproduces the source
 * schema, reshapes the generated tables so their names, audit structures and association indexes
 * match the source, copies rows table by table, and finally carries over id generator values.
 * Participant renames recorded in changedParticipants are read later when association columns are
 * renamed, so that order must be kept.
 */
package com.tibco.solution.xref.tools.migrate;

import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;
import com.tibco.solution.webui.schemacontainer.DataSource;
import com.tibco.solution.xref.tools.migrate.exception.MigrateAccessException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MigrateStratagy
{
  /**
   * Index 0 is the source data source and index 1 the target; checkServices fills services in the
   * same order.
   */
  protected DataSource[] dbprops = new DataSource[2];
  protected MigrateService[] services;
  /**
   * Aliases of services[0] and services[1], assigned only after both services pass the null
   * checks.
   */
  protected MigrateService orginal;
  protected MigrateService target;
  /**
   * Maps a participant name to its source table name for each participant whose target table was
   * renamed; filled by renameParticipantTableName and read by renameAssociationTableColumnName.
   */
  protected Map<String, String> changedParticipants = new HashMap<String,String>();

  public MigrateStratagy(DataSource dbprop1, DataSource dbprop2) throws Exception {
    this.dbprops[0] = dbprop1;
    this.dbprops[1] = dbprop2;
    this.checkServices();
  }

  /**
   * Opens both services and checks them. If opening the target throws, the already opened source
   * is closed before the exception is rethrown.
   */
  protected void checkServices()
    throws Exception
  {
    this.services = new MigrateService[2];
    this.services[0] = MigrateService.getMigrateService(this.dbprops[0]);
    try
    {
      this.services[1] = MigrateService.getMigrateService(this.dbprops[1]);
    }
    catch (Exception e)
    {
      if (this.services[0] != null)
        this.services[0].close();
      throw e;
    }

    if (this.services[0] == null) {
      throw new MigrateAccessException("src service is null.");
    }
    if (this.services[1] == null) {
      throw new MigrateAccessException("dest service is null.");
    }
    // Only the source store is required here; for the target, generateBaseTable falls back to
    // getVirtualService when its store is null.
    if (this.services[0].getService() == null) {
      throw new MigrateAccessException("src xrefservice is null.");
    }
    this.orginal = this.services[0];
    this.target = this.services[1];
    ERModelMigrateMain.log("migrate from [" + orginal.dbtype + ", " + orginal.dburl + ", " + 
      orginal.username + "]" + 
      " to [" + target.getDiffDbtype() + ", " + target.dburl + ", " + target.username + "]");
    try
    {
      // Migration only goes into an empty database; if this check throws, both connections are
      // closed before rethrowing.
      this.services[1].checkDBIsEmpty();
    }
    catch (Exception e)
    {
      if (this.services[0] != null)
        this.services[0].close();
      if (this.services[1] != null)
        this.services[1].close();
      throw e;
    }
  }

  /**
   * The order matters. Audit columns are dropped while the target still has its generated table
   * names. Association indexes are dropped before their columns are renamed and are recreated
   * afterwards. Target rows are deleted before copyData, and generator values are set last.
   */
  public void migrate() throws Exception {
    generateBaseTable();

    copyERModelTable();

    dropParticipantAuditColumnIfNeccessay();
    dropRelationshipAuditIfNeccessay();
    renameParticipantTableName();

    removeAssociationIndexs();

    renameAssociationTableColumnName();

    renameRelationshipTableName();

    deleteOrignalData();


    copyData();

    updateIdGenerator();
  }

  public void close() {
    ERModelMigrateMain.log("closing jdbc connection...");
    if (this.orginal != null)
      this.orginal.close();
    if (this.target != null)
      this.target.close();
  }

  /**
   * For each source relationship without auditing, drops the audit table of the matching target
   * relationship if it is an identity relationship; otherwise drops the constraints and then the
   * audit columns on its mapping table. Sets merge duplicate statements, and the constraint batch
   * runs first.
   */
  protected void dropRelationshipAuditIfNeccessay() throws Exception {
    XRefSchema target_schema = target.getService().loadSchema();
    Set dropauditSqls = new HashSet();
    Set dropconstraitSqls = new HashSet();
    for (Object obj : orginal.getService().loadSchema().getRelationships()) {
      Relationship realtionship = (Relationship)obj;
      if (!realtionship.isAuditingEnabled()) {
        // The target schema must contain a relationship of the same name, which holds because
        // copyERModelTable generated it from the source.
        Relationship target_relationship = target_schema.getRelationshipByName(realtionship.getName());
        String tablename = target_relationship.getMappingTableName();
        if (realtionship.isIdentityRealtionship())
          dropauditSqls.add("drop table " + target_relationship.getAuditTableName());
        else {
          dropconstraitSqls.addAll(this.target.getDropConstraint(tablename));
          dropauditSqls.addAll(this.target.getDropAuditColumn(tablename));
        }
      }
    }

    this.target.executeBatch(dropconstraitSqls);
    this.target.executeBatch(dropauditSqls);
  }

  /**
   * Drops the unique association index on each non-identity target relationship that isValid
   * accepts, which means exactly two participants. This lets renameAssociationTableColumnName
   * rename the indexed columns and then recreate the index.
   */
  protected void removeAssociationIndexs() throws Exception
  {
    List removeUniqueSqls = new ArrayList();
    XRefSchema target_schema = target.getService().loadSchema();
    for (Object obj : target_schema.getRelationships()) {
      Relationship realtionship = (Relationship)obj;
      if ((!realtionship.isIdentityRealtionship()) && (isValid(realtionship)))
        removeUniqueSqls.add(this.target.getDropAssociationIndexSql(realtionship.getMappingTableName()));
    }
    this.target.executeBatch(removeUniqueSqls);
  }

  /**
   * The returned statements are reconciled here only through getVirtualService, when the target
   * has no store.
   */
  protected void generateBaseTable() throws Exception {
    List sqls = this.target.generateBaseTableSQL();
    if (this.target.getService() == null)
      this.target.getVirtualService().reconcile(sqls);
  }

  protected void copyERModelTable() throws Exception {
    XRefSchema source_schema = this.services[0].getService().getSchema();
    XRefStoreJdbc target_service = this.services[1].getService();

    // hasAudited is true on every path, so reconciliation always generates audit structures; the
    // two drop...IfNeccessay steps then remove them where the source does not audit.
    boolean hasAudited = true;
    for (Iterator iter = source_schema.getParticipants().iterator(); iter.hasNext(); ) {
      Participant participant = (Participant)iter.next();
      if (!participant.isAuditingEnabled()) break;
      hasAudited = true;
    }

    List ddlStatements = target_service.generateReconcileSqls(hasAudited, target_service.loadSchema(), 
      source_schema, false);
    target_service.reconcile(ddlStatements);
  }

  /**
   * Reads the source's current generator values and writes them into the target; it runs after all
   * rows are copied.
   */
  protected void updateIdGenerator() throws SQLException {
    this.target.updateIdGenerator(this.orginal.getCurrentIds());
  }

  /**
   * Compares each source participant's table name with the table the target generated for the same
   * participant. On a case-insensitive mismatch, it renames the target table to the source name
   * and records the rename. For example, PART_X against part_x is left alone, while A against B
   * gives a rename and an entry name→A.
   */
  protected void renameParticipantTableName()
    throws Exception
  {
    Set renameSqls = new HashSet();
    XRefSchema target_schema = target.getService().loadSchema();
    for (Object obj : orginal.getService().loadSchema().getParticipants()) {
      Participant participant = (Participant)obj;
      Participant target_participant = target_schema.getParticipantByName(participant.getName());
      String source_tablename = target_participant.getTableName();

      if (!participant.getTableName().equalsIgnoreCase(source_tablename)) {
        renameSqls.add(this.target.getRenameTableName(source_tablename, participant.getTableName()));

        changedParticipants.put(participant.getName(), participant.getTableName());
      }
    }

    this.target.executeBatch(renameSqls);
  }

  /**
   * For each source participant without auditing, drops the constraints and then the audit columns
   * on the target table generated for it. This must run before renameParticipantTableName, because
   * it looks tables up by their generated names.
   */
  protected void dropParticipantAuditColumnIfNeccessay() throws Exception
  {
    XRefSchema target_schema = target.getService().loadSchema();
    Set sqls = new HashSet();
    Set dropconstraitSqls = new HashSet();
    for (Object obj : orginal.getService().loadSchema().getParticipants()) {
      Participant participant = (Participant)obj;

      if (!participant.isAuditingEnabled()) {
        Participant target_participant = target_schema.getParticipantByName(participant.getName());
        String source_tablename = target_participant.getTableName();

        dropconstraitSqls.addAll(target.getDropConstraint(source_tablename));
        List sqlList = this.target.getDropAuditColumn(source_tablename);
        sqls.addAll(sqlList);
      }
    }

    this.target.executeBatch(dropconstraitSqls);
    this.target.executeBatch(sqls);
  }

  /**
   * For each valid relationship whose mapping table name differs from the target's, ignoring case,
   * renames the target table to the source name. It also renames the audit table when both sides
   * are audited identity relationships. If the batch fails, the statements are retried one by one.
   */
  protected void renameRelationshipTableName() throws Exception {
    XRefSchema target_schema = target.getService().loadSchema();
    List renameSqls = new ArrayList();
    XRefSchema source_schema = this.services[0].getService().loadSchema();
    for (Object obj : source_schema.getRelationships()) {
      Relationship relationship = (Relationship)obj;
      Relationship target_relationship = target_schema.getRelationshipByName(relationship.getName());
      String source_mappingtable = target_relationship.getMappingTableName();
      if ((relationship.getMappingTableName().equalsIgnoreCase(source_mappingtable)) || 
        (!isValid(relationship)))
        continue;
      renameSqls.add(this.target.getRenameTableName(source_mappingtable, relationship.getMappingTableName()));
      if ((target_relationship.isIdentityRealtionship()) && 
        (target_relationship.isAuditingEnabled()) && 
        (relationship.isAuditingEnabled())) {
        renameSqls.add(this.target.getRenameTableName(target_relationship.getAuditTableName(), 
          relationship.getAuditTableName()));
      }
    }
    try
    {
      this.target.executeBatch(renameSqls);
    } catch (Exception e) {
      renameRelationshipTableName_OneForEach(renameSqls);
    }
  }

  /**
   * Accepts identity relationships with at least one participant entry and other relationships
   * with exactly two. For example, a non-identity relationship with three entries is rejected.
   */
  private boolean isValid(Relationship relationship)
  {
    if (relationship.getParticipantEntries().size() == 0) {
      return false;
    }
    return (relationship.isIdentityRealtionship()) || 
      (((relationship.isIdentityRealtionship() == false) && 
      (relationship.getParticipantEntries().size() == 2)));
  }

  /**
   * Runs the statements in list order; the first failure propagates, and the statements after it
   * are not run.
   */
  private void renameRelationshipTableName_OneForEach(List<String> renameSqls) throws Exception {
    for (int i = 0; i < renameSqls.size(); i++)
      this.target.executeSql(renameSqls.get(i));
  }

  /**
   * For each non-identity target relationship, renames the mapping table column named after a
   * participant table whenever that participant was renamed, from the target schema's table name
   * to the source table name. It then queues the unique index on the two resulting column names.
   * All renames run as one batch before any index is created.
   */
  protected void renameAssociationTableColumnName() throws Exception
  {
    List sqls = new ArrayList();
    XRefSchema target_schema = target.getService().loadSchema();
    Iterator rit = target_schema.getRelationships().iterator();
    List removeUniqueSqls = new ArrayList();
    while (rit.hasNext()) {
      Relationship relationship = (Relationship)rit.next();

      if (relationship.isIdentityRealtionship()) continue;
      String tablename1 = null;
      String tablename2 = null;
      Participant participant1 = null;
      Participant participant2 = null;

      Iterator pit = relationship.getParticipantEntries().iterator();
      // With fewer than two entries, next() throws; the exception is swallowed, and the null check
      // below skips the relationship. Only the first two entries are used.
      try {
        Relationship.ParticipantEntry pe1 = (Relationship.ParticipantEntry)pit.next();
        participant1 = pe1.getParticipant();
        Relationship.ParticipantEntry pe2 = (Relationship.ParticipantEntry)pit.next();
        participant2 = pe2.getParticipant();
      } catch (Exception e) {
      }if ((participant1 == null) || (participant2 == null)) continue;

      String tablecolumn1 = null; String tablecolumn2 = null;
      // For example, if participant P's table was renamed from T1 to T2, the mapping column T1
      // becomes T2 and the index is built on T2.
      if (changedParticipants.containsKey(participant1.getName())) {
        tablename1 = changedParticipants.get(participant1.getName());
        sqls.add(this.target.getRenameTableColumnName(relationship.getMappingTableName(),
          participant1.getTableName(), tablename1));
      }
      else {
        tablename1 = participant1.getTableName();
      }
      if (changedParticipants.containsKey(participant2.getName())) {
        tablename2 = changedParticipants.get(participant2.getName());
        sqls.add(this.target.getRenameTableColumnName(relationship.getMappingTableName(),
          participant2.getTableName(), tablename2));
      }
      else {
        tablename2 = participant2.getTableName();
      }

      // The unique index dropped by removeAssociationIndexs is recreated on the final participant
      // column names.
      removeUniqueSqls.add(this.target.getCreateAssociationIndexSql(relationship.getMappingTableName(), tablename1, tablename2));

    }

    this.target.executeBatch(sqls);
    this.target.executeBatch(removeUniqueSqls);
  }

  private void deleteOrignalData() throws SQLException {
    this.target.deleteOrignalData();
  }

  /**
   * Copies rows in three passes: first the source's other tables, minus those named by
   * getDifferentTables; then every participant table; then every relationship mapping table, plus
   * the audit table of audited identity relationships. Target names are resolved through
   * getTargetTableName.
   */
  private void copyData() throws Exception
  {
    List orgnalTables = this.orginal.getOrginalTables();
    // The exclusion is an exact, case-sensitive string match on table names.
    orgnalTables.removeAll(this.orginal.getDifferentTables());
    for (String orginaltablename : (List<String>) orgnalTables) {
      String target_tablename = getTargetTableName(orginaltablename);
      insertOneTable(orginaltablename, target_tablename);
    }
    XRefSchema source_schema = this.orginal.getService().getSchema();
    for (Participant participant : (Collection<Participant>) (Collection) source_schema.getParticipants()) {
      String target_table = getTargetTableName(participant.getTableName());
      insertOneTable(participant.getTableName(), target_table);
    }
    for (Relationship relationship : (Collection<Relationship>) (Collection) source_schema.getRelationships())
    {
      String target_table = getTargetTableName(relationship.getMappingTableName());
      insertOneTable(relationship.getMappingTableName(), target_table);
      if ((relationship.isIdentityRealtionship()) && 
        (relationship.isAuditingEnabled())) {
        String target_audit_table = getTargetTableName(relationship.getAuditTableName());
        insertOneTable(relationship.getAuditTableName(), target_audit_table);
      }
    }
  }

  /**
   * An alternative copy that walks every source table from metadata. When the database types
   * differ, it copies only tables whose names start with part_ or map_, or that appear in the
   * target's table list. A failing table is logged and the exception rethrown, and the metadata
   * result set is closed in all cases.
   */
  protected void copyData_bak() throws SQLException {
    ResultSet tableset = null;
    try {
      tableset = this.orginal.getTables();
      List nativeTables = this.target.getOrginalTables();
      boolean issametype = this.orginal.isSameDBType(this.target);
      while (tableset.next()) {
        String tablename = tableset.getString("TABLE_NAME");

        if ((!issametype) && (!tablename.toLowerCase().startsWith("part_")) && 
          (!tablename.toLowerCase().startsWith("map_")) && 
          (!nativeTables.contains(tablename.toLowerCase()))) continue;
        String target_tablename = getTargetTableName(tablename);
        try {
          insertOneTable(tablename, target_tablename);
        } catch (SQLException e) {
          e.printStackTrace();
          ERModelMigrateMain.error(tablename + " migrate occur error", e);
          throw e;
        }
      }
    } finally {
      if (tableset != null)
        tableset.close();
    }
  }

  /**
   * Looks the name up in the target's metadata as given, then in lower case, then in upper case,
   * and returns the target's spelling of the first match; with no match, the input comes back
   * unchanged. For example, Part_A on a database storing PART_A matches on the third try.
   */
  private String getTargetTableName(String orginaltablename) {
    String result = _getTargetTableName(orginaltablename);
    if (result != null) return result;
    result = _getTargetTableName(orginaltablename.toLowerCase());
    if (result != null) return result;
    result = _getTargetTableName(orginaltablename.toUpperCase());
    return result == null ? orginaltablename : result;
  }

  /**
   * Returns the first TABLE_NAME the metadata lookup yields. It returns null when nothing matches
   * or when the lookup throws SQLException, which lets the caller try another case.
   */
  private String _getTargetTableName(String tablename) {
    String target_tablename = null;
    try {
      ResultSet rs = this.target.getTables(tablename);
      if (rs.next())
        target_tablename = rs.getString("TABLE_NAME");
    }
    catch (SQLException e) {
    }
    return target_tablename;
  }

  /**
   * Builds an insert that lists every target column with one placeholder each, then reads all
   * source rows with select * and binds each value by column name. Every target column name must
   * therefore exist in the source table. Rows are sent in batches of 100, and
   * preInsertIdentityTable and postInsertIdentityTable bracket the copy.
   */
  protected void insertOneTable(String original_tablename, String target_tablename)
    throws SQLException
  {
    ERModelMigrateMain.log("start to migrate table[" + original_tablename + "] to [" + target_tablename + "]");
    PreparedStatement pre = null;
    ResultSet tableSet = null;

    try
    {
      this.target.preInsertIdentityTable(target_tablename);
      // Resolved again after preInsertIdentityTable, so the statement uses the target's spelling
      // of the table name.
      target_tablename = getTargetTableName(target_tablename);
      List columns = new ArrayList();
      Map colKT = new HashMap();
      // Fills columns with the column names in order and colKT with each name mapped to its
      // java.sql.Types code.
      this.target.getColumns(target_tablename, columns, colKT);

      StringBuilder insertSql = new StringBuilder();
      insertSql.append("insert into ").append(target_tablename).append("(");
      StringBuilder questions = new StringBuilder();
      for (int i = 0, len = columns.size(); i < len; i++) {
        insertSql.append((String)columns.get(i)).append(",");
        questions.append("?").append(",");
      }
      insertSql.deleteCharAt(insertSql.length() - 1);
      if (questions.length() > 0)
        questions.deleteCharAt(questions.length() - 1);
      insertSql.append(") values(").append(questions).append(")");

      pre = this.target.getConnection().prepareStatement(insertSql.toString());
      String selectSql = "select * from " + original_tablename;
      tableSet = this.orginal.executeQuerySql(selectSql);
      int submitCount = 100; int rowCount = 0; int totalCount = 0;
      while (tableSet.next()) {
        String keyname = null;
        for (int i = 0; i < columns.size(); i++) {
          Object value = null;
          keyname = (String)columns.get(i);
          Timestamp timevalue = null;
          // Timestamps are read with getTimestamp; a null one falls through to setObject, which
          // binds a null of the TIMESTAMP type.
          if (Types.TIMESTAMP == ((Integer)colKT.get(keyname)).intValue()) {
            timevalue = tableSet.getTimestamp(keyname);
          }
          if (timevalue != null) {
            pre.setTimestamp(i + 1, timevalue);
          } else {
            value = tableSet.getObject(keyname);
            pre.setObject(i + 1, value, ((Integer)colKT.get(keyname)).intValue());
          }
        }
        pre.addBatch();
        rowCount++;
        // For example, 250 rows are flushed at 100 and 200, and the remaining 50 after the loop,
        // giving totalCount 250.
        if (rowCount >= submitCount) {
          this.target.executePreparedStatement(pre);
          totalCount += rowCount;
          rowCount = 0;
        }
      }

      if (rowCount > 0) {
        totalCount += rowCount;
        this.target.executePreparedStatement(pre);
      }
      ERModelMigrateMain.log("migrate tableName[" + original_tablename + "] data OK, migrated data count:" + totalCount);
    } catch (SQLException e) {
      throw e; } finally {
      // Runs even when the copy throws, so each preInsertIdentityTable call is paired with this
      // one.
      this.target.postInsertIdentityTable(target_tablename);
      if (tableSet != null)
        tableSet.close();
      if (pre != null)
        pre.close();
    }
  }

  /**
   * Closes every entry in services, so both slots must have been filled by checkServices.
   */
  protected void closeSerive()
  {
    for (int i = 0; i < this.services.length; i++)
      this.services[i].close();
  }
}
