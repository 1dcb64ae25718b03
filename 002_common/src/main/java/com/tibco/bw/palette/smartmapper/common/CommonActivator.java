/*
 * Registers itself as the shared bundle activator and keeps its BundleContext while the bundle is
 * active; both are cleared on stop. It also builds one JDBC Driver on demand: it looks up a
 * DataSourceFactory service for a given driver class and calls that service's createDriver
 * reflectively. Afterwards getDriver hands out that single driver.
 */
package com.tibco.bw.palette.smartmapper.common;

import java.lang.reflect.Method;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class CommonActivator implements BundleActivator {

	// The shared instance
	private static CommonActivator activator;

	private BundleContext context;
	private Driver driver;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		this.context = context;
		activator = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		activator = null;
		this.context = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static CommonActivator getDefault() {
		return activator;
	}
	
	/**
	 * Double-checked locking: only the first call that finds a factory creates the driver. Later
	 * calls return at once, even if they pass a different driverClass or different props. This
	 * needs start to have set the context.
	 */
	public void initDataSourceFactory(final String driverClass, final Properties props) throws Exception{
		if(null == driver){
		synchronized(this){
			if(null == driver){
				// For a driverClass "a.B", the filter becomes "(osgi.jdbc.driver.class=a.B)".
				final ServiceReference[] srs = context.getServiceReferences("org.osgi.service.jdbc.DataSourceFactory", new StringBuilder("(osgi.jdbc.driver.class=").append(driverClass).append(")").toString());
				// Only the first matching reference is used. If none is found, driver stays null
				// and a later call tries again.
				final Object obj = (srs != null && srs.length > 0) ? context.getService(srs[0]) : null;
				if(null != obj){
					// the factory is invoked reflectively to create the JDBC driver
					final Method m = obj.getClass().getMethod("createDriver", Properties.class);
					driver = (Driver)m.invoke(obj, props);
				}
			}
		}
		}
		
	}
	
	/**
	 * Returns null until initDataSourceFactory has found a factory.
	 */
	public Driver getDriver() throws SQLException {
		return driver;
	}
	
	
}
