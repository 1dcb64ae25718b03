package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.cache.CachableXRefService;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext_Filter;
import com.tibco.bw.palette.smartmapper.common.xref.DateTimeUtil;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class XRefStoreJdbc extends XRefStore implements CachableXRefService, XRefStoreJDBCConstants {

	
	
	protected String datasource;
	
	/**
	 * 
	 * @param rel relationship to extract
	 * @param context Extraction criteria
	 * @return String buff having transformed where clause
	 * @throws SQLException
	 */
	protected StringBuffer getWhereCluseForGetIdentityRelationshipList(
					Relationship rel,
					BulkExtractContext context) throws SQLException, XRefException {
		
		StringBuffer sqlBuf = new StringBuffer();

		HashMap partEntries = new HashMap();
		StringBuffer relAuditQry = null; 

		Iterator<BulkExtractContext_Filter>  extractionFilterItr = context.getExtractionFilter().iterator();
		while (extractionFilterItr.hasNext()) {
			BulkExtractContext_Filter extractionFilter = extractionFilterItr.next();
			String partField = extractionFilter.getParticipant_name();

			if (partField.equals("")) {
				continue;
			}

			// valid format for field name expected here is
			// partName.fieldName
			// or
			// a non partialized field name
			String field = partField;
			String partName = "";
			if (partField.indexOf('.') != -1) {
				// if we have a dot (.) in the criteria then it must be
				// a participant key field name
				partName = partField.substring(0, partField.indexOf('.'));
				String fieldName =
					partField.substring(partField.indexOf('.') + 1);

				if (rel.getParticipantByName(partName) == null) {
					throw new XRefException(
							"ERR_INVALID_ENTITY",
							"Invalid participant name, <"
							+ partName + "> not present. ");
				}

				Participant part = rel.getParticipantByName(partName);
				if (!fieldName.equals("createTimestamp")
						&& !fieldName.equals("updateTimestamp")
						&& !part.isValidKey(fieldName)) {
					throw new XRefException(
						"ERR_INVALID_ARGS",
						"Invalid participantFieldName : "
							+ fieldName
							+ " no such field for participant : "
							+ part.getName());
				}

				field =
					part.getTableName() + "." + fieldName;
			}

			if (partName.equals("")) {
				// only timestamps are allowed without a participant name
				if ( (!field.equals("createTimestamp"))
					&& (!field.equals("updateTimestamp"))) {
					throw new XRefException(
						"ERR_INVALID_ENTITY",
						"Empty participant name. "
							+ "Field name <"
							+ partField
							+ "> is missing a dot (.). "
							+ "Please use  <partName>.<key> format. ");
				}
			} else {
				if (rel.getParticipantByName(partName) == null) {
					throw new XRefException(
						"ERR_INVALID_ENTITY",
						"Invalid participant name, <"	+ partName + "> not present. "	);
				}
			}

			String where = extractionFilter.getWhere();
			String orWhere = extractionFilter.getOrWhere();
			if (where.equals("") && orWhere.equals("")) {
				throw new XRefException(
					"ERR_INVALID_ARGS",
					"Either 'where' or 'orWhere' value must be "
						+ "provided for participant field : "
						+ partField);
			}
			String value = where.equals("") ? orWhere : where;

			if (field.equals("createTimestamp")
				|| field.equals("updateTimestamp")) {
				field =
					(field.equals("createTimestamp")
						? "creation_date"
						: "modified_date");
				value = convertDateStrFormat(value);
				value = convertStrToTimestamp(value);
			}

			if (partName.equals("")) {
				if (!rel.isAuditingEnabled())
					continue;

				if (relAuditQry == null) { // first time thru
					relAuditQry = new StringBuffer();
					relAuditQry.append(" select link_id from "
						+ rel.getAuditTableName());
					relAuditQry.append(" where " + field + " " + value + "\n");
				} else {
					if (!where.equals("")) {
						relAuditQry.append(" and " + field + " " + value + "\n");
					} else {
						relAuditQry.append(" or " + field + " " + value + "\n");
					}
				}
			} else {

				StringBuffer partSelectionQry = (StringBuffer) partEntries.get(partName);
				if (partSelectionQry == null) {
					partSelectionQry = new StringBuffer();
					if (partName.equals("")) {
						partSelectionQry.append(" select link_id from " + rel.getAuditTableName());
					}
					partSelectionQry.append(" select entry_id from " + rel.getParticipantByName(partName).getTableName());
					partSelectionQry.append(" where " + field + " " + value + "\n");
					partEntries.put(partName, partSelectionQry);
				} else {
					if (!where.equals("")) {
						partSelectionQry.append(" and " + field + " " + value + "\n");
					} else {
						partSelectionQry.append(" or " + field + " " + value + "\n");
					}
				}
			}
		}

		Iterator partEntriesItr = partEntries.values().iterator();
		boolean first = true;
		while (partEntriesItr.hasNext()) {
			StringBuffer partSelectionQry = (StringBuffer) partEntriesItr.next();

			if (first) {
				sqlBuf
					.append(" where r.link_id in ( "
					+ "\n"
					+ " select distinct link_id \n"
					+ " from "
					+ rel.getMappingTableName()
					+ " r \n"
					+ " where ");
				sqlBuf
					.append(
						" r.entry_id in ( "
							+ partSelectionQry
							+ " ) \n");
				first = false;
			} else {
				sqlBuf
					.append(
						" or r.entry_id in ( "
							+ partSelectionQry
							+ " ) \n");
			}
		}

		if (partEntries.size() > 0) {
			sqlBuf.append(" )");
		}

		if (relAuditQry != null) {
			if (partEntries.size() > 0) {
				sqlBuf.append(" or r.link_id in ( "	+ relAuditQry + " ) ");
			} else {
				sqlBuf.append(" where r.link_id in ( " + relAuditQry + " ) ");
			}
		}
		return sqlBuf;

	}
	
	protected String convertStrToTimestamp(String value) {
		
		return value;
	}

	/**
	 * 
	 * @param rel relationship to extract
	 * @param context extraction criteria
	 * @return String buff having the additional where conditions
	 * @throws SQLException
	 * @throws XRefException
	 */
	protected StringBuffer getWhereCluseForGetAssociationRelationshipList(
			Relationship rel, 
			BulkExtractContext context)
			throws SQLException, XRefException {
		boolean isFirstTimestampCondition = true;
		List<String> auditQueryList = new ArrayList<String>();
		StringBuffer sqlBuf = new StringBuffer();

		HashMap partEntries = new HashMap();

		
		Iterator<BulkExtractContext_Filter>  extractionFilterItr = context.getExtractionFilter().iterator();
		
		while (extractionFilterItr.hasNext()) {
			BulkExtractContext_Filter extractionFilter = extractionFilterItr.next();
			String partField = extractionFilter.getParticipant_name();

			if (partField.equals("")) {
				continue;
			}

			// valid format for field name expected here is
			// partName.fieldName
			// or
			// a non partialized field name
			String field = partField;
			String partName = "";
			if (partField.indexOf('.') != -1) {
				// if we have a dot (.) in the criteria then it must be
				// a participant key field name
				partName = partField.substring(0, partField.indexOf('.'));
				String fieldName =
					partField.substring(partField.indexOf('.') + 1);

				if (rel.getParticipantByName(partName) == null) {
					throw new XRefException(
						"ERR_INVALID_ENTITY",
						"Invalid participant name, <"
							+ partName
							+ "> not present. ");
				}

				Participant part = rel.getParticipantByName(partName);
				if (!fieldName.equals("createTimestamp")
					&& !fieldName.equals("updateTimestamp")
					&& !part.isValidKey(fieldName)) {
					throw new XRefException(
						"ERR_INVALID_ARGS",
						"Invalid participantFieldName : "
							+ fieldName
							+ " no such field for participant : "
							+ part.getName());
				}

				field =
					part.getTableName() + "." + fieldName;
			}

			if (partName.equals("")) {
				// only timestamps are allowed without a participant name
				if ( (!field.equals("createTimestamp"))
						&& (!field.equals("updateTimestamp"))) {
					throw new XRefException(
						"ERR_INVALID_ENTITY",
						"Empty participant name. "
							+ "Field name "
							+ partField
							+ " is missing a dot (.). "
							+ "Please use <partName>.<key> format. ");
				}
			} else {
				if (rel.getParticipantByName(partName) == null) {
					throw new XRefException(
						"ERR_INVALID_ENTITY",
						"Invalid participant name, "	+ partName + " not present. ");
				}
			}

			String where = extractionFilter.getWhere();
			String orWhere = extractionFilter.getOrWhere();
			if (where.equals("") && orWhere.equals("")) {
				throw new XRefException(
					"ERR_INVALID_ARGS",
					"Either 'where' or 'orWhere' value must be "
						+ "provided for participant field : "
						+ partField);
			}
			String value = where.equals("") ? orWhere : where;

			if (field.equals("createTimestamp")
				|| field.equals("updateTimestamp")) {
				field =
					(field.equals("createTimestamp")
						? "creation_date"
						: "modified_date");
				value = convertDateStrFormat(value);
				value = convertStrToTimestamp(value);
			}

			if (partName.equals("")) {
				if (!rel.isAuditingEnabled())
					continue;

				if (isFirstTimestampCondition) { // first time thru
					auditQueryList.add(" t0." + field + " " + value + "\n");
					isFirstTimestampCondition = false;
				} else {
					if (!where.equals("")) {
						auditQueryList.add(" and t0." + field + " " + value + "\n");
					} else {
						auditQueryList.add(" or t0." + field + " " + value + "\n");
					}
				}
			} else {
				StringBuffer partSelectionQry = (StringBuffer) partEntries.get(partName);
				if (partSelectionQry == null) {
					partSelectionQry = new StringBuffer();
					partSelectionQry.append(" select entry_id from "
							+ rel.getParticipantByName(partName).getTableName());
					partSelectionQry.append(" where " + field + " " + value + "\n");
					partEntries.put(partName, partSelectionQry);
				} else {
					if (!where.equals("")) {
						partSelectionQry.append(" and " + field + " " + value + "\n");
					} else {
						partSelectionQry.append(" or " + field + " " + value + "\n");
					}
				}
			}
		}

		List<String> partQueryList = new ArrayList<String>();
		Iterator partEntriesItr = partEntries.keySet().iterator();
		boolean first = true;
		while (partEntriesItr.hasNext()) {
			String partName = (String) partEntriesItr.next();
			StringBuffer partSelectionQry = (StringBuffer) partEntries.get(partName);

			if (first) {
				partQueryList.add(" t0."
						+ rel.getParticipantByName(partName).getTableName()
						+ " in ( "
						+ partSelectionQry
						+ " ) \n"); 
				first = false;
			} else {
				partQueryList.add(" or t0."
							+ rel.getParticipantByName(partName).getTableName()
							+ " in ( "
							+ partSelectionQry	+ " ) \n"); 
			}
		}

		if (auditQueryList.size() > 0 && partEntries.size() > 0) {
			sqlBuf.append(" and ( ");
			sqlBuf.append(" (" + getQuery(auditQueryList) + " )");
			sqlBuf.append(" or ");
			sqlBuf.append(" (" + getQuery(partQueryList) + " )");
			sqlBuf.append(" )");
		} else if (auditQueryList.size() > 0) {
			sqlBuf.append(" and ( " + getQuery(auditQueryList) + " )");
		} else if (partQueryList.size() > 0) {
			sqlBuf.append(" and ( " + getQuery(partQueryList) + " )");
		}
		return sqlBuf;
	}

	private String getQuery(List<String> auditQueryList) {
		StringBuffer sb = new StringBuffer();
		for(String query : auditQueryList) {
			sb.append(query);
		}
		return sb.toString();
	}

	protected ResultSet getAssociationRelationshipListResultSet(Relationship rel, Transaction trans, 
			BulkExtractContext context) throws Exception {

		StringBuffer sqlBuf = new StringBuffer();

		sqlBuf.append("select ");
		if (rel.isAuditingEnabled()) {
			sqlBuf.append("t0.creation_date, t0.modified_date,  ");
		}
		Object[] parts = rel.getParticipantEntries().toArray();

		Participant part1 =	((Relationship.ParticipantEntry) parts[0]).getParticipant();
		Participant part2 =	((Relationship.ParticipantEntry) parts[1]).getParticipant();

		boolean selectClauseFirstEntry = true;
		Iterator iter1 = part1.getKeyParts().iterator();
		while (iter1.hasNext()) {
			if (!selectClauseFirstEntry)
				sqlBuf.append(", ");

			KeyPart key = (KeyPart) iter1.next();
			sqlBuf.append(" " + part1.getTableName() + "." + key.getName() + " ");
			selectClauseFirstEntry = false;
		}

		String partTableName = part1.getTableName();
		if (part1.isAuditingEnabled()) {
			sqlBuf.append(", " + partTableName + ".creation_date");
			sqlBuf.append(", " + partTableName + ".modified_date");
		}

		Iterator iter2 = part2.getKeyParts().iterator();
		while (iter2.hasNext()) {
			KeyPart key = (KeyPart) iter2.next();
			sqlBuf.append(", ");			
			sqlBuf.append(" " + part2.getTableName() + "." + key.getName() + " ");
		}

		partTableName = part2.getTableName();
		if (part2.isAuditingEnabled()) {
			sqlBuf.append(", " + partTableName + ".creation_date");
			sqlBuf.append(", " + partTableName + ".modified_date");
		}

		// mapping table is joined twice, as t0 and t1
		sqlBuf.append(" from " + rel.getMappingTableName() +" t0" + ", "+ part1.getTableName());
		sqlBuf.append(", " + rel.getMappingTableName() +" t1" + ", "+ part2.getTableName());
        sqlBuf.append(" where " + getRelationshipListWhereClause(rel));
        

		if (context.getExtractionFilter() != null) {
			sqlBuf.append(getWhereCluseForGetAssociationRelationshipList(rel, context));
		}

		Connection cn = trans.getConnection(datasource);

		try {
            PreparedStatement ps = trans.prepareStatement(cn, sqlBuf.toString());

            int maxRows = context.getMaxRows();
            
            if (maxRows != 0)
            {
            	ps.setMaxRows(maxRows);
            }

            return trans.executeQuery(ps);
                   
            
			
		} catch (SQLException e) {
			throw createXRefException(
					e,
					"ERR_LOOKUP",
					"Failed to extract objects.",
					sqlBuf == null ? null : sqlBuf.toString());
		}

	}
	
	
	protected ResultSet getEntityListResultSet(Participant part, Transaction trans,
			BulkExtractContext context) throws Exception {
		StringBuffer sqlBuf = new StringBuffer();

		sqlBuf.append("select entry_id,");
		if (part.isAuditingEnabled()) {
			sqlBuf.append("creation_date, modified_date,  ");
		}

		int i = 0;
		Iterator iter = part.getKeyParts().iterator();
		while (iter.hasNext()) {
			i++;
			KeyPart key = (KeyPart) iter.next();
			sqlBuf.append(" " + key.getName());
			if (((part.getKeyParts().size() > 1)
				&& (i != part.getKeyParts().size()))) {
				sqlBuf.append(", ");
			}
		}

		sqlBuf.append(" from " + part.getTableName());

		if (context.getExtractionFilter() != null) {
			sqlBuf.append(getWhereCluseForGetEntityList(part, context));
		}

		Connection cn = trans.getConnection(datasource);

		try 
		{
			
			PreparedStatement ps = trans.prepareStatement(cn, sqlBuf.toString());

            int maxRows = context.getMaxRows();
            
            if (maxRows != 0)
            {
            	ps.setMaxRows(maxRows);
            }

            return trans.executeQuery(ps);
                   
            
		
		} catch (SQLException e) {
			
			throw createXRefException(
					e, "ERR_LOOKUP",
					"Failed to extract objects.",
					sqlBuf == null ? null : sqlBuf.toString());
		}

	}

	String convertDateStrFormat(String dateStrExpr) {
		String newDateStr;
		int dateStrStartChar = 0;
		for (int i =0; i < dateStrExpr.length(); i++)
		{
			if (Character.isDigit(dateStrExpr.charAt(i)))
			{
				dateStrStartChar = i;
				break;
			}
		}
		String dateStr = dateStrExpr.substring(dateStrStartChar);
		if (dateStr.indexOf('T') > 0) {
			Timestamp ts =
				new Timestamp(DateTimeUtil.parseDateTime(dateStr).getTime());
			newDateStr =
				dateStrExpr.substring(0, dateStrStartChar)
					+ "'"
					+ ts.toString()
					+ "'";
		} else {
			Timestamp date =
				new Timestamp(DateTimeUtil.parseDate(dateStr).getTime());
			newDateStr =
				dateStrExpr.substring(0, dateStrStartChar)
					+ "'"
					+ date.toString()
					+ "'";
		}
		return newDateStr;
	}

	/**
	   *
	   * @param part  participant to extract
	   * @param context extraction criteria
	   * @return String buff having transformed where clause
	   * @throws SQLException
	   */
	protected StringBuffer getWhereCluseForGetEntityList(
			Participant part,
			BulkExtractContext context)
			throws SQLException, XRefException {

		StringBuffer sqlBuf = new StringBuffer();
		boolean first = true;

		Iterator<BulkExtractContext_Filter>  extractionFilterItr = context.getExtractionFilter().iterator();
		
		while (extractionFilterItr.hasNext()) {
			BulkExtractContext_Filter extractionFilter = extractionFilterItr.next();
			String field = extractionFilter.getParticipant_name();

			if (field.equals("")) {
				continue;
			}

			String where = extractionFilter.getWhere();
			String orWhere = extractionFilter.getOrWhere();
			if (where.equals("") && orWhere.equals("")) {
				throw new XRefException(
					"ERR_INVALID_ARGS",
					"Either 'where' or 'orWhere' value must be "
						+ "provided for entity field : "
						+ field);
			}
			String value = where.equals("") ? orWhere : where;

			if (field.equals("createTimestamp")
				|| field.equals("updateTimestamp")) {
				field =
					(field.equals("createTimestamp")
						? "creation_date"
						: "modified_date");
				value = convertDateStrFormat(value);
				value = convertStrToTimestamp(value);
			} else {
				if (!part.isValidKey(field)) {
					throw new XRefException(
						"ERR_INVALID_ARGS",
						"Invalid participantFieldName : "
							+ field
							+ " no such field for participant : "
							+ part.getName());
				}
			}

			if (first) {
				sqlBuf.append(" where " + field + " " + value + "\n");
				first = false;
			} else {
				if (!where.equals("")) {
					sqlBuf.append(" and " + field + " " + value + "\n");
				} else {
					sqlBuf.append(" or " + field + " " + value + "\n");
				}
			}
		}

		return sqlBuf;

	}

	
}
