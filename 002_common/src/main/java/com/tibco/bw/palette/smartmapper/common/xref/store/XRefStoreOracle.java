/*
 * Generates Oracle-specific SQL and ids for the cross-reference store, filling the dialect hooks
 * that XRefStoreJdbc calls. Table and index DDL is returned as strings. Audit column changes are
 * appended to a caller-supplied list of reconcile statements rather than run. Entry, link and
 * entry-sequence ids are handed out from blocks of 100 reserved per Oracle sequence value, so the
 * database is queried once per block. Timestamp helpers return SYSTIMESTAMP and wrap quoted
 * literals in to_timestamp.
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

public class XRefStoreOracle extends XRefStoreJdbc {

	/**
	 * Passes the datasource name on together with the Oracle store type constant.
	 */
	public XRefStoreOracle(String datasource) {
		super(datasource, XRefStoreJDBCConstants.JDBCSTORE_ORACLE);
	}

	protected void modifyAssRelAudit(Relationship rel, ArrayList reconcileSqls)
			throws Exception {
		// Identity mapping tables are created without creation_date and modified_date, so there
		// are no audit columns to add or drop.
		if (rel.isIdentityRealtionship()) {
			// nothing to change for identity relationships
			return;
		}

		String sql = "";
		
		// Statements are only queued in reconcileSqls. Enabling adds both columns with a
		// systimestamp default, so Oracle fills existing rows. Disabling drops both columns.
		if (rel.isAuditingEnabled()) {
			sql = new StringBuilder().append("alter table ").append(rel.getMappingTableName()).append(" ADD creation_date timestamp default systimestamp  ").toString();
			reconcileSqls.add(sql);
			sql = new StringBuilder().append("alter table ").append(rel.getMappingTableName()).append(" ADD modified_date timestamp default systimestamp ").toString();
			reconcileSqls.add(sql);
		} else {
			sql = new StringBuilder().append("alter table ").append(rel.getMappingTableName()).append(" DROP COLUMN creation_date ").toString();
			reconcileSqls.add(sql);
			sql = new StringBuilder().append("alter table ").append(rel.getMappingTableName()).append(" DROP COLUMN modified_date ").toString();
			reconcileSqls.add(sql);
		}
	}

	protected void modifyPartAudit(Participant part, ArrayList reconcileSqls)
			throws Exception {
		String sql = "";
		
		// Applies the same add/drop pair to the participant's own table, with no identity
		// exception.
		if (part.isAuditingEnabled()) {
			sql = new StringBuilder().append("alter table ").append(part.getTableName()).append(" add creation_date timestamp default systimestamp ").toString();
			reconcileSqls.add(sql);
			sql = new StringBuilder().append("alter table ").append(part.getTableName()).append(" add modified_date timestamp default systimestamp ").toString();
			reconcileSqls.add(sql);
		} else {
			sql = new StringBuilder().append("alter table ").append(part.getTableName()).append(" drop column creation_date ").toString();
			reconcileSqls.add(sql);
			sql = new StringBuilder().append("alter table ").append(part.getTableName()).append(" drop column modified_date ").toString();
			reconcileSqls.add(sql);
		}
	}

	protected String createParticipantTableSql(Participant part, boolean audit)
			throws Exception {
		String sql = new StringBuilder().append("create table ").append(part.getTableName()).append("(\n").toString();
		// Every column line before the closing primary key clause ends with a comma, including the
		// audit columns and each key part.
		if (audit) {
			sql += "    creation_date timestamp default systimestamp not null, \n" +
					"    modified_date timestamp default systimestamp not null, \n";
		}
		
		// add entry_id column
		sql += "    entry_id int not null,\n";
		// loop through all key parts
		for (Iterator iter = part.getKeyParts().iterator(); iter.hasNext();) {
			KeyPart key = (KeyPart) iter.next();

			// A type "S" key uses its declared length: name code, length 20 and required "Y" give
			// "    code varchar2(20) not null,". Any other type becomes varchar2(32).
			if (key.getType().equals("S")) {
				sql += new StringBuilder().append("    ").append(key.getName()).append(" varchar2(").append(Integer.toString(key.getLength())).append(") ").toString();
			} else {
				sql += new StringBuilder().append("    ").append(key.getName()).append(" varchar2(32)").toString();
			}

			if (key.getIsRequired().equals("Y"))
				sql += "not null,\n";
			else
				sql += ",\n";
		}

		// add primary key
		sql += "    primary key ( entry_id ) )";

		return sql;
	}

	protected String createAuditTableSql(Relationship rel) throws Exception {
		String sql = new StringBuilder().append("create table ").append(rel.getAuditTableName()).append("(\n").toString();
		
		sql += "    link_id int not null,\n"
				+ "    creation_date timestamp default systimestamp not null, \n"
				+ "    modified_date timestamp default systimestamp not null, \n"
				+ "    primary key (link_id) )\n";
		return sql;
	}

	protected String createMappingTableSql(Relationship rel) throws Exception {
		String sql = "";
		// An identity relationship keeps all entries in one table keyed by link_id, part_id and
		// entry_seq. Other relationships get two int columns named after their participants.
		if (rel.isIdentityRealtionship()) {
			sql = new StringBuilder().append("create table ").append(rel.getMappingTableName()).append("(\n").toString();
			sql += "    link_id int not null,\n"
					+ "    entry_id int not null,\n"
					+ "    entry_seq int not null,\n"
					+ "    part_id varchar2(32) not null,\n"
					+ "    primary key (link_id, part_id, entry_seq) )";
		} else {
			Iterator partsItr = rel.getParticipantEntries().iterator();
			// Needs at least two participant entries. createMappingIndexSql gets its names from
			// the same sortParticipantNames call, so the unique index columns follow the table's
			// column order.
			String[] parts = sortParticipantNames(partsItr);
			sql = new StringBuilder().append("create table ").append(rel.getMappingTableName()).append("(\n").toString();
			
			if (rel.isAuditingEnabled()) {
				sql += new StringBuilder().append("    ").append(parts[0]).append(" int not null,\n").append("    ").append(parts[1]).append(" int not null,\n")
					.append("    creation_date timestamp default systimestamp not null, \n")
					.append("    modified_date timestamp default systimestamp not null)\n").toString();
			} else {
				sql += new StringBuilder().append("    ").append(parts[0]).append(" int not null,\n").append("    ").append(parts[1]).append(" int not null) \n").toString();
			}
		}
		return sql;
	}

	protected String createMappingIndexSql(Relationship rel) throws Exception {
		String sql = "";
		if (rel.isIdentityRealtionship()) {
			// The index name is "I" plus the mapping table name. For identity tables the unique
			// index on entry_id lets each entry appear in only one row.
			sql = new StringBuilder().append("create unique index I").append(rel.getMappingTableName()).append(" on ").append(rel.getMappingTableName()).append("(entry_id)").toString();
		} else {
			Iterator partsItr = rel.getParticipantEntries().iterator();
			String[] parts = sortParticipantNames(partsItr);
			sql = new StringBuilder().append("create unique index I").append(rel.getMappingTableName()).append(" on ").append(rel.getMappingTableName()).append("(").append(parts[0]).append(", ").append(parts[1]).append(")").toString();
		}

		return sql;
	}

	protected long getNextSequence(String sequenceName, int increment)
			throws Exception {
		Transaction trans = null;

		try {
			trans = TransactionContext.startTransaction();
			Connection cn = trans.getConnection(datasource);
			// Oracle sequences are named seq_<name> and read through nextval from the one-row dual
			// table.
			String sql =  new StringBuilder().append("select seq_").append(sequenceName).append(".nextval from dual").toString();

			PreparedStatement ps = trans.prepareStatement(cn, sql);

			ResultSet rs = trans.executeQuery(ps);
			long nextVal = 0;
			// An empty result raises XRefException with code ERR_SEQUENCE_FAILURE instead of
			// returning 0.
			if (rs.next()) {
				nextVal = rs.getLong(1);
			} else {
				throw new XRefException("ERR_SEQUENCE_FAILURE",
						new StringBuilder().append("Failed to retrieve next value from sequence ").append(sequenceName).append(".").toString());
			}

			// Commits before returning. The finally block cleans up the transaction on both
			// success and failure.
			trans.commit();

			return nextVal;
		} finally {
			Transaction.cleanup(trans);
		}
	}

	/**
	 * Each sequence value reserves 100 ids. If the sequence returns 7, ids 700 to 799 are handed
	 * out, and once curEntryId - startEntryId reaches 99 the next call fetches a new value.
	 * synchronized stops concurrent callers from getting the same id.
	 */
	protected synchronized long getNewEntryId() throws Exception {
		if (curEntryId - startEntryId >= 99) {
			startEntryId = getNextSequence("entry_id", 10) * 100;
			curEntryId = startEntryId;
		} else {
			curEntryId = curEntryId + 1;
		}

		return curEntryId;
	}

	/**
	 * Uses the same 100-id block scheme as getNewEntryId, with sequence link_id and its own
	 * counter pair.
	 */
	protected synchronized long getNewLinkId() throws Exception {
		if (curLinkId - startLinkId >= 99) {
			startLinkId = getNextSequence("link_id", 10) * 100;
			curLinkId = startLinkId;
		} else {
			curLinkId = curLinkId + 1;
		}

		return curLinkId;
	}

	/**
	 * Uses the same block scheme for entry sequence numbers, drawn from seq_entry_seq_id.
	 */
	protected synchronized long getNewEntrySeq() throws Exception {
		if (curEntrySeq - startEntrySeq >= 99) {
			startEntrySeq = getNextSequence("entry_seq_id", 10) * 100;
			curEntrySeq = startEntrySeq;
		} else {
			curEntrySeq = curEntrySeq + 1;
		}

		return curEntrySeq;
	}

	protected String getTSFunction() {
		// Oracle's expression for the current database timestamp.
		return "SYSTIMESTAMP";
	}
	
	protected String convertStrToTimestamp(String dateStrExpr) {
		// The input must contain at least two quotes. lastFirst is the closing quote of the last
		// literal, and lastSecond its opening quote, searched only before lastFirst.
		int lastFirst = dateStrExpr.lastIndexOf("'");
		int lastSecond = dateStrExpr.substring(0, lastFirst).lastIndexOf("'");
		
		// For "x = 'abc'", the literal 'abc' becomes to_timestamp('abc', 'yyyy-mm-dd
		// hh24:mi:ss.ff') and the prefix "x = " is kept in front. Text after the closing quote is
		// not copied.
		String timeStr = new StringBuilder().append("to_timestamp(").append(dateStrExpr.substring(lastSecond, lastFirst + 1)).
				append(", 'yyyy-mm-dd hh24:mi:ss.ff')").toString();
		
		return new StringBuilder().append(dateStrExpr.substring(0, lastSecond)).append(timeStr).toString();
	}
}
