package com.tibco.bw.palette.smartmapper.common.fw.jdbc;

/**
 * Internal constants definition for this package.  Used to describe the DBServer
 * and Driver classes, properties etc.
 * 
 */
public interface DbConstants
{
	/*
	 * Property Names and default values
	 */

	/**
	 * System property name used to define the maximum life for a database connection (in milliseconds). Connections
	 * older than this time will be closed and a new connection created the next time a connection is needed. The
	 * property should be set to a integer value representing milliseconds.
	 * <p>
	 * 
	 * <b><i>Note: Any value less than 300000 (5 minutes) will be set to 300000.<p/>
	 * </i></b>
	 */
	public static final String MAX_CONN_TIME_PROPERTY = "com.tibco.solution.sm.agedTimeout";

	/**
	 * Default maximum connection time when {@link #MAX_CONN_TIME_PROPERTY} is not existing or invalid.
	 */
	public static final int DEFAULT_MAX_CONN_TIME = 300000;

	/**
	 * System property name used to define the time to wait between retries for a new database connection (in
	 * milliseconds). The property should be set to a integer value representing milliseconds.
	 */
	public static final String RETRY_WAIT_PROPERTY = "com.tibco.solution.sm.retryWait";

	/**
	 * Default number of milliseconds to wait between retries for a new database connection.
	 * Used when {@link #RETRY_WAIT_PROPERTY} is not existing or invalid.
	 */
	public static final int DEFAULT_RETRY_WAIT = 100;

	/**
	 * System property name used to define the maximum time (in seconds) a connection may stay checked out
	 * before it is taken out of the pool.
	 * <p>
	 * 
	 * The property should be set to a integer value representing seconds.
	 * 
	 */
	public static final String CHECKOUT_TIME_PROPERTY = "com.tibco.solution.sm.checkoutTime";

	/**
	 * Default number of seconds a connection may stay checked out. Used when the
	 * {@link #CHECKOUT_TIME_PROPERTY} is not existing or invalid.
	 */
	public static final int DEFAULT_CHECKOUT_TIME = 60;

	/**
	 * System property name used to define the maximum number of retries before failing.
	 * <p>
	 * 
	 * The property should be set to a integer value representing a nomber of times to retry getting a new connection
	 * before failing.
	 * 
	 */
	public static final String RETRY_COUNT_PROPERTY = "com.tibco.solution.sm.retryCount";

	/**
	 * Default maximum number of retries before failing, used when the
	 * {@link #RETRY_COUNT_PROPERTY} is not existing or invalid.
	 */
	public static final int DEFAULT_RETRY_COUNT = 10000;

	/**
	 * System property name used to define the minimum number of database connections to create and maintain in the
	 * database connection pool.
	 * <p>
	 * The property should be set to a integer value representing a minimum number of connections for the pool.
	 * 
	 */
	public static final String MIN_CONNS_PROPERTY = "com.tibco.solution.sm.minConns";

	/**
	 * Default minimum number of connections per database connection pool when
	 * the {@link #MIN_CONNS_PROPERTY} is not existing or invalid.
	 */
	public static final int DEFAULT_MIN_CONNS = 0;
}
