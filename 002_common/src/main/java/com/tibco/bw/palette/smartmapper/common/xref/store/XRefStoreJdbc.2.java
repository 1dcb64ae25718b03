package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.cache.CachableXRefService;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Index;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class XRefStoreJdbc extends XRefStore implements CachableXRefService,
    XRefStoreJDBCConstants
{
  protected String datasource;

  private ArrayList addedParticipants;
  
  private ArrayList addedRelationships;
  
  private ArrayList reconcileSqls = new ArrayList();
  
  private int length = 17;
  
  protected long curEntryId = 0;
  protected long startEntryId = -100L;
  
  protected long curEntrySeq = 0;
  protected long startEntrySeq = -100L;
  
  protected long curLinkId = 0;
  protected long startLinkId = -100L;
  
  private boolean isViewOn;
  private Set<String> tableNameSet;

  public List generateReconcileSqls(boolean audit, XRefSchema oldSchema, XRefSchema newSchema,
      boolean isDisplay) throws XRefException
  {
    try
    {
      // The collections are rebuilt on every call because super.reconcile fills them through
      // insertRelationship and insertParticipant. They must exist before reconcile runs.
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
        // Mapping tables are generated only for identity relationships or relationships with
        // exactly two participants. Any other relationship gets only its metadata rows.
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
          // Views are omitted when isDisplay is true, so the SQL listed for display differs from
          // the SQL that is executed.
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
        // An entity with no keys, or only non-keyed attributes, stops the whole generation,
        // because createParticipantIndexSql would otherwise return an empty statement.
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
        
        String partTableName =  part.getTableName();
        Iterator indexesIter = part.getIndexes().iterator();
		while (indexesIter.hasNext()) {
			Index idx = (Index) indexesIter.next();
			sql = createCustomParticipantIndexSql(idx, partTableName);
			sqls.add(sql);
        }

      }

      // Metadata inserts and deletes are appended after all CREATE statements, in the order
      // reconcile produced them.
      sqls.addAll(reconcileSqls);
      
      // The lists are set to null after use, so calling an insert or delete method outside
      // generateReconcileSqls throws NullPointerException.
      addedParticipants = null;
      reconcileSqls = null;
      
      return sqls;
    }
    catch (Exception e)
    {
      // XRefException passes through unchanged. Any other exception is wrapped with the sync error
      // code.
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
    // Only the first "MAP" is replaced, so "MAP_Orders_7" becomes "ADT_Orders_7". Without
    // auditing, the name is the literal string "NULL".
    String audit_table_name = rel.isAuditingEnabled() ? rel.getMappingTableName().replaceFirst("MAP",
              "ADT") : "NULL";
      rel.setAuditTableName(audit_table_name);
  }
  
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

  @Override
  protected void deleteParticipant(Participant part) throws XRefException
  {
    // Rows in participant_relationship and participant_key are removed by part_id, together with
    // the participant row.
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
    Transaction trans = null;
    try
    {
      TransactionContext context = new TransactionContext();
      trans = context.beginTransaction();
      Connection cn = trans.getConnection(datasource);
      
      // The locked flag acts as a row lock on the sequence row. Only a caller whose update changes
      // the row from 'N' to 'Y' may read and advance next_value.
      String sql = "update id_generation set locked='Y' where name=? and locked='N'";
      PreparedStatement ps = trans.prepareStatement(cn, sql);
      ps.setString(1, sequenceName);
      int rowCount = ps.executeUpdate();
      
      // Zero rows means the row is locked by another caller or does not exist. Both cases get the
      // same retries and then the same "not found" error.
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
      
      // Advancing the value and clearing the lock in one statement leaves the row locked only
      // while the value is being read.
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
      
      // The lock is released only by this commit. If any step throws before it, cleanup runs
      // without a commit.
      trans.commit();
      return nextVal;
    }
    finally
    {
      Transaction.cleanup(trans);
    }
  }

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
      // The prefix is cut so that the prefix plus the "_<id>" suffix fits in `length` (17)
      // characters. Example: "PART_Customer" (13) plus "_123" (4) is exactly 17 and is kept. A
      // suffix of "_1234" cuts it to "PART_Custom_1234".
      if (tableName.length() + tableId.length() > length)
      {
        tableName = tableName.substring(0, length - tableId.length());
      }
      tableName = tableName + tableId;
      // Characters other than letters, digits and underscores become "_". Two entity names can
      // therefore map to the same table name, which the loop condition catches.
      tableName = getConformingDbName(tableName);
    }
    while (tableNameSet.contains(tableName.toLowerCase()));
    
    part.setTableName(tableName);
  }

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
      // Same truncation as generateTableName with the "MAP_" prefix. Example: "MAP_Orders_7" fits.
      // A longer name is cut to 17 characters minus the suffix length.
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

  protected Set<String> getTableNameSet() throws Exception 
  {
    // The set of existing tables is read from database metadata once per instance and reused.
    // Names generated in this run are not added to it.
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
          // Column 3 of DatabaseMetaData.getTables is TABLE_NAME. Null and blank names are
          // skipped.
          tableName = rs.getString(3);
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
  
  protected abstract String createMappingTableSql(Relationship rel) throws Exception;
  
  protected abstract String createAuditTableSql(Relationship rel) throws Exception;
  
  protected abstract String createMappingIndexSql(Relationship rel) throws Exception;
  
  protected abstract String createParticipantTableSql(Participant part, boolean audit) throws Exception;
  
  protected String getTSFunction()
  {
    return "CURRENT_TIMESTAMP";
  }

  /**
   * Builds a unique index "I<table>" over the columns whose isKey is "Y". If none are keyed, it
   * returns an empty string rather than SQL.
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
  
  protected String createCustomParticipantIndexSql(Index idx, String partTableName) throws Exception 
  {
		Iterator iter = idx.getColumn().iterator();
		StringBuffer sql = new StringBuffer("create index " + idx.getName() + " on " + partTableName + "(");

		// The first column is written without a leading comma. An index with no columns produces
		// "()".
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
    // Ids are handed out from a block of 10 reserved in id_generation; a new block is fetched once
    // ten ids have been used. The start of -100 and current of 0 make the first call fetch a
    // block. Example: block start 40 yields 40, then 41 through 49, and the next call reserves a
    // new block.
    if ( curEntryId - startEntryId >= 9L )
    {
      // getNextSequence returns the value before adding 10, so this instance owns startEntryId
      // through startEntryId+9.
      startEntryId = getNextSequence("entry_id", 10 );
      curEntryId = startEntryId;
    }
    else
    {
      curEntryId++;
    }
    return curEntryId;
  }
  
  protected synchronized long getNewLinkId() throws Exception
  {
    // Same block-of-10 reservation as getNewEntryId, using the link_id sequence.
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
  
  protected synchronized long getNewEntrySeq() throws Exception
  {
    // Same block-of-10 reservation as getNewEntryId, using the entry_seq_id sequence.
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
      
      // Only the first matching row is used. The result is null when no row matches.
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
    // When no key is supplied, validation allows non-key fields, so a lookup can match several
    // rows.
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
           if ( !resultsList.contains(result) )
           {
             resultsList.add(result);
           }
        }
      }
      else
      {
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

      // results stays null when nothing matched, and the sort below receives that null.
      LookupResult[] results = null;
      if ( resultsList.size() > 0)
      {
        results = new LookupResult[resultsList.size()];
        results = (LookupResult[])resultsList.toArray(results);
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
  
}
