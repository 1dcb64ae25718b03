/*
 * Generates SQL Server DDL and lookup SQL for the cross-reference store, overriding the generic
 * JDBC store's table, index and audit-column statements. Entry, link and entry-sequence ids come
 * from identity-based sequence tables in blocks of 100, handed out from shared counters under
 * synchronization. A lookup with a provided key runs through a temporary stored procedure that is
 * created on first use and recorded on the pooled connection, then executed with one bound
 * parameter per key part. Without a key or a pooled connection, lookups fall back to the parent
 * implementation.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.PooledConnection;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XRefStoreSqlServer64 extends XRefStoreJdbc
{
    private static final String BEGIN_GO = "go\n";
    private static final String END_GO = "\ngo";

    /**
     * Binds the store to the named datasource and tags it with the SQL Server store constant so
     * the parent can pick dialect-specific behaviour.
     */
    public XRefStoreSqlServer64(String datasource) {
        super(datasource, XRefStoreJDBCConstants.JDBCSTORE_SQLSERVER);
    }

    /**
     * When isDisplay is true, wraps the parent's statements as batches for a script runner: every
     * statement gets a trailing "go" line, and only the first also gets a leading "go". For
     * example, ["a","b"] becomes ["go\na\ngo", "b\ngo"]. An empty list stays empty, and with
     * isDisplay false the parent's list is returned unchanged.
     */
    public List generateReconcileSqls(boolean audit, XRefSchema oldSchema, XRefSchema newSchema, boolean isDisplay) throws XRefException {
        List sqls = super.generateReconcileSqls(audit, oldSchema, newSchema, isDisplay);
        if(!isDisplay) return sqls;
        int size = sqls.size();
        List displaySqls = new ArrayList(size);
        for(int i = 0; i < size; i++) {
            String sql = "";
            if(i == 0)
                sql = "go\n";
            sql = sql + (String) sqls.get(i) + "\ngo";
            displaySqls.add(sql);
        }
        return displaySqls;
    }

    /**
     * Identity relationships are skipped here because their mapping table has no audit columns.
     * Otherwise it emits two ALTER statements that add or drop creation_date and modified_date,
     * depending on whether auditing is now enabled.
     */
    protected void modifyAssRelAudit(Relationship rel, ArrayList reconcileSqls)
    throws Exception {
        if (rel.isIdentityRealtionship()) {
            return;
        }
        String sql = "";
        if (rel.isAuditingEnabled()) {
            sql = "alter table " + rel.getMappingTableName() + " ADD creation_date " + " datetime default current_timestamp " + " ";
            reconcileSqls.add(sql);
            sql = "alter table " + rel.getMappingTableName() + " ADD modified_date " + " datetime default current_timestamp" + " ";
            reconcileSqls.add(sql);
        } else {
            sql = "alter table " + rel.getMappingTableName() + " DROP COLUMN creation_date ";
            reconcileSqls.add(sql);
            sql = "alter table " + rel.getMappingTableName() + " DROP COLUMN modified_date ";
            reconcileSqls.add(sql);
        }
    }

    /**
     * Participant tables get the same two audit columns as association mapping tables, added with
     * a current-timestamp default or dropped, with no identity-relationship exception.
     */
    protected void modifyPartAudit(Participant part, ArrayList reconcileSqls)
    throws Exception {
        String sql = "";
        if (part.isAuditingEnabled()) {
            sql = "alter table " + part.getTableName() + " add creation_date datetime default current_timestamp ";
            reconcileSqls.add(sql);
            sql = "alter table " + part.getTableName() + " add modified_date datetime default current_timestamp ";
            reconcileSqls.add(sql);
        } else {
            sql = "alter table " + part.getTableName() + " drop column creation_date ";
            reconcileSqls.add(sql);
            sql = "alter table " + part.getTableName() + " drop column modified_date ";
            reconcileSqls.add(sql);
        }
    }

    /**
     * Builds the participant table with optional audit columns, a bigint entry_id primary key and
     * one nvarchar column per key part. Type "S" uses the key's declared length, and any other
     * type gets 32 characters. For example, key "cust" of type S, length 20 and required "Y"
     * yields "    cust nvarchar(20) not null,\n". Every key line ends in a comma, which the
     * closing primary key clause absorbs.
     */
    protected String createParticipantTableSql(Participant part, boolean audit)
    throws Exception {
        String sql = "create table " + part.getTableName() + "(\n";
        if (audit) {
            sql = sql + "    creation_date datetime default current_timestamp not null, \n" + "    modified_date datetime default current_timestamp not null, \n";
        }
        sql = sql + "    entry_id bigint not null, \n";
        Iterator iter = part.getKeyParts().iterator();
        while (iter.hasNext()) {
            KeyPart key = (KeyPart)iter.next();
            if (key.getType().equals("S")) {
                sql = sql + "    " + key.getName() + " nvarchar(" + Integer.toString(key.getLength()) + ") ";
            } else {
                sql = sql + "    " + key.getName() + " nvarchar(32)";
            }
            if (key.getIsRequired().equals("Y")) {
                sql += "not null,\n";
            } else {
                sql += ",\n";
            }
        }
        sql = sql + "    primary key ( entry_id ) )";
        return sql;
    }

    /**
     * The audit table holds one row per link_id with creation and modification timestamps.
     */
    protected String createAuditTableSql(Relationship rel)
    throws Exception {
        String sql = "create table " + rel.getAuditTableName() + "(\n";
        sql = sql + "    link_id bigint not null,\n" + "    creation_date datetime default current_timestamp not null, \n" + "    modified_date datetime default current_timestamp not null, \n" + "    primary key (link_id) )\n";
        return sql;
    }

    /**
     * An identity relationship stores one row per participant entry in a link, keyed by link,
     * participant and sequence. An association relationship stores pairs of entry ids in two
     * bigint columns named from the sorted participant names, and only the first two names are
     * used.
     */
    protected String createMappingTableSql(Relationship rel)
    throws Exception {
        String sql = "";
        if (rel.isIdentityRealtionship()) {
            sql = "create table " + rel.getMappingTableName() + "(\n";
            sql = sql + "    link_id bigint not null,\n" + "    entry_id bigint not null,\n" + "    entry_seq bigint not null,\n" + "    part_id varchar(32) not null,\n" + "    primary key (link_id, part_id, entry_seq) )";
        } else {
            Iterator partsItr = rel.getParticipantEntries().iterator();
            String parts[] = sortParticipantNames(partsItr);
            sql = "create table " + rel.getMappingTableName() + "(\n";
            if (rel.isAuditingEnabled()) {
                sql = sql + "    " + parts[0] + " bigint not null,\n" + "    " + parts[1] + " bigint not null,\n" + "    creation_date datetime default current_timestamp not null, \n" + "    modified_date datetime default current_timestamp not null) \n";
            } else {
                sql = sql + "    " + parts[0] + " bigint not null,\n" + "    " + parts[1] + " bigint not null)";
            }
        }
        return sql;
    }

    /**
     * Index columns are derived by the same sort as in createMappingTableSql, so the unique index
     * matches the table's column order. For identity tables the uniqueness of entry_id lets each
     * entry belong to only one link.
     */
    protected String createMappingIndexSql(Relationship rel)
    throws Exception {
        String sql = "";
        if (rel.isIdentityRealtionship()) {
            sql = sql + "create unique index IDX_" + rel.getMappingTableName() + " on " + rel.getMappingTableName() + "(entry_id)";
        } else {
            Iterator partsItr = rel.getParticipantEntries().iterator();
            String parts[] = sortParticipantNames(partsItr);
            sql = sql + "create unique index IDX_" + rel.getMappingTableName() + " on " + rel.getMappingTableName() + "(" + parts[0] + ", " + parts[1] + ")";
        }
        return sql;
    }

    protected long getNextSequence(String sequenceName, int increment)
    throws Exception {
        Transaction trans = null;
        try {
            TransactionContext context = new TransactionContext();
            trans = context.beginTransaction();
            Connection cn = trans.getConnection(datasource);
            String sql = " begin transaction " + " insert into seq_" + sequenceName + " default values " + " select @@IDENTITY next_val " + " rollback transaction";
            cn.setAutoCommit(false);
            cn.createStatement().execute("insert into seq_" + sequenceName + " default values select @@IDENTITY next_val");
            ResultSet rs = cn.createStatement().executeQuery("select @@IDENTITY next_val");
            long nextVal = 0L;
            if (rs.next()) {
                nextVal = rs.getLong("next_val");
            } else {
                throw new XRefException("ERR_SEQUENCE_FAILURE", "Failed to retrieve next value from sequence " + sequenceName + ".");
            }
            trans.rollback();
            return nextVal;
        } finally {
            Transaction.cleanup(trans);
        }
    }
    
    /**
     * Hands out ids from a block of 100 derived from the sequence. For example, if the sequence
     * returns 7, the block starts at 700, and later calls return 701 to 799. Once the current id
     * is 99 past the start, a new block is fetched. Synchronization keeps concurrent callers on
     * this store from receiving the same id.
     */
    protected synchronized long getNewEntryId() throws Exception {
        if(curEntryId - startEntryId >= 99L) {
            startEntryId = getNextSequence("entry_id", 10) * 100L;
            curEntryId = startEntryId;
        } else {
            curEntryId ++;
        }
        return curEntryId;
    }

    /**
     * Same block-of-100 scheme as getNewEntryId, using the link_id sequence and its own counter
     * pair.
     */
    protected synchronized long getNewLinkId() throws Exception {
        if(curLinkId - startLinkId >= 99L) {
            startLinkId = getNextSequence("link_id", 10) * 100L;
            curLinkId = startLinkId;
        } else {
            curLinkId ++;
        }
        return curLinkId;
    }

    /**
     * Same block-of-100 scheme, drawing on the entry_seq_id sequence for identity mapping rows.
     */
    protected synchronized long getNewEntrySeq() throws Exception {
        if(curEntrySeq - startEntrySeq >= 99L) {
            startEntrySeq = getNextSequence("entry_seq_id", 10) * 100L;
            curEntrySeq = startEntrySeq;
        } else {
            curEntrySeq ++;
        }
        return curEntrySeq;
    }

	protected ResultSet getLookupResultSet(MapEntry entry, Participant part, Transaction trans)
		throws Exception
	{
		// Exit if an identity key wasn't given.
		if (!isKeyProvided(entry)) {
			return super.getLookupResultSet(entry, part, trans);
		}

		// Exit if Stored Procedure isn't supported.
		Connection cn = trans.getConnection(this.datasource);
		// The stored-procedure cache lives on PooledConnection, so other connection types cannot
		// track which procedures exist and use the parent's plain query.
		if (!(cn instanceof PooledConnection)) {
			return super.getLookupResultSet(entry, part, trans);
		}

		// Prepare statement to call stored procedure.
		StringBuffer sql = new StringBuffer();
		// Produces "execute #sp_Lookup... ?, ?", with one placeholder per key part. The
		// placeholders follow the same key order as the procedure parameters, so they bind
		// positionally.
		sql.append("execute " + getLookupStoredProcName(entry, part));
		createParticipantWhereClause(entry.getObject().getParticipant(), sql);
		PooledConnection pc = (PooledConnection) cn;
		String lookupStoredProcedureName = getLookupStoredProcName(entry, part);
		// The procedure must exist before the execute runs. Recording its name after creation
		// stops later lookups on this connection from issuing a duplicate create procedure.
		if (!pc.lookupStoredProcedureExists(lookupStoredProcedureName)) {
			createLookupStoredProc(entry, part, trans, (PooledConnection) cn);
			pc.addLookupStoredProcedure(lookupStoredProcedureName);
		}
		PreparedStatement ps = trans.prepareStatement(cn, sql.toString());
		setParticipantWhereClause(entry.getObject().getParticipant(), ps, entry.getObject());

		// Call the stored procedure.
		ResultSet rs = trans.executeQuery(ps);
		return rs;

	}	// end getLookupResultSet()
	
	/**
	 * Chooses the procedure body by relationship kind. Both bodies share the parameter list and
	 * the key-equality conditions, and they differ only in the select and the trailing where text.
	 */
	protected void createLookupStoredProc(MapEntry entry, Participant part, Transaction trans, PooledConnection cn)
		throws Exception
	{
		Relationship relationship = entry.getRelationship();
		if (relationship.isIdentityRealtionship()) {
			createIdentityLookupStoredProc(entry, part, trans, cn);
		} else {
			createAssociationLookupStoredProc(entry, part, trans, cn);
		} 
	}
	
	private void createAssociationLookupStoredProc(MapEntry entry, Participant part, Transaction trans, PooledConnection cn)
		throws SQLException
	{
		StringBuffer sql = new StringBuffer();
		sql.append("create procedure " + getLookupStoredProcName(entry, part) + "\n");
		createParticipantStoredProcParms(entry.getObject().getParticipant(), sql);
		sql.append("as ");
		createAssociationLookupSelect(entry, part, sql);
		boolean isFirst = true;
		Iterator iter = entry.getObject().getParticipant().getKeyParts().iterator();
		while (iter.hasNext()) {
			KeyPart key = (KeyPart)iter.next();
			if (key.getIsKey().equals("Y")) {
				if (isFirst) {
					sql.append(" e." + key.getName() + "=@" + key.getName() + "\n");
					isFirst = false;
				} else {
					sql.append(" and e." + key.getName() + "=@" + key.getName() + "\n");
				}
			} 
		}
		createAssociationLookupWhereClause(sql, entry, part);
		Statement statement = trans.createStatement(cn);
		statement.execute(sql.toString());
	}
	
	/**
	 * Mirrors createAssociationLookupStoredProc but uses the identity select and identity
	 * where-clause helpers.
	 */
	private void createIdentityLookupStoredProc(MapEntry entry, Participant part, Transaction trans, PooledConnection cn)
		throws SQLException
	{
		StringBuffer sql = new StringBuffer();
		sql.append("create procedure " + getLookupStoredProcName(entry, part) + "\n");
		createParticipantStoredProcParms(entry.getObject().getParticipant(), sql);
		sql.append("as ");
		createIdentityLookupSelect(entry, part, sql);
		boolean isFirst = true;
		Iterator iter = entry.getObject().getParticipant().getKeyParts().iterator();
		while (iter.hasNext()) {
			KeyPart key = (KeyPart)iter.next();
			if (key.getIsKey().equals("Y")) {
				if (isFirst) {
					sql.append(" e." + key.getName() + "=@" + key.getName() + "\n");
					isFirst = false;
				} else {
					sql.append(" and e." + key.getName() + "=@" + key.getName() + "\n");
				}
			} 
		}
		createIdentityLookupWhereClause(sql, entry, part);
		Statement statement = trans.createStatement(cn);
		statement.execute(sql.toString());
	}

	/**
	 * Declares one nvarchar parameter per key part with isKey "Y", typed exactly like the
	 * participant table column. The order must match createParticipantWhereClause because
	 * execution binds the parameters by position.
	 */
	private void createParticipantStoredProcParms(Participant part, StringBuffer sql)
	{
		boolean isFirst = true;
		Iterator iter = part.getKeyParts().iterator();
		while (iter.hasNext()) {
			KeyPart key = (KeyPart)iter.next();
			if (key.getIsKey().equals("Y")) {
				if (isFirst) {
					sql.append(" @" + key.getName());
					isFirst = false;
				} else {
					sql.append(", @" + key.getName());
				}
				if (key.getType().equals("S")) {
					sql.append(" nvarchar(" + Integer.toString(key.getLength()) + ")\n");
				} else {
					sql.append(" nvarchar(32) \n");
				}
			}
		}
	}
	
	/**
	 * Build and return name for the lookup stored procedure.
	 */
	protected String getLookupStoredProcName(MapEntry entry, Participant part)
	{
		// The leading "#" makes this a SQL Server temporary procedure, visible only to the session
		// that created it. The name joins the mapping table, the entry's participant table and the
		// target participant table, so each lookup direction gets its own procedure.
		String proc = "#sp_Lookup" + entry.getRelationship().getMappingTableName() + "_" + entry.getObject().getParticipant().getTableName() + "_" + part.getTableName();
		return proc;
	}

	/**
	 * Append a comma-separated '?' placeholder for each key of this participant.
	 */
	protected void createParticipantWhereClause(Participant part, StringBuffer sqlBuf)
	{
		Iterator iter = part.getKeyParts().iterator();
		boolean isFirst = true;
		while (iter.hasNext()) {
			KeyPart key = (KeyPart)iter.next();
			if (key.getIsKey().equals("Y")) {
				if (isFirst) {
					sqlBuf.append(" ?");
					isFirst = false;
				} else {
					sqlBuf.append(", ?");
				} 
			} 
		}
	}
}
