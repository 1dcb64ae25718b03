/*
 * Generates MySQL DDL for the cross-reference store, with bigint ID columns and tables created
 * with engine = InnoDB. Each create*Sql method returns one statement, and the modify*Audit methods
 * append ALTER statements to the caller's list without running them. The factory maps the MySQL
 * type code to this class, and no ID generation method is overridden here. Among the audit
 * columns, only creation_date defaults to CURRENT_TIMESTAMP.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.util.ArrayList;
import java.util.Iterator;

public class XRefStoreMySql64 extends XRefStoreJdbc {
    /**
     * XRefStoreMySql64 constructor
     * 
     * @param datasource
     *            Datasource name
     */
    public XRefStoreMySql64( String datasource ) {
        // Uses the same MySQL type code as XRefStoreMySql, so the factory turns a store of either
        // class into this one.
        super( datasource, XRefStoreJDBCConstants.JDBCSTORE_MYSQL );
    }

    /**
     * Identity mapping tables are left alone. For other mapping tables, auditing on queues two ADD
     * statements and auditing off queues two DROP COLUMN statements.
     */
    protected void modifyAssRelAudit( Relationship rel, ArrayList reconcileSqls ) throws Exception {
        if ( rel.isIdentityRealtionship()) {
            return;
        }
        String sql = "";
        if (rel.isAuditingEnabled()){
             sql = new StringBuilder("alter table ").append(rel.getMappingTableName()).append(" ADD creation_date timestamp DEFAULT CURRENT_TIMESTAMP ").append(" ").toString();
            reconcileSqls.add(sql);
             sql = new StringBuilder("alter table ").append(rel.getMappingTableName()).append(" ADD modified_date timestamp ").toString();
            reconcileSqls.add(sql);
        } else {
             sql = new StringBuilder("alter table ").append(rel.getMappingTableName()).append(" DROP COLUMN creation_date ").toString();
            reconcileSqls.add(sql);
            sql = new StringBuilder("alter table ").append(rel.getMappingTableName()).append(" DROP COLUMN modified_date ").toString();
            reconcileSqls.add(sql);
        }
    }

    /**
     * Participant-table version of the add-or-drop audit rule, with no identity check, queuing
     * creation_date before modified_date.
     */
    protected void modifyPartAudit( Participant part, ArrayList reconcileSqls ) throws Exception {
        String sql = "";
        if ( part.isAuditingEnabled() ) {
            sql = new StringBuilder( "alter table " )
                            .append( part.getTableName() )
                            .append( " add creation_date timestamp DEFAULT CURRENT_TIMESTAMP " )
                            .toString();
            reconcileSqls.add( sql );
            sql = new StringBuilder( "alter table " ).append( part.getTableName() )
                            .append( " add modified_date timestamp " ).toString();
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
     * Columns are the optional audit pair, then bigint entry_id, then one column per key part,
     * with entry_id as the primary key. Audit columns follow the audit argument rather than the
     * participant's flag.
     */
    protected String createParticipantTableSql( Participant part, boolean audit )
                    throws Exception {
        String sql = new StringBuilder( "create table " ).append( part.getTableName() ).append( "(\n" )
                        .toString();
        if ( audit ) {
            sql = new StringBuilder( sql ).append( "    creation_date timestamp DEFAULT CURRENT_TIMESTAMP not null, \n" 
            		+ "   modified_date timestamp not null, \n" ).toString();
        }
        sql = new StringBuilder( sql ).append( "    entry_id bigint not null, \n" ).toString();

        // Kept outside the loop so the update clause can use the current key.
        KeyPart key;
        // The update clause runs after each body pass, even after continue, and adds "not null,"
        // when isRequired equals "Y" and only a comma otherwise. For example, an optional
        // non-string key named ref becomes "    ref varchar(32)," and a newline.
        for ( Iterator iter = part.getKeyParts().iterator(); iter.hasNext(); sql = new StringBuilder( sql )
              .append( key.getIsRequired().equals( "Y" ) ? "not null,\n" : ",\n" ).toString() ) {
            key = ( KeyPart ) iter.next();
            // Only type "S" keys use key.getLength(); all other types are fixed at varchar(32).
            if ( key.getType().equals( "S" ) ) {
                sql = (new StringBuilder( sql ).append( "    " ).append( key.getName() ).append( " varchar(" )
                                .append( Integer.toString( key.getLength() ) ).append( ") " ).toString());
                continue;
            }
            sql = (new StringBuilder( sql ).append( "    " ).append( key.getName() )
                            .append( " varchar(32)" ).toString());
        }

        // The primary key clause follows the trailing comma of the last column, and the table uses
        // the InnoDB engine.
        sql = new StringBuilder( sql ).append( "    primary key ( entry_id ) ) engine = InnoDB" ).toString();
        return sql;
    }

    /**
     * Audit table with one bigint link_id row per link, with creation_date defaulted and
     * modified_date left without a default.
     */
    protected String createAuditTableSql( Relationship rel ) throws Exception {
        String sql = new StringBuilder( "create table " ).append( rel.getAuditTableName() )
                        .append( "(\n" ).toString();
        sql = new StringBuilder( sql ).append( "    link_id bigint not null,\n" 
        		+ "    creation_date timestamp DEFAULT CURRENT_TIMESTAMP not null, \n"
                + "    modified_date timestamp not null, \n" + "    primary key (link_id) ) engine = InnoDB \n" ).toString();
        return sql;
    }

    /**
     * Identity relationships use a single table keyed by (link_id, part_id, entry_seq). Other
     * relationships use two bigint columns named from the first two sorted participant names, plus
     * audit columns when auditing is enabled.
     */
    protected String createMappingTableSql( Relationship rel ) throws Exception {
    	String sql = "";
        if ( rel.isIdentityRealtionship() ) 
        {
            sql = new StringBuilder("create table ").append(rel.getMappingTableName()).append("(\n").toString(); 
            sql = new StringBuilder(sql).append("    link_id bigint not null,\n" +
            		"    entry_id bigint not null,\n" +
            		"    entry_seq bigint not null,\n" +
            		"    part_id varchar(32) not null,\n" +
            		"    primary key (link_id, part_id, entry_seq) ) engine = InnoDB").toString();
        } else {
            Iterator partsItr = rel.getParticipantEntries( ).iterator( );
            // Only the first two entries are used, so the array must have at least two names.
            String[] parts = sortParticipantNames( partsItr );
            sql = new StringBuilder( "create table " ).append( rel.getMappingTableName() ).append( "(\n" ).toString( );
            if (rel.isAuditingEnabled()) {
                sql = (new StringBuilder(sql)
                                .append("    ").append((new StringBuilder(String.valueOf(parts[0]))).append(" bigint not null,\n")
                                .append("    ").append(parts[1]).append(" bigint not null,\n")
                                .append("    creation_date timestamp DEFAULT CURRENT_TIMESTAMP not null, \n")
                                .append("    modified_date timestamp not null)\n").toString())).toString();
             } else {
               	 sql = (new StringBuilder(sql)
                         .append("    ").append((new StringBuilder(String.valueOf(parts[0]))).append(" bigint not null,\n")
                         .append("    ").append(parts[1]).append(" bigint not null) \n").toString())).toString();
           }
        }
        return sql;
   }

    /**
     * The index name is "IDX_" plus the mapping table name. It is unique on entry_id for identity
     * tables and on the two participant columns otherwise.
     */
    protected String createMappingIndexSql(Relationship rel) throws Exception {
        String sql = "";
        if ( rel.isIdentityRealtionship() ) {
        		 sql = new StringBuilder( "create unique index IDX_" )
        		 			.append(rel.getMappingTableName()).append( " on " )
                         .append( rel.getMappingTableName()).append( "(entry_id)" )
                         .toString( );
           
        } else {
            Iterator partsItr = rel.getParticipantEntries( ).iterator( );
            String[] parts = sortParticipantNames( partsItr );
            sql = new StringBuilder("create unique index IDX_").append(rel.getMappingTableName()).append(" on ")
                 	.append(rel.getMappingTableName()).append("(").append(parts[0]).append(", ")
                 	.append(parts[1]).append(")").toString();
       }
        return sql;
    }

}
