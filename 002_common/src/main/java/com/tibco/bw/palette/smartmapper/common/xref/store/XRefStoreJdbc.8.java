package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.cache.CachableXRefService;
import com.tibco.bw.palette.smartmapper.common.cache.XRefCache;
import com.tibco.bw.palette.smartmapper.common.fw.cache.XRefLocalCache;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Tracker;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.fw.thread.TaskManager;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractResults;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefBatch;
import com.tibco.bw.palette.smartmapper.common.xref.batch.XRefJDBCBatch;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public abstract class XRefStoreJdbc extends XRefStore implements CachableXRefService, XRefStoreJDBCConstants {
    /** name of the JDBC datasource in use */
    protected String datasource;

    /** the local cache in use */
    protected XRefCache cache;

    protected long lastSyncSeq = -1;

    /** Task Manager, closed together with this store */
    protected TaskManager taskManager;

    protected ResultSet getEntryIdResultSet(XRefObject obj, Transaction trans) throws Exception {
        StringBuffer sqlBuf = new StringBuffer();
        Connection cn = trans.getConnection(datasource);

        Participant part = obj.getParticipant();
        sqlBuf.append("select entry_id from " + part.getTableName() + " where ");

        boolean isFirst = true;
        KeyPart key;
        for (Iterator iter = part.getKeyParts().iterator(); iter.hasNext();) {
            key = (KeyPart) iter.next();

            // Only key parts flagged "Y" join the WHERE clause. setParticipantWhereClause must
            // bind them in the same iteration order, so both loops have to stay in step. If no
            // part is a key, the SQL ends in "where " and is invalid.
            if (key.getIsKey().equals("Y")) {
                if (isFirst) {
                    sqlBuf.append(key.getName() + "=? ");
                    isFirst = false;
                } else sqlBuf.append(" and " + key.getName() + "=? ");
            }
        }

        try {
            PreparedStatement ps = trans.prepareStatement(cn, sqlBuf.toString());

            setParticipantWhereClause(part, ps, obj);

            return trans.executeQuery(ps);
        } catch (SQLException e) {
            throw createXRefException(e, "ERR_LOOKUP", "Failed to extract objects.", (sqlBuf == null ? null : sqlBuf.toString()));
        }
    }

    /**
     * Get a StringBuffer with the WHERE clause for a relationship list query
     */
    protected StringBuffer getRelationshipListWhereClause(Relationship rel) throws SQLException {
        StringBuffer retBuf;
        if (rel.isIdentityRealtionship()) retBuf = getIdentityRelationshipListWhereClause(rel);
        else retBuf = getAssociationRelationshipListWhereClause(rel);
        return retBuf;
    }

    /**
     * Get a StringBuffer with the WHERE clause for an identity relationship list query
     */
    protected StringBuffer getIdentityRelationshipListWhereClause(Relationship rel) throws SQLException {
        StringBuffer sqlBuf = new StringBuffer();
        int whereClauseTableIdx = 0;
        Participant part;

        for (Iterator partEntries = rel.getParticipantEntries().iterator(); partEntries.hasNext();) {
            part = ((Relationship.ParticipantEntry) partEntries.next()).getParticipant();
            if (whereClauseTableIdx > 0) sqlBuf.append(" and ");
            // Each mapping alias tN joins its participant table by entry_id, and consecutive
            // aliases share link_id, chaining all participants into one link. Example with 3
            // participants: t0-t1 and t1-t2 link joins.
            sqlBuf.append(" t" + whereClauseTableIdx + ".entry_id = " + part.getTableName() + ".entry_id ");
            if (whereClauseTableIdx < (rel.getParticipantEntries().size() - 1)) sqlBuf.append(" and t" + whereClauseTableIdx + ".link_id = "
                            + "t" + (whereClauseTableIdx + 1) + ".link_id ");
            whereClauseTableIdx++;
        }
        // The audit alias a0 joins on the first mapping alias's link_id, so the enclosing query
        // must declare a0 when auditing is on.
        if (rel.isAuditingEnabled()) sqlBuf.append(" and t0.link_id = a0.link_id ");
        return sqlBuf;
    }

    /**
     * Get a StringBuffer with the WHERE clause for an association relationship list query
     */
    protected StringBuffer getAssociationRelationshipListWhereClause(Relationship rel) throws SQLException {
        StringBuffer sqlBuf = new StringBuffer();
        Object[] parts = rel.getParticipantEntries().toArray();
        // Associations are assumed to have exactly two participants; fewer will throw here, and
        // any extra are ignored.
        Participant part1 = ((Relationship.ParticipantEntry) parts[0]).getParticipant();
        Participant part2 = ((Relationship.ParticipantEntry) parts[1]).getParticipant();

        sqlBuf.append(" t0." + part1.getTableName() + " = " + part1.getTableName() + ".entry_id ");
        sqlBuf.append(" and t0." + part1.getTableName() + " = t1." + part1.getTableName() + " ");
        sqlBuf.append(" and t1." + part2.getTableName() + " = " + part2.getTableName() + ".entry_id ");
        sqlBuf.append(" and t0." + part2.getTableName() + " = t1." + part2.getTableName() + " ");

        return sqlBuf;
    }

    protected void setParticipantWhereClause(Participant part, PreparedStatement ps, XRefObject obj) throws SQLException {
        Iterator iter = part.getKeyParts().iterator();
        KeyPart key;
        int i = 1;

        while (iter.hasNext()) {
            key = (KeyPart) iter.next();
            if (key.getIsKey().equals("Y")) {
                // Parameter indexes start at 1 and advance only for key parts, matching the
                // placeholders built in getEntryIdResultSet.
                ps.setString(i, obj.getKeyValue(key.getName()));
                i++;
            }
        }
    }

    protected long getMappingsCount(Relationship rel, long link_id) throws Exception {
        Transaction trans = null;

        try {
            String sql = "select count(*) as mapping_count from " + rel.getMappingTableName() + " where link_id = ?";
            trans = TransactionContext.startTransaction();
            final Connection cn = trans.getConnection(datasource);
            PreparedStatement ps = trans.prepareStatement(cn, sql);
            ps.setLong(1, link_id);
            ResultSet rs = ps.executeQuery();
            long count = 0;
            // count(*) always returns one row; the guard just keeps count at 0 if none comes back.
            if (rs.next()) count = rs.getLong("mapping_count");
            trans.commit();
            return count;
        } finally {
            Transaction.cleanup(trans);
        }
    }

    protected long getLinkId(MapEntry existingEntry) throws Exception {
        if (cache != null) {
            long linkId = cache.getLinkId(existingEntry);
            // The cache shortcut is taken only when the cache knows the link and the object has no
            // entry id yet. It fills in the entry id from the first lookup result. In every other
            // case, the lookup falls through to the database.
            if (linkId != -1 && existingEntry.getObject().getEntryId() == -1) {
                LookupResult[] results = cache.lookupOneToMany(existingEntry, existingEntry.getObject().getParticipant());
                if (results != null && results.length > 0) {
                    long entryId = results[0].getMapEntry().getObject().getEntryId();
                    existingEntry.getObject().setEntryId(entryId);
                    return linkId;
                }
            }
        }

        Transaction trans = null;

        try {
            trans = TransactionContext.startTransaction();
            ResultSet rs = getLinkIdResultSet(existingEntry, trans);
            long linkId = -1;

            // Only the first matching row is used. With no match, -1 is returned and the object's
            // entry id is left unchanged.
            if (rs.next()) {
                linkId = rs.getLong("link_id");
                long entryId = rs.getLong("entry_id");
                existingEntry.getObject().setEntryId(entryId);
            }
            trans.commit();
            return linkId;
        } finally {
            Transaction.cleanup(trans);
        }
    }

    protected ResultSet getLinkIdResultSet(MapEntry existingEntry, Transaction trans) throws Exception {
        final Connection cn = trans.getConnection(datasource);
        KeyPart key;
        Iterator iter;

        String entryTable = existingEntry.getObject().getParticipant().getTableName();
        String mappingTable = existingEntry.getRelationship().getMappingTableName();

        StringBuffer sql = new StringBuffer();
        sql.append("select m.link_id, m.entry_id ");
        sql.append(" from " + entryTable + " e, " + mappingTable + " m where ");

        //construct match criteria
        boolean isFirstKey = true;
        // Placeholders are emitted in key-part order. executeLinkIdQuery binds them by iterating
        // the same list with the same "Y" filter.
        for (iter = existingEntry.getObject().getParticipant().getKeyParts().iterator(); iter.hasNext();) {
            key = (KeyPart) iter.next();
            if (key.getIsKey().equals("Y")) {
                if (isFirstKey) {
                    sql.append(" e." + key.getName() + "=?\n");
                    isFirstKey = false;
                } else sql.append(" and e." + key.getName() + "=?\n");
            }
        }

        // The participant id is inlined via getSqlString rather than bound, so it adds no
        // placeholder to the binding count.
        sql.append(" and m.part_id = " + getSqlString(existingEntry.getObject().getParticipant().getId()) + " \n"
                        + " and m.entry_id = e.entry_id");

        return executeLinkIdQuery(trans, cn, sql, existingEntry);
    }

    protected ResultSet executeLinkIdQuery(Transaction trans, final Connection cn, StringBuffer sql, MapEntry existingEntry) throws SQLException {
        PreparedStatement ps = trans.prepareStatement(cn, sql.toString());
        Iterator iter = null;
        KeyPart key;
        //apply match criteria
        int i = 1;
        for (iter = existingEntry.getObject().getParticipant().getKeyParts().iterator(); iter.hasNext();) {
            key = (KeyPart) iter.next();
            if (key.getIsKey().equals("Y")) {
                ps.setString(i++, existingEntry.getObject().getKeyValue(key.getName()));
            }
        }
        ResultSet rs = trans.executeQuery(ps);
        return rs;
    }

    /**
     * Create a batch bound to this store
     *
     * @return a new XRefBatch
     */
    public XRefBatch createBatch() {
        return new XRefJDBCBatch(this);
    }

    /**
     * Get all objects of the given Participant type - chunk output
     *
     * @param part
     * @return the extracted objects with their extract context
     */
    public BulkExtractResults lookupObjects(Participant part, BulkExtractContext context) throws XRefException {
        Transaction trans = null;
        BulkExtractResults output = null;

        try {
            try {
                trans = TransactionContext.startTransaction();
                output = getEntityList(part, trans, context);
                // With chunking, only the final subset commits; earlier subsets close without
                // commit and the finally block leaves the transaction open so later chunks can
                // continue reading from it.
                if (context.getSubsetSize() > 0) // chunking
                {
                    if (output.getContext().isLastSubset()) {
                        trans.commit();
                    } else {
                        trans.closeWithoutCommit();
                    }
                } else // no chunking
                {
                    trans.commit();
                }
                return output;
            } catch (Exception e) {
                Transaction.cleanup(trans);
                if (e instanceof XRefException) throw (XRefException) e;
                throw new XRefException("ERR_LOOKUP", "Failed to extract objects.", e);
            }
        } finally {
            if (output != null) {
                // Cleanup runs here only after the last chunk or when chunking is off;
                // intermediate chunks keep the transaction. If getEntityList threw, output is null
                // and the catch block has already cleaned up.
                if (output.getContext().isLastSubset() || (output.getContext().getSubsetSize() <= 0)) Transaction.cleanup(trans);
            }
        }
    }

    /**
     * Lookup link objects for a given relationship
     *
     * @param relationship
     * @return the extracted links with their extract context
     */
    public BulkExtractResults lookupRelationships(Relationship relationship, BulkExtractContext context) throws XRefException {
        Transaction trans = null;
        BulkExtractResults output = null;

        try {
            try {
                trans = TransactionContext.startTransaction();
                output = getRelationshipList(relationship, trans, context);
                // Same chunked commit rule as lookupObjects: commit on the last subset or when not
                // chunking, otherwise close without commit.
                if (context.getSubsetSize() > 0) // chunking

                {
                    if (output.getContext().isLastSubset()) {
                        trans.commit();
                    } else {
                        trans.closeWithoutCommit();
                    }
                } else // no chunking
                {
                    trans.commit();
                }
                return output;
            } catch (Exception e) {
                Transaction.cleanup(trans);
                if (e instanceof XRefException) throw (XRefException) e;

                throw new XRefException("ERR_LOOKUP", "Failed to extract objects.", e);
            }
        } finally {
            if (output != null) {
                // Intermediate chunks leave the transaction alive for the next call; a failure is
                // cleaned up in the catch block because output stays null.
                if (output.getContext().isLastSubset() || (output.getContext().getSubsetSize() <= 0)) {
                    Transaction.cleanup(trans);
                }
            }
        }
    }

    protected void initLastSyncSeq() throws Exception {
        Transaction trans = null;

        try {
            trans = TransactionContext.startTransaction();
            final Connection cn = trans.getConnection(datasource);
            String sql = "select max(seq) max_seq from cache_sync";
            PreparedStatement ps = trans.prepareStatement(cn, sql);
            ResultSet rs = trans.executeQuery(ps);
            // max(seq) is null on an empty table, and getInt returns 0 for SQL NULL, so an empty
            // cache_sync starts the sequence at 0.
            if (rs.next()) lastSyncSeq = rs.getInt("max_seq");
            else lastSyncSeq = 0;
            trans.commit();
        } finally {
            Transaction.cleanup(trans);
        }
        cleanCacheSync(); //let's clean out older records now
    }

    /**
     * Get the cache changes recorded since the last call
     *
     * @return Iterator of the changed entries
     *
     * @throws XRefException
     */
    public Iterator getExpiredObjects() throws XRefException {
        // lastSyncSeq is -1 until setCache has run initLastSyncSeq, so polling before that is
        // rejected.
        if (lastSyncSeq == -1) throw new XRefException("Invalid operation. Caching subsystem not yet initialized.");
        cleanCacheSync();
        Transaction trans = null;

        try {
            trans = TransactionContext.startTransaction();
            final Connection cn = trans.getConnection(datasource);
            String sql = "select seq, entry_id, rel_id from cache_sync where seq > ? order by seq asc";
            PreparedStatement ps = trans.prepareStatement(cn, sql);
            ps.setLong(1, lastSyncSeq);
            ResultSet rs = trans.executeQuery(ps);
            ArrayList changes = new ArrayList();
            while (rs.next()) {
                // Advanced row by row in ascending seq order, so the next poll starts after the
                // newest change returned here. If the transaction fails midway, the sequence may
                // already have moved past rows that were never returned.
                lastSyncSeq = rs.getLong("seq");
                XRefLocalCache.CacheChangeInfo change = new XRefLocalCache.CacheChangeInfo();
                change.entryId = rs.getLong("entry_id");
                change.relId = rs.getString("rel_id");
                changes.add(change);
            }
            trans.commit();
            return changes.iterator();
        } catch (Exception e) {
            throw new XRefException(e);
        } finally {
            Transaction.cleanup(trans);
        }
    }


    public void cleanCacheSync() {
        Transaction trans = null;

        try {
            trans = TransactionContext.startTransaction();
            final Connection cn = trans.getConnection(datasource);
            String sql = "delete from cache_sync where seq < ?";
            PreparedStatement ps = trans.prepareStatement(cn, sql);
            // Deletes rows more than 5000 sequence numbers behind the last synced one. Example:
            // lastSyncSeq 12000 removes seq < 7000. Failures are printed and swallowed so a failed
            // cleanup never blocks polling.
            ps.setLong(1, lastSyncSeq - 5000); //keep the 5K most recent records
            ps.executeUpdate();
            trans.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Transaction.cleanup(trans);
        }
    }

    @Deprecated
    private void cleanCacheSync_bak() {
        Tracker track = null;
        try {
            final Connection cn = ConnectionManager.getConnection(datasource);
            track = new Tracker(cn);
            String sql = "delete from cache_sync where seq < ?";
            PreparedStatement ps = track.prepareStatement(cn, sql);
            ps.setLong(1, lastSyncSeq - 5000); //keep the 5K most recent records
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Tracker.cleanup(track);
        }
    }

    /**
     * Attach the cache and initialize the cache sync sequence
     *
     * @param cache
     * @throws XRefException
     */
    public void setCache(XRefCache cache) throws XRefException {
        try {
            // The sync sequence must be initialized before the cache is attached; if it fails, the
            // cache stays unset.
            initLastSyncSeq();
        } catch (Exception e) {
            throw new XRefException(e);
        } // also does an initial cleaning
        this.cache = cache;
    }

    protected MapEntry[] sort(MapEntry[] entries) {
        TreeMap sorted = new TreeMap();

        for (int i = 0; i < entries.length; i++) {
            // The key is the participant id concatenated with the array index (string
            // concatenation if getId returns a String), so entries of the same participant never
            // collide. Ordering is lexicographic on that key, so with index 10 or more, "P10"
            // sorts before "P2".
            sorted.put(entries[i].getObject().getParticipant().getId() + i, entries[i]);
        }

        MapEntry[] retVal = new MapEntry[entries.length];
        Iterator iter = sorted.values().iterator();
        int i = 0;

        while (iter.hasNext()) {
            MapEntry entry = (MapEntry) iter.next();
            retVal[i++] = entry;
        }

        return retVal;
    }

    protected XRefObject[] sort(XRefObject[] objects) {
        TreeMap sorted = new TreeMap();

        for (int i = 0; i < objects.length; i++) {
            // Same keying as the MapEntry sort: participant id plus position, compared as text,
            // keeping duplicates of one participant as separate entries.
            sorted.put(objects[i].getParticipant().getId() + i, objects[i]);
        }

        XRefObject[] retVal = new XRefObject[objects.length];
        Iterator iter = sorted.values().iterator();
        int i = 0;

        while (iter.hasNext()) {
            XRefObject obj = (XRefObject) iter.next();
            retVal[i++] = obj;
        }

        return retVal;
    }

    /**
     * Sort the given participants by id and extract the table names to return as a String[]
     *
     * @param participantItr iterator over Relationship.ParticipantEntry
     * @return the table names ordered by participant id
     */
    String[] sortParticipantNames(Iterator participantItr) {
        TreeMap partNameMap = new TreeMap();
        while (participantItr.hasNext()) {
            Relationship.ParticipantEntry partEntry = (Relationship.ParticipantEntry) participantItr.next();
            // Keyed by participant id only, so two entries for the same participant keep just the
            // last table name and the returned array is shorter than the input.
            partNameMap.put(partEntry.getParticipant().getId(), partEntry.getParticipant().getTableName());
        }
        String[] partNames = new String[partNameMap.size()];
        int i = 0;
        Iterator partNamesItr = partNameMap.values().iterator();
        while (partNamesItr.hasNext()) {
            partNames[i++] = (String) partNamesItr.next();
        }
        return partNames;
    }


    /**
     * Close this store and close any associated services
     */
    public void close() {
        // The base store closes first; task manager failures are printed and swallowed so close
        // always completes.
        super.close();

        if (taskManager != null) {
            try {
                taskManager.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void validateAttribute(XRefObject obj, KeyPart keyPart) throws XRefException {
        String val = obj.getKeyValue(keyPart.getName());

        // An empty or missing value is accepted for non-key parts or parts not marked required;
        // only a required key part is rejected.
        if (val == null || val.length() == 0) {
            if (keyPart.getIsKey().equals("N")) return;
            if (keyPart.getIsRequired().equals("N")) return;

            else throw new XRefException("ERR_INVALID_ENTITY", "Invalid key value, " + keyPart.getName() + " not present. " + obj);
        } else {
            if ("S".equals(keyPart.getType())) {
                if (val.length() > keyPart.getLength()) {
                    throw new XRefException("ERR_INVALID_ENTITY", "Invalid key value, " + keyPart.getName() + " exceeds maximum length. "
                                    + obj);
                }
            } else // number
            {
                // The literal "NULL" is let through unchanged for numeric parts.
                if (val.equals("NULL")) return;

                try {
                    int intVal = Integer.parseInt(val);
                    // The value is stored back in normalized integer form, so "007" becomes "7".
                    // Values outside int range fail as not a valid integer.
                    obj.addKeyValue(keyPart.getName(), String.valueOf(intVal), keyPart.getIsKey().equals("Y"), keyPart.getIsRequired().equals("Y"));
                } catch (NumberFormatException e) {
                    throw new XRefException("ERR_INVALID_ENTITY", "Invalid key value, " + keyPart.getName() + " is not a valid integer. " + obj);
                }
            }
        }
    }

    protected void batchInsertAuditInfo(Relationship rel, long linkId, List sqlList) throws Exception {
        if (rel.isAuditingEnabled() == false) {
            return;
        }

        // only identity relationships get audit records

        if (rel.isIdentityRealtionship()) {
            sqlList.add(getInsertAuditSqlWrapper(rel, linkId));

            return;
        }

    }


    private SQLWrapper getInsertAuditSqlWrapper(Relationship rel, long linkId) {
        StringBuffer sql = new StringBuffer();
        Object[] values = null;
        values = new Object[]{new Long(linkId)};

        // The creation and modified dates both come from the store's timestamp function, so a new
        // link starts with equal values.
        sql.append("insert into " + rel.getAuditTableName() + " (link_id,creation_date,modified_date) values (?," + getTSFunction() + ","
                       + getTSFunction() + ")");

        // The link id is bound as an INTEGER type even though it is held as a long.
        int[] types = new int[]{Types.INTEGER};
        return new SQLWrapper(sql.toString(), values, types);
    }


    private SQLWrapper getUpdateAuditSqlWrapper(Relationship rel, long linkId) {
        String sql = "update " + rel.getAuditTableName() + " set modified_date=CURRENT_TIMESTAMP where link_id=?";
        Object[] values = {new Long(linkId)};
        int[] types = {Types.INTEGER};
        return new SQLWrapper(sql, values, types);
    }


    private SQLWrapper getDeleteAuditSqlWrapper(Relationship rel, long linkId) {
        String sql = "delete from " + rel.getAuditTableName() + " where link_id=?";
        Object[] values = {new Long(linkId)};
        int[] types = {Types.INTEGER};
        return new SQLWrapper(sql, values, types);
    }

    /**
     * Split the participant entries of a relationship into groups of at most five
     */
    private List groupParticipants(Relationship rel) {
        Collection entries = rel.getParticipantEntries();
        // Initial capacity only; with 10 entries this is 3 although 2 groups are needed, and the
        // list grows as required.
        ArrayList groups = new ArrayList(entries.size()/5 + 1);
        int count = 6;
        ArrayList group = null;
        for (Iterator iter = entries.iterator(); iter.hasNext();) {
            Relationship.ParticipantEntry entry = (Relationship.ParticipantEntry) iter.next();
            // Starting count at 6 forces a new group for the first entry; after five adds count
            // reaches 6 again and the next entry opens a new group. Example: 12 entries give
            // groups of 5, 5 and 2. An empty relationship gives an empty list.
            if(count > 5) { //start a new group
                count = 1;
                group = new ArrayList();
                groups.add(group);
            }
            group.add(entry);
            count ++;
        }
        return groups;
    }

    /**
     * Create the view statements which represent the full set of information about a relationship
     *
     * @param rel
     * @return a List of create view SQL statements
     * @throws Exception
     */
    protected List createRelationshipView(Relationship rel) throws Exception {
        if (!rel.getRelType().equals(Relationship.REL_TYPE_IDENTITY))
            return createRelationshipViewForAssociation(rel);
        // Identity relationships get one view per group of at most five participants, so a
        // relationship with 7 participants yields two view statements.
        List participantGroups = groupParticipants(rel);
        int size = participantGroups.size();
        ArrayList sqls = new ArrayList(size);
        for (int idx = 0; idx < size; idx++){
            sqls.add(createRelationshipViewForIdentity(rel, idx, participantGroups));
        }
        return sqls;
    }
}
