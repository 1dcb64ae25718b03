package com.tibco.bw.palette.smartmapper.common.fw.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Manages named datasources, each backed by a ConnectionPool, and hands out pooled connections from them.
 */
public class ConnectionManager implements DbConstants {
	/**
	 * This is the master collection class containing the DatasourceEntries. The table is indexed via a String which is
	 * the (alias) name of the datasource
	 */
	private static Hashtable datasources = new Hashtable();

	/**
	 * Returns a java.sql.Connection object from the pool of available Connections associated with the caller-specified
	 * datasource.
	 * 
	 * @param name -
	 *            the name of the ConnectionPool from which to obtain the Connection
	 */
	public static Connection getConnection(String name) throws SQLException {
		// An unknown name gives a null entry, which makes this line throw a NullPointerException
		// instead of a SQLException.
		DatasourceEntry entry = (DatasourceEntry) datasources.get(name);

		// entry.pool.getConnection() derives the actual DB connection from the pool
		return new PooledConnection(entry.pool, entry.pool.getConnection());
	}

	/**
	 * Adds a new datasource entry consisting of a ConnectionPool to the master Hashtable
	 * 
	 * @param name -
	 *            the name of the datasource
	 * @param className -
	 *            the name of the Java Connection/Driver Class Name. Fully qualified name.
	 * @param url -
	 *            the Java Connection/Driver connection url name for connecting to the database.
	 * @throws Exception
	 */
	public static void addDatasource(String name, String className, String url) throws Exception {
		DatasourceEntry entry = new DatasourceEntry();
		entry.name = name;
		entry.driver = className;
		entry.url = url;
		// No user, password or timeout is set here. The minimum connection count comes from a
		// system property defaulting to 0, and the maximum is fixed at 20.
		entry.pool = new ConnectionPool(className, url, null, null, 0, ConnectionPool
				.getSystemPropertyValue(MIN_CONNS_PROPERTY, DEFAULT_MIN_CONNS), 20,
				getMaxConnTime());
		// Adding under a name that already exists replaces the old entry without destroying its
		// pool.
		datasources.put(name, entry);
	}

	/**
	 * Adds a new datasource entry consisting of a ConnectionPool to the master Hashtable
	 * 
	 * @param name -
	 *            the name of the datasource
	 * @param className -
	 *            the name of the Java Connection/Driver Class Name. Fully qualified name.
	 * @param url -
	 *            the Java Connection/Driver connection url name for connecting to the database.
	 * @param user -
	 *            the database user name
	 * @param password -
	 *            the database user password
	 * @param timeout -
	 *            the ConnectionPool timeout
	 * @throws Exception
	 */
	public static void addDatasource(String name, String className, String url, String user, String password,
			int timeout) throws Exception {
		DatasourceEntry entry = new DatasourceEntry();
		entry.name = name;
		entry.driver = className;
		entry.url = url;
		// The null checks keep the empty-string defaults, so that getMatchingDatasource can call
		// equals on these fields. The pool still receives the null values.
		if (user != null) {
			entry.user = user;
		}
		if (password != null) {
			entry.password = password;
		}

		entry.pool = new ConnectionPool(className, url, user, password, timeout, ConnectionPool.getSystemPropertyValue(
				MIN_CONNS_PROPERTY, DEFAULT_MIN_CONNS), 20, getMaxConnTime());
		datasources.put(name, entry);
	}

	public static void addDatasource(String name, String className, String url, String user, String password,
			int timeout, int poolSize) throws Exception {
		DatasourceEntry entry = new DatasourceEntry();
		entry.name = name;
		entry.driver = className;
		entry.url = url;
		if (user != null) {
			entry.user = user;
		}
		if (password != null) {
			entry.password = password;
		}
		entry.pool = new ConnectionPool(className, url, user, password, timeout, ConnectionPool.getSystemPropertyValue(
				MIN_CONNS_PROPERTY, DEFAULT_MIN_CONNS), poolSize, getMaxConnTime());
		datasources.put(name, entry);
	}

	/**
	 * Attempts to match a datasource in the master datasource Hashtable and returns the alias name of the datasource.
	 * Returns null if the datasource does not exist.
	 * 
	 * @param driver -
	 *            the name of the Java Connection/Driver Class Name. Fully qualified name.
	 * @param url -
	 *            the Java Connection/Driver connection url name for connecting to the database.
	 * @param user -
	 *            the database user name
	 * @param password -
	 *            the database user password
	 */
	public static String getMatchingDatasource(String driver, String url, String user, String password) {
		DatasourceEntry entry;
		// Synchronizing on the Hashtable keeps other Hashtable calls from running during the scan.
		// close and addDatasource do not lock it, though.
		synchronized (datasources) {
			Iterator iter = datasources.values().iterator();
			while (iter.hasNext()) {
				entry = (DatasourceEntry) iter.next();
				// A null url or driver argument never matches, while a null user or password never
				// matches because the stored fields are always non-null.
				if (entry.url.equals(url) && entry.driver.equals(driver) && entry.user.equals(user)
						&& entry.password.equals(password)) {
					return entry.name;
				}
			}
		}
		return null;
	}

	/**
	 * Closes all of the ConnectionPool objects currently maintained in the master datasources Hashtable
	 */
	public static void close() {
		DatasourceEntry entry;
		Iterator iter = datasources.values().iterator();
		while (iter.hasNext()) {
			entry = (DatasourceEntry) iter.next();
			entry.pool.destroy();
		}
		// The map is replaced rather than cleared, so an iteration already in progress keeps
		// seeing the old pools.
		datasources = new Hashtable();
	}

	/**
	 * Returns the aged connection timeout (in milliseconds) from the system property, or the default when it is
	 * missing or not a number
	 */
	public static int getMaxConnTime() {
		// The aged-connection timeout is in milliseconds, with 300000 (five minutes) used when the
		// property is missing or not an integer.
		String property = System.getProperty(MAX_CONN_TIME_PROPERTY);
		if (property == null) {
			return DEFAULT_MAX_CONN_TIME;
		} else {
			try {
				return Integer.parseInt(property);
			} catch (Exception e) {
				return DEFAULT_MAX_CONN_TIME;
			}
		}
	}

	// This variable is used to store all the procedure names per connection.
	private static HashMap CONNECTION_PROCEDURENAMES_MAPPING = new HashMap();

	public static ArrayList getLookupStoredProcedureNames(Connection connection) {
		// The list returned is the stored list itself, so changes the caller makes to it are kept
		// for that connection.
		synchronized (CONNECTION_PROCEDURENAMES_MAPPING) {
			ArrayList lookupStoredProcedureNames = (ArrayList) CONNECTION_PROCEDURENAMES_MAPPING.get(connection);
			if (null == lookupStoredProcedureNames) {
				lookupStoredProcedureNames = new ArrayList();
				CONNECTION_PROCEDURENAMES_MAPPING.put(connection, lookupStoredProcedureNames);
			}
			return lookupStoredProcedureNames;
		}
	}

	// This method will be called after closing the connection.
	public static void removeLookupStoredProcedureNames(Connection connection) {
		synchronized (CONNECTION_PROCEDURENAMES_MAPPING) {
			CONNECTION_PROCEDURENAMES_MAPPING.remove(connection);
		}
	}

	/**
	 * Internal class used to represent a Connection/Driver connection via a Connection "pool"
	 */
	private static class DatasourceEntry {
		// The alias name for the connection. This is the index
		// used by clients to specify an existing datasource
		public String name;
		public String driver;
		public String url;
		public String user = "";
		public String password = "";
		public ConnectionPool pool;

	}

}
