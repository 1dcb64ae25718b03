package com.tibco.bw.palette.smartmapper.common.xref;

import com.tibco.bw.palette.smartmapper.common.CommonActivator;
import com.tibco.bw.palette.smartmapper.common.cache.ASCachedXRefService;
import com.tibco.bw.palette.smartmapper.common.cache.LocalCachedXRefService;
import com.tibco.bw.palette.smartmapper.common.cache.RelationshipASCache;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.bw.palette.smartmapper.common.xref.autoid.AutoIdGenerator;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreMySql;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreOracle;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreSqlServer;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;

/**
 * The <code>XRefServiceFactory</code> acts as a factory of
 * <code>XRefService</code> objects.
 * 
 * @see com.tibco.bw.palette.smartmapper.common.xref.XRefService
 */
public class XRefServiceFactory 
implements XRefErrorCode, ServiceConstants
{
	public static final String DEFAULT_PROVIDER_CTX_FACTORY = "com.tibco.tibjms.naming.TibjmsInitialContextFactory";

	/**
	 * A reusable DocumentBuilder for parsing XML schema files.
	 */
	protected static DocumentBuilder docBuilder = null;

	/**
	 * Keyed by the supplied string and never cleared, so every distinct password stays in memory
	 * for the life of the class.
	 */
	static Hashtable<String, String> passwordCache = new Hashtable<String, String>();

	/**
	 * Returns the supplied password unchanged, remembering it in a cache.
	 */
	public static String decryptPassword(String x)
	{
		if (x == null)
			return x;
		// A hit returns the cached value, which is always equal to the input here.
		String res = passwordCache.get(x);
		if (res != null)
			return res;
		try
		{
			passwordCache.put(x, x);
			res = x;
		} catch (Exception ex)
		{
			res = x;
		}
		return res;
	}

	/**
	 * Create an instance of a <code>XRefService</code> object facing a JDBC
	 * database, using a local cache when caching is enabled.
	 * 
	 * @param database
	 *            the type of the target database, "MySql"-> ANSI-SQL MySql
	 *            database, "Oracle" -> Oracle Database, "SQLServer" ->
	 *            Microsoft SQL Server
	 * @param driver
	 *            the JDBC driver
	 * @param url
	 *            the JDBC URI
	 * @param user
	 *            the user name
	 * @param password
	 *            the password
	 * @param timeout
	 *            the JDBC login timeout
	 * @param maxconnections
	 *            the maximum number of connections to establish.
	 * @param cacheEnabled
	 *            whether to enable an underlying caching layer
	 * @param cacheSizeThreshold
	 *            the soft size limit of the underlying cache
	 * @param syncIntervalSecs
	 *            the resolution of synchronization in seconds
	 * @param autoIdGeneratorClass
	 *            the autoid generator class name
	 * @return the <code>XRefService</code> object
	 * 
	 * @throws Exception
	 *             if the service cannot be created.
	 */
	public static XRefService createXRefServiceJdbc(String database, String driver, String url, String user,
			String password, int timeout, int maxconnections, boolean cacheEnabled, int cacheSizeThreshold,
			int syncIntervalSecs, String autoIdGeneratorClass) throws Exception 
	{
		// Defaults to a LOCAL cache type with no ActiveSpaces configuration.
		return createXRefServiceJdbc(database, driver, url, user, password, timeout,
				maxconnections, cacheEnabled, DEFAULT_CACHE_TYPE, cacheSizeThreshold,
				syncIntervalSecs, autoIdGeneratorClass, null);
	}

	public static XRefService createXRefServiceJdbc(String database, String driver, String url,
			String user, String password, int timeout,
			int maxconnections, boolean cacheEnabled, String cacheType,
			int cacheSizeThreshold, int syncIntervalSecs,
			String autoIdGeneratorClass, RelationshipASCache asConfig)
			throws Exception {

		Properties props = new Properties();
		props.put("url", url);
		if (user != null) props.put("user", user);
		if (password != null) props.put("password", password);
		props.put("maxPoolSize", maxconnections + "");

		try {
			// A failure here is swallowed, so a bad driver or URL only shows up later, when the
			// datasource is first used.
			CommonActivator.getDefault().initDataSourceFactory(driver, props);
		} catch (Throwable t) {
			// Do nothing
		}

		// The props above still carry the caller's value, but the pool and thread count below use
		// at least 10, so the thread default is at least 5.
		if (maxconnections < 10)
			maxconnections = 10;

		// Reuses a registered datasource with the same driver, url, user and password, so repeated
		// calls share one pool.
		String datasource = ConnectionManager.getMatchingDatasource(driver, url, user, password);
		if (datasource == null) {
			// A new GUID names the datasource so it cannot clash with one already registered.
			datasource = XRefUtil.s_GUIDGenerator.newGUID().toString();
			ConnectionManager.addDatasource(datasource, driver, url, user, password, timeout,
					maxconnections);
		}

		XRefStoreJdbc service = null;

		// Database names are matched ignoring case, for example "oracle" works; anything else
		// throws before any thread or schema work.
		if ("MySql".equalsIgnoreCase(database))
			service = new XRefStoreMySql(datasource);
		else if ("Oracle".equalsIgnoreCase(database))
			service = new XRefStoreOracle(datasource);
		else if ("SQLServer".equalsIgnoreCase(database))
			service = new XRefStoreSqlServer(datasource);
		else
			throw new XRefException(ERR_UNSUPPORTED_DB, "Unsupported database: " + database);

		int numThreads = 0;
		String numSt = System.getProperty("com.tibco.solution.sm.jdbc.thread.maxcount");
		try // avoid the NumberFormatException... just use the default setting then
		{
			// A system property overrides the default of half the pool; for example maxconnections
			// 20 gives 10 threads. A non-numeric value falls back to the default.
			numThreads = numSt == null ? maxconnections / 2 : Integer.parseInt(numSt);
		} 
		catch (Exception ignored) 
		{
			numThreads = maxconnections / 2;
		}
		
		service.initTaskManager(numThreads);

		if (autoIdGeneratorClass != null && autoIdGeneratorClass.trim().length() > 0) 
		{
			// The class needs a public no-argument constructor and must implement AutoIdGenerator,
			// or this throws.
			AutoIdGenerator autoGen = (AutoIdGenerator) Class.forName(autoIdGeneratorClass).newInstance();
			service.setAutoIdGenerator(autoGen);
		}
		
		// The schema is loaded on the bare store before any cache wraps it.
		service.loadSchema();
		
		if (cacheEnabled) 
		{
			// cacheType is compared case-sensitively, so "local" goes to the ActiveSpaces branch.
			if ("LOCAL".equals(cacheType))
			{
				boolean clearCacheIfServiceDown = Boolean.getBoolean("com.tibco.solution.sm.clear.cache.if.service.down");
				boolean cacheNoMatchResult = Boolean.getBoolean("com.tibco.solution.sm.cache.no-match.result");
				
				// Each call makes its own Timer, so each cached service gets its own timer thread.
				LocalCachedXRefService cachedService = new LocalCachedXRefService(service, new Timer(), cacheSizeThreshold,
						syncIntervalSecs, clearCacheIfServiceDown, cacheNoMatchResult, cacheType);
				return cachedService;
			}

			else
			{
				if (asConfig == null)
					throw new XRefException("Cannot found the as cache property setting");
			
				try 
				{
					ASCachedXRefService asCachedService = new ASCachedXRefService(service, asConfig);
					return asCachedService;
				}
				catch (NoClassDefFoundError ee)
				{
					throw new XRefException(ERR_ACTIVESPACE_LOSE,"ActiveSpace Missing: Please cofirm you has installed ActiveSpce ,or system environment variable.");
				}
				catch (Exception ex)
				{
					throw new XRefException(ex.toString());
				}
			}
		} 
		else
			return service;
	}
	
}
