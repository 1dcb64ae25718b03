/*
 * Holds one set of database connection settings, fixed at construction since nothing can change
 * them later, plus string names for four database types.
 */
package com.tibco.solution.webui.schemacontainer;

public class DataSource {

	public static String ORACLE_TYPE = "ORACLE";
	public static String DB2_TYPE = "DB2";
	public static String MYSQL_TYPE = "MYSQL";
	public static String SQLSERVER_TYPE = "SQLSERVER";

	private String dbType;
	private String driver;
	private String url;
	private String userName;
	private String password;

	/**
	 * Stores the values as given, including nulls, which DataSourceCenter passes for absent keys.
	 */
	public DataSource(String dbType, String driver, String url, String userName, String password) {
		this.dbType = dbType;
		this.driver = driver;
		this.url = url;
		this.userName = userName;
		this.password = password;
	}

	public String getDBDriver() {
		return driver;
	}

	public String getDBPass() {
		return password;
	}

	public String getDBURL() {
		return url;
	}

	public String getDBUser() {
		return userName;
	}

	public String getDbType() {
		return dbType;
	}

	/**
	 * Leaves out driver and password; DataSourceCenter logs this string at startup.
	 */
	public String toString() {
		return "DataSource[dbtype=" + dbType + ", url=" + url + ", username=" + userName + "]";
	}
}
