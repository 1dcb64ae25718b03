package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.cache.CachableXRefService;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Index;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchemaDiff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * JDBC based cross-reference store. Loads participants and relationships and
 * reconciles an old schema with a new one by creating tables and queuing SQL
 * updates.
 */
public abstract class XRefStoreJdbc extends XRefStore
        implements CachableXRefService, XRefStoreJDBCConstants {
    
    protected String datasource;
    
    private ArrayList addedParticipants;
    private ArrayList addedRelationships;
    private ArrayList reconcileSqls = new ArrayList();
    private int length = 17;
    
    /**
     * load the participant definition
     */
    private Participant loadPartDef(String part_id, Transaction trans)
            throws XRefException {
        // The id is quoted through getSqlString before being added to the statement text.
        String sql = new StringBuilder(
                "select part_id, app_id, part_name, table_name, automatic, audit_enabled from participant where deleted ='N' and part_id = ")
                        .append(getSqlString(part_id)).toString();
        try {
            Connection cn = trans.getConnection(datasource);
            PreparedStatement ps = trans.prepareStatement(cn, sql);
            ResultSet rs = trans.executeQuery(ps);
            Participant participant = null;
            // If more than one row matches, the loop keeps the last one. If no row matches, the
            // exception below is raised.
            while (rs.next()) {
                String partId = rs.getString("part_id");
                String appId = rs.getString("app_id");
                String partName = rs.getString("part_name");
                String tableName = rs.getString("table_name");
                boolean automatic = ("Y".equals(rs.getString("automatic")));
                boolean audit = rs.getString("audit_enabled").equals("Y");
                // The application is resolved from the schema in memory, not from the database.
                Application app = schema.getApplication(appId);
                participant = new Participant(partId, app, partName, tableName,
                        automatic, audit);
                // Key parts are loaded only for non-automatic participants.
                if (!automatic) {// non-automatic participant
                    loadKeyPartsForPart(participant, trans);
                    
                }
                
            }
            if (participant == null) {
                throw new Exception("Can not load participant from database");
            }
            return participant;
        } catch (Exception e) {
            // An XRefException is passed on as is. Any other failure is wrapped with its message.
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException("ERR_DYNAMICDELETE_DATABASE_DELETE",
                    e.getMessage());
        }
    }
    
    /**
     * add ResultSet to the ResultList
     */
    private void addResultList(ArrayList resultsList, Transaction trans,
            String sql, Participant part, Relationship rel) throws Exception {
        Connection cn = trans.getConnection(datasource);
        Statement ss = trans.createStatement(cn);
        ResultSet rs = ss.executeQuery(sql);
        while (rs.next()) {
            resultsList.add(extractResult(rel, part, rs));
            
        }
    }
    
    /**
     * Extract XRefObject from the result.
     * 
     *
     * @param rel
     * @param part
     * @param rs
     * @return LookupResult
     * @throws Exception
     */
    protected LookupResult extractResult(Relationship rel, Participant part,
            ResultSet rs) throws Exception {
        
        // link_id and target_entry_id must both be present in the result set.
        long linkId = rs.getLong("link_id");
        long targetEntryId = rs.getLong("target_entry_id");
        MapEntry foundEntry = new MapEntry(rel, new XRefObject(part, null,
                targetEntryId));
        // Each key value is read from the result column named after the key part, so the query
        // must select those columns.
        Iterator iter = part.getKeyParts().iterator();
        while (iter.hasNext()) {
            KeyPart key = (KeyPart) iter.next();
            boolean isKey = key.getIsKey().equals("Y");
            boolean isRequired = key.getIsRequired().equals("Y");
            foundEntry.getObject().addKeyValue(key.getName(),
                    rs.getString(key.getName()), isKey, isRequired);
        }
        
        // Add relationship audit information from the result set.
        XRefStoreUtilities.addRelAuditInfo(rel, rs, foundEntry);
        LookupResult reV = new LookupResult(linkId, foundEntry, targetEntryId);
        return reV;
    }
    
    /**
     * load key parts for the part
     */
    private void loadKeyPartsForPart(Participant part, Transaction trans)
            throws Exception {
        String part_id = part.getId();
        Connection cn = trans.getConnection(datasource);
        String sql = new StringBuilder(
                "select * from participant_key where deleted ='N' and part_id =")
                        .append(getSqlString(part_id)).toString();
        Statement st = trans.createStatement(cn);
        ResultSet rs = st.executeQuery(sql);
        while (rs.next()) {
            String keyName = rs.getString("key_name");
            String keyType = rs.getString("key_type");
            int length = rs.getInt("length");
            String isKey = rs.getString("is_key");
            String isRequired = rs.getString("is_required");
            // Key parts are added only for non-automatic participants. loadPartDef already makes
            // this check before calling.
            if (!part.isAutomatic()) {
                part.addKeyPart(new KeyPart(keyName, keyType, length, isKey,
                        isRequired));
            }
            
        }
    }
    
    protected void updateRealtionships(XRefSchema oldSchema,
            XRefSchema newSchema, Statement statement) throws XRefException {
        XRefSchemaDiff diff = new XRefSchemaDiff(oldSchema, newSchema);
        Iterator iter = diff.getChangedRelationships().iterator();
        while (iter.hasNext()) {
            Relationship newRel = (Relationship) iter.next();
            String relID = newRel.getId();
            Relationship oldRel = oldSchema.getRelationship(relID);
            // Only a change of relationship type triggers new tables. These are executed at once
            // on the given statement, not queued.
            if (!newRel.getRelType().equals(oldRel.getRelType())) {
                createTablesForRelationship(newRel, statement);
                // The old relationship is replaced in oldSchema only after its new tables were
                // created successfully.
                oldSchema.removeRelationship(oldRel);
                oldSchema.addRelationship(newRel);
            }
            updateRelationship(newRel);
            
        }
    }
    
    /**
     * Create tables for the relationship
     * 
     * @param rel
     * @param statement
     * @throws XRefException
     */
    private void createTablesForRelationship(Relationship rel,
            Statement statement) throws XRefException {
        try {
            // Table names are generated before the CREATE statements, which use them.
            generateMappingTableName(rel);
            generateAuditTableName(rel);
            String sql = createMappingTableSql(rel);
            statement.execute(sql);
            
            sql = createMappingIndexSql(rel);
            statement.execute(sql);
            // An audit table is created only for identity relationships that have auditing
            // enabled.
            if (rel.isAuditingEnabled() && rel.isIdentityRealtionship()) {
                sql = createAuditTableSql(rel);
                statement.execute(sql);
            }
        } catch (Exception e) {
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException(
                    "ERR_SYNC_ER_MODEL",
                    new StringBuilder(
                            "Failed to create tables caused by the change of relationship type: ")
                                    .append(rel).toString(),
                    e);
        }
        
    }
    
    /**
     * Create tables for the participant
     * 
     * @param part
     * @param statement
     * @throws XRefException
     */
    private void createsTablesForParticipant(Participant part,
            Statement statement) throws XRefException {
        try {
            // The participant's table name is generated before the table and index SQL is built.
            generateTableName(part);
            String sql = createParticipantTableSql(part, part.isAuditingEnabled());
            statement.execute(sql);
    
            sql = createParticipantIndexSql(part);
            statement.execute(sql);
        } catch (Exception e) {
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException(
                    "ERR_SYNC_ER_MODEL",
                    new StringBuilder(
                            "Failed to create tables caused by the change of participant type: ")
                                    .append(part).toString(),
                    e);
        }
        
    }
    
    protected void updateParticipants(XRefSchema oldSchema, XRefSchema newSchema,  Statement statement)
            throws XRefException  {
        XRefSchemaDiff diff = new XRefSchemaDiff(oldSchema, newSchema);
        
        Iterator itor = diff.getChangedParticipants().iterator();
        
        while (itor.hasNext()) {
            Participant part = (Participant) itor.next();
            Participant oldPart = oldSchema.getParticipant(part.getId());
            updateParticipant(part, oldSchema, statement);
            // The old participant is swapped for the new one so that oldSchema reflects the
            // applied change. The diff was already taken above, so the iteration is unaffected.
            oldSchema.removeParticipant(oldPart);
            oldSchema.addParticipant(part);
        }
        
    }
    
    private void updateParticipant(Participant part, XRefSchema oldSchema, Statement statement) throws XRefException {
        try {
            
            Participant oldPart = oldSchema.getParticipant(part.getId());
            boolean isNameSame = part.getName().equals(oldPart.getName());
            boolean isTypeSame = part.isAutomatic() == oldPart.isAutomatic();
            boolean isKeypartSame = part.getKeyParts().equals(oldPart.getKeyParts());
            boolean isAppSame = part.getApplication().equals(oldPart.getApplication());
            boolean isAuditSame = part.isAuditingEnabled() == oldPart.isAuditingEnabled();
            // key parts and participant type both changed
            if (!isKeypartSame && !isTypeSame) {
                // create real table: new
                createsTablesForParticipant(part, statement);
                
                String sql = new StringBuilder(
                        "update participant set table_name =")
                                .append(getSqlString(part.getTableName()))
                                .append(", automatic = ").append(
                                        getSqlString(part.isAutomatic() ? "Y"
                                                : "N"))
                                .append(
                                        " where deleted ='N' and part_id = ")
                                .append(getSqlString(part.getId()))
                                .toString();
                
                reconcileSqls.add(sql);
                
            }
            // name and application both changed
            if (!isNameSame && !isAppSame) {
                String sql = new StringBuilder(
                        "update participant set part_name = ")
                                .append(getSqlString(part.getName()))
                                .append(", app_id = ")
                                .append(getSqlString(part.getApplication()
                                        .getId()))
                                
                                .append(
                                        " where deleted ='N' and part_id = ")
                                .append(getSqlString(part.getId()))
                                .toString();
                reconcileSqls.add(sql);
                
            }
            // Key parts are updated only for non-automatic participants, because automatic ones
            // carry none.
            if (!part.isAutomatic()) {
                updatePartKeyparts(part);
            }
            // An audit change is queued into reconcileSqls and runs with the other reconcile
            // statements.
            if(!isAuditSame){
              modifyPartAudit(part, reconcileSqls);
            }
        } catch (Exception e) {
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException(
                    "ERR_SYNC_ER_MODEL",
                    new StringBuilder("Failed to insert participant: ").append(
                            part.toString()).toString(),
                    e);
        }
        
    }
    
    protected void insertParticipantEntry(Relationship.ParticipantEntry entry,
            XRefSchema resultSchema) throws XRefException {
        try {
            int intMany = 0;
            Relationship rel = entry.getRelationship();
            // A non-identity relationship with exactly two participants has its own tables. Both
            // sides need a table name before those tables can be created.
            if (!rel.isIdentityRealtionship()
                    && rel.getParticipantEntries().size() == 2) {
                // All the participants must have table names.
                // A participant without a table name takes it from resultSchema.
                Participant p = entry.getParticipant();
                // A participant without a table name takes it from the participant with the same
                // id in resultSchema. If that participant is not found, the name stays null.
                if(p.getTableName() == null){
                    Participant oldParticipant = resultSchema.getParticipant(p.getId());
                    if(oldParticipant != null){
                        // found it in the schema. Set table name.
                        p.setTableName(oldParticipant.getTableName());
                    }
                }
                Iterator itor = rel.getParticipantEntries().iterator();
                while (itor.hasNext()) {
                    
                    Relationship.ParticipantEntry anotherEntry = (Relationship.ParticipantEntry) itor.next();
                    Participant anotherPart = anotherEntry.getParticipant();
                    // The entry's own participant was handled above, so it is skipped here.
                    if (anotherPart.equals(p)) {
                        continue;
                    }
                    if (anotherPart.getTableName() == null) {
                        anotherPart.setTableName(resultSchema.getParticipant(
                                anotherPart.getId()).getTableName());
                        
                    }
                    
                }
                createTablesForRelationship(rel);
                //update realtionship in the database
                updateRelationship(rel);
            } else {
                // Cardinality is stored as 0 for two-participant non-identity relationships and as
                // the entry's cardinality otherwise.
                intMany = entry.getCardinality();
            }
            // The insert is queued and runs only after the tables in reconcile have been created.
            String sql = "insert into participant_relationship (part_id, rel_id, cardinality, deleted)\n    values (";
            sql += getSqlString(entry.getParticipant().getId()) + ", ";
            sql += getSqlString(entry.getRelationship().getId()) + ", ";
            sql += intMany;
            sql += ", 'N')";
            this.reconcileSqls.add(sql);
           
        } catch (Exception e) {
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException("ERR_SYNC_ER_MODEL",
                    "Failed to insert participant entry.", e);
        }
    }
    
    
    protected void updateRealtionships(XRefSchema oldSchema,
            XRefSchema newSchema) throws XRefException {
        XRefSchemaDiff diff = new XRefSchemaDiff(oldSchema, newSchema);
        Iterator iter = diff.getChangedRelationships().iterator();
        while (iter.hasNext()) {
            Relationship newRel = (Relationship) iter.next();
            String relID = newRel.getId();
            Relationship oldRel = oldSchema.getRelationship(relID);
            // Tables are also recreated when a two-participant non-identity relationship changes
            // its participant entries, because its table layout depends on those participants.
            if (!newRel.getRelType().equals(oldRel.getRelType())
                    || (!newRel.isIdentityRealtionship() && !newRel.isEntriesSame(oldRel) && newRel
                            .getParticipantEntries().size() == 2)) {
                // create real table: new
                // update catalog: remove old relationship, add new relationship.
                createTablesForRelationship(newRel);
                oldSchema.removeRelationship(oldRel);
                oldSchema.addRelationship(newRel);
            }
            updateRelationship(newRel);
            updateParticipantEntriesForRelationship(newRel);
            
        }
    }
    
    protected void updateParticipants(XRefSchema oldSchema, XRefSchema newSchema, boolean auditEnabled)
            throws XRefException {
        XRefSchemaDiff diff = new XRefSchemaDiff(oldSchema, newSchema);
        Iterator itor = diff.getChangedParticipants().iterator();
        while (itor.hasNext()) {
            Participant part = (Participant) itor.next();
            Participant oldPart = oldSchema.getParticipant(part.getId());
            updateParticipant(part, oldPart, auditEnabled);
            // The catalog entry is replaced after the update so that oldSchema holds the
            // reconciled participant.
            oldSchema.removeParticipant(oldPart);
            oldSchema.addParticipant(part);
        }
    }

    protected void updateApplications(XRefSchema oldSchema, XRefSchema newSchema)
            throws XRefException {
        XRefSchemaDiff diff = new XRefSchemaDiff(oldSchema, newSchema);
        Iterator itor = diff.getChangedApplications().iterator();
        
        while (itor.hasNext()) {
            Application app = (Application) itor.next();
            // Application names are updated only on rows not marked deleted, and the update is
            // queued.
            String sql = new StringBuilder(
                    "update application set app_name = ").append(
                    getSqlString(app.getName())).append(" where app_id = ").append(
                    getSqlString(app.getId())).append(
                    " and deleted = 'N'").toString();
            this.reconcileSqls.add(sql);
        }
        
    }
    
    protected void deleteParticipantEntry(Relationship.ParticipantEntry entry)
            throws XRefException {
        // The delete is queued with the other reconcile SQL. It runs in reconcile after any new
        // tables exist.
        String sql = new StringBuilder(
                "delete from participant_relationship where  part_id = ").append(
                getSqlString(entry.getParticipant().getId())).append(" and rel_id = ").append(
                getSqlString(entry.getRelationship().getId())).toString();
        this.reconcileSqls.add(sql);
    }
    
    public XRefSchema reconcile(boolean audit, XRefSchema oldSchema, XRefSchema newSchema)
            throws XRefException {
        Transaction trans = null;
        // sql always holds the last statement built, so the SQLException handler can report the
        // one that failed.
        String sql = null;
        try {
            
            // Everything below runs in one transaction, so a failure at any step leaves nothing
            // committed, including tables created by earlier statements where the database allows
            // DDL to be rolled back.
            trans = TransactionContext.startTransaction();
            Connection cn = trans.getConnection(datasource);
            
            addedRelationships = new ArrayList();
            addedParticipants = new ArrayList();
            // The lists are replaced before super.reconcile, so tables and SQL queued by an
            // earlier call are never replayed.
            reconcileSqls = new ArrayList();
            XRefSchema schema = super.reconcile(oldSchema, newSchema, audit);
            Statement statement = trans.createStatement(cn);
            // Relationship tables are created first, then participant tables, and only then the
            // queued reconcile SQL. The queued updates and inserts may refer to tables created
            // here.
            Iterator iter = this.addedRelationships.iterator();
            while (iter.hasNext()) {
                Relationship rel = (Relationship) iter.next();
        
                // tables exist only for identity and binary relationships
                if (!rel.isIdentityRealtionship() && rel.getParticipantEntries().size() != 2) {
                    continue;
                }
                
                sql = createMappingTableSql(rel);
                statement.execute(sql);
                sql = createMappingIndexSql(rel);
                statement.execute(sql);
                if(rel.isAuditingEnabled() && rel.isIdentityRealtionship()){
                    sql = createAuditTableSql(rel);
                    statement.execute(sql);
                }
            }
            // The lists are cleared once processed so the next reconcile starts from new ones.
            this.addedRelationships = null;
            //Add participants
            iter = this.addedParticipants.iterator();
            
            while (iter.hasNext()) {
                Participant part = (Participant) iter.next();
                
                // A participant without key parts stops the whole reconcile before its table is
                // created, and nothing is committed.
                if (part.getKeyParts().isEmpty()) {
                    throw new XRefException(
                            "ERR_SYNC_ER_MODEL",
                            new StringBuilder("The entity, ").append(
                                    part.getName()).append(
                                    " cannot be synchronized because it has no defined keys.").toString());
                }
                sql = createParticipantTableSql(part, audit);
                statement.execute(sql);
                
                
                sql = createParticipantIndexSql(part);
                // An empty index statement means there is no index to create, so it is skipped
                // rather than executed.
                if (sql.length() > 0) {
                    statement.execute(sql);
                }
                String partTableName = part.getTableName();
                Iterator indexesIter = part.getIndexes().iterator();
                while (indexesIter.hasNext()){
                    Index idx = (Index) indexesIter.next();
                    sql = createCustomParticipantIndexSql(idx, partTableName);
                    statement.execute(sql);
                }
            }
            this.addedParticipants = null;
            
            // The queued statements run in the order they were added.
            iter = this.reconcileSqls.iterator();
            while (iter.hasNext()) {
                sql = (String) iter.next();
                statement.execute(sql);
            }
            
            trans.commit();
            
            return schema;
        } catch (SQLException e) {
            throw createXRefException(
                    e,
                    "ERR_SYNC_ER_MODEL",
                    "Failed to reconcile schemas.",
                    sql);
        } catch (Exception e) {
            if (e instanceof XRefException) {
                throw (XRefException) e;
            }
            throw new XRefException("ERR_SYNC_ER_MODEL",
                    "Failed to reconcile schemas.", e);
        } finally {
            Transaction.cleanup(trans);
        }
    }
}
