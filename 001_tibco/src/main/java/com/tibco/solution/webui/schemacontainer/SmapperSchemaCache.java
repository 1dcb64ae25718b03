/*
 * Reads the active data source settings once into static fields, checks them by loading the driver
 * class and opening a test connection, and then lazily builds a JDBC cross-reference store and the
 * schema loaded from it. The static block runs init when the class loads, so a configuration fault
 * surfaces as an Error on first use of the class. getXRefStoreJdbc registers the connection under
 * DATASOURCE_STRING and creates the service on first need; getSchema loads the schema once and
 * keeps it. close discards the service so the next call builds a new one, while the cached schema
 * is kept.
 */
package com.tibco.solution.webui.schemacontainer;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.XRefServiceFactory;
import com.tibco.bw.palette.smartmapper.common.xref.XRefUtil;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStore;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJDBCConstants;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;

/**
 * This class is responsible for caching the XRefSchema
 * By using the XRefStoreJdbc Class
 * provide the API of getSchema() function to outside
 *
 */
public class SmapperSchemaCache {
	   public static String DB_TYPE;
	   public static String DB_DRIVER;
	   public static String DB_URL;
	   public static String DB_USERNAME;
	   public static String DB_PASSWORD;
	   /**
	    * A fresh GUID each time the class loads, so the registered data source name differs per
	    * load.
	    */
	   public static String DATASOURCE_STRING = XRefUtil.s_GUIDGenerator.newGUID().toString();
	   private static XRefStoreJdbc service;
	   private static XRefSchema schema;
	   
	   private static transient boolean isInitial = false;
	   
	   static {
		   init();
	   }
	   
	   public static void init(){
		   // isInitial is set only after all checks pass, so a failed init leaves it false and a
		   // later call repeats the checks.
		   if(isInitial){
			   return;
		   }
		   
		   DataSource ds = DataSourceCenter.getInstance().getUsed();
			  
		   DB_TYPE = ds.getDbType();
		   DB_DRIVER = ds.getDBDriver();
		   DB_URL = ds.getDBURL();
		   DB_USERNAME = ds.getDBUser();
		   DB_PASSWORD = ds.getDBPass();

		   if(DB_TYPE==null || "".equals(DB_TYPE)){
				throw new Error("Unsupported database: " + DB_TYPE + ", Please configure jdbc properties in " + "bui_config.properties");
		   }
		   
			try {
				System.setProperty("com.tibco.solution.sm.minConns", "10");
				
				Connection connection = null;
				try {
					// A missing driver name is filled from DB_TYPE for the four known types; any
					// other type keeps null and fails the next check.
					if(DB_DRIVER==null){
						if(DataSource.MYSQL_TYPE.equalsIgnoreCase(DB_TYPE)){
							DB_DRIVER = "org.gjt.mm.mysql.Driver";
						} else if(DataSource.ORACLE_TYPE.equalsIgnoreCase(DB_TYPE)){
							DB_DRIVER = "tibcosoftwareinc.jdbc.oracle.OracleDriver";
						} else if(DataSource.SQLSERVER_TYPE.equalsIgnoreCase(DB_TYPE)){
							DB_DRIVER = "tibcosoftwareinc.jdbc.sqlserver.SQLServerDriver";
						} else if(DataSource.DB2_TYPE.equalsIgnoreCase(DB_TYPE)){
							DB_DRIVER = "tibcosoftwareinc.jdbc.db2.DB2Driver";
						} 
					}
					
					if(DB_DRIVER == null || "".equals(DB_DRIVER)){
						throw new Error("you need configure correct jdbc information in ./config/bui_config.properties");
					}
					
					try {
						Class.forName(DB_DRIVER);
					} catch(ClassNotFoundException cnfe){
						throw new Error(cnfe);
					} catch(Exception e){
						throw new Error(DB_DRIVER + " is not valid driver class.");
					}

					// This connection only serves the checks below and is closed in the finally
					// block.
					connection = DriverManager.getConnection(DB_URL, DB_USERNAME, DB_PASSWORD);
					if(connection != null){
						DatabaseMetaData metaData = connection.getMetaData();
						String databaseProductName = metaData.getDatabaseProductName();
						
						//check DB name
						if(!ismatachWithDriver(databaseProductName)){
							throw new Error("configured [dbtype:" + DB_TYPE + "] dismatch with actual used [dbtype:" + databaseProductName + "]. Only support mysql, oracle, db2, sqlserver.");
						}

						//check that driver and url agree on the tibcosoftwareinc driver family
						if((DB_DRIVER.indexOf("tibcosoftwareinc") > -1 && DB_URL.indexOf("tibcosoftwareinc") == -1)
								|| (DB_DRIVER.indexOf("tibcosoftwareinc") == -1 && DB_URL.indexOf("tibcosoftwareinc") > -1)){
							// For example, a driver class from the tibcosoftwareinc package paired
							// with a plain jdbc:oracle:thin URL ends here.
							throw new Error("configured [driver:" + DB_DRIVER + "] dismatch with configured [url:" + DB_URL + "]"); 
						}

					} else {
						throw new Error("can't connect to the db server:" + 
								DB_URL + 
								"-db_user:" + DB_USERNAME + 
								"-password:" + "******"); 
					}
					
				} catch (Exception e) {
					// Errors thrown above are not Exceptions and pass straight through; only JDBC
					// and other exceptions reach here, and they become an Error whose message
					// masks the password.
					e.printStackTrace();
					throw new Error("can't connect to the db server:" + 
							DB_URL + 
							", db_user:" + DB_USERNAME + 
							", password:" + "******");
				} finally {
					if(connection  != null){
						try {
							connection.close();
						} catch (Exception e) {
						}
					}
				}
				
			} catch (Exception e) {
				throw new Error(e);
			}
		   
			isInitial = true;

	   }
	   
	   /**
	    * When DB_TYPE is the SQL Server type, any product name containing "microsoft" passes,
	    * which covers a name like "Microsoft SQL Server" that does not contain "sqlserver".
	    * Otherwise DB_TYPE must be one of the four listed names and appear in the product name:
	    * "oracle" with "Oracle" passes, "db2" with "MySQL" fails.
	    */
	   static boolean ismatachWithDriver(String databaseProductName){
		   if(DB_TYPE.equalsIgnoreCase(DataSource.SQLSERVER_TYPE) && databaseProductName.toLowerCase().indexOf("microsoft") != -1){
			   return true;
		   }
		   
		   String[] validjdbc = new String[]{
				   "mysql", "oracle", "db2", "sqlserver"
		   };
		   
		   boolean hasSupportedDB = false;
		   for(int i=0;i<validjdbc.length;i++){
			   if(validjdbc[i].equalsIgnoreCase(DB_TYPE)){
				   hasSupportedDB = true;
				   break;
			   }
		   }
		   if(!hasSupportedDB){
			   return hasSupportedDB;
		   }

		   // The product name must contain DB_TYPE, ignoring case as the list check does.
		   return databaseProductName.toLowerCase().indexOf(DB_TYPE.toLowerCase()) > -1;
	   }
	   
	   private SmapperSchemaCache() {
	   }

	   /**
	    * Any exception is printed and turned into a null result.
	    */
	   public static XRefStoreJdbc getXRefStore() {
		   try {
		         XRefStoreJdbc serviceJdbc = getXRefStoreJdbc() ;
		         return serviceJdbc ;
		       } catch (Exception e) {
		         e.printStackTrace();
		       }
		       return null ;
	   }
	   
	   private static synchronized XRefStoreJdbc getXRefStoreJdbc() throws Exception
	   {
	     if (service == null)
	     {
	       try
	       {
	         
	         // Registers the connection with ConnectionManager under the GUID name before creating
	         // the service; after close this runs again on the next call.
	         ConnectionManager.addDatasource(DATASOURCE_STRING, DB_DRIVER, DB_URL, DB_USERNAME, DB_PASSWORD, -1);
	         XRefService	 tService = XRefServiceFactory.createXRefServiceJdbc(DB_TYPE, DB_DRIVER, DB_URL, DB_USERNAME, DB_PASSWORD, -1, -1, false,-1,-1,null);
	         if(tService != null)
	           service = (XRefStoreJdbc)tService;
	       } catch(Exception e){
	    	   throw e;
	       }
	     }
	     return service;
	   }
	   
	   /**
	    * close the service
	    */
	   public static synchronized void close(){
		   if(service!=null){
			   service.close();
		   }
			  
		   service = null;
	   }
	   
	   /**
	    * get the XRefSchema information, if exists, then return directly
	    * 	or call service.loadSchema to load from the smapper database
	    */
	   public static XRefSchema getSchema(){
		   if(schema==null){
				try {
					XRefStore store = getXRefStoreJdbc();
					if(store!=null){
						schema = store.loadSchema();
					}
				} catch (Exception e) {
					// Only an ERR_UNSUPPORTED_DB error keeps its cause; any other failure becomes
					// a generic Error.
					if(e instanceof XRefException){
						String errorCode = ((XRefException)e).getErrorCode();
						if("ERR_UNSUPPORTED_DB".equals(errorCode)){
							throw new Error(e);
						}
					}
					Error e2 = new Error("init schema error, SmartMapper ER-Model may be invalid.");
					throw e2;
				} 
		   }
		   // Also covers a null store or a null loaded schema, so callers never get null back.
		   if(schema == null){
			   Error e = new Error("init schema error, SmartMapper ER-Model may be invalid.");
			   throw e;
		   }
		   return schema;
	   }
	   
	   /**
	    * get the DB type
	    */
	   public static int getDBType() {
		   // Case-insensitive, so "oracle" and "ORACLE" both map to JDBCSTORE_ORACLE; unknown
		   // types give -1.
		   if ("Oracle".equalsIgnoreCase(DB_TYPE)) {
		    	return XRefStoreJDBCConstants.JDBCSTORE_ORACLE;
		   } else if ("SQLServer".equalsIgnoreCase(DB_TYPE)) {
		    	return XRefStoreJDBCConstants.JDBCSTORE_SQLSERVER;
		   } else if("DB2".equalsIgnoreCase(DB_TYPE)) {
		    	return XRefStoreJDBCConstants.JDBCSTORE_DB2;
		   } else if("MYSQL".equalsIgnoreCase(DB_TYPE)) {
		    	return XRefStoreJDBCConstants.JDBCSTORE_MYSQL;
		   } else {
		    	return -1;
		   }
	   }
	   /**
	    * get the datasource name
	    */
	   public static String getDataSource() {
		    
		    return DATASOURCE_STRING;
	   }
	   
		public static void main(String[] args) throws Exception {
		
			// Manual check: loads the schema, looks up participant "Entity1", prints whether each
			// is null, then closes the store and exits.
			XRefSchema sc = getSchema();
			Participant p = sc.getParticipantByName("Entity1");
			
			System.out.println(sc == null);
			System.out.println(p == null);
			
			close();
			System.exit(0);
		
		}
	   
}
