package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.cache.CachableXRefService;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.xref.KeyValue;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class XRefStoreJdbc extends XRefStore
	implements CachableXRefService, XRefStoreJDBCConstants {
	
	protected String datasource;
	private int length = 17;

	@Override
	public long addEntriesToMapping(
		MapEntry existingEntry,
		MapEntry[] newEntries,
		boolean createObjects)
		throws XRefException {
		validate(existingEntry);
		validate(newEntries);
		Transaction trans = null;
		try {
			newEntries = sort(newEntries);
			trans = TransactionContext.startTransaction();
			trans.getConnection(datasource);

			long linkId = getLinkId(existingEntry);
			if (linkId == -1) { // links don't exist
				throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to add mappings. Existing entry not found: " + existingEntry);
			}

			for (int i = 0; i < newEntries.length; i++) {
				long entryId = -1;
				// add objects that are not stored yet when createObjects is set
				if (createObjects) {
					// check if this is a new object
					entryId = getEntryId(newEntries[i].getObject());
					if (entryId == -1) {
						entryId = getNewEntryId();
						newEntries[i].getObject().setEntryId(entryId);
						executeSQLWrapper(getInsertObjectSqlWrapper(newEntries[i].getObject()));
					} else {
						// entry found, use the existing entry id
						newEntries[i].getObject().setEntryId(entryId);
					}
				} else {
					entryId = getEntryId(newEntries[i].getObject());
					if (entryId == -1) {
						throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to map entry: "+newEntries[i].toString()+" Entry does not exist in object table.");
					} else {
						// entry found, use the existing entry id
						newEntries[i].getObject().setEntryId(entryId);
					}
				}
				long entrySeq = 0;
				if (newEntries[i].getRelationship().getParticipantEntry(newEntries[i].getObject().getParticipant().getId()).isMany()) {
					entrySeq = getNewEntrySeq();
				}			
				executeSQLWrapper(getInsertMappingSqlWrapper(newEntries[i], linkId, entryId, entrySeq));
			}
			// if the entry is audited, update audit information.
			if (newEntries.length > 0) {
				Relationship rel = existingEntry.getRelationship();
				if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
					executeSQLWrapper(getUpdateAuditSqlWrapper(rel, linkId));
				}
			}
			
			trans.commit();
			return linkId;
		} catch (SQLException e) {
			throw createXRefException(e, "ERR_ADD_TO_MAPPING", "Failed to add entries to a mapping.", null);
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_ADD_TO_MAPPING", "Failed to add entries to a mapping.", e);
			}
		} finally {
			Transaction.cleanup(trans);
		}
	}
	
	protected void batchUpdateObject(long entryId, XRefObject newObj, Statement statement) throws Exception {
		StringBuffer sqlBuf = new StringBuffer();
		Participant part = newObj.getParticipant();
		Collection c = newObj.getKeyValues();

		sqlBuf.append("update " + part.getTableName() + " set ");
		if(part.isAuditingEnabled()) {
			sqlBuf.append("modified_date = " + getTSFunction());
			sqlBuf.append(c.size() > 0 ? "," : "");
		}
		Iterator iter = c.iterator();
		if (iter.hasNext()) {
			KeyValue key = (KeyValue) iter.next();
			String value = key.getValue();
			boolean setAsNull = key.isSetAsNull();
			sqlBuf.append(key.getName()+"="+(setAsNull ? "NULL" : getSqlString(value)));
		}
		while (iter.hasNext()) {
			KeyValue key = (KeyValue) iter.next();
			String value = key.getValue();
			boolean setAsNull = key.isSetAsNull();
			sqlBuf.append(","+key.getName()+"="+(setAsNull ? "NULL" : getSqlString(value))+" ");					
		}
		sqlBuf.append(" where entry_id="+entryId);
		statement.addBatch(sqlBuf.toString());
		String sql = "insert into cache_sync( entry_id, rel_id ) values (" + entryId +", ' ')";
		statement.addBatch(sql);
	}
	
	protected String getSqlString(String val) {
		if (val == null)
			return null;
		StringBuffer buf = new StringBuffer();
		buf.append("'");
		for (int i=0; i<val.length(); i++) {
			char c = val.charAt(i);
			if (c=='\'') 
				buf.append("''");
			else
				buf.append(c);
		}
		buf.append("'");
		return buf.toString();
	}
	
	private SQLWrapper getInsertObjectSqlWrapper(XRefObject obj) throws Exception {
		StringBuffer sqlBuf = new StringBuffer();
		Participant part = obj.getParticipant();
		SQLWrapper sqlWrapper = new SQLWrapper();
		ArrayList valueList = new ArrayList();
		ArrayList typeList = new ArrayList();
			
		sqlBuf.append("insert into "+part.getTableName()+"(");
		if(obj.getParticipant().isAuditingEnabled())
			sqlBuf.append(" creation_date,modified_date,");
		sqlBuf.append(" entry_id");

		Iterator iter = obj.getKeyValues().iterator();
		while (iter.hasNext()) {
			KeyValue key = (KeyValue) iter.next();
			sqlBuf.append(", " + key.getName());
		}
		if(obj.getParticipant().isAuditingEnabled())
			sqlBuf.append(") values (" + getTSFunction() +"," + getTSFunction() + ",?");
		else
			sqlBuf.append(") values (?");
		valueList.add(new Long(obj.getEntryId()));
		typeList.add(new Integer(Types.INTEGER));

		iter = obj.getKeyValues().iterator();
		while (iter.hasNext()) {
			KeyValue key = (KeyValue) iter.next();
			sqlBuf.append(", ?");
			valueList.add(key.getValue());
			typeList.add(new Integer(Types.VARCHAR));
		}
		sqlBuf.append(")");

		sqlWrapper.setSql(sqlBuf.toString());
		sqlWrapper.setValueArray(valueList.toArray());
		int[] typeArray = new int[typeList.size()];
		for (int i=0; i < typeArray.length; i++) {
			typeArray[i] = ((Integer)typeList.get(i)).intValue();
		}
		sqlWrapper.setTypeArray(typeArray);
		return sqlWrapper;
	}
	
	private String getLookupObjectSql(XRefObject obj) throws Exception {
		StringBuffer sqlBuf = new StringBuffer();
		Participant part = obj.getParticipant();

		sqlBuf.append("select * from ");
		sqlBuf.append(part.getTableName());

		boolean isFirst = true;
		KeyPart key = null;
		String val = null;
		for (Iterator iter = obj.getParticipant().getKeyParts().iterator(); 
			iter.hasNext();) {
			key = (KeyPart) iter.next();
			val = obj.getKeyValue(key.getName());
			if (val != null) {
				if (isFirst) {
					sqlBuf.append(" where ");
					isFirst = false;
				} else {
					sqlBuf.append(" and ");
				}
				sqlBuf.append(key.getName() + "= ? \n");				
			}
		}
		return sqlBuf.toString();
	}

	private void setLookupObjectSql(XRefObject obj, PreparedStatement ps) throws Exception {
		int i = 1;
		for (Iterator iter = obj.getParticipant().getKeyParts().iterator(); 
			iter.hasNext();) {
			KeyPart key = (KeyPart) iter.next();
			String val = obj.getKeyValue(key.getName());
			if (val != null) {
				if (val.length() > 0){
					 ps.setString(i, val);
				} else {
					if("S".equals(key.getType())) ps.setString(i, "NULL");
					else ps.setInt(i, 0);
				}
				i++;
			}
		}
	}
	
	private void batchInsertMapping(MapEntry entry, long linkId, long entryId, long entrySeq, List sqlList) throws Exception {
		sqlList.add(getInsertMappingSqlWrapper(entry, linkId, entryId, entrySeq));
	}
	
	private SQLWrapper getInsertMappingSqlWrapper(MapEntry[] entries, long linkId, long entryId) throws Exception {
		// maps the first two entries to each other in the relationship's mapping table
		Relationship rel = entries[0].getRelationship();
		Participant part1 = entries[0].getObject().getParticipant();
		Participant part2 = entries[1].getObject().getParticipant();
		long entryId1 = entries[0].getObject().getEntryId();
		long entryId2 = entries[1].getObject().getEntryId();

		String sql = "";
		if (rel.isAuditingEnabled() == false) {
			sql = "insert into "+rel.getMappingTableName()+" ("
							+ part1.getTableName()
							+ ", "
							+ part2.getTableName()
							+ " ) values (?, ?)";
			Object[] valueArray = new Object[]{new Long(entryId1), new Long(entryId2)};
			int[] typeArray = new int[]{Types.INTEGER, Types.INTEGER};
			return new SQLWrapper(sql, valueArray, typeArray);
		} else {
			sql = "insert into "+rel.getMappingTableName()+"("
							+ part1.getTableName()
							+ ", "
							+ part2.getTableName()
							+ ", creation_date, modified_date) values (?, ?, " + getTSFunction() + ", " + getTSFunction() + ")";
			Object[] valueArray = new Object[]{new Long(entryId1), new Long(entryId2)};
			int[] typeArray = new int[]{Types.INTEGER, Types.INTEGER};
			return new SQLWrapper(sql, valueArray, typeArray);		
		}
	}
	
	private SQLWrapper getInsertMappingSqlWrapper(MapEntry entry, long linkId, long entryId, long entrySeq) throws Exception {
		Relationship rel = entry.getRelationship();
		Participant part = entry.getObject().getParticipant();
		entry.getObject().setEntryId(entryId);

		String sql = 	"insert into "+rel.getMappingTableName()+"("						
						+ " link_id, part_id, entry_id, entry_seq) values (?, ?, ?, ?)";
		Object[] valueArray = new Object[]{new Long(linkId), part.getId(), new Long(entryId), new Long(entrySeq)};
		int[] typeArray = new int[]{Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.INTEGER};
		return new SQLWrapper(sql, valueArray, typeArray);
	}
	
	private String getDeleteAssocMappingSql(MapEntry[] entries) throws Exception {
		Relationship rel = entries[0].getRelationship();
		Participant part1 = entries[0].getObject().getParticipant();
		Participant part2 = entries[1].getObject().getParticipant();
		
		long entryId1 = getEntryId(entries[0].getObject());
		long entryId2 = getEntryId(entries[1].getObject());
		if (entryId1 == -1) {
			throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to delete entry: "+entries[0].toString()+" Entry does not exist in object table.");
		}
		if (entryId2 == -1) {
			throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to delete entry: "+entries[1].toString()+" Entry does not exist in object table.");
		}
		String sql = "    delete from "
				+ rel.getMappingTableName()
				+ " where "
				+ part1.getTableName()
				+ " = "
				+ entryId1
				+ " and "
		+ part2.getTableName() + " = " + entryId2;
		return sql;
	}
	
	private String[] getSyncInfoSql(MapEntry[] entries) {
		String[] sqls = new String[entries.length];
		for (int i=0; i<entries.length; i++) {
			sqls[i] = "insert into cache_sync( entry_id, rel_id ) values ("+entries[i].getObject().getEntryId()+","+getSqlString(entries[i].getRelationship().getId())+")";			
		}
		return sqls;
	}
	
	@Override
	public void deleteMappings(MapEntry[] entries) throws XRefException {
		if(entries[0].getRelationship().isIdentityRealtionship()) {
			deleteIdentityMapping(entries);
		} else {
			deleteAssociationMapping(entries);			
		}
	}

	private void deleteAssociationMapping(MapEntry[] entries) throws XRefException {
		validate(entries);
		Transaction trans = null;
		try {
			trans = TransactionContext.startTransaction();
			Connection cn = trans.getConnection(datasource);
			Statement statement = trans.createStatement(cn);

			String sql = getDeleteAssocMappingSql(entries);
			statement.execute(sql);
			if (statement.getUpdateCount() <= 0) {
				throw new XRefException("ERR_DELETE_MAPPINGS", "Failed to delete mapping, mapping not found.");
			}

			String syncSqls[] = getSyncInfoSql(entries);
			for (String syncSql : syncSqls) {
				statement.addBatch(syncSql);
			}
						
			statement.executeBatch();

			trans.commit();					
		}  catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_DELETE_MAPPINGS", "Failed to delete mappings.", e);
			}
		} finally {
			Transaction.cleanup(trans);
		}
	}

	private void deleteIdentityMapping(MapEntry[] entries) throws XRefException {
		validate(entries);
		Transaction trans = null;
		try {
			trans = TransactionContext.startTransaction();
			long linkId = -1;
			for (int i = 0; i < entries.length; i++) {
				if (i==0) {
					linkId = getLinkId(entries[0]);
				}
					deleteMapping(entries[i]);
			}
			if (entries.length > 0) {
				trans.getConnection(datasource);
				Relationship rel = entries[0].getRelationship();
				// update or remove the audit information of the link
				if (rel.isAuditingEnabled() && linkId != -1) { // linkId == -1 means the mapped entries were not found.
					long mappings_count = getMappingsCount(rel, linkId);
					if (mappings_count == 0) {
						if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
							executeSQLWrapper(getDeleteAuditSqlWrapper(rel, linkId));
						}
					} else {
						if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
							executeSQLWrapper(getUpdateAuditSqlWrapper(rel, linkId));
						}
					}
				}
			}
			trans.commit();
					
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_DELETE_MAPPINGS", "Failed to delete mappings.", e);
			}
		} finally {
			Transaction.cleanup(trans);
		}
	}
	
	public void deleteMapping(MapEntry entry) throws Exception {
		Transaction trans = null;
		try {
			trans = TransactionContext.startTransaction();
			Connection cn = trans.getConnection(datasource);
			long entryId = getEntryId(entry.getObject());
			
			if (entryId == -1) {
				throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to delete entry: "+entry.toString()+" Entry does not exist in object table.");				
			}
			Statement statement = trans.createStatement(cn);
			batchDeleteMapping(entry, entryId, statement);				

			int[] counts = statement.executeBatch();

			// nothing was deleted from the mapping table
			if (counts != null && counts.length > 0 && counts[0] == 0) {
				throw new XRefException("ERR_ENTRY_NOT_FOUND", "Failed to delete entry: "+entry.toString()+" Entry does not exist in mapping table.");
			}
			trans.commit();
		} finally {
			Transaction.cleanup(trans);
		}
	}
	
	private SQLWrapper[] getDeleteMappingSqlWrapper(MapEntry entry, long entryId) {
		Relationship rel = entry.getRelationship();
		SQLWrapper[] sqlWrappers = new SQLWrapper[2];
		String sql = "delete from " + rel.getMappingTableName() + " where entry_id=?";
		Object[] valueArray = new Object[]{(Long)entryId};
		int[] typeArray = new int[]{Types.INTEGER};
		sqlWrappers[0] = new SQLWrapper(sql, valueArray, typeArray);
		
		String sql1 = "insert into cache_sync (entry_id, rel_id) values (?, ?)";
		Object[] valueArray1 = new Object[]{(Long)entryId, rel.getId()};
		int[] typeArray1 = new int[]{Types.INTEGER, Types.VARCHAR};
		sqlWrappers[1] = new SQLWrapper(sql1, valueArray1, typeArray1);
		return sqlWrappers;
	}

	protected void batchDeleteMapping(
		MapEntry entry,
		long entryId,
		Statement statement)
		throws Exception {
		Relationship rel = entry.getRelationship();
		String sql = "delete from " + rel.getMappingTableName() + " where entry_id=" + entryId;
		statement.addBatch(sql);
		sql = "insert into cache_sync( entry_id, rel_id ) values (" + entryId +","+getSqlString(rel.getId())+")";
		statement.addBatch(sql);
		entry.getObject().setEntryId(entryId);
	}

	@Override
	public void deleteObjects(XRefObject[] objects) throws XRefException {
		validate(objects);
		Transaction trans = null;
		try {
			objects = sort(objects);
			trans = TransactionContext.startTransaction();
			// check the existence of every object before deleting any
			for (int i=0; i<objects.length; i++) {
				long entryId = getEntryId(objects[i]);
				if (entryId == -1) {
					throw new XRefException("ERR_ENTRY_NOT_FOUND", "Cannot perform delete. This entity instance does not exist.");
				}
				objects[i].setEntryId(entryId);
			}
			for (int i=0; i<objects.length; i++) {
				deleteObject(objects[i]);
			}
			trans.commit();
		} catch (Exception e) {
			if (e instanceof XRefException) {
				throw (XRefException) e;
			} else {
				throw new XRefException("ERR_DELETE_OBJECTS", "Failed to delete objects.", e);
			}
		} finally {
			Transaction.cleanup(trans);
		}
	}

}
