/*
 * Supplies DB2 SQL text and id allocation for the JDBC cross-reference store. The table and index
 * methods build CREATE statements from a participant's key parts or a relationship's participants.
 * The audit methods append ALTER TABLE statements that add or drop creation_date and modified_date
 * to a list the caller supplies. Entry, link and entry-sequence ids come from blocks of 100, each
 * reserved by drawing one sequence value and multiplying it by 100.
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

public class XRefStoreDB2 extends XRefStoreJdbc
{

	public XRefStoreDB2(String datasource)
	{
		super(datasource, XRefStoreJDBCConstants.JDBCSTORE_DB2);
	}

	/**
	 * Identity relationships are skipped. For others, the mapping table gains or loses both audit
	 * columns to match the relationship's auditing flag. Statements are only queued in
	 * reconcileSqls here.
	 */
	protected void modifyAssRelAudit(Relationship rel, ArrayList reconcileSqls) throws Exception
	{
		if(rel.isIdentityRealtionship()) return;
		String sql = "";
		if(rel.isAuditingEnabled()){
			//add columns
			sql = "alter table "+rel.getMappingTableName()+" ADD COLUMN creation_date timestamp with default ";
			reconcileSqls.add(sql);
			sql = "alter table "+rel.getMappingTableName()+" ADD COLUMN modified_date timestamp with default ";
			reconcileSqls.add(sql);
		} else {
			//drop columns
			sql = "alter table "+rel.getMappingTableName()+" DROP COLUMN creation_date ";
			reconcileSqls.add(sql);
			sql = "alter table "+rel.getMappingTableName()+" DROP COLUMN modified_date ";
			reconcileSqls.add(sql);
		}
	}

	/**
	 * Same as the relationship version but for the participant's own table, with no identity
	 * exception.
	 */
	protected void modifyPartAudit(Participant part, ArrayList reconcileSqls) throws Exception
	{
		String sql = "";
		if(part.isAuditingEnabled()){
			//add column
			sql = "alter table "+part.getTableName()+" ADD COLUMN creation_date timestamp with default ";
			reconcileSqls.add(sql);
			sql = "alter table "+part.getTableName()+" ADD COLUMN modified_date timestamp with default ";
			reconcileSqls.add(sql);
		} else {
			sql = "alter table "+part.getTableName()+" drop column creation_date ";
			reconcileSqls.add(sql);
			sql = "alter table "+part.getTableName()+" drop column modified_date ";
			reconcileSqls.add(sql);
		}
	}

	/**
	 * Builds the participant table: optional audit columns, an entry_id primary key, then one
	 * varchar column per key part. Type "S" keys use their declared length and other types become
	 * varchar(32). Example: key part code, type S, length 10, required "Y" gives "code varchar(10)
	 * not null,".
	 */
	protected String createParticipantTableSql(Participant part, boolean auditing) throws Exception
	{
		String sql = "create table " + part.getTableName() + "(\n";
		if(auditing){
			sql = sql + "    creation_date timestamp with default not null, \n"+
						"    modified_date timestamp with default not null, \n";
		}
		sql = sql + "    entry_id integer not null,\n";
		KeyPart key;
		Iterator iter = part.getKeyParts().iterator();
		while (iter.hasNext())
		{
			key = (KeyPart)iter.next();
			if (key.getType().equals("S"))
			{
				sql = sql + "    "+ key.getName() + " varchar("+Integer.toString(key.getLength()) + ") ";
			}
			else//Always convert it to string format. Integer actually can be varchar also
			{
				sql = sql + "    " + key.getName() + " varchar(32)" ;
			}
			if (key.getIsRequired().equals("Y"))
			{
				sql = sql + "not null,\n";
			}
			else
			{
				sql = sql + ",\n";
			}
		}
		sql = sql + "    primary key ( entry_id ) )";
		return sql;
	}

	/**
	 * Audit table keyed by link_id, holding the two timestamps.
	 */
	protected String createAuditTableSql(Relationship rel) throws Exception
	{
		String sql = "create table " + rel.getAuditTableName() + "(\n";
		sql = sql +  "    link_id integer not null,\n"+
					 "    creation_date timestamp with default not null, \n"+
					 "    modified_date timestamp with default not null, \n"+
					 "    primary key (link_id) )\n";

		return sql;
	}

	/**
	 * Identity relationships share one generic layout keyed by link, participant and entry
	 * sequence. Otherwise the table gets integer columns named by the first two sorted participant
	 * names, plus audit columns when auditing is on.
	 */
	protected String createMappingTableSql(Relationship rel) throws Exception
	{
		String sql = "";
		if(rel.isIdentityRealtionship())
		{
			sql = "create table " + rel.getMappingTableName() + "(\n";
			sql = sql + 	"    link_id integer not null,\n"+
							"    entry_id integer not null,\n"+
							"    entry_seq integer not null,\n"+
							"    part_id varchar(32) not null,\n"+
							"    primary key (link_id, part_id, entry_seq) )";
		}
		else
		{
			Iterator partsItr = rel.getParticipantEntries().iterator();

			String parts[] = sortParticipantNames(partsItr);
			sql = "create table " + rel.getMappingTableName() + "(\n";
			if(rel.isAuditingEnabled()){
				sql = sql + 	"    "+parts[0]+" integer not null,\n"+
								"    "+parts[1]+" integer not null\n," +
								"    creation_date timestamp with default not null, \n"+
								"    modified_date timestamp with default not null)\n";
			} else {
		        sql = sql + 	"    "+parts[0]+" integer not null,\n"+
				                "    "+parts[1]+" integer not null) \n";
			}
		}
		return sql;
	}

	protected String createMappingIndexSql(Relationship rel) throws Exception
	{
		String sql = "";
		String mappingTableName = rel.getMappingTableName();
		if(rel.isIdentityRealtionship()){
			sql = "create unique index I" + mappingTableName + " on " + rel.getMappingTableName() +"(entry_id)";
		}
		else
		{
			Iterator partsItr = rel.getParticipantEntries().iterator();

			String parts[] = sortParticipantNames(partsItr);
			sql = "create unique index I" + rel.getMappingTableName() + " on " + rel.getMappingTableName()+
				  "("+parts[0] +", "+parts[1]+")";
		}
		return sql;
	}

	/**
	 * Draws the next value of sequence seq_ plus sequenceName in its own transaction, reading at
	 * most one row from SM_SEQ_CONTROL; no row raises ERR_SEQUENCE_FAILURE. cleanup runs in
	 * finally whether or not the commit was reached.
	 */
	protected long getNextSequence(String sequenceName, int increment) throws Exception
	{
		Transaction trans = null;
		Connection cn;
		PreparedStatement ps;
		ResultSet rs;
		try
		{
			trans = TransactionContext.startTransaction();
			cn = trans.getConnection(this.datasource);
			String sql = "SELECT nextval for seq_"+sequenceName+" FROM SM_SEQ_CONTROL FETCH FIRST 1 ROWS ONLY";
			ps = trans.prepareStatement(cn, sql);
			rs = trans.executeQuery(ps);
			long nextVal = 0;
			if ( rs.next() )
			{
				nextVal = rs.getLong(1);
			}
			else
			{
				throw new XRefException("ERR_SEQUENCE_FAILURE", "Failed to retrieve next value from sequence "+sequenceName+".");
			}
			trans.commit();
			return nextVal;
		}
		finally
		{
			Transaction.cleanup(trans);
		}
	}

	/**
	 * Synchronized because the counters are shared fields. Once 99 ids past the block start have
	 * been issued, the next sequence value times 100 starts a new block; otherwise the counter
	 * just increments. Example: sequence value 7 gives ids 700 through 799, and the call after 799
	 * fetches a new block.
	 */
	protected synchronized long getNewEntryId() throws Exception
	{
		if (curEntryId - startEntryId >=99)
		{//pre-fetch another 100 keys
			startEntryId = getNextSequence("entry_id", 10)*100;
			curEntryId = startEntryId;
		}
		else
			curEntryId++;
		return curEntryId;
	}

	/**
	 * Same block scheme for link ids, drawn from sequence link_id.
	 */
	protected synchronized long getNewLinkId() throws Exception
	{
		if (curLinkId - startLinkId >=99)
		{//pre-fetch another 100 keys
			startLinkId = getNextSequence("link_id", 10)*100;
			curLinkId = startLinkId;
		}
		else
			curLinkId++;
		return curLinkId;
	}

	/**
	 * Same block scheme for entry sequence numbers, drawn from sequence entry_seq_id.
	 */
	protected synchronized long getNewEntrySeq() throws Exception
	{
		if (curEntrySeq - startEntrySeq >=99)
		{//pre-fetch another 100 keys
			startEntrySeq = getNextSequence("entry_seq_id", 10)*100;
			curEntrySeq = startEntrySeq;
		}
		else
			curEntrySeq++;
		return curEntrySeq;
	}
}
