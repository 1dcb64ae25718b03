/*
 * Tests a JDBC connection and opens a schema-sync dialog, loading driver classes from jars in a
 * folder set in preferences. The constructor stores the connection settings. Both testConnection
 * and synchSchema call do_testConnection, which builds a URLClassLoader over every entry in that
 * folder, instantiates the driver, checks the URL and opens one connection. The loader is kept in
 * the static driversCL and set as the thread context loader, and both entry points restore the
 * caller's context loader in a finally block. synchSchema then registers a temporary datasource
 * with ConnectionManager, picks a store by database type, loads both schemas, shows the dialog and
 * closes ConnectionManager afterwards.
 */
package com.tibco.bw.sharedresource.smartmapper.design.details;

import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbcFactory;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreMySql;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreOracle;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreSqlServer;
import com.tibco.bw.sharedresource.smartmapper.design.SmartmapperUIPlugin;
import com.tibco.bw.sharedresource.smartmapper.design.block.ApplicationsDetailBlock;
import com.tibco.bw.sharedresource.smartmapper.design.utils.ERModelSchemaUtil;
import com.tibco.bw.sharedresource.smartmapper.model.smartmapper.ERModel;
import com.tibco.xpd.resources.WorkingCopy;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

public class JDBCService_ConnectionTester {

	/**
	 * Preference key for the JDBC driver folder
	 */
	public static final String PREF_JDBC_DRIVER = "tibco.preference.bw.palettes.jdbc.driverfolder";

	private String driverClassName = null;

	private String userName = null;

	private String password = null;

	private String url = null;

	private int loginTimeout = 0;

	public JDBCService_ConnectionTester(String driverClassName, String userName, String password, String url,
			String loginTimeoutStr) {
		this.driverClassName = driverClassName;
		this.userName = userName;
		this.password = password;
		this.url = url;

		try {
			// A null or non-numeric string, such as "abc", throws NumberFormatException and leaves
			// the timeout at 0, which DriverManager treats as no limit.
			this.loginTimeout = Integer.parseInt(loginTimeoutStr);
		} catch (NumberFormatException e) {
			// ignore this
		}
	}

	public boolean testConnection() throws Exception {
        // The caller's loader is captured first because do_testConnection replaces the context
        // loader and does not restore it itself.
        ClassLoader current = Thread.currentThread().getContextClassLoader();
        try
        {
            return do_testConnection(current);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(current);
        }
	}
	
	/**
	 * This field is shared by all instances and overwritten by each test. synchSchema reads it
	 * after the test to set the context loader again.
	 */
	static volatile ClassLoader driversCL=null;

	protected boolean do_testConnection(ClassLoader current) throws Exception {

		Connection conn = null;
		try {
			String driversFolder = getDriversFolder();

			File drivesDirectory = new File(driversFolder);

			/*
			 * check if this is directory exist
			 */
			if (!drivesDirectory.isDirectory()) {
				throw new Exception("Please specify the drivers folder location correctly");
			}

			/*
			 * we will load all the driver jar files from this directory
			 */
			File files[] = drivesDirectory.listFiles();

			/*
			 * create the class path for all these jar files.
			 */
			StringBuffer classpath = new StringBuffer();
			// Each path is followed by a separator, so two jars give "a.jar:b.jar:" on Unix. The
			// trailing separator yields no empty entry because StringTokenizer skips empty tokens.
			for (int index = 0; index < files.length; index++) {
				classpath.append(files[index].getAbsolutePath());
				classpath.append(File.pathSeparatorChar);
			}

			URL[] jars = getJarUrls(classpath.toString());

			// The caller's context loader is the parent, so classes that are not in the jars are
			// delegated to it.
			driversCL = URLClassLoader.newInstance(jars, current);
	        Thread.currentThread().setContextClassLoader(driversCL);
	        try
	        {
		        // This preload is optional, and any failure is ignored so that folders without
		        // this class still work.
		        driversCL.loadClass("com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection");
	        }
	        catch (Exception ex)
	        {
	        }
			Class<?> driverType;
			try {
	            driverType = driversCL.loadClass(driverClassName);
			} catch (Exception ex) {
				throw new Exception("Unable to Load class: " + driverClassName
						+ " Please check if driver path is set correctly in preferences");
			}
			// The driver is used directly instead of being looked up through DriverManager, so
			// only the class from the jars is involved.
			Driver driverClass = (Driver) driverType.newInstance();

			// setLoginTimeout is a global DriverManager setting, so it applies to this whole JVM
			// and not just to this driver.
			DriverManager.setLoginTimeout(loginTimeout);

			/*
			 * check for valid database URL
			 */
			if (driverClass.acceptsURL(url) == false) {
				throw new Exception("Invalid URL:[" + url
						+ "] specified for selected driver:" + driverClassName);
			}

			Properties credentials = new Properties();
			credentials.put("user", userName);
			credentials.put("password", password);
			try {
				// The connection only proves that login succeeds. It is closed in the finally
				// block whether or not the call returns normally.
				conn = driverClass.connect(url, credentials);
				return true;
			} catch (Exception ex) {
				throw ex;
			}
		} finally {
			if (conn != null) {
				try {
					// A failure to close is swallowed so it cannot replace the true result or the
					// original exception.
					conn.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	public void synchSchema(ERModel model, Object data, Shell shell, WorkingCopy wc, final ApplicationsDetailBlock block) {
	     ClassLoader current = Thread.currentThread().getContextClassLoader();	
		try
		{
			try
			{
				// Any failure, including an Error, shows a dialog and returns. The outer finally
				// block still restores the caller's loader.
				do_testConnection(current);
			}
			catch(Throwable t)
			{
				ErrorDialog.openError(shell, "Occur error", null, new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", "fail to connect to database", t));
				return;
			}
			 // driversCL stays the context loader while the store and dialog code run, so they can
			 // resolve the driver classes.
			 Thread.currentThread().setContextClassLoader(driversCL);
			XRefSchema dbSchema = null;
			XRefSchema ermSchema = null;
			XRefStoreJdbc xrefStore = null;
			try {
				ConnectionManager.addDatasource("__tempdatasource__", driverClassName, url, userName, password,
						loginTimeout);
				// The data value must be exactly "MySQL", "Oracle" or "SQLServer". Each store
				// reads the datasource registered above by its shared name.
				if ("MySQL".equals(data)) {
					xrefStore = new XRefStoreMySql("__tempdatasource__");
				} else if ("Oracle".equals(data)) {
					xrefStore = new XRefStoreOracle("__tempdatasource__");
				} else if ("SQLServer".equals(data)) {
					xrefStore = new XRefStoreSqlServer("__tempdatasource__");
				} else {
					ErrorDialog.openError(shell, "Occur error", null, new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", "invalid database type", null));
					return;
				}
				dbSchema = xrefStore.loadSchema();
				// When versionsDiffer reports false, the store is swapped for the one built by
				// XRefStoreJdbcFactory from the loaded store.
				if (!xrefStore.versionsDiffer()) {
					xrefStore = (XRefStoreJdbc) XRefStoreJdbcFactory.createNewService(xrefStore);
				}
				ermSchema = ERModelSchemaUtil.createSchema(model);
			} catch (Throwable e) {
				// The temporary datasource is closed before the error is shown, so a failed setup
				// does not leave it open.
				ConnectionManager.close();
				ErrorDialog.openError(shell, "Occur error", null, new Status(IStatus.ERROR, "com.tibco.bw.sharedresource.smartmapper.design", "fail to init connection.", e));
				return;
			}
			try {
				JDBCService_SyncERModelDialog dialog = new JDBCService_SyncERModelDialog(shell, dbSchema, ermSchema,
						xrefStore, model, wc, block);
				dialog.open();
			} finally {
				// ConnectionManager is closed once open returns, even if the dialog throws.
				ConnectionManager.close();
			}
		}
        finally
        {
        	Thread.currentThread().setContextClassLoader(current);
        }
	}

	/**
	 * Returns the JDBC driver directory set in the plugin preferences.
	 * 
	 * @return Driver Directory
	 * @throws Exception
	 */
	public String getDriversFolder() throws Exception {
		
		String driverDirectory = SmartmapperUIPlugin.getDriverDirectory();

		// A null or empty preference stops the test before any file access.
		if (driverDirectory == null || driverDirectory.isEmpty()) {
			throw new Exception("JDBC Drivers not set under Preferences");
		}

		return driverDirectory;
	}

	private URL[] getJarUrls(String jarList) {
		String[] jars = getJarListAsArray(jarList);
		URL[] urls = new URL[jars.length];
		for (int x = 0; x < urls.length; x++) {
			try {
				urls[x] = new File(jars[x]).toURL();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return urls;
	}

	/**
	 * Splits a path-separator delimited list of JDBC driver JAR file locations.
	 * 
	 * @return String array of JAR file locations, or null if the list is null
	 */
	public String[] getJarListAsArray(String _jardList) {
		String jarList[] = null;

		// A null list returns null, and an empty string returns a zero-length array.
		if (_jardList != null) {
			if (_jardList.length() == 0) {
				jarList = new String[0];
			} else {
				jarList = parseString(_jardList, String.valueOf(File.pathSeparatorChar));
			}
		}
		return jarList;
	}

	protected String[] parseString(String fullString, String separator) {
		StringTokenizer tokens = new StringTokenizer(fullString, separator);
		// countTokens sets the array size exactly. With ";" as the separator, "a.jar;;b.jar;"
		// gives two entries.
		String[] parsedList = new String[tokens.countTokens()];
		int i = 0;
		while (tokens.hasMoreTokens()) {
			parsedList[i++] = tokens.nextToken();
		}
		return parsedList;
	};

}
