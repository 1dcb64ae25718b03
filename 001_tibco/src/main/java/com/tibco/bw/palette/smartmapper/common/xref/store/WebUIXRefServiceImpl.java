/*
 * Backs a web front end with counts, paged entity lists, lookups, validation, creates and deletes
 * over cross-reference tables: participant entity tables, relationship mapping tables and optional
 * audit tables. The class inherits its datasource and exception helpers from XRefStoreJdbc, but it
 * forwards most store work and shared SQL fragments to a second XRefStoreJdbc taken from
 * SmapperSchemaCache. Most public methods open a transaction through TransactionContext, build SQL
 * from the table and column names held by Relationship and Participant, run it, commit and then
 * release the transaction with Transaction.cleanup. Counts computed here are written into the
 * RelationshipCountCache and ParticipantCountCache singletons, and deletes decrease them, so those
 * caches follow the changes made through these methods.
 */
package com.tibco.bw.palette.smartmapper.common.xref.store;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.Transaction;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionContext;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.TransactionException;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractContext_Filter;
import com.tibco.bw.palette.smartmapper.common.xref.BulkExtractResults;
import com.tibco.bw.palette.smartmapper.common.xref.LookupResult;
import com.tibco.bw.palette.smartmapper.common.xref.MapEntry;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefObject;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.jsonbean.StatusBeanErrorJson;
import com.tibco.solution.webui.schemacontainer.DataSource;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.schemacontainer.ParticipantCountCache;
import com.tibco.solution.webui.schemacontainer.ParticipantPrimaryFieldCache;
import com.tibco.solution.webui.schemacontainer.RelationshipCountCache;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.util.SmapperResourceUtil;
import com.tibco.solution.webui.util.SmapperResponseUtil;
import com.tibco.solution.xref.BulkExtractContext_WebUI;
import com.tibco.solution.xref.BulkExtractResults_WebUI;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;

//webUI服务，提供了和前台所需要支撑的各种方法
public class WebUIXRefServiceImpl extends XRefStoreJdbc implements WebUIXRefService{

    /**
     * Delegate store for validation, lookups, creates, updates, deletes and the shared
     * where-clause builders. Queries written in this class run on the inherited datasource
     * instead.
     */
    private XRefStoreJdbc xrefJdbc;
    
    /**
     * Package-private, so only code in this package can create an instance. The superclass gets
     * the datasource and database type from SmapperSchemaCache, and the delegate store is read
     * from the same cache once, here. This instance keeps that reference for its whole life.
     */
    WebUIXRefServiceImpl(){
        super(SmapperSchemaCache.getDataSource(), SmapperSchemaCache.getDBType());
        this.xrefJdbc = SmapperSchemaCache.getXRefStore();
    }
    
    //检查关系的引用数量
    @Override
    public int countRelationshipInstances(Relationship relationship) throws XRefException {
        Transaction tx = null;
        int dependencies = 0;
        try {
            tx = TransactionContext.startTransaction();
            Connection dbConn = tx.getConnection(this.getDatasource());
            // In an identity relationship, the rows that share a link_id form one instance, so
            // distinct link_id values are counted. In an association relationship, each mapping
            // row is one instance, so the next line switches to count(*).
            String sql = "select count(distinct link_id) from "+relationship.getMappingTableName();
            if(!relationship.isIdentityRealtionship()){
                sql = "select count(*) from "+relationship.getMappingTableName();
            }
            PreparedStatement pStmt = dbConn.prepareStatement(sql);
            ResultSet rSet = pStmt.executeQuery();
            if (rSet.next()) {
                // The count stays 0 if the query returns no row.
                dependencies = rSet.getInt(1);
            }
            tx.commit();
            
            // The cache is initialised only after the commit succeeds. On any failure the catch
            // below runs first and the cached count is left as it was.
            RelationshipCountCache.getInstance().init(relationship.getName(), dependencies);
        } catch (Exception e) {
            // An XRefException passes through unchanged. Any other failure, SQL errors included,
            // is wrapped under ERR_LOOKUP_OBJECTS.
            if(e instanceof XRefException) throw (XRefException)e;
            throw new XRefException("ERR_LOOKUP_OBJECTS", "Failed to lookup Participant Instance", e);
        } finally{
            Transaction.cleanup(tx);
        }
        return dependencies;
    }

    //检查度量的的引用数量，如果是没有所有的引用，则值可能是为-1
    @Override
    public int countParticipant(Relationship relationship, Participant participant) throws XRefException{
        if(relationship == null){
            // With no relationship, the whole participant table is counted and cached under the
            // participant name alone.
            return countParticipant(participant);
        }
        Transaction tx = null;
        try {
            tx = TransactionContext.startTransaction();
            // A null context means no extraction filter is applied. The result is -1 when the
            // count query yields no row, and that -1 is cached as it is.
            int result = countEntityListResultSet(relationship, participant, tx, null);
            ParticipantCountCache.getInstance().init(
                    relationship.getName(), participant.getName(), result);
            tx.commit();
            return result;
        } catch (Exception e) {
            if(e instanceof XRefException) throw (XRefException)e;
            throw new XRefException("ERR_LOOKUP_OBJECTS", "Failed to lookup Participant Instance", e);
        } finally{
            Transaction.cleanup(tx);
        }
    }
    
    //检查单独声明的度量的引用数量
    private int countParticipant(Participant participant) throws XRefException {
        // Counts every row of the participant's own table, returns 0 if no row comes back, and
        // stores the figure in ParticipantCountCache keyed by the participant name.
        Transaction tx = null;
        int dependencies = 0;
        try {
            tx = TransactionContext.startTransaction();
            Connection dbConn = tx.getConnection(this.getDatasource());
            PreparedStatement pStmt = dbConn.prepareStatement("select count(*) from " + participant.getTableName());
            ResultSet rSet = pStmt.executeQuery();
            if (rSet.next()) {
                dependencies = rSet.getInt(1);
            }
            tx.commit();
            
            ParticipantCountCache.getInstance().init(
                    participant.getName(), dependencies);
        } catch (Exception e) {
            if(e instanceof XRefException) throw (XRefException)e;
            throw new XRefException("ERR_LOOKUP_OBJECTS", "Failed to lookup Participant Instance", e);
        } finally {
            Transaction.cleanup(tx);
        }
        return dependencies;
    }
    
    //找出一个度量对象与多个关系对象的关系
    public Map<String, Integer> countParticipantInstances(MapEntry mapEntry) throws XRefException {

        // If the entry carries key values, full validation applies. Otherwise the delegate's
        // permissive check lets an entry through without keys.
        if(xrefJdbc.isKeyProvided(mapEntry)){
            xrefJdbc.validate(mapEntry);
        }else{
            xrefJdbc.validatePermitNonkey(mapEntry);
        }

        Transaction tx = null;
        try {
            Map<String, Integer> results = new HashMap<String, Integer>();
            tx = TransactionContext.startTransaction();

            // Runs one query per participant of the relationship, the entry's own participant
            // included, and maps each participant name to the first column of the first row
            // returned.
            for (@SuppressWarnings("unchecked")
            Iterator<Relationship.ParticipantEntry> iter = mapEntry.getRelationship().getParticipantEntries().iterator(); iter
                    .hasNext();) {
                Relationship.ParticipantEntry participantEntry = iter.next();
                Participant participant = participantEntry.getParticipant();
                ResultSet rSet = getLookupResultSetWhenEntryIskey(mapEntry, participant, tx);
                // A participant whose query returns no row is left out of the map, so a missing
                // name is not the same as a stored 0.
                if (rSet.next()) {
                    results.put(participant.getName(), rSet.getInt(1));
                }
            }
            tx.commit();
            return results;
        } catch (Exception ex) {
            if (ex instanceof XRefException) throw (XRefException) ex;
            throw new XRefException("ERR_LOOKUP_ONE_TO_MANY", "Failed to lookup mapping.", ex);
        } finally {
            Transaction.cleanup(tx);
        }
    }
    
    @SuppressWarnings("unchecked")
    protected ResultSet getLookupResultSetWhenEntryIskey(MapEntry me, Participant participant, Transaction tx) throws Exception {
        Relationship relationship = me.getRelationship();
        // The key path uses the count queries built below. The non-key path uses the delegate's
        // ordinary lookup query, whose first column is not built here.
        if(xrefJdbc.isKeyProvided(me)){
            if(relationship.isIdentityRealtionship()){
                return getIdentityLookupResultSetWhenEntryIskey(tx, me, participant);
            }else{
                return getAssociationLookupResultSetWhenEntryIskey(tx, me, participant);
            }
        }else{
            return xrefJdbc.getLookupResultSet(me, participant, tx);
        }
    }
    
    private ResultSet getIdentityLookupResultSetWhenEntryIskey(Transaction tx, MapEntry me, Participant participant) throws XRefException, TransactionException {
        StringBuffer selectFrom = null;
        try{
            // Builds the count select, then an equality test on each key part of the entry's own
            // participant that is flagged "Y", then the delegate's identity where clause. The
            // delegate then binds the entry's values.
            Connection dbConn = tx.getConnection(datasource);
            selectFrom = new StringBuffer();
            createIdentityLookupSelectWhenEntryIskey(me, participant, selectFrom);
            
            // Stays true until the first key test is written, so only the later tests get a
            // leading "and". Example: key parts a (Y), b (N), c (Y) give " e.a=?" and then " and
            // e.c=?".
            boolean hasNotFirstKey = true;
            for(KeyPart keyPart : (ArrayList<KeyPart>)me.getObject().getParticipant().getKeyParts()){
                if(keyPart.getIsKey().equals("Y")){
                    if(hasNotFirstKey){
                        selectFrom.append(" e."+keyPart.getName()+"=?\n");
                        hasNotFirstKey = false;
                    }else{
                        selectFrom.append(" and e."+keyPart.getName()+"=?\n");
                    }
                }
            }
            
            xrefJdbc.createIdentityLookupWhereClause(selectFrom, me, participant);
            // the shared where clause ends with "order by m.link_id", which a count without group by cannot take
            int orderBy = selectFrom.lastIndexOf(" order by");
            // lastIndexOf removes only the final order by and all text after it. When there is
            // none, -1 leaves the buffer as built.
            if (orderBy > -1) {
                selectFrom.setLength(orderBy);
            }
            PreparedStatement pStmt = tx.prepareStatement(dbConn, selectFrom.toString());
            // The ? marks come from the key loop above and from the delegate's where clause. The
            // delegate's setParticipantWhereClause fills them, so they must appear in the order in
            // which it binds values.
            xrefJdbc.setParticipantWhereClause(me.getObject().getParticipant(), pStmt, me.getObject());
            return tx.executeQuery(pStmt);
        }catch(SQLException ex){
            // The message carries whatever SQL text had been built when the SQLException was
            // raised.
            throw createXRefException(ex, "ERR_LOOKUP", "Failed to lookup mapping.", selectFrom == null ? null : selectFrom.toString());
        }
    }
    
    private ResultSet getAssociationLookupResultSetWhenEntryIskey(Transaction tx, MapEntry me, Participant participant) throws XRefException, TransactionException {
        StringBuffer selectFrom = null;
        try{
            // Same shape as the identity variant, but the association where clause is used and no
            // order-by trimming is done before preparing.
            Connection dbConn = tx.getConnection(datasource);
            selectFrom = new StringBuffer();
            createAssociationLookupSelectWhenEntryIskey(me, participant, selectFrom);

            boolean hasNotFirstKey = true;
            for(KeyPart keyPart : (ArrayList<KeyPart>)me.getObject().getParticipant().getKeyParts()){
                if(keyPart.getIsKey().equals("Y")){
                    if(hasNotFirstKey){
                        selectFrom.append(" e."+keyPart.getName()+"=?\n");
                        hasNotFirstKey = false;
                    }else{
                        selectFrom.append(" and e."+keyPart.getName()+"=?\n");
                    }
                }
            }
            
            xrefJdbc.createAssociationLookupWhereClause(selectFrom, me, participant);
            PreparedStatement pStmt = tx.prepareStatement(dbConn, selectFrom.toString());
            xrefJdbc.setParticipantWhereClause(me.getObject().getParticipant(), pStmt, me.getObject());
            return tx.executeQuery(pStmt);
        }catch(SQLException ex){
            throw createXRefException(ex, "ERR_LOOKUP", "Failed to lookup mapping.", selectFrom == null ? null : selectFrom.toString());
        }
    }
    
    protected void createIdentityLookupSelectWhenEntryIskey(MapEntry me, Participant participant, StringBuffer selectFrom) {
        // Entity e is the entry's own participant table, m is the mapping table and o is the
        // target participant table. The clause ends with " where " so the caller can append
        // conditions directly.
        String entityTableName = me.getObject().getParticipant().getTableName();
        Relationship relationship = me.getRelationship();
        String relationshipTableName = relationship.getMappingTableName();
        String participantTableName = participant.getTableName();       
        // With count and no group by, every other selected column has to be an aggregate. That is
        // why the audit dates and key columns of o are wrapped in max(), which gives one sample
        // value per column on the single result row.
        selectFrom.append("select count(m.link_id) ");
        if (participant.isAuditingEnabled()) {
            selectFrom.append(", max(o.creation_date) as part_creation_date, max(o.modified_date) as part_modified_date");
        }
        for(Iterator iter = participant.getKeyParts().iterator(); iter.hasNext();){
            KeyPart keyPart = (KeyPart)iter.next();
            selectFrom.append(", max(o."+keyPart.getName()+")");
        }
        if (relationship.isAuditingEnabled()) {
            // The mapping table is listed twice, as m and m2, and the audit table a0 is listed
            // when relationship auditing is on. The join conditions among them come from the
            // delegate's identity where clause appended later.
            selectFrom.append("\n from "+entityTableName+ " e, "+relationshipTableName+" m,"+ 
                                                                    relationshipTableName+" m2,"+ 
                                                                    participantTableName+ " o, "+
                                                                    relationship.getAuditTableName()+" a0\n where ");
            
        } else {
            selectFrom.append("\n from "+entityTableName + " e, "+relationshipTableName + " m,"+ 
                                                                  relationshipTableName + " m2,"+ 
                                                                  participantTableName        + " o\n where ");
        }
    }
    
    protected void createAssociationLookupSelectWhenEntryIskey(MapEntry me, Participant participant, StringBuffer selectFrom) {
        String entityTableName = me.getObject().getParticipant().getTableName();
        Relationship relationship = me.getRelationship();
        String relationshipTableName = relationship.getMappingTableName();
        String participantTableName = participant.getTableName();       
        // Counts e.entry_id over a single mapping alias. Unlike the identity form, no audit table
        // is added even when the relationship audits.
        selectFrom.append("select count(e.entry_id) ");
        if (participant.isAuditingEnabled()) {
            selectFrom.append(", max(o.creation_date) as part_creation_date, max(o.modified_date) as part_modified_date");
        }
        for(Iterator iter = participant.getKeyParts().iterator(); iter.hasNext();){
            KeyPart keyPart = (KeyPart)iter.next();
            selectFrom.append(", max(o."+keyPart.getName()+")");
        }
        selectFrom.append("\n from "+entityTableName + " e, "+relationshipTableName + " m,"+ 
                                                              participantTableName        + " o\n where ");       
    }
    
    //一个多个匹配接口，一个多个查询，主要是明细表
    @Override
    @SuppressWarnings("unchecked")
    public BulkExtractResults_WebUI lookupObjectsViaNameAsc(Relationship relationship, Participant participant, BulkExtractContext_WebUI ctx)
    throws XRefException {
        Transaction tx = null;
        BulkExtractResults_WebUI be = null;
        try {
            tx = TransactionContext.startTransaction();
            // Reads one page of entities together with a count of the rows left after that page.
            be = getEntityList(relationship, participant, tx, ctx);
            tx.commit();
            return be;
        } catch (Exception e) {
            // On failure the transaction is released here, before the exception is rethrown or
            // wrapped.
            Transaction.cleanup(tx);
            if (e instanceof XRefException) throw (XRefException) e;
            throw new XRefException("ERR_LOOKUP", "Failed to extract objects.", e);
        }finally
        {            
            // After a successful call, the transaction is released here only when the returned
            // context reports the last subset. For earlier subsets this method does not call
            // cleanup.
            if(be!=null && be.getContext().isLastSubset())
            {
                Transaction.cleanup(tx);                
            }
            
            
        }
    }
    
    protected BulkExtractResults_WebUI getEntityList(Relationship relationship, Participant participant, Transaction tx, BulkExtractContext_WebUI ctx) throws Exception {
        // The delegate extracts the page from the result set according to the context. The loop
        // below then counts whatever rows remain unread on the same cursor.
        ResultSet rSet = getEntityListResultSet(relationship, participant, tx, ctx);
        BulkExtractResults be = xrefJdbc.extractEntityLookupResult(participant, rSet, ctx.getContext());
        int total = 0;
        try{
            // total holds the rows still on the cursor after extraction, limited by any maxRows
            // set on the statement.
            while(rSet.next()){
                total++;
            }
        }catch(Throwable e){
            // Errors while counting are swallowed. A stack trace is printed only when the active
            // datasource is a DB2 type, and total keeps the rows counted so far.
            if(DataSource.DB2_TYPE.equalsIgnoreCase(DataSourceCenter.getInstance().getUsed().getDbType())){
                e.printStackTrace();
            }
        }
        // Wraps the page and the extraction context, with the row count, for the web layer.
        BulkExtractResults_WebUI bu = new BulkExtractResults_WebUI(be.getContext(), be.getResults(), total);
        return bu;
    }
       
    protected ResultSet getEntityListResultSet(Relationship relationship, Participant participant, Transaction tx, BulkExtractContext_WebUI ctx) throws Exception {

        StringBuffer selectFromWhere = new StringBuffer();

        selectFromWhere.append("select ");
        // An association join can match one participant row to many mapping rows, so distinct
        // removes the repeats. An identity join also matches on part_id and is left as is.
        if (relationship != null && !relationship.isIdentityRealtionship()) {
            selectFromWhere.append("distinct ");
        }
        selectFromWhere.append("p.entry_id,");
        // The audit dates come before the key columns, and the delegate's
        // extractEntityLookupResult reads the row with those columns.
        if (participant.isAuditingEnabled()) {
            selectFromWhere.append("p.creation_date, p.modified_date,  ");
        }
        int i = 0;
        for (Iterator iter = participant.getKeyParts().iterator(); iter.hasNext();) {
            i++;
            KeyPart keyPart = (KeyPart) iter.next();
            selectFromWhere.append(" p."+ keyPart.getName());
            // Commas go only between key columns. For key parts [a, b, c] the list is " p.a,  p.b,
            // p.c", and a single key part gets no comma.
            if (participant.getKeyParts().size() > 1 && i != participant.getKeyParts().size()) {
                selectFromWhere.append(", ");
            }
        }
        selectFromWhere.append(" from ").append(participant.getTableName()).append(" p ");
        
        // Adds nothing when the relationship is null, so the whole participant table is listed.
        selectFromWhere.append(generateJoinSql(relationship, participant));
        List<String> values = new ArrayList<String>();
        // The filter clause appends its values to this list in the order of its ? marks.
        if(ctx.getContext().getExtractionFilter()!=null){
            selectFromWhere.append(getWhereCluseForGetEntityList_WebUI(participant, ctx, values));
        }
      
        // The order clause comes from ParticipantPrimaryFieldCache for this participant. When none
        // is cached, only a space is appended.
        String keyFieldSortMethod = ParticipantPrimaryFieldCache.getInstance().getSqlOrder(participant.getName());
        selectFromWhere.append(" ").append(keyFieldSortMethod==null?"":keyFieldSortMethod);
        Connection dbConn = tx.getConnection(datasource);
        try {
            PreparedStatement pStmt = tx.prepareStatement(dbConn, selectFromWhere.toString());
            setWhereValues(pStmt, values);
            // A maxRows of 0 leaves the statement with no row limit.
            int maxRows = ctx.getContext().getMaxRows();
            if(maxRows != 0){
                pStmt.setMaxRows(maxRows);
            }
            
            return tx.executeQuery(pStmt);
        } catch (SQLException ex) {
            throw createXRefException(ex, "ERR_LOOKUP", "Failed to extract objects.", selectFromWhere == null ? null : selectFromWhere.toString());
        }
    }
    
    /** The condition of a filter: an operator and one quoted value, whose '' stands for a quote. */
    private static final Pattern FILTER_CONDITION = Pattern.compile("\\s*(=|<>|!=|<=|>=|<|>|like)\\s*'((?:[^']|'')*)'\\s*", Pattern.CASE_INSENSITIVE);

    /** Each condition's value goes into values, in order, and a ? stands for it in the clause. */
    protected StringBuffer getWhereCluseForGetEntityList_WebUI(Participant participant, BulkExtractContext_WebUI ctx, List<String> values) throws SQLException, XRefException {

        // Each filter adds one condition. The first one opens " where ", and each later one is
        // joined with "and" when it has a where value or with "or" when only orWhere is given. No
        // parentheses are added, so SQL's rule that "and" binds before "or" applies. Filters A
        // (where), B (orWhere) and C (where) give "where A or B and C", which the database reads
        // as A or (B and C).
        BulkExtractContext context = ctx.getContext();
        StringBuffer selectFromWhere = new StringBuffer();     
        
        {
            boolean firstClause = true;
            // Filters are handled in list order, which is also the order in which their values are
            // bound.
            List<BulkExtractContext_Filter> list = context.getExtractionFilter();
            for(BulkExtractContext_Filter ctxFilter : list)
            {
                String participant_field_name = ctxFilter.getParticipant_name();
                // A filter without a field name is skipped silently and adds neither a clause nor
                // a value.
                if(participant_field_name==null || "".equals(participant_field_name))
                {
                   continue;
                }
                String where = ctxFilter.getWhere();
                String orWhere = ctxFilter.getOrWhere();
                // A filter with both where and orWhere empty is rejected with ERR_INVALID_ARGS.
                if(where==null || "".equals(where))
                {
                    if(orWhere==null || "".equals(orWhere))
                    {
                        throw new XRefException("ERR_INVALID_ARGS", "Either 'where' or 'orWhere' value must be provided for entity field : "+participant_field_name);
                    }
                }
                // When both are present, where is used and the filter is joined with "and".
                String condition = where;
                if(where==null || "".equals(where))
                {
                   condition = orWhere;
                }
                
                //create ts start
                if (participant_field_name.equals("createTimestamp") || participant_field_name.equals("updateTimestamp") ) {
                    // The pseudo fields createTimestamp and updateTimestamp map to the audit
                    // columns creation_date and modified_date. Their condition text is first
                    // passed through the inherited convertDateStrFormat. Any other name must pass
                    // participant.isValidKey and is then written into the SQL as it is.
                    String databaseFieldName = null;
                    databaseFieldName = participant_field_name.equals("createTimestamp") ? "creation_date" : "modified_date";
                    participant_field_name = databaseFieldName;
                    condition = convertDateStrFormat(condition);
                } else {
                    if (!participant.isValidKey(participant_field_name)) {
                        throw new XRefException("ERR_INVALID_ARGS", "Invalid participantFieldName : " + participant_field_name + " no such field for participant : " + participant.getName());
                    }
                }
                //create ts end
                
                //create param start
                if(ctx.isLikeQuery()){
                    // For a like query, both the column and the whole condition are lowercased.
                    // The operator is lowercased too, which the case-insensitive pattern accepts.
                    // Example: name "= 'ABC'" becomes lower(name) "= 'abc'".
                    participant_field_name = "lower("+participant_field_name+")";
                    condition=condition.toLowerCase();
                }
                //create param end
                Matcher conditionParts = FILTER_CONDITION.matcher(condition);
                // The whole condition must be one operator and one single-quoted value, so forms
                // such as in (...) or between fail here with ERR_INVALID_ARGS.
                if (!conditionParts.matches()) {
                    throw new XRefException("ERR_INVALID_ARGS", "Invalid condition for entity field : " + participant_field_name);
                }
                // A doubled quote inside the value is turned back into one quote. Example: "like
                // 'o''b%'" adds o'b% to values and leaves "like ?" as the condition.
                values.add(conditionParts.group(2).replace("''", "'"));
                condition = conditionParts.group(1) + " ?";
                
                // The first condition written always opens with where, whether its filter came
                // through where or orWhere.
                if(firstClause){
                    selectFromWhere.append(" where "+ participant_field_name + " "+condition+"\n");
                    firstClause = false;
                }else{
                    if(where==null || "".equals(where))//将两个集合用or拼接起来
                    {
                        selectFromWhere.append(" or "+ participant_field_name + " "+condition+"\n");
                    }else{//如果是and的话，还是用and拼接
                        selectFromWhere.append(" and "+ participant_field_name + " "+condition+"\n");
                    }
                }
            }
            
        }
        // When every filter is skipped, the buffer is empty and the query gets no where clause.
        return selectFromWhere;
    }
    
    /**
     * JDBC parameters start at 1. Every value is bound with setString, including values compared
     * against date or numeric columns.
     */
    private static void setWhereValues(PreparedStatement pStmt, List<String> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            pStmt.setString(i + 1, values.get(i));
        }
    }
    
    //根据传进来的关系，产生关系与度量之间的关联表达式
    private String generateJoinSql(Relationship relationship, Participant participant) {
        // Joins the participant table p to the mapping table r. With no relationship, the empty
        // string leaves the query unjoined.
        if(relationship==null){
            return  "";
        }
        
        StringBuilder selectFromWhere = new StringBuilder();
        selectFromWhere.append(" join ").append(relationship.getMappingTableName()).append(" r on"); 
        if(relationship.isIdentityRealtionship()){
            // Identity mapping rows hold entry_id and part_id. The participant id is placed inside
            // quotes in the SQL text, not bound as a parameter.
            selectFromWhere.append(" r.entry_id=p.entry_id and r.part_id='").append(participant.getId()).append("'");    
        }else{              
            // An association mapping table has one column per participant, named after that
            // participant's table, which holds that side's entry_id.
            selectFromWhere.append(" r.").append(participant.getTableName()).append("=p.entry_id");
        }
        return selectFromWhere.toString();
    }
    
    //统计度量的记录数，没有结果时返回-1
    protected int countEntityListResultSet(Relationship relationship, Participant participant, Transaction tx, BulkExtractContext_WebUI ctx) throws Exception {
        // Uses the same from, join and filter as getEntityListResultSet, but returns the matching
        // row count instead of the rows.
        StringBuilder selectFromWhere = new StringBuilder();
        selectFromWhere.append("select count(");
        if (relationship != null && !relationship.isIdentityRealtionship()) {
            selectFromWhere.append("distinct ");
        }
        selectFromWhere.append("p.entry_id) ");
        
        selectFromWhere.append(" from ").append(participant.getTableName()).append(" p ");
        selectFromWhere.append(generateJoinSql(relationship, participant));
        
        List<String> values = new ArrayList<String>();
        // A null context is allowed and means no filter. countParticipant relies on that.
        if(ctx != null && ctx.getContext().getExtractionFilter()!=null){
            selectFromWhere.append(getWhereCluseForGetEntityList_WebUI(participant, ctx, values));
        }
            
        Connection dbConn = tx.getConnection(datasource);
        try {
            PreparedStatement pStmt = tx.prepareStatement(dbConn, selectFromWhere.toString());
            setWhereValues(pStmt, values);
            ResultSet rSet = tx.executeQuery(pStmt);
            
            // If the count query yields no row, -1 is returned, not 0.
            int result = -1;
            if(rSet.next()){
                result = rSet.getInt(1);
            }
            return result;
            
        } catch (SQLException ex) {
            throw createXRefException(ex, "ERR_LOOKUP", "Failed to extract objects.", selectFromWhere == null ? null : selectFromWhere.toString());
        }
    }
    
    /**
     * The superclass steps for audit changes and table, index and mapping DDL are all routed to
     * the delegate store. The overrides below add no logic of their own.
     */
    @Override
    void modifyAssRelAudit(Relationship rel,ArrayList sql)throws Exception{
        xrefJdbc.modifyAssRelAudit(rel, sql);
    }
    
    @Override
    void modifyPartAudit(Participant part,ArrayList sql)throws Exception{
      xrefJdbc.modifyPartAudit(part, sql);
  }
    
    @Override
    protected String createMappingTableSql(Relationship relationship) throws Exception {
        return xrefJdbc.createMappingTableSql(relationship);
    }
    
    @Override
    protected String createAuditTableSql(Relationship relationship) throws Exception {
        return xrefJdbc.createAuditTableSql(relationship);
    }

    @Override
    protected String createMappingIndexSql(Relationship relationship) throws Exception {
        return xrefJdbc.createMappingIndexSql(relationship);
    }
    
    @Override
    @SuppressWarnings("hiding")
    protected String createParticipantTableSql(Participant p, boolean enableSmartMapperTSPrecision) throws Exception {
        return xrefJdbc.createParticipantTableSql(p, enableSmartMapperTSPrecision);
    }
    
    //删除一对多映射关系
    @Override
    public void deleteMappingThenEntity(MapEntry[] identityEntrys, XRefObject[] relationshipEntrys, MapEntry participantEntry)//其中的mapEntry是映射关系和关联对象的关系
            throws XRefException {
        //identity关系或没有关联对象时，只删除映射
        if(participantEntry==null || participantEntry.getRelationship().isIdentityRealtionship()){
            // Identity relationships, or calls with no participant entry, remove all the given
            // mappings in one delegate call, with no transaction opened here. The
            // relationshipEntrys argument is not read.
            try{
                deleteMappings_webui(identityEntrys);
            }catch (Exception ex) {                
                SmapperResponseUtil.println(ex);
                if (ex instanceof XRefException) {                    
                    throw (XRefException)ex;
                }
                throw new XRefException("ERR_DELETE_MAPPINGS", "Failed to delete relationship instance and participant Instance", ex);
            }
        }else{
            // same transaction.
            Transaction tx = null;            
            try {
                tx = TransactionContext.startTransaction();
                
                // The participant entry stays in slot 0, and slot 1 is refilled on each pass. Each
                // delete therefore removes one pair mapping between the participant entry and one
                // identity entry, all inside one transaction.
                MapEntry[] entrys = new MapEntry[2];
                entrys[0] = participantEntry;
                
                // An empty identityEntrys array deletes nothing but still commits.
                for (int i = 0; i < identityEntrys.length; i++) {
                    entrys[1] = identityEntrys[i];
                    // delete mappings:
                    xrefJdbc.deleteMappings(entrys);
                }
                tx.commit();
            } catch (Exception ex) {
                if (ex instanceof XRefException) throw (XRefException) ex;
                throw new XRefException("ERR_ADD_TO_MAPPING", "Failed to delete object.", ex);
            }finally {
                Transaction.cleanup(tx);
            }
        }
    }
   //删除一对多映射关系，不会删除对于的从对象
    @Override
    public void deleteMappingThenEntityNotOneTransaction(MapEntry[] identityEntrys, XRefObject[] relationshipEntrys)
            throws XRefException {
            // Deletes the given mappings with one delegate call and leaves the related objects in
            // place. The relationshipEntrys argument is not read.
            try{
                deleteMappings_webui(identityEntrys);
            }catch (Exception ex) {                
                SmapperResponseUtil.println(ex);
                if (ex instanceof XRefException) {                    
                    throw (XRefException)ex;
                }
                throw new XRefException("ERR_DELETE_MAPPINGS", "Failed to delete relationship instance and participant Instance", ex);
            }
    }
    
    //删除关联关系实例：先删除映射，再删除对象
    @Override
    public void deleteAssociationRelInstance(MapEntry mapEntry, Participant participant) throws XRefException {
        // Finds every entry linked to mapEntry, deletes each pair mapping, decreases the
        // participant counts and then deletes mapEntry's own object, all before a single commit.
        Transaction tx = null;
        try {
            tx = TransactionContext.startTransaction();

            //first: try to find out one to many 关联关系
            LookupResult[] lookupResults = lookupOneToManyUsingSet(mapEntry, participant);

            //second: delete relationship
            List<MapEntry> mapEntryForComputeCounter = new ArrayList<MapEntry>();
            
            // A null lookup deletes no mappings and leaves the counter list empty, so only the
            // object delete below is attempted.
            if (lookupResults != null) {
                MapEntry[] mapEntries = new MapEntry[2];
                for (int i = 0; i < lookupResults.length; i++) {
                    mapEntries[0] = mapEntry;                    
                    mapEntries[1] = lookupResults[i].getMapEntry();
                    xrefJdbc.deleteMappings(mapEntries);
                    mapEntryForComputeCounter.add(lookupResults[i].getMapEntry());
                }
                // The entry itself is added last, so its own participant's count is decreased
                // along with the count of each linked entry.
                mapEntryForComputeCounter.add(mapEntry);
            }
            //third: delete related entity
            try {
                ParticipantCountCache.getInstance().decrease(
                        mapEntry.getRelationship().getName(), mapEntryForComputeCounter); 
                // The cache is decreased before deleteObject runs.
                xrefJdbc.deleteObject(mapEntry.getObject());
            }catch (XRefException e) {
                SmapperResponseUtil.println(e);
                // Only ERR_ENTRY_EXISTS_IN_MAPPING is logged and swallowed. The mapping deletes
                // then still commit while the object itself remains.
                if (e instanceof XRefException && !"ERR_ENTRY_EXISTS_IN_MAPPING".equals(e.getErrorCode())) {
                    throw e;
                }
            }
            tx.commit();
        } catch (Exception ex) {
            if (ex instanceof XRefException) throw (XRefException) ex;
            throw new XRefException("ERR_DELETE_MAPPINGS", "Failed to delete Participant Instance", ex);
        }finally{
            Transaction.cleanup(tx);
        }
    }
    
    @Override
    public void createAndAddEntry(Relationship relationship, List<MapEntry> mapEntries) throws XRefException {
        // Every entry is validated before anything is written.
        validateIsRequired(mapEntries);
        if(relationship.isIdentityRealtionship()){
            //第一个作为主映射，其余的加入该映射
            MapEntry[] mainEntries = new MapEntry[1];
            // An empty list throws IndexOutOfBoundsException here, before any transaction is
            // opened.
            mainEntries[0] = mapEntries.get(0);
            MapEntry[] otherEntries = new MapEntry[mapEntries.size() - 1];
            for (int i = 1; i < mapEntries.size(); i++) {
                otherEntries[i - 1] = mapEntries.get(i);
            }
            createAndAddEntryWhenIdentity(mainEntries, otherEntries);
        }else{
            // For an association relationship, all the entries together form a single mapping.
            createMapping_webui(mapEntries.toArray(new MapEntry[0]), true);
        }
    }
    
    protected void createAndAddEntryWhenIdentity(MapEntry[] mainEntries, MapEntry[] otherEntries) throws XRefException {
        Transaction tx = null;
        try {
            tx = TransactionContext.startTransaction();
            createMapping_webui(mainEntries, true);
            // With a single entry, otherEntries is empty and only the mapping is created.
            if(otherEntries != null && otherEntries.length > 0){
                addEntriesToMapping_webui(mainEntries[0], otherEntries, true);
            }
            tx.commit();
        } catch (Exception ex) {
            if (ex instanceof XRefException) throw (XRefException) ex;
            throw new XRefException("ERR_LOOKUP_OBJECTS", "Failed to lookup Participant Instance", ex);
        } finally {
            Transaction.cleanup(tx);
        }
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public LookupResult[] lookupOneToManyUsingSet(MapEntry mapEntry, Participant participant) throws XRefException {
        // Key values decide between full validation and the delegate's permissive check, as in
        // countParticipantInstances.
        if(xrefJdbc.isKeyProvided(mapEntry)){
            xrefJdbc.validate(mapEntry);
        }else{
            xrefJdbc.validatePermitNonkey(mapEntry);
        }

        Transaction tx = null;
        try {
            // The HashSet removes repeated LookupResult values, as judged by that class's
            // equality.
            Set results = new HashSet();
            tx = TransactionContext.startTransaction();
            // A given participant limits the lookup to that side. Without one, the loop below
            // queries every participant of the relationship.
            if(participant != null){
                ResultSet rSet = xrefJdbc.getLookupResultSet(mapEntry, participant, tx);
                while (rSet.next()) {
                    results.add(xrefJdbc.extractResult(mapEntry, participant, rSet));
                }
            }else{
                //未指定度量时，查询关系中的所有度量
                for (Iterator iter = mapEntry.getRelationship().getParticipantEntries().iterator(); iter.hasNext();) {
                    Relationship.ParticipantEntry participantEntry = (Relationship.ParticipantEntry) iter.next();
                    Participant entryParticipant = participantEntry.getParticipant();
                    ResultSet rSet = xrefJdbc.getLookupResultSet(mapEntry, entryParticipant, tx);
                    while (rSet.next()) {
                        results.add(xrefJdbc.extractResult(mapEntry, entryParticipant, rSet));
                    }
                }
            }
            // null, not an empty array, is returned when nothing is found. deleteMapping tests for
            // that null.
            LookupResult[] lookupResults = null;
            if(results.size() > 0){
                lookupResults = (LookupResult[]) results.toArray(new LookupResult[results.size()]);
            }
            XRefStoreUtilities.sortLookupResultByLinkID(lookupResults);
            tx.commit();
            return lookupResults;
        } catch (Exception ex) {
            if (ex instanceof XRefException) throw (XRefException) ex;
            throw new XRefException("ERR_LOOKUP_ONE_TO_MANY", "Failed to lookup mapping.", ex);
        } finally {
            Transaction.cleanup(tx);
        }
    }
    
    /**
     * All of the collection overloads pass each object to the single-object check below, in order.
     */
    protected void validateIsRequired(MapEntry[] mapEntries) throws XRefException{
        for (int i = 0; i < mapEntries.length; i++) {
            XRefObject object = mapEntries[i].getObject();
            validateIsRequired(object);
        }
    }
    protected void validateIsRequired(List<MapEntry> mapEntries) throws XRefException{
        for (int i = 0; i < mapEntries.size(); i++) {
            XRefObject object = mapEntries.get(i).getObject();
            validateIsRequired(object);
        }
    }
    protected void validateIsRequired(XRefObject [] objects) throws XRefException {
        for (int i = 0; i < objects.length; i++) {
            XRefObject object = objects[i];
            validateIsRequired(object);
        }
    }
    
    
    protected void validateIsRequired(XRefObject object) throws XRefException {
        // An object whose participant is null is rejected before any key check.
        if(object.getParticipant() == null){
            throw new XRefException("ERR_INVALID_ENTITY", "Invalid Entity, participant is null. Perhaps this schema has not been synchronized. " + object);
        }
        
        // Automatic objects skip the key checks entirely.
        if (object.isAutomatic()) return;
        
        for(Iterator iter=object.getParticipant().getKeyParts().iterator(); iter.hasNext();){
            KeyPart keyPart = (KeyPart)iter.next();
            validateAttributeIsRequired(object, keyPart);
        }
    }
    
    
    /**
     * Checks a non-empty value against its key part: type "S" must not be longer than getLength(),
     * and any other type must parse as an int unless it is the literal text "NULL". Examples:
     * length 10 with value "ABCDEFGHIJK" (11 chars) fails, and "2147483648" fails because it is
     * larger than Integer.MAX_VALUE.
     */
    protected void validateAttributeIsRequired(XRefObject object, KeyPart keyPart) throws XRefException {
        boolean isKeyValueEmpty = false;
        String keyValue = object.getKeyValue(keyPart.getName());
        if ((keyValue == null) || (keyValue.length() == 0)) {
            isKeyValueEmpty = true;
        }
        else if(keyValue != null &&  keyValue.length() != 0)
        {
           if("S".equals(keyPart.getType()))
           {
               if(!(keyValue.length() <= keyPart.getLength()))
               {
                   throw new XRefException("ERR_INVALID_ENTITY",
                           "Invalid key value, " + keyPart.getName() + " exceeds maximum length. ");
               }
           }
           else
           {
               try{
                   
                   if(!(keyValue.equals("NULL")))
                   {
                       Integer.parseInt(keyValue);
                   }
                   
               }
               catch(java.lang.NumberFormatException nfe)
               {
                   throw new XRefException("ERR_INVALID_ENTITY",
                           "Invalid key value, " + keyPart.getName() + " is not a valid integer. The max integer number is " 
                           + Integer.MAX_VALUE + ".");
               }
           }
                      
            
        }
        // When keyValue is null, isKeyValueEmpty is already true, so the short-circuit never calls
        // length() on null.
        if (isKeyValueEmpty || keyValue.length() == 0){      
            // An empty value is accepted only when isRequired is "N". The message says "key value"
            // for parts flagged "Y" as keys and "isRequired value" for the others.
            if (!keyPart.getIsRequired().equals("N")) {
                if ("Y".equals(keyPart.getIsKey())) {
                    throw new XRefException("ERR_INVALID_ENTITY", "Invalid key value, " + keyPart.getName() + " not present. " + object);
                } else {
                    throw new XRefException("ERR_INVALID_ENTITY", "Invalid isRequired value, " + keyPart.getName() + " not present. " + object);
                }
            }     
        }
    }
    
    @Override
    public void createObjects_webui(XRefObject[] objects) throws XRefException {
        // Objects are validated before the delegate writes anything, so a validation error means
        // none of them were created.
        validateIsRequired(objects);
        try{
            xrefJdbc.createObjects(objects);
            
        }catch(Exception ex){            
            if(ex instanceof XRefException){//重复的异常在此处理
                XRefException xRefException = (XRefException)ex;
                if(xRefException.detail != null){
                    // Any XRefException whose detail is an SQLException, of any kind, is reported
                    // as duplicate_exception. Other XRefExceptions pass through unchanged.
                    if(((XRefException)ex).detail instanceof SQLException || xRefException.detail instanceof BatchUpdateException){
                        throw new XRefException("duplicate_exception", "Failed to create object.", ex);
                    }
                }                
                throw (XRefException)ex;
            }else{
                throw new XRefException("ERR_CREATE_OBJECTS", "Failed to create object.", ex);
            }
        }
            
    }

	@Override
	public long updateObject_webui(XRefObject theObject, XRefObject newObjectToUpdate) throws XRefException {
	    // Only the replacement object is validated. theObject is used as it is to find the row to
	    // update.
	    validateIsRequired(newObjectToUpdate);
		return xrefJdbc.updateObject(theObject, newObjectToUpdate);
	}
    
    @Override
    public long createMapping_webui(MapEntry[] mapEntries, boolean autoCreate) throws XRefException {
        // All entries are validated first. An XRefException passes through, and any other failure
        // becomes ERR_CREATE_MAPPING.
        validateIsRequired(mapEntries);
        try{
            return xrefJdbc.createMapping(mapEntries, autoCreate);
        }catch(Exception ex){
            if(ex instanceof XRefException){
                throw (XRefException)ex;
            }else{
                throw new XRefException("ERR_CREATE_MAPPING", "Failed to create mappings.", ex);
            }
        }
    }
    
    
    @SuppressWarnings("unused")
    protected List<MapEntry> filterAddedEntry(MapEntry[] mapEntries) throws Exception{
        List<MapEntry> notStoredEntries = new ArrayList<MapEntry>();
        for (int i = 0; i < mapEntries.length; i++) {
            XRefObject theObject = mapEntries[i].getObject();
            long entryId = -1L;
            entryId = xrefJdbc.getEntryId(theObject);
            
            if (entryId == -1) {
                notStoredEntries.add(mapEntries[i]);
            }
        }
        return notStoredEntries;
    }
    
    @Override
    public long addEntriesToMapping_webui(MapEntry mapEntry, MapEntry[] mapEntries, boolean autoCreate) throws XRefException {
        // Validates only the entries to be added, not the entry that identifies the mapping.
        // SQL-level failures are reported as duplicate_exception, as in createObjects_webui.
        validateIsRequired(mapEntries);
        try{
            return xrefJdbc.addEntriesToMapping(mapEntry, mapEntries, autoCreate);    
        }catch(Exception ex){
            if(ex instanceof XRefException){
                XRefException xRefException = (XRefException)ex;
                if(xRefException.detail != null){
                    if(xRefException.detail instanceof SQLException || xRefException.detail instanceof BatchUpdateException){
                        throw new XRefException("duplicate_exception", "Failed to add entries to a mapping.", ex);
                    }
                }
                throw (XRefException)ex;
            }else{
                throw new XRefException("ERR_ADD_TO_MAPPING", "Failed to add entries to a mapping.", ex);
            }
        }
    }
    
    @Override
    public Set<Long> lookupExistEntryThatExist(Relationship r, Participant participant, String entryIdList, long otherParticipantEntryId)
            throws XRefException {
        // Returns which of the comma-separated ids in entryIdList already appear in the mapping
        // table for this participant. The list is placed into the IN clause as it is. Example:
        // "3,7,9", with only 7 mapped, gives {7}.
        Transaction tx = null;
        try {
            tx = TransactionContext.startTransaction();
            Set<Long> s = new HashSet<Long>();

            Connection dbConn = tx.getConnection(datasource);
            StringBuilder sql = new StringBuilder();
            
            // Identity mapping rows are narrowed to this participant by part_id.
            if(r.isIdentityRealtionship()){
                sql.append("select entry_id from ")
                   .append(r.getMappingTableName())
                   .append(" where part_id = '").append(participant.getId()).append("'")
                   .append(" and entry_id in (").append(entryIdList).append(")");
            }else{
                sql.append("select ").append(participant.getTableName())
                    .append(" from ").append(r.getMappingTableName())
                    .append(" where ").append(participant.getTableName())
                    .append(" in (").append(entryIdList).append(")");
                
                // A positive otherParticipantEntryId limits association rows to those linked to
                // that entry on the other side. The other side is the first participant entry
                // whose name differs from this participant's.
                if(otherParticipantEntryId > 0){
                    String otherParticipantTableName = null;
                    for (Iterator iter = r.getParticipantEntries().iterator(); iter.hasNext();) {
                        Relationship.ParticipantEntry pe = (Relationship.ParticipantEntry) iter.next();
                        if (pe.getParticipant().getName().equals(participant.getName())){
                            continue;
                        }else{
                            otherParticipantTableName = pe.getParticipant().getTableName();
                            break;
                        }
                    }
                    sql.append(" and ").append(otherParticipantTableName).append("=").append(otherParticipantEntryId);
                }
            }

            PreparedStatement pStmt = tx.prepareStatement(dbConn, sql.toString());
            ResultSet rSet = pStmt.executeQuery();
            
            while (rSet.next()) {
                // The first column is an entry id in both query forms.
                Long entryId = rSet.getLong(1);
                s.add(entryId);
            }

            tx.commit();
            return s;
        } catch (Exception ex) {
            if (ex instanceof XRefException) throw (XRefException) ex;
            throw new XRefException("ERR_ADD_TO_MAPPING", "Failed to add entries to a mapping.", ex);
        } finally {
            Transaction.cleanup(tx);
        }
    }
    
    //删除度量对象
    @Override
    public void deleteObjects_webui(XRefObject[] objects) throws XRefException {
        // Passes straight through to the delegate, with no required-field validation.
        xrefJdbc.deleteObjects(objects);
    }
    
    @Override
    public void deleteMappings_webui(MapEntry[] mapEntry) throws XRefException {
        xrefJdbc.deleteMappings(mapEntry);
    }
    
    /**
     * For each identity string in the JSON array, builds the participant object and removes its
     * mappings, or the object itself when nothing is linked, then adjusts the caches. When
     * collected error text exists, the method returns HTTP 200 whose body is a StatusBeanErrorJson
     * with code "404"; otherwise it throws an XRefException.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Response deleteMapping(Relationship relationship, Participant participant, JSONArray identities) 
        throws JSONException,XRefException{
        List<MapEntry> mapEntrys=new ArrayList<MapEntry>();
        List<XRefObject> objects = new ArrayList<XRefObject>();
        
        StringBuilder errMsg = new StringBuilder();
        Transaction tx = null;
        try{
            if(relationship != null){
                SmapperResourceUtil.initCountNumber(relationship.getName());
            }
            
            tx = TransactionContext.startTransaction();
            int cnt = 0;
            for (int i = 0; i < identities.length(); i++) {
                
                // Each array element is read with optString, so a missing or non-string element
                // gives a string instead of a failure.
                XRefObject theObject = SmapperResourceUtil.generateOneXrefObject(participant, identities.optString(i));
                LookupResult[] result = null;
                MapEntry id2Other = new MapEntry(relationship, theObject);
                
                if(relationship != null){
                    // With a null participant, every participant of the relationship is searched,
                    // including the one whose entry is being deleted.
                    result= lookupOneToManyUsingSet(id2Other, null);
                }
                
                if(result!=null){
                    mapEntrys.clear();
                    objects.clear();
                    MapEntry participantEntry = null;
                    for (int j = 0; j < result.length; j++) {
                        
                        if(result[j]!=null){
                            // For association relationships, the linked entry of the same
                            // participant becomes participantEntry and is kept out of the delete
                            // lists. If several match, the last one wins.
                            if(!relationship.isIdentityRealtionship()){
                                if(result[j].getMapEntry().getObject().getParticipant().getName().equals(participant.getName())){
                                    participantEntry = result[j].getMapEntry();
                                    continue;
                                }
                            }
                            mapEntrys.add(result[j].getMapEntry());
                            objects.add(result[j].getMapEntry().getObject());
                        } 
                    }
                    try{
                        deleteMappingThenEntity(mapEntrys.toArray(new MapEntry[0]), objects.toArray(new XRefObject[0]), participantEntry);
                        // An identity relationship counts one relationship instance per identity
                        // deleted, and an association counts one per mapping removed.
                        if(relationship.isIdentityRealtionship()){
                            cnt++;
                            ParticipantCountCache.getInstance().decrease(
                                    relationship.getName(), mapEntrys);
                            
                        }else{
                            for (Iterator iter = mapEntrys.iterator(); iter.hasNext();) {
                                MapEntry me = (MapEntry)iter.next();
                                try {
                                    // After the delete, each other-side entry is looked up again
                                    // against the deleted participant. null means it no longer
                                    // maps to any entry of that participant, so its count drops by
                                    // one. A failed lookup is ignored and leaves the count
                                    // unchanged.
                                    if(WebUIXRefServiceFactory.getWebUIXRefService().lookup(me, participantEntry.getObject().getParticipant()) == null){
                                        ParticipantCountCache.getInstance().decrease(
                                                relationship.getName(), me.getObject().getParticipant().getName(), 1);
                                    }
                                } catch (Exception e) {
                                    // Ignore:
                                }  
                            }
                            // The deleted participant's own entry lowers its count by one for each
                            // identity.
                            ParticipantCountCache.getInstance().decrease(
                                    relationship.getName(), participantEntry.getObject().getParticipant().getName(), 1);
                            cnt = cnt + mapEntrys.size();
                        }
                        
                    }catch (XRefException e) {
                        // The error text is collected before rethrowing, so the outer catch
                        // returns the body response instead of throwing.
                        errMsg.append(SmapperResponseUtil.getErrorStringWhenDeleteMapping(e, identities.optString(i)));
                        
                        SmapperResponseUtil.println(e);
                        throw e;
                    }
                    
                }else{
                    // With no relationship, or nothing linked, the object itself is deleted and
                    // counted as one.
                    try{
                        XRefObject[] objs = {theObject};
                        deleteObjects_webui(objs);
                        cnt++;
                    }catch (XRefException e) {
                        errMsg.append(SmapperResponseUtil.getErrorStringWhenDeleteMapping(e, identities.optString(i)));
                        SmapperResponseUtil.println(e);
                        throw e;
                    }
                }
            }
            tx.commit();
            // The relationship or participant total changes only after the commit, and only when
            // at least one delete was counted.
            if(relationship != null && cnt > 0){
                RelationshipCountCache.getInstance().decrease(relationship.getName(), cnt);
            }else if(relationship==null && cnt > 0){
                ParticipantCountCache.getInstance().decrease(null, participant.getName(), cnt);
            }
            return SmapperResponseUtil.getSuccessResponse();
        }catch (Exception e) {
            if(errMsg.length() > 0){
                
                return Response.ok(new StatusBeanErrorJson("404", errMsg.toString())).build();
                
            }else{
                // Failures that left no collected error text are wrapped in a new XRefException.
                throw new XRefException(e);
            }
        }finally {
            Transaction.cleanup(tx);   
        }
    }

    @Override
    public LookupResult[]  lookupObject_bui_getInteger_validMessage(XRefObject objToFind) throws XRefException {
        // Uses the inherited lookupObject on this object's own datasource, not the delegate. The
        // method below does exactly the same.
        return super.lookupObject(objToFind);
    }
    
    @Override
    public LookupResult[]  lookupObject_webui(XRefObject objToFind) throws XRefException {
        return super.lookupObject(objToFind);
    }
    
    //执行传入的SQL并遍历结果（最多20行）
    @Override
    public void testSQL(String sql) {
        // Any failure, from preparing or running the query or from the commit, is printed and
        // swallowed, and the method returns normally with no sign of the error. The rows read are
        // discarded.
        Transaction tx = null;
        try {
            tx = TransactionContext.startTransaction();
            Connection dbConn = tx.getConnection(datasource);
            PreparedStatement pStmt = tx.prepareStatement(dbConn, sql);
            pStmt.setMaxRows(20);
            ResultSet rSet = pStmt.executeQuery();
            while(rSet.next()){
            }
            tx.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            Transaction.cleanup(tx);
        }
    }

}
