/*
 * Jersey servlet container whose constructor runs the application's startup work before the
 * container's own init is called. preStart checks the config directories, loads the schema and
 * initializes i18n; postStart fills the user, metadata, permission and favorite caches. Exceptions
 * are logged and rethrown as ServletException. The service and init overrides simply delegate to
 * Jersey, while destroy also deregisters JDBC drivers.
 */
package com.tibco.solution.webui.server;

import com.sun.jersey.spi.container.servlet.ServletContainer;
import com.tibco.solution.webui.ermodel_metadata.MetadataFactory;
import com.tibco.solution.webui.favorite.cache.UserFavoriteCacheInfo;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.log.RecentLoggerInit;
import com.tibco.solution.webui.permission.cache.RolePermissionUtil;
import com.tibco.solution.webui.schemacontainer.ContainerCacheInit;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.infocache.UserCache;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class WebuiServletContainer extends ServletContainer {
	private static final long serialVersionUID = 1L;
	private Logger _log = Logger.getLogger(WebuiServletContainer.class);
	public WebuiServletContainer() throws ServletException {
		 try{
			 preStart();
			 postStart();
		 } catch(Exception e) {
		     _log.error("error information",e);
			 // Only Exceptions are wrapped; the Errors thrown by checkDirectoryPermission pass
			 // through unwrapped.
			 throw new ServletException(e);
		 }
	}

	void preStart(){
		checkDirectoryPermission();
		checkDataSource();
		checkI18n();
	}
	
	void checkI18n(){
		XRefBuiI18nUtil.init();
	}
	
	void checkDataSource(){
		// Initializes the schema cache and then fetches the schema, so the data source is loaded
		// during construction.
		SmapperSchemaCache.init();
		SmapperSchemaCache.getSchema();
	}

	void checkDirectoryPermission() {
		// Paths are relative to the working directory, so the process must be started from the
		// folder that contains config.
		File config = new File("./config/");
		if (!config.exists()) {
			throw new Error(
					"directory ./config/ doesn't exist.please check it.");
		}
		if (!config.canWrite()) {
			throw new Error(
					"directory ./config/ don't have write permission.");
		}
		
		File dir = new File("./config/system/permissions_upload_folder/");
		if(!dir.exists()){
			// Created when missing; if creation fails, canWrite below returns false for the absent
			// directory and an Error is thrown.
			dir.mkdirs();
		}
		
		if(!dir.canWrite()){
			throw new Error("directory ./config/system/permissions_upload_folder/ don't have write permission.");
		}
	}

	void postStart() throws Exception {
		RecentLoggerInit.init();
		UserCache.getInstance().init();
		MetadataFactory.init();
		RolePermissionUtil.init();
		UserFavoriteCacheInfo.getInstance().init();
		// The container cache is skipped in test mode; the flag is set through JunitInitCheck by
		// SmartMapperWebServer's constructor.
		if(!JunitInitCheck.isJunit())
			ContainerCacheInit.init();
	}

	@Override
	public int service(URI baseUri, URI requestUri,
			final HttpServletRequest httpServletRequest,
			final HttpServletResponse httpServletResponse)
			throws ServletException, IOException {
		return super.service(baseUri, requestUri, httpServletRequest,
				httpServletResponse);
	}

	@Override
	public void service(final HttpServletRequest httpServletRequest,
			final HttpServletResponse httpServletResponse)
			throws ServletException, IOException {
		super.service(httpServletRequest, httpServletResponse);
	}

	@Override
	public void init() throws ServletException {
		super.init();
	}

	@Override
	public void destroy() {
		super.destroy();

		// Deregisters every JDBC driver that DriverManager returns to this class; a failure is
		// printed and the loop moves on to the next driver.
		Enumeration<Driver> drivers = DriverManager.getDrivers();

		while (drivers.hasMoreElements()) {
			try {
				DriverManager.deregisterDriver(drivers.nextElement());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
