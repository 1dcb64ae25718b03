package com.tibco.bw.palette.smartmapper.common.fw.jdbc;

import com.tibco.bw.palette.smartmapper.common.CommonActivator;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Fixed-size pool of JDBC connections. Slot i of the parallel arrays describes one connection.
 * Only slots below currConnections are used, and a background thread rechecks them every 10
 * seconds.
 */
public class ConnectionPool implements Runnable, DbConstants
{
	private Thread runner;

	private Connection[] connPool;
	private Hashtable[] preparedStatementPool;
	private int[] connStatus;
	private long[] connLockTime;
	private long[] connCreateDate;
	private String[] connID;

	private String dbDriver;
	private String dbServer;
	private String dbLogin;
	private String dbPassword;

	private int currConnections;
	private int connLast;
	private int maxConns;
	private int maxConnMSec;
	private int maxCheckoutSeconds;
	private int loginTimeout;
	private boolean available = true;

	/**
	 * Read once per instance, in seconds. Only the constructor that takes a login and password
	 * uses it.
	 */
	private final int DEFAULTMAXCHECKOUTSECONDS = getSystemPropertyValue(CHECKOUT_TIME_PROPERTY,DEFAULT_CHECKOUT_TIME);

	/**
	 * Only CONNECTION_FREE can be handed out. Any value above it counts as in use in getUseCount.
	 */
	private final int CONNECTION_FREE = 0;
	private final int CONNECTION_IN_USE = 1;
	private final int CONNECTION_OFFLINE = 2;

	private int numOfRetries; // for introducing wait and retry on demand for new connections when none is available
	private int retryInterval; // number of milliseconds for wait

	public ConnectionPool(String dbDriver,String dbServer, String dbLogin, String dbPassword,
			int loginTimeout,int minConns, int maxConns, int maxConnTime) throws Exception {

		setupBroker(dbDriver, dbServer, dbLogin, dbPassword, loginTimeout, minConns,
				maxConns, maxConnTime, DEFAULTMAXCHECKOUTSECONDS);
	}

	/**
	 * Connects without login or password and with login timeout 0, which is still passed to
	 * DriverManager because 0 > -1.
	 */
	public ConnectionPool(String dbDriver,String dbServer, int minConns, int maxConns,
			int maxConnTime, int maxCheckoutSeconds) throws Exception {

		setupBroker(dbDriver, dbServer, null, null, 0, minConns,
				maxConns, maxConnTime, maxCheckoutSeconds);

	}

	private void setupBroker(String dbDriver, String dbServer, String dbLogin, String dbPassword,
			int loginTimeout,int minConns, int maxConns, int maxConnTime,
			int maxCheckoutSeconds) throws Exception {

		// Every array is sized to maxConns, the upper bound up to which getConnection may grow
		// currConnections.
		connPool = new Connection[maxConns];
		connStatus = new int[maxConns];
		connLockTime = new long[maxConns];
		connCreateDate = new long[maxConns];
		connID = new String[maxConns];
		this.preparedStatementPool = new Hashtable[maxConns];
		currConnections = minConns;
		this.maxConns = maxConns;
		this.dbDriver = dbDriver;
		this.dbServer = dbServer;
		this.dbLogin = dbLogin;
		this.dbPassword = dbPassword;
		this.loginTimeout = loginTimeout;
		this.maxCheckoutSeconds = maxCheckoutSeconds;
		
		numOfRetries = getSystemPropertyValue(RETRY_COUNT_PROPERTY,DEFAULT_RETRY_COUNT);
		retryInterval = getSystemPropertyValue(RETRY_WAIT_PROPERTY,DEFAULT_RETRY_WAIT);
		maxConnMSec = maxConnTime;
		// Ages are clamped to at least 300000 ms (5 minutes); for example, 60000 becomes 300000.
		if (maxConnMSec < 300000) {
			maxConnMSec = 300000;	// min 5 minutes
		}

		boolean connectionsSucceeded = false;
		int dbLoop = 20; //add extra error checking while connecting
		// Up to 19 attempts (i from 1 to 19), each followed by a 15 second wait on SQLException. A
		// database that stays down therefore delays construction by about 4.75 minutes before the
		// plain Exception below. Each attempt starts again at slot 0 and overwrites slots filled
		// earlier.
		for (int i = 1; i < dbLoop; i++){
			try {
				// Initialize the pool with minimum connections.
				for (int j = 0; j < currConnections; j++) {
					createConn(j);
				}
				connectionsSucceeded = true;
				break;
			} catch (SQLException e) {
				wait(15000); // wait before retrying the connections
				continue;
			}
		}//end of for

		// If the connections could not be created ...throw exception
		if(!connectionsSucceeded){
			throw new Exception();
		}

		runner = new Thread(this, "SM-ConnPoolMgrThread");
		runner.start();

	}//end of setupBroker

	/**
	 *  Cleanup method started.
	 *  Takes connections that are checked out for too long out of the pool and
	 *  periodically recreates aged or closed connections.
	 */
	public void run() {

		boolean forever = true;
		Statement stmt = null;
		long age;
		// the checkout timeout is in seconds, so convert
		long maxCheckoutMillis = maxCheckoutSeconds * 1000;
		while (forever) {
			for (int i = 0; i < currConnections; i++) {
				age = System.currentTimeMillis() - connCreateDate[i];
				try {
					synchronized(connStatus){
						// Shouldn't try to check if it isn't free,
						// and we shouldn't do this check if there is no
						// checkout timeout
						if (connStatus[i] > 0) {
							long timeInUse = System.currentTimeMillis() - connLockTime[i];
							if (maxCheckoutMillis == 0 || timeInUse <= maxCheckoutMillis) {
								continue;

							}
							// its hanging out of the pool for too long
							// check it in, check it out, give it to someone else and throw a warning that we did so
							System.out.println("Exceeding checkout time, taking connection out of pool.");
							throw new SQLException();
						} else {
							// set status offline while checking
							connStatus[i] = CONNECTION_OFFLINE;
						}
					}//end of sync block

					// Aged connections are closed and their slot cleared, so a new one is created
					// when the slot is next picked.
					if (age > maxConnMSec) {
						if (connPool[i] != null) {
							connPool[i].close();
							// clean-up the connection hashtable in ConnectionManager
							ConnectionManager.removeLookupStoredProcedureNames(connPool[i]);
						}
						throw new SQLException(); // recreate it
					} else if (connPool[i] != null) {
						// The statement only exercises the connection. Any SQLException clears the
						// slot.
						stmt = connPool[i].createStatement();

						// Make sure connection gets tested
						if (connPool[i].isClosed()) {
							throw new SQLException(); // recreate it
						}
					}
					connStatus[i] = CONNECTION_FREE;
				} catch (SQLException e) {
					connPool[i] = null;
					connStatus[i] = CONNECTION_FREE;
				}
				finally{
					try{
						if (stmt != null) {
							stmt.close();
						}//end of if
					}catch(SQLException sqle)
					{
						//nothing to do
					}
				}//end of final block
			}//end of for
			try {
				Thread.sleep(10000);	// 10 Seconds
			} catch (InterruptedException e) {
				// Interruption is the stop signal sent by destroy.
				return;
			}
		}//end of while
	}//end of run

	@Deprecated
	private void _makesurecloseConn (int i) throws SQLException {
	}//end of _makesurecloseConn

	/**
	 * Private overload taking an int, distinct from Object.wait(long). Interruption is swallowed,
	 * so callers always continue after the pause.
	 */
	private void wait(int waitTime)
	{
		try {
			Thread.sleep(waitTime);
		} catch (InterruptedException e) {
		}
	}//end of helper method wait

	/**
	 * Returns null for a connection not in the pool. The table is replaced whenever the slot's
	 * connection is recreated.
	 */
	public Hashtable getPreparedStatementPool(Connection cn) {
		int thisconn = idOfConnection(cn);

		if (thisconn >= 0) {
			return preparedStatementPool[thisconn];
		}
		return null;
	}//end of getPreparedStatementPool

	/**
	 * Runs up to numOfRetries rounds. Each round scans every slot once, starting after connLast,
	 * and opens a connection in a free slot that is empty or closed. If no slot is free, a slot is
	 * added while below maxConns; otherwise the call sleeps retryInterval ms. With the defaults
	 * (10000 rounds of 100 ms) it can block for about 1000 seconds. Once destroy has run,
	 * available is false and the call throws at once.
	 */
	public Connection getConnection() throws SQLException
	{
		// Supports retry and wait for new connection when none is available from the pool.
		Connection conn = null;

		if (available)
		{
			boolean gotOne = false;
			boolean sleep; // whether to wait or not after a round of retries
			int loop;
			int roundRobin;

			// Loop n times, retry after x milliseconds 
			for (int outerloop = 1; outerloop <= numOfRetries; outerloop++)
			{
				sleep = false;
				try {
					loop = 0;

					// start searching after the connection handed out last
					roundRobin = connLast + 1;

					if (roundRobin >= currConnections)
					{
						roundRobin = 0;
					}

					gotOne = false;
					while (!gotOne && (loop < currConnections)) 
					{
						synchronized(connStatus) 
						{

							// This is where it is looking for connections and remarking the timestamp 
							// on when the connection was taken.
							if (connStatus[roundRobin] < CONNECTION_IN_USE) 
							{
								if (connPool[roundRobin] == null || connPool[roundRobin].isClosed())
								{
									// create connection
									createConn(roundRobin);
								}

								// we've got a good one
								conn = connPool[roundRobin];
								connStatus[roundRobin] = CONNECTION_IN_USE;
								connLockTime[roundRobin] = System.currentTimeMillis();
								connLast = roundRobin;
								gotOne = true;
								break;
							}//end of if

							loop++;
							roundRobin++;
							if (roundRobin >= currConnections) {
								roundRobin = 0;
							}
						}//end of sync connStatus block
					}//end of while loop
				}//end of try
				catch(SQLException ex){
				}

				if (gotOne)
				{
					// connection taken from pool and returning the connection
					break;
				} // end if

				// Growth is locked on this, not on connStatus. The new slot is only seen by the
				// next round's scan.
				synchronized (this)
				{
					if (currConnections < maxConns)
					{
						// If createConn throws here, the SQLException leaves getConnection and
						// currConnections stays unchanged.
						createConn(currConnections);
						currConnections++;
					} 
					else
					{
						sleep = true;
					}
				}//end of sync block

				if (sleep)
					wait(retryInterval);
			}//end of for loop
		}//end of if available
		if(conn == null)
		{
			throw new SQLException( "Could not allocate new connection, connection pool is full.");
		}
		return conn;
	}//end of getConnection

	/**
	 * Matches by identity. Returns -1 for connections not in the pool, including ones whose slot
	 * was cleared.
	 */
	public int idOfConnection(Connection conn)
	{
		int i;
		int match = -1;

		for (i = 0; i < currConnections; i++) 
		{
			if (connPool[i] == conn) 
			{
				match = i;
				break;
			}
		}//end of for
		return match;
	}//end of idOfConnection

	/**
	 * A pooled connection only changes status and stays open. Any other connection is closed here.
	 */
	public void freeConnection(Connection conn)
	{
		int thisconn;
		thisconn = idOfConnection(conn);
		if (thisconn >= 0) 
		{
			connStatus[thisconn] = CONNECTION_FREE;
		}
		else
		{
			try {
				conn.close();
			} catch (Exception ein) {
				ein.printStackTrace();
			}
		}//end of else
	}//end of freeConnection

	/**
	 * The connection must be in the pool. For a slot never checked out, the lock time is 0.
	 */
	public long getAge(Connection conn)
	{
		int thisconn = idOfConnection(conn);

		return System.currentTimeMillis() - connLockTime[thisconn];
	}//end of getAge

	/**
	 * The driver class is first loaded through the context class loader. If that class is missing,
	 * the CommonActivator driver is used. driver.connect returns null for a URL it does not
	 * accept; DriverManager is then tried, but never with the CommonActivator driver.
	 */
	private void createConn(int index) throws SQLException
	{
		if (loginTimeout > -1) 
		{
			// The DriverManager login timeout is JVM-wide and also affects other DriverManager
			// users.
			DriverManager.setLoginTimeout(loginTimeout);
		}//end of if

		if (dbDriver == null) {
			throw new SQLException("driver can not be null.");
		}
		
		boolean runtime = false;
		SQLException sqle = null;
		try {
			// 1. try to load the driver and get connection from driver interface
			Driver driver = null;
			SQLException exception = null;
			try {
				Class<?> driverClass = Thread.currentThread().getContextClassLoader().loadClass(dbDriver);
				driver = (Driver) driverClass.newInstance();
			} catch (ClassNotFoundException e) {
				exception = new SQLException(e);
				// 2. fall back to the driver provided by CommonActivator
				try {
					driver = CommonActivator.getDefault().getDriver();
					runtime = true;
				} catch (Throwable t) {
					exception = new SQLException(t);
				}
			}

			if(driver==null){
				throw exception;
			}
			
			Properties props = new Properties();
			if (dbLogin != null) props.put("user", dbLogin);
			if (dbPassword != null) props.put("password", dbPassword);
			Connection connection = driver.connect(dbServer, props);
				//if runtime is true then driver came from CommonActivator
			if(connection == null && !runtime)
			{
				// then from DriverManager.
				connection = DriverManager.getConnection(dbServer, dbLogin, dbPassword);
			}
			connPool[index] = connection; 
			
		} catch (Exception e) {
			if(!runtime)
			{
				// then from DriverManager.
				connPool[index] = DriverManager.getConnection(dbServer, dbLogin, dbPassword);
			} else {
				sqle = new SQLException(e);
			}
		}
		
		if(sqle!=null) throw sqle;
		
		if(connPool[index]==null){
			sqle = new SQLException("fail to initial connection pool. url:"+dbServer+" ;user:"+dbLogin);
			throw sqle;
		}else{
			//unlock merant.
			merantUnlock(connPool[index],dbDriver);
		}
		// A fresh slot is free, never checked out, has an empty statement cache and counts its age
		// from now.
		connStatus[index] = CONNECTION_FREE;
		connID[index] = connPool[index].toString();
		connLockTime[index] = 0;
		preparedStatementPool[index] = new Hashtable();
		connCreateDate[index] = System.currentTimeMillis();
	}//end of createConn
	
	/**
	 * Looks up the extension interface named below, first via the context class loader, then via
	 * Class.forName. If neither finds it, the connection is left as is. Otherwise unlock is
	 * invoked reflectively on connections whose class implements it.
	 */
	private void merantUnlock(Connection conn, String jdbcDriver) throws SQLException{
		Class<?> extclass = null;
		if(extclass == null)
		{
			try {
				extclass = Thread.currentThread().getContextClassLoader().loadClass("com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection");
			} catch (ClassNotFoundException e1) {
				try {
					extclass = Class.forName("com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection");
				} catch (ClassNotFoundException e2) {
				}
			}
		}
		if(extclass==null)
		{
			return;
		}
		
		try{	
			Set<Class<?>> sets = new HashSet<Class<?>>();
			getInterfaces(conn.getClass(), sets);
			
			for(Iterator<Class<?>> it=sets.iterator();it.hasNext();)
			{
				Class<?> cls = (Class<?>)it.next();
				if(cls.equals(extclass))
				{
					Method m = cls.getMethod("unlock", new Class[]{String.class});
					m.invoke(conn, new Object[]{"UNLOCK_KEY_PLACEHOLDER"});
					return;
				}
			}
		}catch(Throwable t)
		{
			throw new SQLException(t);
		}
	}
	
	/**
	 * Collects only interfaces declared directly by the class and its superclasses, not the
	 * interfaces those extend. Stops before Object.
	 */
	private void getInterfaces(Class<?> clazz, Set<Class<?>> sets)
	{		
		sets.addAll(Arrays.asList(clazz.getInterfaces()));
		Class<?> parent = clazz.getSuperclass();
		if(parent==Object.class) return;
		getInterfaces(parent, sets);
	}
	
	/**
	 * Order: refuse new checkouts, stop the monitor, wait up to millis for checked-out
	 * connections, then close every connection regardless. Throws if some connections were still
	 * in use when closed.
	 */
	public void destroy(int millis) throws SQLException
	{
		available = false;

		runner.interrupt();
		try
		{
			runner.join(millis);
		}catch (InterruptedException ie)
		{
		}

		long startTime = System.currentTimeMillis();
		int useCount;
		for (; ((useCount = getUseCount()) > 0)
			&& (System.currentTimeMillis() - startTime <= millis);)
		{
			wait(500); // wait for connections in use to become free
		}

		for (int i = 0; i < currConnections; i++) {
			try {
				if (connPool[i] != null) {
					connPool[i].close();
					ConnectionManager.removeLookupStoredProcedureNames(connPool[i]);
				}

			} catch (SQLException sqle) {
				// ignore close failures since we are exiting anyway
			}
		}//end of for

		if (useCount > 0) 
		{
			String msg = "Unsafe shutdown: Had to close " + useCount + " active DB connections after " + millis
			+ "ms";
			throw new SQLException(msg);
		}
	}//end of destroy

	public void destroy() 
	{
		try
		{
			destroy(10000);  // 10 seconds
		}catch (SQLException sqle){}
	}//end of destroy()

	public int getUseCount() 
	{
		int useCount = 0;
		synchronized(connStatus)
		{
			for (int i = 0; i < currConnections; i++) 
			{
				if (connStatus[i] > CONNECTION_FREE)
				{
					useCount++;
				}
			}//end of for
			
			return useCount;
		}
	}//end of getUseCount

	public int getSize()
	{
		return currConnections;
	}//end of getSize

	/**
	 * Helper method to read an integer system property.
	 * Returns the default value if the property does not exist or is not a valid integer.
	 * 
	 * @param sysProperty
	 * @param defaultValue
	 * @return
	 */
	public static int getSystemPropertyValue(String sysProperty,int defaultValue)
	{
		String property = System.getProperty(sysProperty);
		if (property == null) return defaultValue;
		try
		{
			return Integer.parseInt(property);
		}
		catch (Exception ex){}
		return defaultValue;
	}//end of getSystemPropertyValue
}//end of class ConnectionPool
