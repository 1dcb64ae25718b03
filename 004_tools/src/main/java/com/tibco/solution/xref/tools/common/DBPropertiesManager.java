/*
 * Turns command-line database arguments, or an alias looked up in a properties file, into a
 * DataSource, checks it, and can build an XRefService from it. The constructor reads the file once
 * into props and records whether it could be read, and every later alias lookup uses only that
 * in-memory copy. getDataSource(String[]) picks a path by argument count. Both paths pass the
 * driver through getAdjustDriver, and checkDBTypeAndUrl then validates the type and, when asked,
 * opens and closes a test connection. getXRefService chains getDataSource with registration in
 * ConnectionManager and the service factory.
 */
package com.tibco.solution.xref.tools.common;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.XRefServiceFactory;
import com.tibco.bw.palette.smartmapper.common.xref.XRefUtil;
import com.tibco.solution.webui.schemacontainer.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * 将args参数转化成XRefService
 * 
 * @see XRefService
 * @see XRefServiceFactory
 */
public class DBPropertiesManager
{ 
    // Read database connect properties from db.properties
    private Properties props = new Properties();
    // indicate db.properties whether exist
    private boolean exist_dbfile = true;
    // file name which is for db connect properties
    private String dbfile = "db.properties";
    
    /**
     * 构造函数,<br>
     * 读取dbfile,并赋值到props。
     * 
     */
    public DBPropertiesManager() 
    {
       // Reads the default db.properties, resolved against the working directory. A missing or
       // unreadable file only clears exist_dbfile; construction itself does not throw.
       loadFile();
    }
    
    /**
     * 构造函数,<br>
     * 读取dbfile,并赋值到props。
     * 
     * @param dbfile
     */
    public DBPropertiesManager(String dbfile) 
    {
        // A null or empty name keeps the default db.properties instead of opening an empty path.
        if (dbfile != null && !"".equals(dbfile)) {
            this.dbfile = dbfile;
        }
        loadFile();
     }
    
    /**
     * 多参数处理,<br>
     * 
     *  多参数直接封装到DataSource，单参数去除文件中查找.
     * 
     * @param args
     * @return
     * @throws XRefException
     * @throws AttributeNotFoundException 
     * @throws DBPropertiesNotFoundException 
     */
    public DataSource getDataSource(String[] args) 
        throws XRefException, AttributeNotFoundException, DBPropertiesNotFoundException,
        ParameterNotCorrectException, UnsupportDBTypeException
    {
        // Delegates with checkConnection true, so a live test connection is attempted once the
        // type is valid.
        return getDataSource(args, true);
    }
    
    /**
     * 多参数处理相比getDataSource(String[] args)函数，带checkConnection参数，<br>
     * 
     *  多参数直接封装到DataSource，单参数去除文件中查找.
     * 
     * @param args
     * @param checkConnection
     * @return
     * @throws XRefException
     * @throws AttributeNotFoundException 
     * @throws DBPropertiesNotFoundException 
     */
    public DataSource getDataSource(String[] args, boolean checkConnection)
        throws XRefException, AttributeNotFoundException, DBPropertiesNotFoundException,
        ParameterNotCorrectException, UnsupportDBTypeException
    {
        DataSource dbProperties;
        
        // check args' length, now support only 1, 4, 5 arguments
        if ( args == null || (args.length != 1 && args.length != 4 && args.length != 5) )
        {
            // Counts other than 1, 4 or 5, including an empty array, are rejected before any
            // lookup; two arguments, for example, fail here.
            throw new ParameterNotCorrectException("parameter format error.");
        }
    
        DataSource dataSource = null;
        // db.properties处理
        if(args.length == 1){
            // A single argument is an alias, which needs the properties file, so a file that could
            // not be read is reported before the lookup.
            if (!exist_dbfile) 
                throw new DBPropertiesNotFoundException(this.dbfile + " not found.");
        
            // 从文件中读取相应的连接信息
            dataSource = getDataSource(args[0], checkConnection);
            
            return dataSource;
        }
            
        // With four arguments there is no password, so an empty string is used and a fifth
        // argument replaces it: {type, driver, url, user} gives the password "".
        String passwd = "";
        if (args.length == 5) {
            passwd = args[4];
        }
            
        // Positions are fixed as type, driver, url, username, then the optional password, and the
        // driver goes through getAdjustDriver so a subclass can replace it by type.
        dbProperties = new DataSource(args[0], getAdjustDriver(args[0], args[1]), args[2], args[3], passwd);
        
        // 连接信息检查
        if (dbProperties.getDBDriver() == null || "".equals(dbProperties.getDBDriver())) {
            // Only this argument path requires a non-empty driver; the alias path does not check
            // it.
            throw new AttributeNotFoundException("dbdriver not found.");
        }
        
        // Passes fromConfigFile true, so a missing-driver message from this path carries no hint
        // about db.properties.
        checkDBTypeAndUrl(dbProperties, true, checkConnection);
            
        return dbProperties;
    }
    
    /**
     * 通过字符串alias从文件db.properties提取命令需要的信息，<br>
     * 
     * alias存在db.properties 中的db.name名称
     * 
     * @param alias
     * @return
     * @throws AttributeNotFoundException 
     * @throws XRefException 
     * @throws DBPropertiesNotFoundException 
     */
    public DataSource getDataSource(String alias)
        throws AttributeNotFoundException, XRefException, DBPropertiesNotFoundException, UnsupportDBTypeException
    {
           return getDataSource(alias, true);
    }
    
    /**
     * 通过字符串alias从文件db.properties提取命令需要的信息，<br>
     * 
     * 相比getDataSource(String alias)函数，增加checkConnection参数<br>
     * 
     * alias存在db.properties 中的db.name名称
     * 
     * @param alias
     * @param checkConnection
     * @return
     * @throws AttributeNotFoundException 
     * @throws XRefException 
     * @throws DBPropertiesNotFoundException 
     */
    public DataSource getDataSource(String alias, boolean checkConnection)
        throws AttributeNotFoundException, XRefException, DBPropertiesNotFoundException, UnsupportDBTypeException
    {
        // Checked first so an unreadable file gives DBPropertiesNotFoundException rather than a
        // missing-attribute error.
        if (!exist_dbfile) 
            throw new DBPropertiesNotFoundException(this.dbfile + " not found when want to fetch property " + alias);
        
        // Keys are the alias plus a suffix: for alias dev this reads dev.type, dev.driver,
        // dev.url, dev.username and dev.password.
        String dbtype = props.getProperty(alias + ".type");
        String dbdriver = props.getProperty(alias + ".driver");
        String dburl = props.getProperty(alias + ".url");
        String dbuser = props.getProperty(alias + ".username");
        String dbpass = props.getProperty(alias + ".password");
        
        // Type, url and username must be non-empty and are checked in that order, so the first
        // missing one is reported; driver and password may be absent here.
        if (dbtype == null || "".equals(dbtype)) {
            throw new AttributeNotFoundException(alias + ".type not found in " + this.dbfile);
        }
        if (dburl == null || "".equals(dburl)) {
            throw new AttributeNotFoundException(alias + ".url not found in " + this.dbfile);
        }
        if (dbuser == null || "".equals(dbuser)) {
            throw new AttributeNotFoundException(alias + ".username not found in " + this.dbfile);
        }
        
        dbdriver = getAdjustDriver(dbtype, dbdriver);
        DataSource dataSource = new DataSource(dbtype, dbdriver, dburl, dbuser, dbpass);
        
        // Passes fromConfigFile false, which appends a hint to check db.properties when the driver
        // class cannot be loaded.
        checkDBTypeAndUrl(dataSource, false, checkConnection);
        
        return dataSource;
    }
    
    /**
     * 检查数据库类型与连接，包括driver url user pass。
     * 
     * 如果检测不成功，抛出异常。
     * 
     * @param ds
     * @param fromConfigFile
     * @param checkConnection
     * @throws AttributeNotFoundException 
     * @throws UnsupportDBTypeException 
     */
    void checkDBTypeAndUrl(DataSource ds, 
                           boolean fromConfigFile, 
                           boolean checkConnection)
        throws AttributeNotFoundException, UnsupportDBTypeException
    {
        // The type is validated outside the try block, so UnsupportDBTypeException reaches the
        // caller unwrapped and no connection is tried for an unsupported type; with
        // checkConnection false the check ends after this.
        validate(ds.getDbType());
        if (!checkConnection) return;
        
        // Every exception from the driver and connection checks is caught by the outer handler and
        // rethrown as the cause of a new AttributeNotFoundException, so callers see one type with
        // the detail in getCause().
        try
        {
            // check that database driver exists
            boolean notFoundDriver = false;
            // A driver class that fails to load is only noted, because DriverManager may still
            // find a driver for the URL; the flag is consulted only if the connection attempt then
            // fails.
            try
            {
                Class.forName(ds.getDBDriver());
            }
            catch (Exception e)
            {
                notFoundDriver = true;
            }
            
            // 试图连接一下，如果不成功，抛出异常
            Connection connection = null;
            try
            {
                // Opens a real connection with the configured credentials, which the finally block
                // closes whether or not the checks below pass.
                connection = DriverManager.getConnection(ds.getDBURL(), ds.getDBUser(), ds.getDBPass());
                if (connection == null)
                {
                    throw new AttributeNotFoundException("can't connect to the db server:" + ds.getDBURL() + "-db_user:" + ds.getDBUser());
                }
                
                DatabaseMetaData dmd = connection.getMetaData();
                String productName = dmd.getDatabaseProductName();
                // Confirms the server the URL reaches is of the configured type: type Oracle with
                // product name "Oracle" passes, and type MySql with a Microsoft product name
                // fails.
                if (!ismatachWithDriver(ds, productName))
                {
                  throw new AttributeNotFoundException("configured [dbtype:" + ds.getDbType() + "] " + 
                                                       "dismatch with actual used [dbtype:" + productName + "]. Only support mysql, oracle, sqlserver.");
                }
            }
            catch (Exception e1)
            {
                // When the driver class could not be loaded, the error reports the missing driver
                // instead of the connection error.
                if (notFoundDriver)
                {
                    String temps = ds.getDBDriver() + " driver not found.";
                    
                    if (!fromConfigFile)
                    {
                        temps += " please check db.properties.";
                    }
                    
                    throw new AttributeNotFoundException(temps);
                }
                // Otherwise the original exception, including the mismatch error above, goes on to
                // the outer handler.
                throw e1;
            }
            finally
            {
                // Errors while closing are ignored so they cannot replace the result of the check.
                if (connection != null)
                {
                    try
                    {
                        connection.close();
                    }
                    catch (Exception e)
                    {
                        // Ignore
                    }
                }
            }
        }
        catch (Exception e)
        {
            // 所有错误统一包装为AttributeNotFoundException
            throw new AttributeNotFoundException(e);
        }
    }
    
    /**
     * Matches ignoring case against the three supported names, so mysql, ORACLE or sqlserver pass,
     * while null or any other value throws.
     */
    private void validate(String value) throws UnsupportDBTypeException
    {
        if ("MySql".equalsIgnoreCase(value) ||
            "Oracle".equalsIgnoreCase(value) ||
            "SQLServer".equalsIgnoreCase(value))
        {
            return;
        }

        throw new UnsupportDBTypeException("Unsupported database: " + value + ". We " +
                                           "only support three db types : Mysql,Oracle,SQLServer.");
    }

    /**
     * conform that dbType matching with database product name
     * @param ds
     * @param productName 
     * @return
     */
    public static boolean ismatachWithDriver(DataSource ds, String productName)
    {
        // sqlserver: need check separately as product name dos'nt include "sqlserver" keyword
        if ("sqlserver".equalsIgnoreCase(ds.getDbType()))
        {
            // SQL Server product names contain "Microsoft" rather than the type name, so for this
            // type any product name containing microsoft is accepted, e.g. "Microsoft SQL Server".
            if (productName.toLowerCase().indexOf("microsoft") != -1)
            {
                return true;
            }
        }

        // Types outside the three supported ones return false before the substring test.
        boolean valid = false;
        // for mysql and oracle, as product name include the dbType
        String[] validDatabase = {"mysql", "oracle", "sqlserver"};
        for (int i = 0; i < validDatabase.length; i++)
        {
            if (validDatabase[i].equalsIgnoreCase(ds.getDbType()))
            {
                valid = true;
                break;
            }
        }
        
        // no match found
        if (!valid) return valid;
        
        // The lowercased product name must contain the lowercased type, so "MySQL" contains
        // "mysql" and passes. A sqlserver type whose product name lacks microsoft reaches this
        // test and passes only if the name contains sqlserver.
        return productName.toLowerCase().indexOf(ds.getDbType().toLowerCase()) > -1;
    }

    /**
     * 
     * 获取可以使用的XRefService实例
     * 
     * @param args
     * @return
     */
    public XRefService getXRefService(String[] args)
        throws Exception
    {
        // Uses the checking variant, so a test connection is made before anything is registered.
        DataSource ds = getDataSource(args);
        
        if(ds == null )
        {
            return null;
        }
        
        XRefService xrefService;
        // Registers the settings in ConnectionManager under a freshly generated GUID, so each call
        // adds a new entry.
        ConnectionManager.addDatasource(XRefUtil.s_GUIDGenerator.newGUID().toString(), 
                                        ds.getDBDriver(),
                                        ds.getDBURL(), 
                                        ds.getDBUser(), 
                                        ds.getDBPass(), 
                                        -1);
        
        // The service gets the same type, driver, url and credentials that were just registered.
        xrefService = XRefServiceFactory.createXRefServiceJdbc(ds.getDbType(), 
                                                               ds.getDBDriver(), 
                                                               ds.getDBURL(), 
                                                               ds.getDBUser(), 
                                                               ds.getDBPass(),
                                                               -1, -1, 
                                                               false, 
                                                               -1, -1, null);
        
        return xrefService;
    }
    
    /**
     * 根据数据库类型调整驱动类，默认直接返回dbDriver
     * 
     * @param dbType
     * @param dbDriver
     * @return
     * @throws XRefException
     */
    protected String getAdjustDriver(String dbType, String dbDriver)
        throws XRefException
    {         
        // The default hook returns the driver unchanged, null included; both getDataSource paths
        // call it before building the DataSource, so overriding it changes the driver for both.
        return dbDriver;
    }
    
    /**
     * 加载配置项文件
     *
     */
    protected void loadFile() 
    {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(this.dbfile);
            props.load(fis);
        } catch (IOException ex) {
            // Any IOException, a missing file included, only marks the file absent, and alias
            // lookups then throw DBPropertiesNotFoundException.
            exist_dbfile = false;
        } finally {
             if (fis != null) {
                 try 
                 {
                     fis.close();
                 }
                 catch (IOException e) 
                 {
                     // There is no need to handle, there should be no exception when close the stream.
                 }
              }
       }
    }
    
    /**
     * 获取配置信息map
     * 
     * @return the props
     */
    protected Properties getProps() {
        // Returns the field itself, not a copy, so changes a subclass makes are seen by later
        // alias lookups.
        return props;
    }
}
