package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.cache.CachableXRefService;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionException;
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class XRefStoreJdbc extends XRefStore implements CachableXRefService, XRefStoreJDBCConstants {

    protected String datasource;

    private ResultSet getIdentityLookupResultSetForNonKeyLookup(
            Transaction trans, MapEntry entry, Participant part)
            throws XRefException, TransactionException {

        StringBuffer sql = null;
        try {
            Connection cn = trans.getConnection(datasource);
            sql = new StringBuffer();
            createIdentityLookupSelect(entry, part, sql);
            // create where clause for relationships
            boolean isFirst = true;
            // The returned key values are not used here; the loop below reads each value by name
            // instead.
            entry.getObject().getKeyValues();
            for (Iterator iter = entry.getObject().getParticipant()
                    .getKeyParts()
                    .iterator(); iter.hasNext();) {
                KeyPart key = (KeyPart) iter.next();
                String value = entry.getObject().getKeyValue(key.getName());
                // Null key values are left out of the where clause entirely, so a lookup with a
                // missing key matches any value in that column rather than requiring it to be
                // null.
                if (value != null) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sql.append(" and");
                    }
                    sql.append(" e.").append(key.getName()).append("=?\n");
                }
            }

            // Appended after the key predicates; the clause starts with " and", so it relies on at
            // least one key predicate having been written before it.
            createIdentityLookupWhereClause(sql, entry, part);
            PreparedStatement ps = trans
                                      .prepareStatement(cn,
                                                        sql.toString());
            // Binds only the key values that are non-null, in key-part order, starting at index 1;
            // this must match the loop above, which emitted one "e.<name>=?" per non-null value in
            // the same order, or parameters shift onto the wrong columns.
            setParticipantWhereClauseForNonKeyLookup(entry.getObject()
                                                          .getParticipant(),
                                                     ps,
                                                     entry.getObject());
            return trans.executeQuery((ps));
        } catch (SQLException e) {
            throw createXRefException(
                                      e,
                                      "ERR_LOOKUP",
                                      "Failed to lookup mapping.",
                                      sql == null ? null : sql.toString());
        }
    }

    private ResultSet getAssociationLookupResultSetForNonKeyLookup(
            Transaction trans, MapEntry entry, Participant part)
            throws XRefException, TransactionException {

        StringBuffer sql = null;
        try {
            Connection cn = trans.getConnection(datasource);
            sql = new StringBuffer();
            createAssociationLookupSelect(entry, part, sql);

            // create where clause for relationships
            boolean isFirst = true;
            for (Iterator iter = entry.getObject().getParticipant()
                    .getKeyParts()
                    .iterator(); iter.hasNext();) {
                KeyPart key = (KeyPart) iter.next();
                String value = entry.getObject().getKeyValue(key.getName());
                // Same rule as the identity variant: the first non-null value opens the clause and
                // later ones are joined with " and", so the order of bound parameters follows the
                // order of non-null key parts.
                if (isFirst) {
                    if (value != null) {
                        sql.append(" e.").append(key.getName()).append("=?\n");
                        isFirst = false;
                    }
                } else {
                    if (value != null) {
                        sql.append(" and e.").append(key.getName()).append("=?\n");
                    }
                }
            }
            // complete where clause
            createAssociationLookupWhereClause(sql, entry, part);
            PreparedStatement ps = trans
                                      .prepareStatement(cn,
                                                        sql.toString());

            setParticipantWhereClauseForNonKeyLookup(entry.getObject()
                                                          .getParticipant(),
                                                     ps,
                                                     entry.getObject());
            return trans.executeQuery((ps));
        } catch (SQLException e) {
            throw createXRefException(
                                      e,
                                      "ERR_LOOKUP",
                                      "Failed to lookup mapping.",
                                      sql == null ? null : sql.toString());
        }
    }

    /**
     * Binding rule for partial-key lookups: parameter i is the i-th non-null key value of obj, so
     * the index only advances for values actually present. Example: parts a, b, c with b null bind
     * a to 1 and c to 2.
     */
    private void setParticipantWhereClauseForNonKeyLookup(Participant part, PreparedStatement ps,
            XRefObject obj) throws SQLException {
        Iterator iter = part.getKeyParts()
                            .iterator();
        int i = 1;
        while (iter.hasNext()) {
            KeyPart key = (KeyPart) iter.next();
            String value = obj.getKeyValue(key.getName());
            if (value != null) {
                ps.setString(i++, value);
            }

        }
    }

    /**
     * This method supports looking up an object in XRef. It returns all found
     * keys of the given object.
     * 
     * @param object
     * @return the found results, or null if nothing was found
     * @throws XRefException
     */
    @Override
    public LookupResult[] lookupObject(XRefObject object) throws XRefException {
        // Full-key objects take the strict validation; objects missing a key are only checked for
        // whether a non-key lookup is allowed.
        if (isKeyProvided(object)) {
            validate(object);
        } else {
            validatePermitNonKey(object);
        }
        LookupResult[] results = null;

        Transaction trans = null;
        try {
            trans = TransactionContext.startTransaction();
            Connection cn = trans.getConnection(datasource);

            PreparedStatement ps = trans.prepareStatement(cn,
                                                          getLookupObjectSql(object));
            setLookupObjectSql(object, ps);

            ResultSet rs = trans.executeQuery(ps);
            ArrayList resultsList = new ArrayList();
            while (rs.next()) {
                resultsList.add(extractResult(object, rs));
            }
            // Returns null rather than an empty array when nothing matches; callers must check for
            // null.
            if (resultsList.size() > 0) {
                results = new LookupResult[resultsList.size()];
                results = (LookupResult[]) resultsList.toArray(results);
            }
            trans.commit();
            return results;
        } catch (Exception e) {
            // XRefExceptions pass through unchanged so their own codes are kept; any other failure
            // is wrapped as ERR_LOOKUP.
            if (e instanceof XRefException)
                throw (XRefException) e;
            throw new XRefException("ERR_LOOKUP", "Failed to lookup object.", e);
        } finally {
            Transaction.cleanup(trans);
        }
    }

    /**
     * Builds a result for a lookup by object: every key part of the participant is copied from the
     * row, and the link id is -1 because no mapping is involved.
     */
    protected LookupResult extractResult(XRefObject xrefObject, ResultSet rs) throws Exception {
        // Entry id -1 marks the object as not yet tied to a store entry; the real id is taken from
        // entry_id below.
        MapEntry entry = new MapEntry(null, new XRefObject(xrefObject.getParticipant(), null, -1));
        KeyPart key = null;
        Participant participant = xrefObject.getParticipant();
        for (Iterator iter = participant.getKeyParts()
                                        .iterator(); iter.hasNext();) {
            key = (KeyPart) iter.next();
            boolean isKey = key.getIsKey()
                               .equals("Y");
            boolean isRequired = key.getIsRequired()
                                    .equals("Y");
            entry.getObject()
                 .addKeyValue(key.getName(), rs.getString(key.getName()),
                              isKey, isRequired);
        }
        XRefStoreUtilities.addPartAuditInfo(participant, rs, entry);
        return new LookupResult(-1, entry, rs.getLong("entry_id"));
    }

    protected LookupResult extractResult(MapEntry entry, Participant part, ResultSet rs)
            throws Exception {
        // Also writes the source entry id back onto the passed entry object, so the caller's entry
        // is changed as a side effect.
        long linkId = rs.getLong("link_id");
        long targetEntryId = rs.getLong("target_entry_id");
        long sourceEntryId = rs.getLong("source_entry_id");
        MapEntry foundEntry = new MapEntry(entry.getRelationship(), new XRefObject(part, null,
                                                                                   targetEntryId));
        entry.getObject()
             .setEntryId(sourceEntryId);
        KeyPart key = null;

        for (Iterator iter = part.getKeyParts()
                                 .iterator(); iter.hasNext();) {
            key = (KeyPart) iter.next();
            boolean isKey = key.getIsKey()
                               .equals("Y");
            boolean isRequired = key.getIsRequired()
                                    .equals("Y");
            foundEntry.getObject()
                      .addKeyValue(key.getName(), rs.getString(key.getName()),
                                   isKey, isRequired);
        }
        Relationship rel = entry.getRelationship();
        XRefStoreUtilities.addAuditInfo(rel, part, rs, foundEntry);

        return new LookupResult(linkId, foundEntry, targetEntryId);
    }

    protected ResultSet getLookupResultSet(MapEntry entry, Participant part, Transaction trans)
            throws Exception {
        Relationship relationship = entry.getRelationship();

        // all key fields are supplied
        if (isKeyProvided(entry)) {
            if (relationship.isIdentityRealtionship()) {
                return getIdentityLookupResultSet(trans, entry, part);
            }
            return getAssociationLookupResultSet(trans, entry, part);
        }

        // we are going in here only if one of the "key" fields is not supplied.
        if (relationship.isIdentityRealtionship()) {
            return getIdentityLookupResultSetForNonKeyLookup(trans, entry, part);
        }
        return getAssociationLookupResultSetForNonKeyLookup(trans, entry, part);
    }

    private ResultSet getAssociationLookupResultSet(Transaction trans, MapEntry entry,
            Participant part) throws XRefException, TransactionException {

        StringBuffer sql = null;
        try {
            Connection cn = trans.getConnection(datasource);
            sql = new StringBuffer();
            createAssociationLookupSelect(entry, part, sql);

            // create where clause for relationships
            boolean isFirst = true;

            for (Iterator iter = entry.getObject().getParticipant()
                    .getKeyParts()
                    .iterator(); iter.hasNext();) {
                KeyPart key = (KeyPart) iter.next();
                // With all keys supplied, only parts flagged "Y" as key are filtered on; non-key
                // values on the entry are ignored by this query.
                if (key.getIsKey()
                       .equals("Y")) {
                    if (isFirst) {
                        sql.append(" e.").append(key.getName()).append("=?\n");
                        isFirst = false;
                    } else {
                        sql.append(" and e.").append(key.getName()).append("=?\n");
                    }
                }
            }
            // complete where clause
            createAssociationLookupWhereClause(sql, entry, part);

            PreparedStatement ps = trans
                                      .prepareStatement(cn,
                                                        sql.toString());

            // The binding helper must produce parameters in the same key-part order as the
            // placeholders written above.
            setParticipantWhereClause(entry.getObject()
                                           .getParticipant(),
                                      ps,
                                      entry.getObject());

            return trans.executeQuery((ps));
        } catch (SQLException e) {
            throw createXRefException(
                                      e,
                                      "ERR_LOOKUP",
                                      "Failed to lookup mapping.",
                                      sql == null ? null : sql.toString());
        }
    }

    private ResultSet getIdentityLookupResultSet(Transaction trans, MapEntry entry, Participant part)
            throws XRefException, TransactionException {

        StringBuffer sql = null;
        try {
            Connection cn = trans.getConnection(datasource);
            sql = new StringBuffer();
            createIdentityLookupSelect(entry, part, sql);

            // create where clause for relationships
            boolean isFirst = true;

            for (Iterator iter = entry.getObject().getParticipant().getKeyParts().iterator(); iter
                    .hasNext();) {
                KeyPart key = (KeyPart) iter.next();
                if (key.getIsKey()
                       .equals("Y")) {
                    if (isFirst) {
                        sql.append(" e.").append(key.getName()).append("=?\n");
                        isFirst = false;
                    } else {
                        sql.append(" and e.").append(key.getName()).append("=?\n");
                    }
                }
            }
            // complete where clause
            createIdentityLookupWhereClause(sql, entry, part);

            PreparedStatement ps = trans
                                      .prepareStatement(cn,
                                                        sql.toString());

            setParticipantWhereClause(entry.getObject()
                                           .getParticipant(),
                                      ps,
                                      entry.getObject());

            return trans.executeQuery((ps));
        } catch (SQLException e) {
            throw createXRefException(
                                      e,
                                      "ERR_LOOKUP",
                                      "Failed to lookup mapping.",
                                      sql == null ? null : sql.toString());
        }
    }

    /**
     * Joins the source entry (e) to its mapping row (m), then to every other mapping row sharing
     * the same link_id (m2) for the target participant, and to that participant's entry (o). Rows
     * come back ordered by link_id so results from the same link stay together.
     */
    protected void createIdentityLookupWhereClause(StringBuffer sql, MapEntry entry,
            Participant part) {
        sql.append(" and m.part_id = ")
           .append(getSqlString(entry.getObject()
                                     .getParticipant()
                                     .getId()))
           .append(" \n")
           .append(" and m2.part_id = ")
           .append(getSqlString(part.getId()))
           .append("\n")
           .append(" and m.entry_id = e.entry_id \n")
           .append(" and m2.link_id = m.link_id \n")
           .append(" and o.entry_id = m2.entry_id \n");

        Relationship rel = entry.getRelationship();
        if (rel.isAuditingEnabled()) {
            // The audit table a0 is only joined when auditing is on; it is in the from list under
            // the same condition, so the two must stay in step.
            sql.append(" and m.link_id = a0.link_id \n");
        }
        sql.append(" order by  m.link_id \n");

    }

    /**
     * For associations the mapping table has one column per participant, named after that
     * participant's table, which holds the entry id; the source column joins to e and the target
     * column to o.
     */
    protected void createAssociationLookupWhereClause(StringBuffer sql, MapEntry entry,
            Participant part) {
        sql.append(" and m.")
           .append(entry.getObject()
                        .getParticipant()
                        .getTableName())
           .append(" = e.entry_id \n")
           .append(" and o.entry_id = m.")
           .append(part.getTableName())
           .append(" \n");
    }

    protected void createIdentityLookupSelect(MapEntry entry, Participant part, StringBuffer sql) {
        String entryTable = entry.getObject()
                                 .getParticipant()
                                 .getTableName();
        Relationship rel = entry.getRelationship();
        String mappingTable = rel.getMappingTableName();
        String otherEntryTable = part.getTableName();
        if (rel.isAuditingEnabled()) {
            // Column aliases link_id, target_entry_id and source_entry_id are read by name in
            // extractResult, so renaming them here breaks result extraction.
            sql.append("select a0.creation_date, a0.modified_date, m.link_id link_id, m2.entry_id target_entry_id, e.entry_id source_entry_id ");
        } else {
            sql.append("select m.link_id link_id, m2.entry_id target_entry_id, e.entry_id source_entry_id ");
        }
        if (part.isAuditingEnabled()) {
            // Aliased so they can be read apart from the relationship audit columns selected
            // above.
            sql.append(", o.creation_date as part_creation_date, o.modified_date as part_modified_date");
        }

        for (Iterator iter = part.getKeyParts()
                                 .iterator(); iter.hasNext();) {
            KeyPart key = (KeyPart) iter.next();
            // Target key columns are selected under their own names because extractResult reads
            // them with rs.getString(key.getName()).
            sql.append(", o.").append(key.getName());
        }

        if (rel.isAuditingEnabled()) {
            sql.append("\n from ")
               .append(entryTable)
               .append(" e, ")
               .append(mappingTable)
               .append(" m,")
               .append(mappingTable)
               .append(" m2,")
               .append(otherEntryTable)
               .append(" o")
               .append(", ")
               .append(rel.getAuditTableName())
               .append(" a0")
               .append("\n where ");
        } else {
            sql.append("\n from ")
               .append(entryTable)
               .append(" e, ")
               .append(mappingTable)
               .append(" m,")
               .append(mappingTable)
               .append(" m2,")
               .append(otherEntryTable)
               .append(" o")
               .append("\n where ");
        }

    }

    protected void createAssociationLookupSelect(MapEntry entry, Participant part, StringBuffer sql) {
        String entryTable = entry.getObject()
                                 .getParticipant()
                                 .getTableName();
        Relationship rel = entry.getRelationship();
        String mappingTable = rel.getMappingTableName();
        String otherEntryTable = part.getTableName();
        if (rel.isAuditingEnabled()) {
            // Associations have no link row, so link_id is selected as the constant 0 to keep the
            // same result shape as identity lookups.
            sql.append("select m.creation_date, m.modified_date, 0 link_id, m.")
               .append(part.getTableName())
               .append(" target_entry_id, e.entry_id source_entry_id ");
        } else {
            sql.append("select 0 link_id, m.").append(part.getTableName())
               .append(" target_entry_id, e.entry_id source_entry_id ");
        }
        if (part.isAuditingEnabled()) {
            sql.append(", o.creation_date as part_creation_date, o.modified_date as part_modified_date");
        }

        for (Iterator iter = part.getKeyParts()
                                 .iterator(); iter.hasNext();) {
            KeyPart key = (KeyPart) iter.next();
            sql.append(", o.").append(key.getName());
        }
        sql.append("\n from ")
           .append(entryTable)
           .append(" e, ")
           .append(mappingTable)
           .append(" m,")
           .append(otherEntryTable)
           .append(" o")
           .append("\n where ");
    }

    /**
     * This method creates a number of objects in the store.
     * 
     * @param objects
     * @throws XRefException
     */
    @Override
    public void createObjects(XRefObject[] objects) throws XRefException {
        validate(objects);
        Transaction trans = null;
        try {
            // Objects are sorted before ids are assigned, so entry ids follow the sorted order,
            // not the order given.
            objects = sort(objects);
            trans = TransactionContext.startTransaction();
            Connection cn = trans.getConnection(datasource);
            ArrayList sqlList = new ArrayList();
            for (int i = 0; i < objects.length; i++) {
                // Each object gets a fresh id before its insert is built, because the insert uses
                // that id.
                long entryId = getNewEntryId();
                objects[i].setEntryId(entryId);
                sqlList.add(getInsertObjectSqlWrapper(objects[i]));

            }
            // All inserts run in one batch inside one transaction, so either every object is
            // created or, on failure, none is committed.
            executeBatchWithBinding(sqlList, cn);
            trans.commit();
        } catch (Exception e) {
            if (e instanceof XRefException)
                throw (XRefException) e;
            throw new XRefException("ERR_CREATE_OBJECTS", "Failed to create objects.", e);
        } finally {
            Transaction.cleanup(trans);
        }
    }

    /**
     * This method updates an object. oldObj is the key of the object to be
     * updated. So each key value of oldObj should be non-null. newObj is the
     * object with all the updated values.
     * 
     * @param oldObj
     * @param newObj
     * @return the entry id of the updated object
     * @throws XRefException
     */
    @Override
    public long updateObject(XRefObject oldObj, XRefObject newObj) throws XRefException {
        validate(oldObj);
        validate(newObj);
        // Both objects must belong to the same participant; otherwise the update is rejected
        // before any database work.
        if (!oldObj.getParticipant()
                   .getId()
                   .equals(newObj.getParticipant()
                                 .getId())) {
            throw new XRefException(
                                    "ERR_INVALID_ARGS",
                                    "Invalid updateObject call. Participants of old and new objects must match.");
        }

        Transaction trans = null;
        try {
            trans = TransactionContext.startTransaction();
            Connection cn = trans.getConnection(datasource);
            Statement statement = trans.createStatement(cn);

            long entryId = getEntryId(oldObj);
            // -1 means no entry matched the old object's keys.
            if (entryId == -1) {
                throw new XRefException(
                                        "ERR_ENTRY_NOT_FOUND",
                                        "Invalid updateObject call. This object does not exist "
                                                + oldObj);
            }
            // Both objects get the found id so later users of either one see the stored entry.
            oldObj.setEntryId(entryId);
            newObj.setEntryId(entryId);
            batchUpdateObject(entryId, newObj, statement);

            statement.executeBatch();
            trans.commit();
            return entryId;
        } catch (Exception e) {
            if (e instanceof XRefException)
                throw (XRefException) e;
            throw new XRefException("ERR_UPDATE_OBJECTS", "Failed to update objects.", e);
        } finally {
            Transaction.cleanup(trans);

        }
    }

    protected static class CreateIfNotExistsResult {
        public long entryId;

        public boolean created;

        public XRefObject obj;
    }

    /**
     * Returns the existing entry id when one is found, otherwise queues an insert into sqlList
     * without running it; the caller must execute the list. For an existing object flagged for
     * update, the update runs at once in its own transaction.
     */
    protected CreateIfNotExistsResult createIfNotExistsOrUpdate(XRefObject obj, List sqlList,
            long entryId) throws Exception {
        CreateIfNotExistsResult result = new CreateIfNotExistsResult();
        result.entryId = entryId;
        result.obj = obj;
        // Automatic objects are never looked up; a passed entryId other than -1 also skips the
        // lookup and is trusted as is.
        if (!obj.isAutomatic()) {
            if (entryId == -1) {

                result.entryId = getEntryId(obj);
            }
        }
        if (result.entryId == -1) {
            long newEntryId = getNewEntryId();
            result.entryId = newEntryId;

            // if isAutomatic=true, it means we are creating a temp object for
            // incoming object.
            // The temp object will have "id" field only.
            if (obj.isAutomatic()) {
                // An automatic object is replaced by a new one carrying only a generated "id" key;
                // the caller should read result.obj, not its own object.
                XRefObject newObject = new XRefObject(obj.getParticipant(), null);
                newObject.addKeyValue("id", generateAutoId(obj.getParticipant()
                                                              .getName()), true, true);
                result.obj = newObject;
            }
            result.obj.setEntryId(newEntryId);
            // Null non-key values are removed before the insert, so they are not written as
            // columns.
            result.obj.removeNullNonKeys();
            sqlList.add(getInsertObjectSqlWrapper(result.obj));
            result.created = true;
        } else {
            if (obj.isObjectToBeUpdated()) {
                XRefObject oldObj = XRefObject.createObjectWithKeysOnly(obj);
                // Reads the stored row so the non-key fields of obj can be merged over it; this
                // assumes the lookup finds at least one row, since the entry id was just found.
                LookupResult resObj[] = lookupObject(oldObj);
                XRefObject newObj = XRefObject.copyNonKeyFields(resObj[0].getMapEntry()
                                                                         .getObject(),
                                                                obj);
                updateObject(oldObj, newObj);
            }
        }
        return result;
    }

    /**
     * Same as createIfNotExistsOrUpdate but never updates an existing entry and keeps null non-key
     * values in the insert.
     */
    protected CreateIfNotExistsResult createIfNotExists(XRefObject obj, List sqlList, long entryId)
            throws Exception {
        CreateIfNotExistsResult result = new CreateIfNotExistsResult();
        result.entryId = entryId;
        result.obj = obj;

        if (!obj.isAutomatic()) {
            if (entryId == -1) {

                result.entryId = getEntryId(obj);
            }
        }
        if (result.entryId == -1) {
            long newEntryId = getNewEntryId();
            result.entryId = newEntryId;

            // if isAutomatic=true, it means we are creating a temp object for
            // incoming object.
            // The temp object will have "id" field only.
            if (obj.isAutomatic()) {
                XRefObject newObject = new XRefObject(obj.getParticipant(), null);
                newObject.addKeyValue("id", generateAutoId(obj.getParticipant()
                                                              .getName()), true, true);
                result.obj = newObject;
            }
            result.obj.setEntryId(newEntryId);
            sqlList.add(getInsertObjectSqlWrapper(result.obj));
            result.created = true;
        }
        return result;
    }

    protected CreateIfNotExistsResult createIfNotExists(XRefObject obj, List sqlList)
            throws Exception {
        return createIfNotExists(obj, sqlList, -1);
    }

    @Override
    public LookupResult maintainMapping(MapEntry baseEntry, MapEntry newEntry) throws XRefException {
        ArrayList sqlList = new ArrayList();
        // The mapping statements are collected first, outside the transaction, then run together
        // in one batch so the whole mapping commits or fails as a unit.
        LookupResult result = maintainMappingBatched(baseEntry, newEntry, sqlList);
        Transaction trans = null;
        try {
            trans = TransactionContext.startTransaction();
            Connection cn = trans.getConnection(datasource);
            executeBatchWithBinding(sqlList, cn);
            trans.commit();
            return result;
        } catch (Exception e) {
            // Every failure, including an XRefException, is wrapped here, so the caller sees this
            // message rather than the original code.
            throw new XRefException("Failed to create mappings.", e);
        } finally {
            Transaction.cleanup(trans);
        }
    }

}
