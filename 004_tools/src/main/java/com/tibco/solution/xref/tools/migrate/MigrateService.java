/*
 * Provides JDBC access for migrating cross-reference data between databases, with a static factory
 * that picks a vendor subclass from the configured database type. The constructor registers a
 * named datasource with ConnectionManager and then takes one connection from it, which every
 * helper shares. Subclasses supply sequence reading and writing, index SQL and the vendor flags
 * that steer shared code such as getColumns. Each write helper turns off auto-commit, commits on
 * success and rolls back and rethrows on SQLException. close() releases the store and the
 * connection, then calls ConnectionManager.close().
 */
package com.tibco.solution.xref.tools.migrate;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.bw.palette.smartmapper.common.xref.XRefServiceFactory;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;
import com.tibco.solution.webui.schemacontainer.DataSource;
import com.tibco.solution.xref.tools.common.FileSqlUtil;
import com.tibco.solution.xref.tools.migrate.exception.MigrateAccessException;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class MigrateService {
	
	/**
	 * The type is matched case-insensitively against mysql, oracle, sqlserver and db2. Any other
	 * value, including null (equalsIgnoreCase(null) is false), returns null, so callers must check
	 * the result before use.
	 */
	public static MigrateService getMigrateService(DataSource dbProperties) throws SQLException{
		String dbtype = dbProperties.getDbType();
		String dbdriver = dbProperties.getDBDriver();
		String dburl = dbProperties.getDBURL();
		String username = dbProperties.getDBUser();
		String password = dbProperties.getDBPass();
		if("mysql".equalsIgnoreCase(dbtype)){
			return new  MysqlMigrateService(dburl, dbdriver , username, password);
		}else if("oracle".equalsIgnoreCase(dbtype)){
			return new OracleMigrateService(dburl, dbdriver, username, password);
		}else if("sqlserver".equalsIgnoreCase(dbtype)){
				return new MSSqlMigrateService(dburl, dbdriver, username, password);
		}else if("db2".equalsIgnoreCase(dbtype)){
			return new DB2MigrateService(dburl, dbdriver, username, password);
		}else{
			return null;
		}
	}
	
	protected String dbtype;
	protected String dbdriver;
	protected String dburl;
	protected String username;
	protected String password;
	/**
	 * Key under which the datasource is registered and later fetched, built as dbtype followed
	 * directly by dburl, for example "oracle" plus the URL text.
	 */
	protected String datasourcename;
	protected XRefStoreJdbc store;
	/**
	 * The single connection used by every query and batch helper; once a write helper has run, its
	 * auto-commit stays off.
	 */
	protected Connection con;
	
	public String getDiffDbtype(){
		return dbtype;
	}
	
	/**
	 * Order matters: the fields must be set before checkParams registers the datasource, and the
	 * connection can only be fetched afterwards, because it is looked up by datasourcename.
	 */
	public MigrateService(String dbtype , String dbdriver,String dburl, String username, String password) throws SQLException{
		this.dbtype = dbtype;
		this.dbdriver = dbdriver;
		this.dburl = dburl;
		this.username = username;
		this.password = password;
		checkParams();
		this.con = ConnectionManager.getConnection(datasourcename);
	}
	
	/**
	 * On any failure it logs the URL and user with the password masked, calls close(), and
	 * rethrows the cause wrapped in MigrateAccessException, so the constructor never completes
	 * with an unregistered datasource.
	 */
	protected final void checkParams(){
		try{
			datasourcename = dbtype + dburl;
			ConnectionManager.addDatasource(datasourcename, dbdriver, dburl, username, password, -1, 2);
			return;
		}catch(Exception e){
			ERModelMigrateMain.error("\nerror message:\ndb getConnection error:dburl:" +dburl + " username:" 
					+ username + " password:******\n", e);
			close();
			throw new MigrateAccessException(e);
		}
	}
	
	@Deprecated
	protected final void ____checkParams(){
		if(dburl == null){
			throw new MigrateAccessException("dburl is null");
		}
		Connection con = null;
		try {
			Class.forName(dbdriver);
			con = DriverManager.getConnection(dburl, username, password);
			if(con == null){
				throw new MigrateAccessException();
			}
			// add bw jdbc datasource.
			datasourcename = dbtype + dburl;
			ConnectionManager.addDatasource(datasourcename, dbdriver, dburl, username, password, -1, 2);
		} catch (Exception e) {
			ERModelMigrateMain.error("\nerror message:\ndb getConnection error:dburl:" 
					+ dburl + " username:" + username + " password:******\n", e);
			close();
			throw new MigrateAccessException(e);
		}finally{
			if(con != null){
				try {
					con.close();
				} catch (SQLException e) {
				}
			}
		}
	}
	
	/**
	 * Creates the store lazily on first call. If creation throws, the exception is swallowed and
	 * null is returned, so a later call will try again.
	 */
	public final XRefStoreJdbc getService()  throws Exception{
		if(store == null){
			try{
				store = (XRefStoreJdbc) XRefServiceFactory.createXRefServiceJdbc(getDiffDbtype(), dbdriver, dburl, 
						username, password, -1, -1, false, -1, -1, null);
			}catch(Exception e){
			}
		}
		return store;
	}
	
	protected ResultSet getTables()throws SQLException{
		return getTables("%");
	}
	
	protected ResultSet getTables(String tableNamePattern) throws SQLException{
		// Lists only objects of type TABLE in the connection's current catalog, across any schema.
		return con.getMetaData().getTables(con.getCatalog(),null, tableNamePattern, new String[]{"TABLE"});
	}
	
	protected ResultSet getColumns(String tableName) throws SQLException{
		// The returned result set and its statement stay open; the caller owns them.
		return executeQuerySql("select * from " + tableName);
	}
	
	/**
	 * Both paths map vendor timestamp codes to Types.TIMESTAMP through isTimeStampType, so callers
	 * see one type for all timestamp variants.
	 */
	protected void getColumns(String tableName , List<String> columnNames , Map<String , Integer> columnTypes)throws SQLException{
		// For Oracle and DB2 the rows are read as column metadata, expecting COLUMN_NAME and
		// DATA_TYPE in the result; other databases take names and types from the result set's
		// metadata, so a table with no rows still yields its columns.
		ResultSet ret = getColumns(tableName);
		
		if(isOracle() || isDB2()){
			while(ret.next()){
				String columnName = ret.getString("COLUMN_NAME");
				int columnType = ret.getInt("DATA_TYPE");
				columnNames.add(columnName);
				if(isTimeStampType(columnType)){
					columnType = Types.TIMESTAMP;
				}
				columnTypes.put(columnName, columnType);
			}
		}else{
			ResultSetMetaData resultSetMetaData = ret.getMetaData();
			for(int i = 1 ; i<= resultSetMetaData.getColumnCount() ; i++){
				String columnName = resultSetMetaData.getColumnName(i);
				int columnType = resultSetMetaData.getColumnType(i);
				columnNames.add(columnName);
				if(isTimeStampType(columnType)){
					columnType = Types.TIMESTAMP;
				}
				columnTypes.put(columnName, columnType);
			}
		}
	}
	/**
	 * Default recognises no extra timestamp codes; subclasses override it to return true for their
	 * vendor-specific type codes.
	 */
	protected boolean isTimeStampType(int type){
		return false;
	}
	
	protected Connection getConnection(){
		return con;
	}
	
	/**
	 * If the table listing returns even one row, a RuntimeException is thrown. That exception is
	 * not caught by the SQLException handler, so it propagates unwrapped.
	 */
	protected final void checkDBIsEmpty(){
		ResultSet tables = null;
		try {
			tables = getTables();
			if(tables.next()){
				throw new RuntimeException("target database must be empty. [" +dburl + "," 
						+ username +"]");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new MigrateAccessException(e);
		}finally{
			if(tables != null){
				try {
					tables.close();
				} catch (SQLException e) {
				}
			}
		}
	}
	
	public final boolean isSameDBType(MigrateService s){
		// Plain case-sensitive equals on the stored dbtype strings.
		return dbtype.equals(s.dbtype);
	}
	
	/**
	 * Each step swallows its own failure so the later ones still run. checkParams also calls this
	 * during construction, when con and store are still null.
	 */
	public final void close(){
		if(store != null){
			try{
				store.close();
			}catch(Exception e){
			}
		}
		if(con != null){
			try {
				con.close();
			} catch (SQLException e) {
			}
		}
		ConnectionManager.close();
	}
	
	public final List<String> generateBaseTableSQL() throws IOException{
		// read sql file and generate sql for a new database.
		return FileSqlUtil.readBaseTableSQL("../sql/"+ dbtype+ File.separator + dbtype + "_xref.sql");
	}
	
	protected abstract XRefStoreJdbc getVirtualService();
	
	/**
	 * Receives a statement owned by getCurrentIds and a result set argument that is null.
	 */
	protected abstract Map<String , Long> getNextVal(Statement stat , ResultSet result) throws SQLException;
	
	protected abstract void updateValue(Map<String , Long> ids) throws SQLException; 
	
	protected abstract String getDropAssociationIndexSql(String tableName);
	
	protected abstract String getCreateAssociationIndexSql(String tableName , String columnName , String indexName);
	
	protected String getRenameTableName(String oldTableName , String newTableName){
		return "alter table " + oldTableName + " rename to " + newTableName;
	}
	
	/**
	 * Builds the statement that renames a column. The default does not quote
	 * the column names; subclasses may override this.
	 * @param tableName
	 * @param oldColumnName
	 * @param newColumnName
	 * @return
	 */
	protected String getRenameTableColumnName(String tableName , String oldColumnName , String newColumnName) throws SQLException{
		return "alter table " + tableName + " rename column " + oldColumnName + " to " + newColumnName;
	}
	
	protected List<String> getDropConstraint(String tableName) throws SQLException{
		return Collections.emptyList();
	}
	
	protected List<String> getDropAuditColumn(String tableName){
		List<String> sqls = new ArrayList<String>(2);
		sqls.add("alter table " + tableName + " drop column creation_date");
		sqls.add("alter table " + tableName + " drop column modified_date");
		return sqls;
	}
	
	protected final Map<String , Long> getCurrentIds() throws SQLException{
		Statement stat = null;
		ResultSet set = null;
		try {
			stat = con.createStatement();
			// set is never assigned here, so the finally block only closes the statement; result
			// sets opened inside getNextVal are not closed by this method.
			return getNextVal(stat, set);
		}finally{
			if(set != null){
				set.close();
			}
			if(stat != null){
				stat.close();
			}
		}
	}
	
	protected final void updateIdGenerator(Map<String , Long> values) throws SQLException{
		updateValue(values);
	}
	
	/**
	 * Runs a batch the caller has already filled and commits it as one transaction. The caller
	 * keeps ownership of the statement.
	 */
	protected final void executePreparedStatement(PreparedStatement stat)throws SQLException{
		try{
			con.setAutoCommit(false);
			stat.executeBatch();
			con.commit();
		}catch(SQLException e){
			con.rollback();
			throw e;
		}
	}
	
	protected final void executeSql(String sql) throws SQLException{
		Statement stat = null;
		try {
			con.setAutoCommit(false);
			stat = con.createStatement();
			stat.execute(sql);
			con.commit();
		} catch (SQLException e) {
			con.rollback();
			throw e;
		}finally{
			if(stat != null){
				stat.close();
			}
		}
	}
	
	protected final ResultSet executeQuerySql(String sql)throws SQLException{
		// The statement behind the result set is not closed here; the caller must close it.
		return con.createStatement().executeQuery(sql);
	}
	
	protected final void executeBatch(Collection<String> sqls) throws SQLException{
		// A null or empty collection returns without touching the connection or its auto-commit
		// setting.
		if(sqls == null || sqls.size() == 0){
			return;
		}
		Statement stat = null;
		try{
			con.setAutoCommit(false);
			stat = con.createStatement();
			for(String sql : sqls){
				stat.addBatch(sql);
			}
			// All queued statements commit together, or the whole batch is rolled back on
			// SQLException.
			stat.executeBatch();
			con.commit();
		}catch(SQLException e){
			con.rollback();
			throw e;
		}finally{
			if(stat != null){
				stat.close();
			}
		}
	}
	
	/**
	 * Returns a new list on each call, so callers may modify it freely.
	 */
	protected List<String> getIdNames(){
		List<String> names = new ArrayList<String>();
		names.add("seq_entry_id");
		names.add("seq_entry_seq_id");
		names.add("seq_link_id");
		names.add("seq_map_table_id");
		names.add("seq_participant_table_id");
		return names;
	}

	
	/**
	 * Seven base tables, followed by any vendor-specific ones from getDifferentTables, appended in
	 * that order.
	 */
	protected List<String> getOrginalTables(){
		List<String> list = new ArrayList<String>();
		list.add("application");
		list.add("relationship");
		list.add("participant");
		list.add("participant_relationship");
		list.add("participant_key");
		list.add("cache_sync");
		list.add("version_table");
		List<String> differentTables = getDifferentTables();
		if(differentTables == null || differentTables.size() == 0){
			return list;
		}else{
			list.addAll(differentTables);
		}
		return list;
	}
	
	protected List<String> getDifferentTables(){
		return new ArrayList<String>(0);
	}
	
	/**
	 * Issues one unconditional delete per table, in the order of getOrginalTables, inside a single
	 * batch transaction.
	 */
	protected void deleteOrignalData() throws SQLException{
		List<String> sqls = new ArrayList<String>();
		List<String> orginalTables = this.getOrginalTables();
		for(int i=0;i<orginalTables.size();i++){
			sqls.add("delete from " +orginalTables.get(i));
		}
		executeBatch(sqls);
	}
	
	/**
	 * Hooks run before and after inserting into a table; they do nothing here, and subclasses can
	 * override them.
	 */
	protected void preInsertIdentityTable(String tableName)throws SQLException{}
	protected void postInsertIdentityTable(String tableName)throws SQLException{}

	/**
	 * Vendor flags default to false; each subclass overrides its own. getColumns uses isOracle and
	 * isDB2 to choose how it reads column information.
	 */
	protected boolean isMySql(){
		return false;
	}
	
	protected boolean isMSSql(){
		return false;
	}
	
	protected boolean isOracle(){
		return false;
	}
	
	protected boolean isDB2(){
		return false;
	}
}
