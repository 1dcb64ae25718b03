package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.cache.CachableXRefService;
import com.tibco.bw.palette.smartmapper.common.cache.XRefCache;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.sdk.tools.DateTimeParser;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractResults;
import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class XRefStoreJdbc extends XRefStore implements CachableXRefService, XRefStoreJDBCConstants {

    protected String datasource;
    protected XRefCache cache;
    protected void deleteObject(XRefObject obj) throws Exception {               

        Transaction trans = null;
        StringBuffer sqlBuf = null;
        try {
            trans = TransactionContext.startTransaction();                   

            Connection cn = trans.getConnection(datasource);
            
            // Before deleting, each of the participant's relationships is checked; deletion is
            // refused if the object is mapped in any of them.
            Iterator iter = obj.getParticipant().getRelationships().iterator();   
            
            Set<String> rels = new HashSet<String>();
            while (iter.hasNext()) {            
                Relationship rel = (Relationship) iter.next();
                MapEntry mapEntry = new MapEntry(rel, obj);
                LookupResult result = lookup(mapEntry, obj.getParticipant());
                if (result != null) {
                    rels.add(result.getMapEntry().getRelationship().getName());
                }
            }
            
            // The set removes duplicate relationship names. The message joins the names with ", "
            // and then trims the final separator.
            if (rels.size()>0) {
            	StringBuilder _sb = new StringBuilder("Cannot be deleted, the object ");
            	_sb.append(obj.toString());
            	if (rels.size() == 1) {
            		_sb.append(" exists in the relationship: ");
            	} else {               		
            		_sb.append(" exists in the following relationships: ");
               	}
               	for (Iterator<String> it = rels.iterator(); it.hasNext();) {
            		_sb.append(it.next()).append(", ");
               	}
               	_sb.delete(_sb.length()-2, _sb.length());           	
        		throw new XRefException("ERR_ENTRY_EXISTS_IN_MAPPING", _sb.toString());
            }
            sqlBuf = new StringBuffer();
            Participant part = obj.getParticipant();
                    
            // The table name is joined into the SQL text, while only the entry id is passed as a
            // bind parameter.
            sqlBuf.append("delete from " + part.getTableName() + ' ');
            sqlBuf.append("where entry_id = ?");
            
            PreparedStatement ps = trans.prepareStatement(cn, sqlBuf.toString());
            ps.setLong(1, obj.getEntryId());
            
            ps.executeUpdate();                
            
            trans.commit();
            
        } catch (SQLException e) {
            throw createXRefException(e, "ERR_DELETE_OBJECTS", "Failed to delete object.", sqlBuf == null ? null : sqlBuf.toString());
            
        } catch (Exception e) {
            
            // XRefExceptions, including the mapping-in-use error above, are rethrown unchanged;
            // other failures are wrapped with the object in the message.
            if (e instanceof XRefException) {
                throw (XRefException) e;
            } else {
                throw new XRefException("ERR_DELETE_OBJECTS", new StringBuilder("Failed to delete object: ").append(obj.toString()).toString(), e);
            }
        } finally {
            // Cleanup runs on every path, including after a commit.
            Transaction.cleanup(trans);
        }
    }
    
    
    /**
     * Returns <code>-1</code> if no such entry exists.
     */
    protected long getEntryId(XRefObject obj)  throws Exception  {


        // A cache hit skips the database; the cache signals a miss with -1, the same value this
        // method returns when no entry exists.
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
            // Only the first row is used; on a miss the object's entry id is left unchanged.
            if (rs.next()) {
                entryId = rs.getLong("entry_id");    
                obj.setEntryId(entryId);
            } 
  

            // The transaction is committed even though it only reads.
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
    
    
    Iterator partEntryItr = rel.getParticipantEntries().iterator();    
    
    /* Set column index to the position of the user key columns in the rollup  */
    int columnIndex = rel.isAuditingEnabled() ? 5 : 3;
    while (partEntryItr.hasNext()) {
        Relationship.ParticipantEntry partEntry = (Relationship.ParticipantEntry) partEntryItr.next();
        Participant relPart = partEntry.getParticipant();
        
        // The loop stops at the matching participant, so if no id matches, the index returned
        // points past every participant's columns.
        if (relPart.getId().equals(part.getId())) {
            break;
        }
        // Each earlier participant takes one column per key part, plus two timestamp columns when
        // that participant is audited; this must match the select order built in
        // getIdentityRelationshipListResultSet.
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
     
    String part_id = rs.getString("part_id");
    Relationship.ParticipantEntry entry = rel.getParticipantEntry(part_id);
    // A row whose part_id is not among the relationship's participants yields no entry; callers
    // skip the null.
    if (entry==null)
        return null;
    
    Participant part = entry.getParticipant();
    KeyValue[] values = new KeyValue[part.getKeyParts().size()];        
    XRefObject obj;
    
    Iterator iter = part.getKeyParts().iterator();    
    int j = 0;    
    
    // Identity rows carry one participant each, identified by part_id, but the query selects every
    // participant's columns, so the read position must skip those of the earlier participants.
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
            
    if (rel.isAuditingEnabled() && context.isShowAuditInfo()) {            
        XRefStoreUtilities.addObjAuditInfo(obj, rs);                
    }
    // Reading the participant's timestamps relies on columnIndex now sitting just after this
    // participant's last key column.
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
       
           // On a resumed extraction, the rows that were already delivered are skipped so that
           // paging continues after them. Each skipped row still counts toward the records
           // retrieved.
           if (  (subsetSize > 0 ) &&  context.isSkippingOfRecordsRequired() ) {
               long recordsToSkip= context.getSkipCount();
               for (int rsIdx=0; ( rsIdx < recordsToSkip ); rsIdx++) {
                   
                   if ( !rs.next() ) break;
                   
                   context.incrementRecordsRetrievedByThisProcess();
               } // eof skip records loop
           }

           
           // When the context still holds an open result set from an earlier call, its cursor
           // already rests on an unconsumed row whose link_id begins the next group, so it must
           // not be advanced before reading.
           boolean flag = ( context.isResultSetActive() ) ? true : rs.next();
           if ( flag )   {    
              linkID = rs.getLong("link_id");   
              mapEntryObj =  constructMapEntry( rel, rs,  context);      
              if (mapEntryObj!= null ) { // null if no participant entry matches the part id of that record
                  mapEntryObjList.add(mapEntryObj );        
              }
              // A subset size of 0 means no limit; otherwise at most subsetSize link_id groups are
              // collected per call. Grouping depends on the ORDER BY r.link_id in the query.
              while  ((subsetSize == 0)||  (relationshipInstances < subsetSize) )       {
                 next_link_id=rs.getLong("link_id");
                 while (linkID ==   next_link_id ) {
                     // The first row was already turned into an entry before this loop, so
                     // building it again on the first pass would add a duplicate.
                     if ( !isFirstPass) {                                                   
                           mapEntryObj =  constructMapEntry( rel, rs,  context);  
                           if (mapEntryObj!= null ) {
                               mapEntryObjList.add(mapEntryObj );        
                           }                           
                     }
                     isFirstPass=false;
                     linkID = rs.getLong("link_id");                         
                     // Running off the end clears the context's result set so the next call opens
                     // a fresh query rather than reusing an exhausted cursor.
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
  
              // The cursor is left on the first row of the next group, which the next call reads
              // without advancing. The count added is the number of map entries, not the number of
              // groups.
              context.setResultSet(rs); 
              int count=0;
              for (int i=0 ; i< resultsList.size() ; i++){
                  ArrayList list = (ArrayList) resultsList.get(i);
                  count+=list.size();
              }
              context.incrementRetrievedRecordsCountBy( count);
           }else    {           
             // With nothing extracted, the result set is closed and dropped from the context, so a
             // later call starts a new query.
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
            // At most subsetSize rows are read per call; the result set is kept in the context
            // after each row so a later call can continue from it.
            for (int i=0; i < subsetSize  ; i++) {                
                // Exhaustion clears the context's result set, marking the extraction as finished.
                if ( ! rs.next() ) {      
                    context.setResultSet(null);
                    break;
                }

                mapEntryObjList = new ArrayList();

                Iterator partEntries = rel.getParticipantEntries().iterator();

                // Association rows are laid out with optional creation_date and modified_date
                // first, in columns 1 and 2, then each participant's key columns in order, each
                // followed by two timestamps when that participant is audited.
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
                context.incrementRetrievedRecordsCountBy(1);
                context.setResultSet(rs);
            }
        } else  {
            // A subset size of 0 or less reads every remaining row in one call, and the context's
            // result set is not updated.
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

                               // Entity rows are read by column name, so column order does not
                               // matter here, unlike the relationship rollups.
                               KeyValue keyValue = new KeyValue(key.getName(), rs.getString(key.getName()), isKey, isRequired);
                               values[j] = keyValue;

                               j++;
                           }        

                           // An entity row maps to one object that carries its entry_id.
                           obj = new XRefObject(part, values, rs.getLong("entry_id"));

                           if (part.isAuditingEnabled() && context.isShowAuditInfo()) {
                               XRefStoreUtilities.addObjAuditInfo(obj, rs);
                           }
                           resultsList.add(obj);
                           obj=null;
                           values = null;

                           context.incrementRetrievedRecordsCountBy(1);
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
             // The schema is loaded after every entity extraction, including paged ones.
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
         // The column order here must match getStartColumnIndexForPart and the readers: link_id,
         // part_id, optional relationship timestamps, then each participant's keys and optional
         // timestamps.
         sqlBuf.append("select r.link_id, r.part_id, ");
         
         
         if (rel.isAuditingEnabled()){                  
             sqlBuf.append("a0.creation_date, a0.modified_date,  ");
         } 

         StringBuffer selectTimestamp = new StringBuffer(); 
         
         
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
              
              // Outer joins keep every mapping row; a row's columns for the other participants'
              // tables come back null because entry_id matches only its own participant.
              fromClause.append(" LEFT OUTER JOIN " + part.getTableName());
              fromClause.append(" ON r.entry_id = " + part.getTableName() + ".entry_id ");
          }          
                 
          if (rel.isAuditingEnabled()){                      
              fromClause.append("LEFT OUTER JOIN " + rel.getAuditTableName() + " a0");
              fromClause.append(" ON r.link_id = a0.link_id");
          }
         sqlBuf.append(selectTimestamp);
         sqlBuf.append(" from " + fromClause);

         if (context.getExtractionFilter() != null) 
             sqlBuf.append(getWhereCluseForGetIdentityRelationshipList( rel, context ));
        
  
         // Ordering by link_id keeps all rows of one relationship instance contiguous, which
         // extractIdentityRelResults needs in order to group them.
         sqlBuf.append(" ORDER BY r.link_id");
         
         
         Connection cn = trans.getConnection(datasource);
           try {                                                   
               PreparedStatement ps = trans.prepareStatement(cn, sqlBuf.toString());                
               
               return trans.executeQuery(ps);                
              
           } catch ( SQLException e) {
               throw createXRefException(e, "ERR_LOOKUP", "Failed to extract objects.", sqlBuf == null ? null : sqlBuf.toString());
           }      
       
      }

}
