package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.sdk.tools.DateTimeParser;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class XRefStoreUtilities
{
    public static void sortLookupResultByLinkID(LookupResult[] results)
    {
        if (results == null)
        {
            return;
        }
        
        for (int i=0; i<results.length; i++)
        {
            // Insertion sort by link ID: each element is moved left until its predecessor is not
            // larger. Equal IDs keep their order, and a null array is a no-op.
            for (int j=i; j>0; j--)
            {
                if (results[j].getLinkId() < results[j-1].getLinkId())
                {
                    LookupResult temp = results[j];
                    results[j] = results[j-1];
                    results[j-1] = temp;
                }
                else
                {
                    // The prefix before i is already sorted, so the first pair that is in order
                    // ends this pass.
                    break;
                }
            }
        }
    }
    
    protected static int countOneSideRecords(Relationship rel, long linkID, Statement ss)
        throws Exception
    {
        // A value of -1 means either that the relationship is not an identity relationship or that
        // the count query returned no row.
        int count = -1;
        if (!rel.isIdentityRealtionship())
            return count;
        
        /* count the number of the entries for the one items of the relationship */
        String mapTable = rel.getMappingTableName();
        // The link ID is a long, so concatenating it is exact. The part IDs are quoted, with the
        // IN list filled in below.
        String sql = "select count(*) as COUNTMANY from " + mapTable +
                     " Where link_id = " + linkID + " and part_id IN ( ";
        boolean isValidSql = false;
        boolean isFirstOneSide = true;
        /* get the one side */
        for (Iterator itor = rel.getParticipantEntries().iterator(); itor.hasNext();)
        {
            Relationship.ParticipantEntry entry = (Relationship.ParticipantEntry) itor.next();
            if (!entry.isMany())
            {
                /* the sql is generated so that the part_id value is case-sensitive */
                String part_id = entry.getParticipant().getId();
                // Blank and null participant IDs are skipped, so an "IN ( )" list with no values
                // is never executed.
                if (!"".equals(part_id) && (part_id != null))
                {
                    if (isFirstOneSide)
                    {
                        sql = sql + " '" + part_id + "' ";
                        isFirstOneSide = false;
                    }
                    else
                    {
                        sql = sql + ", '" + part_id + "' ";
                    }
                    isValidSql = true;
                }
            }
        }
        /* close the bracket */
        sql = sql + " ) ";
        
        // With no usable one-side participant there is nothing to count, so this returns 0 without
        // querying. Callers then treat the link as having no one-side rows.
        if (!isValidSql)
        {
            /* There is no "one items", so return 0 */
            return 0;
        }
        
        ResultSet rs = ss.executeQuery(sql);
        while (rs.next())
        {
            // count(*) yields a single row, so the last value read is that count.
            count = rs.getInt("COUNTMANY");
        }
        
        return count;
    }
    
    protected static void deleteOrphanEntries(Relationship rel, long linkID, Statement ss)
        throws Exception
    {
        if (!rel.isIdentityRealtionship())
            return;
        
        // Both orphan tests below use the same link, so the total mapping count is taken once
        // here.
        long mapCount = getMappingsCount(rel, linkID, ss);
        String sql = "";
        /* try to detect if there is orphan records and delete them
           (a) if there is only one item for the link_id, it should be an orphan mapping
           (b) if there some "many" items but not any item belong to
               the "one" participant, it should be an orphan in the view of the "one" participant
         */
        /* (a) if there is only one item for the link_id, it should be an orphan mapping */
        if (mapCount <= 1)
        {
            /* the "one" participant must be there. So we do not consider 1-N relationship  */
            sql = "delete from " + rel.getMappingTableName() + " where link_id = " + linkID;
            // The delete runs through the statement's batch, so any statements already batched on
            // ss are executed with it.
            ss.addBatch(sql);
            ss.executeBatch();
            return;
        }
        
        /* (b) if there some "many" items but not any item belong to the "one" participant,
               it should be an orphan in the view of the "one" participant
         */
        if (countOneSideRecords(rel, linkID, ss) == 0)
        {
            sql = "delete from " + rel.getMappingTableName() + " where link_id = " + linkID;
            ss.addBatch(sql);
            ss.executeBatch();
            return;
        }
    }

    protected static LookupResult[] tryDeleteOrphanEntries(Relationship rel, long linkID, Statement ss)
        throws Exception
    {
        
        LookupResult[] orphanData = null;
        if (!rel.isIdentityRealtionship())
            return orphanData;
        long mapCount = getMappingsCount(rel, linkID, ss);
        String sql = "";
        /* try to detect if there is orphan records and delete them
           (a) if there is only one item for the link_id, it should be an orphan mapping
           (b) if there some "many" items but not any item belong to
               the "one" participant, it should be an orphan in the view of the "one" participant
         */
        /* (a) if there is only one item for the link_id, it should be an orphan mapping */
        if (mapCount == 1)
        {
            /* the "one" participant must be there. So we do not consider 1-N relationship */
            sql = "delete from " + rel.getMappingTableName() + " where link_id = " + linkID;
            // The rows are read before the delete runs, otherwise the link's entries would already
            // be gone and could not be returned.
            orphanData = getOrphanPartEntries(rel, linkID, ss);
            ss.addBatch(sql);
            ss.executeBatch();
            return orphanData;
        }
        
        /* (b) if there some "many" items but not any item belong to the "one" participant,
               it should be an orphan in the view of the "one" participant
         */
        if (countOneSideRecords(rel, linkID, ss) == 0)
        {
            sql = "delete from " + rel.getMappingTableName() + " where link_id = " + linkID;
            orphanData = getOrphanPartEntries(rel, linkID, ss);
            ss.addBatch(sql);
            ss.executeBatch();
            return orphanData;
        }
        // Null when nothing was deleted, so callers cannot tell "not an identity relationship"
        // from "no orphan".
        return orphanData;
        
    }
    
    /**
     * Returns one result per participant row mapped to the link, or null when there are none.
     */
    protected static LookupResult[] getOrphanPartEntries(Relationship rel, long linkID, Statement ss)
        throws Exception
    {
        ArrayList resultsList = new ArrayList();
        LookupResult[] results = null;
        
        String mapTable = rel.getMappingTableName();
        String partTable = null;
        String sql = "";
        Participant part = null;
        
        for (Iterator itor = rel.getParticipantEntries().iterator(); itor.hasNext();)
        {
            Relationship.ParticipantEntry entry = 
                (Relationship.ParticipantEntry) itor.next();
            part = entry.getParticipant();
            
            partTable = part.getTableName();
            // Every participant's table is joined against the same mapping rows. Only entry_ids
            // present in that participant's table match, so each row comes back under its own
            // participant.
            sql =
                "select " + partColumns(part) + ", m.link_id, m.entry_id as target_entry_id, 0 as resource_entry_id from " +
                mapTable + " m, " +
                partTable + " e" +
                " WHERE m.entry_id = e.entry_id and m.entry_id in " +
                "(select entry_id from " + mapTable + " WHere link_id = " + linkID + ")";
            if(rel.isAuditingEnabled()){
                String auditTable =  rel.getAuditTableName();
                 // The audit join aliases the relationship dates as rel_creation_date and
                 // rel_modified_date. addRelAuditInfo relies on those names when plain
                 // creation_date is absent.
                 sql =  
                   "SELECT a.creation_date as rel_creation_date, a.modified_date as rel_modified_date,  " + partColumns(part) + ", m.link_id, m.entry_id as target_entry_id, -1 as resource_entry_id FROM " +
                     mapTable + " m, " + 
                     partTable + " e, " +
                     auditTable + " a " +
                      " WHERE m.entry_id = e.entry_id and "+
                     " a.link_id = m.link_id and m.entry_id in " +
                     " (select entry_id from " +mapTable + " WHere link_id = " + linkID + ")";                           
            } 
            
            addResultList(resultsList, ss, sql, part, rel);
            
        }/* for loop to get the results of all participants */
        
        if (resultsList.size() > 0)
        {
            results = new LookupResult[resultsList.size()];
            results = (LookupResult[]) resultsList.toArray(results);
        }
        
        return results;
    }
    
    static String partColumns(Participant part)
    {
        if (!part.isAuditingEnabled())
        {
            return "e.*";
        }
        StringBuffer cols = new StringBuffer();
        for (Iterator iter = part.getKeyParts().iterator(); iter.hasNext();)
        {
            cols.append("e.").append(((KeyPart) iter.next()).getName()).append(", ");
        }
        cols.append("e.creation_date as part_creation_date, e.modified_date as part_modified_date");
        return cols.toString();
    }
    
    public static int countOneSides(Relationship rel)
    {
        int countOneSide = 0;
        for (Iterator partEntryItor = rel.getParticipantEntries().iterator();
             partEntryItor.hasNext();)
        {
            Relationship.ParticipantEntry partEntry =
                (Relationship.ParticipantEntry) partEntryItor.next();
            if (!partEntry.isMany())
            {
                countOneSide++;
            }
        }
        return countOneSide;
    }
    
    protected static int getMappingsCount(Relationship rel, long link_id, Statement ss)
        throws Exception
    {
        String sql = "select count(*) as mapping_count from " +
            rel.getMappingTableName() + " where link_id = " + link_id;
        ResultSet rs = ss.executeQuery(sql);
        int count = 0;
        // count(*) always returns one row, and the guard only keeps 0 if the driver returns none.
        if (rs.next())
        {
            count = rs.getInt("mapping_count");
        }
        return count;
    }
    
    protected static void addResultList(ArrayList resultsList, Statement ss, String sql,
                                        Participant part, Relationship rel)
    throws Exception
    {

        ResultSet rs = ss.executeQuery(sql);
        
        while (rs.next())
        {
            resultsList.add(extractResult(rel, part, rs));
        }
    }

    protected static LookupResult extractResult(Relationship rel,
                                      Participant part, ResultSet rs)
        throws Exception{
        long linkId = rs.getLong("link_id");
        long target_entry_id = rs.getLong("target_entry_id");
        MapEntry foundEntry = new MapEntry(rel, new XRefObject(part, null, target_entry_id));
        for (Iterator iter = part.getKeyParts().iterator(); iter.hasNext();)
        {
            KeyPart key = (KeyPart) iter.next();
            // Flags are stored as the string "Y"; any other value, such as "N", means false. A
            // null flag throws.
            boolean isKey = key.getIsKey().equals("Y");
            boolean isRequired = key.getIsRequired().equals("Y");
            // Each key part's name must also be a column name in the query's result set.
            foundEntry.getObject().addKeyValue(key.getName(),
                                               rs.getString(key.getName()),
                                               isKey,
                                               isRequired);
        }

        /* if audit is enabled */
        addAuditInfo(rel,part,rs,foundEntry);
        LookupResult reV = new LookupResult(linkId,
                                            foundEntry,
                                            target_entry_id);
        return reV;
    }
    
    /**
     * add audit info, the relationship and related participant, if the audit is enabled,
     * into <code>foundEntry</code> 
     */
    public static void  addAuditInfo(Relationship rel, Participant part,ResultSet rs, MapEntry foundEntry)
    throws Exception
    {
        addRelAuditInfo( rel,  rs, foundEntry);
        addPartAuditInfo( part,  rs,  foundEntry);
    }
    protected static void addRelAuditInfo(Relationship rel, ResultSet rs, MapEntry foundEntry)
    throws Exception
    {
        
        Timestamp date = null;
        
        if(rel.isAuditingEnabled()){
            try{
                // Queries that select a plain creation_date column use that name. Otherwise the
                // missing column raises SQLException and the aliased rel_ column is read instead.
                date = rs.getTimestamp("creation_date");
                if (date!=null)
                    foundEntry.getObject().addKeyValue("creation_date",DateTimeParser.toDateTimeString(date),false,true);
            }catch(SQLException e){
                date = rs.getTimestamp("rel_creation_date");
                if (date!=null)
                    foundEntry.getObject().addKeyValue("rel_creation_date",DateTimeParser.toDateTimeString(date),false,true);
            }
            
            try{
                // The same fallback is applied independently to the modified date.
                date = rs.getTimestamp("modified_date");
                if (date!=null)
                    foundEntry.getObject().addKeyValue("modified_date",DateTimeParser.toDateTimeString(date),false,true);
            }catch(SQLException e){
                date = rs.getTimestamp("rel_modified_date");
                if (date!=null)
                    foundEntry.getObject().addKeyValue("rel_modified_date",DateTimeParser.toDateTimeString(date),false,true);
            }
		}
	}
    protected static void addPartAuditInfo(Participant part, ResultSet rs, MapEntry foundEntry)
    throws Exception
    {
        Relationship rel = foundEntry.getRelationship();
        Timestamp date = null;
        // No relationship on the entry means a plain object lookup, so the unprefixed audit
        // columns are read.
        if(rel == null){//target for lookup function
            if(part.isAuditingEnabled()){
                
                date = rs.getTimestamp("creation_date");
                if (date!=null)
                    foundEntry.getObject().addKeyValue("creation_date",DateTimeParser.toDateTimeString(date),false,true);
                
                date = rs.getTimestamp("modified_date");
                if (date!=null)
                    foundEntry.getObject().addKeyValue("modified_date",DateTimeParser.toDateTimeString(date),false,true);

            }
            
        }else{
            if(part.isAuditingEnabled()){
                //part_creation_date
                date = rs.getTimestamp("part_creation_date");
                if (date!=null)
                    foundEntry.getObject().addKeyValue("part_creation_date",DateTimeParser.toDateTimeString(date),false,true);
                //part_modified_date
                date = rs.getTimestamp("part_modified_date");
                if (date!=null)
                    foundEntry.getObject().addKeyValue("part_modified_date",DateTimeParser.toDateTimeString(date),false,true);
            }
            
        }
        
        
        
    }
    
    protected static void addObjAuditInfo(XRefObject obj,ResultSet rs)
    throws Exception{
        Timestamp date = null;
        
        date = rs.getTimestamp("creation_date");
        if (date!=null)
            obj.addKeyValue("creation_date",DateTimeParser.toDateTimeString(date),false,true);
        
        date = rs.getTimestamp("modified_date");
        if (date!=null)
            obj.addKeyValue("modified_date",DateTimeParser.toDateTimeString(date),false,true);
    }
    
}
