/*
 * Generates DB2 DDL for the cross-reference store and hands out entry, link and entry-sequence IDs
 * in blocks drawn from DB2 sequences. Each create*Sql method returns one statement as a string,
 * and the modify*Audit methods append ALTER statements to a list the caller supplies rather than
 * running them. ID columns are bigint, and audit columns use DB2's "timestamp with default". The
 * three getNew*Id methods share one block scheme: each getNextSequence call opens a fresh range of
 * 100 IDs held in inherited start and current fields, and synchronization keeps callers on one
 * instance from drawing the same ID.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

public class XRefStoreDB264 extends XRefStoreJdbc {
    /**
     * XRefStoreDB264 constructor
     * 
     * @param datasource Datasource name
     */
    public XRefStoreDB264( String datasource ) {
        // Passes the DB2 type code, which XRefStoreJdbcFactory switches on to rebuild a store as
        // this class.
        super( datasource, XRefStoreJDBCConstants.JDBCSTORE_DB2 );
    }

    /**
     * Queues two ALTER statements that add or drop creation_date and modified_date on a
     * non-identity mapping table, to match rel.isAuditingEnabled(). Identity relationships return
     * with nothing queued, and their layout in createMappingTableSql never carries audit columns.
     */
    protected void modifyAssRelAudit( Relationship rel, ArrayList reconcileSqls ) throws Exception {
        if ( rel.isIdentityRealtionship()) {
            return;
        }
        String sql = "";
        if (rel.isAuditingEnabled()){
             sql = new StringBuilder("alter table ").append(rel.getMappingTableName()).append(" ADD COLUMN creation_date timestamp with default ").toString();
             reconcileSqls.add(sql);

             sql = new StringBuilder("alter table ").append(rel.getMappingTableName()).append(" ADD COLUMN modified_date timestamp with default ").toString();
             reconcileSqls.add(sql);
        } else {
             sql = new StringBuilder("alter table ").append(rel.getMappingTableName()).append(" DROP COLUMN creation_date ").toString();
             reconcileSqls.add(sql);
             sql = new StringBuilder("alter table ").append(rel.getMappingTableName()).append(" DROP COLUMN modified_date ").toString();
             reconcileSqls.add(sql);
       }
    }

    /**
     * Same add-or-drop logic for a participant table, with no identity check. Enabling auditing
     * queues two ADD COLUMN statements and disabling it queues two DROP COLUMN statements, always
     * creation_date before modified_date.
     */
    protected void modifyPartAudit( Participant part, ArrayList reconcileSqls ) throws Exception {
         String sql = "";
         if ( part.isAuditingEnabled() ) {
             sql = new StringBuilder( "alter table " ).append( part.getTableName() )
                             .append( " ADD COLUMN creation_date timestamp with default " ).toString();
             reconcileSqls.add( sql );
             sql = new StringBuilder( "alter table " ).append( part.getTableName() )
                             .append( " ADD COLUMN modified_date timestamp with default " ).toString();
             reconcileSqls.add( sql );
         } else {
             sql = new StringBuilder( "alter table " ).append( part.getTableName() )
                             .append( " drop column creation_date " ).toString();
             reconcileSqls.add( sql );
             sql = new StringBuilder( "alter table " ).append( part.getTableName() )
                             .append( " drop column modified_date " ).toString();
             reconcileSqls.add( sql );
         }
     }

    /**
     * Builds the CREATE TABLE for a participant in this order: optional audit columns, entry_id,
     * one column per key part, then the entry_id primary key. The audit argument decides the audit
     * columns, not part.isAuditingEnabled().
     */
    protected String createParticipantTableSql( Participant part, boolean audit )
                    throws Exception {
        String sql = new StringBuilder( "create table " ).append( part.getTableName() ).append( "(\n" )
                        .toString();
        if ( audit ) {
            sql = new StringBuilder( sql ).append( "    creation_date timestamp with default not null, \n"
                            + "    modified_date timestamp with default not null, \n" ).toString();
        }
        sql = new StringBuilder( sql ).append( "    entry_id bigint not null,\n" ).toString();

        // Declared outside the loop so that the for-update clause can read the key fetched in the
        // body.
        KeyPart key;
        // The update clause appends the nullability suffix after every key, including after
        // continue, because continue jumps to the update. For example, a required string key named
        // code with length 20 yields "    code varchar(20) not null," and a newline.
        for ( Iterator iter = part.getKeyParts().iterator(); iter.hasNext(); sql = new StringBuilder( sql )
              .append( key.getIsRequired().equals( "Y" ) ? "not null,\n" : ",\n" ).toString() ) {
            key = ( KeyPart ) iter.next();
            // Keys of type "S" take their declared length, and every other type is stored as
            // varchar(32).
            if ( key.getType().equals( "S" ) ) {
                sql = (new StringBuilder( sql ).append( "    " ).append( key.getName() ).append( " varchar(" )
                                .append( Integer.toString( key.getLength() ) ).append( ") " ).toString());
                continue;
            }
            sql = (new StringBuilder( sql ).append( "    " ).append( key.getName() )
                            .append( " varchar(32)" ).toString());
        }

        // The comma left by the last key column, or by entry_id when there are no key parts, is
        // followed by this primary key clause.
        sql = new StringBuilder( sql ).append( "    primary key ( entry_id ) )" ).toString();
        return sql;
    }

    /**
     * One row per link_id with creation and modified timestamps, both filled by DB2's default when
     * an insert omits them.
     */
    protected String createAuditTableSql( Relationship rel ) throws Exception {
        String sql = new StringBuilder( "create table " ).append( rel.getAuditTableName() )
                        .append( "(\n" ).toString();
        sql = new StringBuilder( sql ).append( "    link_id bigint not null,\n"
                        + "    creation_date timestamp with default not null, \n"
                        + "    modified_date timestamp with default not null, \n" + "    primary key (link_id) )\n" )
                        .toString();
        return sql;
    }

    /**
     * Identity relationships get one table keyed by (link_id, part_id, entry_seq) that holds
     * entries from any participant. Other relationships get a two-column link table whose columns
     * are named by the first two names from sortParticipantNames, plus audit timestamps when
     * auditing is on.
     */
    protected String createMappingTableSql( Relationship rel ) throws Exception {
        String sql = "";
        if ( rel.isIdentityRealtionship() )  {
            sql = new StringBuilder("create table ").append(rel.getMappingTableName()).append("(\n").toString(); 
            sql = new StringBuilder(sql).append("    link_id bigint not null,\n" +
            		"    entry_id bigint not null,\n" +
            		"    entry_seq bigint not null,\n" +
            		"    part_id varchar(32) not null,\n" +
            		"    primary key (link_id, part_id, entry_seq) )").toString();
        } else {
            Iterator partsItr = rel.getParticipantEntries( ).iterator( );
            // Only parts[0] and parts[1] are read, so the returned array must hold at least two
            // names, or an ArrayIndexOutOfBoundsException follows.
            String[] parts = sortParticipantNames( partsItr );
            sql = new StringBuilder( "create table " ).append( rel.getMappingTableName() ).append( "(\n" ).toString( );
            if (rel.isAuditingEnabled()) {
              sql = (new StringBuilder(sql)
                             .append("    ").append((new StringBuilder(String.valueOf(parts[0]))).append(" bigint not null,\n")
                             .append("    ").append(parts[1]).append(" bigint not null\n,")
                             .append("    creation_date timestamp with default not null, \n")
                             .append("    modified_date timestamp with default not null)\n").toString())).toString();
            } else {
             sql = (new StringBuilder(sql)
                             .append("    ").append((new StringBuilder(String.valueOf(parts[0]))).append(" bigint not null,\n")
                             .append("    ").append(parts[1]).append(" bigint not null) \n").toString())).toString();
           }
        }
        return sql;
   }

    /**
     * Unique index named "I" plus the table name, so mapping table XR_ORDER gets IXR_ORDER.
     * Identity tables index entry_id, so an entry sits in one link only. Other tables index the
     * participant pair, so a pair is linked once.
     */
    protected String createMappingIndexSql(Relationship rel) throws Exception {
        String sql = "";
        String mappingTableName = rel.getMappingTableName( );
        if ( rel.isIdentityRealtionship() ) {
            sql = new StringBuilder( "create unique index I" ).append( mappingTableName ).append( " on " )
                            .append( rel.getMappingTableName() ).append( "(entry_id)" ).toString( );
        } else {
            Iterator partsItr = rel.getParticipantEntries( ).iterator( );
            String[] parts = sortParticipantNames( partsItr );
            sql = new StringBuilder( "create unique index I" ).append( rel.getMappingTableName() )
                            .append( " on " ).append( rel.getMappingTableName() )
                            .append( "(" ).append( parts[0] ).append( ", " ).append( parts[1] ).append( ")" )
                            .toString( );
        }
        return sql;
    }

    /*
     * @see
     * com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc#getNextSequence(java.lang
     * .String, int)
     */
    @Override
    protected long getNextSequence( String sequenceName, int increment ) throws Exception {
     // Reads one value from the DB2 sequence named seq_ plus sequenceName, inside a transaction of
     // its own.
     Transaction trans = null;
        try {
            trans = TransactionContext.startTransaction( );
            Connection cn = trans.getConnection( datasource );
            // FETCH FIRST 1 ROWS ONLY limits the query to a single row of SM_SEQ_CONTROL, so the
            // table must hold at least one row or the else branch throws.
            String sql = new StringBuilder( "SELECT nextval for seq_" ).append( sequenceName ).append(" FROM SM_SEQ_CONTROL FETCH FIRST 1 ROWS ONLY").toString();
            PreparedStatement ps = trans.prepareStatement( cn, sql );
            ResultSet rs = trans.executeQuery( ps );
            long nextVal = 0;
            if ( rs.next( ) ) {
                nextVal = rs.getLong( 1 );
            } else {
                // An empty result raises ERR_SEQUENCE_FAILURE before any commit, and the finally
                // block still releases the transaction.
                throw new XRefException( "ERR_SEQUENCE_FAILURE",
                                new StringBuilder( "Failed to retrieve next value from sequence " )
                                                .append( sequenceName ).append( "." ).toString( ) );
            }

            // The commit comes only after the value is read, and cleanup in finally runs on both
            // the return path and the exception path.
            trans.commit( );
            return nextVal;
        } finally {
            Transaction.cleanup( trans );
        }

    }
    /*
     * @see
     * com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc#getNewEntryId()
     */
    @Override
    protected synchronized long getNewEntryId( ) throws Exception {
        // Hands out IDs from blocks of 100. Once the current ID is 99 past the block start, a new
        // sequence value v starts the next block at v*100. With v = 7 the calls return 700, 701
        // and so on up to 799, and the following call fetches a new value. The method is
        // synchronized because the start and current fields are shared by all callers of this
        // instance.
        if ( ( curEntryId - startEntryId ) >= 99 ) {
            startEntryId = (getNextSequence( "entry_id", 10 ) * 100);
            curEntryId = startEntryId;
        } else {
            curEntryId++;
        }

        return curEntryId;
    }

    /*
     * @see
     * com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc#getNewLinkId()
     */
    @Override
    protected synchronized long getNewLinkId( ) throws Exception {
        // Same block scheme as getNewEntryId, drawing from seq_link_id.
        if ( ( curLinkId - startLinkId ) >= 99 ) {
            startLinkId = (getNextSequence( "link_id", 10 ) * 100);
            curLinkId = startLinkId;
        } else {
            curLinkId++;
        }

        return curLinkId;
    }

    /*
     * @see
     * com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc#getNewEntrySeq()
     */
    @Override
    protected synchronized long getNewEntrySeq( ) throws Exception {
        // Same block scheme, drawing from seq_entry_seq_id.
        if ( ( curEntrySeq - startEntrySeq ) >= 99 ) {
            startEntrySeq = (getNextSequence( "entry_seq_id", 10 ) * 100);
            curEntrySeq = startEntrySeq;
        } else {
            curEntrySeq++;
        }

        return curEntrySeq;
    }

}
