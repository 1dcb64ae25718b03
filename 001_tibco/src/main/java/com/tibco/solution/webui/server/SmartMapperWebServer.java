/*
 * Boots and runs the web UI process. The constructor records test mode, initializes logging and
 * adds the optional logging filter. It then builds WebServer_gws, an embedded Grizzly server that
 * routes "/api" to a Jersey servlet and "/" to the static file adapter; any failure becomes an
 * Error. start registers a shutdown hook, blocks in SMSocket until a STOP command arrives, then
 * stops the server and exits. getPort writes its result into the jersey.test.port system property,
 * so every later call and the stop channel use the same port.
 */
package com.tibco.solution.webui.server;

import com.sun.grizzly.http.SelectorThread;
import com.sun.grizzly.http.embed.GrizzlyWebServer;
import com.sun.grizzly.http.servlet.ServletAdapter;
import com.sun.grizzly.tcp.StaticResourcesAdapter;
import com.sun.grizzly.tcp.http11.GrizzlyAdapter;
import com.sun.grizzly.tcp.http11.GrizzlyRequest;
import com.sun.grizzly.tcp.http11.GrizzlyResponse;
import com.sun.jersey.api.container.grizzly.GrizzlyServerFactory;
import com.tibco.bw.palette.smartmapper.common.fw.jdbc.ConnectionManager;
import com.tibco.solution.webui.filter.BuiLoggingFilter;
import com.tibco.solution.webui.filter.CookieCheckRequestFilter;
import com.tibco.solution.webui.filter.HttpResponseJSONMediaTypeFirstRequestFilter;
import com.tibco.solution.webui.filter.RecentLogResponseFilter;
import com.tibco.solution.webui.filter.SwaggerSessionFilter;
import com.tibco.solution.webui.filter.WebuiPostReplaceFilter;
import com.tibco.solution.webui.log4j.Log4jInit;
import com.tibco.solution.webui.permission.info.MonitorThread;
import com.tibco.solution.webui.resource.EntityResource;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.util.SmapperConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ws.rs.core.UriBuilder;

import org.apache.log4j.Logger;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.grizzly.servlet.ServletHandler;
import org.glassfish.grizzly.threadpool.GrizzlyExecutorService;
import org.glassfish.grizzly.threadpool.ThreadPoolConfig;

public class SmartMapperWebServer {

	/**
	 * Shared by the shutdown methods of WebServer_Webui and HttpServer_Webui.
	 */
	private Lock lock = new ReentrantLock();
	private WebuiServer server = null;
	/**
	 * Volatile so a thread calling isInitial sees the value the constructor sets once startup has
	 * finished.
	 */
	private volatile boolean initial = false;

	/**
	 * Comma-separated class names handed to Jersey as request filters, in this order; setFilter
	 * may append one more.
	 */
	private String requestfilter = SwaggerSessionFilter.class.getName() + ","
			+ HttpResponseJSONMediaTypeFirstRequestFilter.class.getName() + ","
			+ CookieCheckRequestFilter.class.getName() + ","
			+ WebuiPostReplaceFilter.class.getName();

	private String responsefilter = CookieCheckRequestFilter.class.getName()
			+ "," + RecentLogResponseFilter.class.getName();

	/**
	 * Built once by getBaseURI and reused afterwards, so later changes to the address or port
	 * property have no effect on it.
	 */
	private static URI uri = null;

	/**
	 * main may replace this from its single argument; the stop channel uses this port plus one,
	 * unless jersey.test.port overrides it.
	 */
	static int default_port = 9998;

	static Logger _log = Logger
			.getLogger(SmartMapperWebServer.class);

	public SmartMapperWebServer(boolean junit) {
		// The instance is created only to set the static test flag, which WebuiServletContainer
		// reads in postStart.
		new JunitInitCheck(junit);
		Log4jInit.init();
		try {
			_log.info("Starting webui server...");
			long startTime = System.currentTimeMillis();
			// Must run before the server is built, because WebServer_gws reads both filter strings
			// when it configures the servlet adapter.
			setFilter();
			
			server = new WebServer_gws();
			
			// In a development environment a default session is logged in with the "admin" user's
			// info.
			if (DataSourceCenter.getInstance().isDevelopEnv()) {
				UserRoleFactory.login(SmapperConstants.DEFAULT_SESSIONID,
						UserRoleFactory.lookupUserInfo("admin"));
			}
			_log.info(String
					.format("Jersey app server started in %s. \tTry out %s",
							(System.currentTimeMillis() - startTime) + " ms",
							getBaseURI()));
			initial = true;
		} catch (Exception e) {
			_log.info("", e);
			// Every startup exception is logged and rethrown as an Error, which a catch of
			// Exception will not intercept; main catches Throwable.
			throw new Error("==============server initial error==============");
		}

	}

	public void start() {
		// The hook runs on System.exit or on a JVM termination signal; it stops the server if it
		// is still set, then stops monitor threads and closes the schema cache and JDBC
		// connections.
		Runtime.getRuntime().addShutdownHook(
				new Thread("shutdown-thread") {
					public void run() {
						_log.info("stopping bui server...");

						if (server != null) {
							try {
								server.shutdown();
								server = null;
							} catch (IOException e) {
							}
						}

						_log.info("main server shutdown.");

						MonitorThread.stopAll();

						_log.info("close schema cache.");
						SmapperSchemaCache.close();

						_log.info("close jdbc connection.");
						ConnectionManager.close();

						_log.info("exit successfully.");
					}
				});

		try {
			// Blocks here until a STOP command arrives or the listener fails.
			new SMSocket().start();
		} catch (Exception e) {
			_log.error("shutdown error", e);
		}

		// The server is stopped and cleared here, so the hook triggered by System.exit below skips
		// it and only releases the other resources.
		if (server != null) {
			try {
				server.shutdown();
				server = null;
			} catch (IOException e) {
			}
		}

		System.exit(0);
	}

	public boolean isInitial() {
		return initial;
	}

	private void setFilter() {
		// When logging is enabled, the same logging filter is appended to the end of both chains.
		if (DataSourceCenter.getInstance().isLogging()) {
			requestfilter += "," + BuiLoggingFilter.class.getName();
			responsefilter += "," + BuiLoggingFilter.class.getName();
		}
	}

	@SuppressWarnings("deprecation")
	public boolean isStarted() {
		if (server != null && server.isStarted()) {
			return true;
		}
		return false;
	}

	/**
	 * A jersey.test.port value that parses as an integer wins over the argument: property "8080"
	 * with default 9998 returns 8080. A non-numeric value is ignored and overwritten with 9998.
	 * Writing the result back fixes the port for all later calls.
	 */
	static int getPort(int defaultPort) {
		final String port = System.getProperty("jersey.test.port");
		if (null != port) {
			try {
				defaultPort = Integer.parseInt(port);
			} catch (NumberFormatException e) {
			}
		}
		System.setProperty("jersey.test.port", defaultPort + "");
		return defaultPort;
	}

	public static URI getBaseURI() {
		if (uri != null)
			return uri;

		String ip;

		ip = DataSourceCenter.getInstance().getIpaddress();
		// An address from the data source configuration comes first; if it is missing or empty,
		// the local host address is used, and "localhost" if that lookup fails.
		if (ip == null || "".equals(ip)) {
			try {
				ip = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				ip = null;
			}
		}
		if (ip == null)
			ip = "localhost";

		uri = UriBuilder.fromUri("http://" + ip + "/")
				.port(getPort(default_port)).build(new Object[0]);

		return uri;
	}

	public static void main(String[] args) {
		// Exactly one numeric argument replaces the default port; any other input leaves it
		// unchanged, and a set jersey.test.port still takes precedence in getPort.
		if (args != null && args.length == 1) {
			try {
				int portid = Integer.parseInt(args[0]);
				default_port = portid;
			} catch (Exception e) {
			}
		}

		SmartMapperWebServer server = null;
		try {
			server = new SmartMapperWebServer(false);
			server.start();
		} catch (Throwable t) {
			_log.error("", t);
		}
		// Reached when construction or start throws, since a normal start ends in System.exit(0).
		System.exit(-1);

	}

	private void _initSwagger(ServletAdapter servletAdapter) {
		// Registers ApiOriginFilter_SM on the servlet adapter and sets the API version and base
		// path init parameters.
		servletAdapter.addFilter(new ApiOriginFilter_SM(), "apifilter", null);
		servletAdapter.addInitParameter("api.version", "1.0");
		String swaggerUrl = getBaseURI().toString();

		if (swaggerUrl.charAt(swaggerUrl.length() - 1) == '/') {
			swaggerUrl = swaggerUrl.substring(0, swaggerUrl.length() - 1);
		}
		servletAdapter.addInitParameter("swagger.api.basepath", swaggerUrl
				+ "/api");

	}

	/**
	 * Server variant built on GrizzlyWebServer and started from its constructor, with Jersey under
	 * "/api" and static files under "/".
	 */
	class WebServer_gws implements WebuiServer {

		private GrizzlyWebServer gws = null;

		WebServer_gws() throws Exception {
			startWebServer();
		}

		@SuppressWarnings("deprecation")
		void startWebServer() throws Exception {
			gws = new GrizzlyWebServer(getPort(default_port));
			ServletAdapter servletAdapter = new ServletAdapter();
			// Jersey scans EntityResource's package for resources and receives both filter chains
			// as comma-separated class lists.
			servletAdapter.addInitParameter("com.sun.jersey.config.property.packages", EntityResource.class.getPackage().getName());
			servletAdapter.addInitParameter("com.sun.jersey.spi.container.ContainerRequestFilters",requestfilter);
			servletAdapter.addInitParameter("com.sun.jersey.spi.container.ContainerResponseFilters",responsefilter);
			// WebuiServletContainer runs the application's startup checks in its constructor, so
			// those failures surface while this server is being built.
			servletAdapter.setServletInstance(new WebuiServletContainer());
			servletAdapter.setProperty("com.sun.jersey.api.json.POJOMappingFeature", true);
			servletAdapter.setContextPath("/api");
			servletAdapter.setProperty("load-on-startup", "1");
			
		    _initSwagger(servletAdapter);
			// The Jersey adapter is registered at "/api" before the catch-all "/" static adapter.
			gws.addGrizzlyAdapter(servletAdapter, new String[] { "/api" });

			gws.addGrizzlyAdapter(new GrizzlyAdapterImpl(), new String[] { "/" });

			gws.setCoreThreads(20);
			gws.setMaxThreads(50);

			gws.start();
		}

		public boolean isSupportFileUpload() {
			return true;
		}

		public boolean isStarted() {
			// Reports true from a successful start until shutdown clears gws, not from the live
			// state of the server.
			return gws == null ? false : true;
		}

		public void shutdown() throws IOException {
			if (gws != null) {
				gws.stop();
			}
			// Cleared so a second shutdown call does not stop the server again.
			gws = null;
		}
		
		/**
		 * Hands every request under "/" to a Bui_StaticResourcesAdapter rooted at the first
		 * configured webroot directory; with context path "/", that prefix is stripped before the
		 * file lookup.
		 */
		class GrizzlyAdapterImpl extends GrizzlyAdapter {
			private StaticResourcesAdapter sra = null;
			GrizzlyAdapterImpl(){
				sra = new Bui_StaticResourcesAdapter(DataSourceCenter.getInstance().getWebrootDirs()[0]);
				sra.setResourcesContextPath("/");
			}
			
			@Override
			public void service(GrizzlyRequest request,
					GrizzlyResponse response) throws Exception {
				sra.service(request.getRequest(), response.getResponse());
			}
			@Override
			public boolean isHandleStaticResources() {
				return true;
			}
		}
	}

	/**
	 * Server variant created through GrizzlyServerFactory at the base URI's host and port, using
	 * the servlet adapter's own static handling over the first webroot directory.
	 */
	class WebServer_Webui implements WebuiServer {

		private SelectorThread st = null;

		WebServer_Webui() throws Exception {
			startWebServer();
		}

		void startWebServer() throws Exception {
			ServletAdapter servletAdapter = new ServletAdapter();
			servletAdapter.addInitParameter("com.sun.jersey.config.property.packages", EntityResource.class.getPackage().getName());
			servletAdapter.addInitParameter("com.sun.jersey.spi.container.ContainerRequestFilters",requestfilter);
			servletAdapter.addInitParameter("com.sun.jersey.spi.container.ContainerResponseFilters",responsefilter);
			servletAdapter.setServletInstance(new WebuiServletContainer());
			servletAdapter.setProperty("com.sun.jersey.api.json.POJOMappingFeature", true);
			servletAdapter.setHandleStaticResources(true);
			servletAdapter.addRootFolder(DataSourceCenter.getInstance().getWebrootDirs()[0]);
			
			servletAdapter.setContextPath("/api");
			st = GrizzlyServerFactory.create(getBaseURI(), servletAdapter);
			st.setCoreThreads(10);
			st.setBufferResponse(true);
			// Response compression is limited to text/xml.
			st.setCompressableMimeTypes("text/xml");
			st.setMaxThreads(50);
			st.start();
		}

		public boolean isSupportFileUpload() {
			return true;
		}

		public boolean isStarted() {
			return st == null ? false : st.isRunning();
		}

		/**
		 * Clears st under the shared lock, after which isStarted reports false.
		 */
		public void shutdown() throws IOException {
			try {
				lock.lock();
				st = null;
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Server variant on the newer Grizzly HttpServer API, with a static handler over all webroot
	 * directories and extra listeners depending on configuration and OS.
	 */
	class HttpServer_Webui implements WebuiServer {
		private HttpServer server;

		HttpServer_Webui() throws Exception {
			startHttpServer();
		}

		void startHttpServer() throws Exception {
			ServletHandler servletHandler = new ServletHandler();
			servletHandler.addInitParameter(
					"com.sun.jersey.config.property.packages", EntityResource.class
							.getPackage().getName());
			servletHandler
					.addInitParameter(
							"com.sun.jersey.spi.container.ContainerRequestFilters",
							requestfilter);
			servletHandler
					.addInitParameter(
							"com.sun.jersey.spi.container.ContainerResponseFilters",
							responsefilter);
			servletHandler.setServletInstance(new WebuiServletContainer());
			servletHandler.setProperty(
					"com.sun.jersey.api.json.POJOMappingFeature", true);
			servletHandler.setContextPath("/api");

			server = null;

			// A worker pool named "ippool" with 10 to 100 threads, applied to the transport of the
			// first listener.
			ThreadPoolConfig config = ThreadPoolConfig.defaultConfig().setPoolName("ippool")
					                         .setCorePoolSize(10)
					                         .setMaxPoolSize(100);

			GrizzlyExecutorService threaPool = (GrizzlyExecutorService) server.getListeners().iterator().next().getTransport().getWorkerThreadPool();
			threaPool.reconfigure(config);

			server.getServerConfiguration().addHttpHandler(
					new WebuiStaticHttpHandler(DataSourceCenter.getInstance()
							.getWebrootDirs()),new String[]{"/"});
			server.getListener("grizzly").getFileCache().setEnabled(true);

			final String ip = DataSourceCenter.getInstance().getIpaddress();
			// When an IP address is configured, an additional listener is bound to "localhost" on
			// the same port.
			if (ip != null && !"".equals(ip)) {
				NetworkListener nl = new NetworkListener("grizzlylocal",
						"localhost",
						getPort(default_port));
				server.addListener(nl);
			}

			// On Windows an additional listener is also bound to 127.0.0.1.
			if (System.getProperty("os.name").startsWith("Windows")) {

				NetworkListener nl2 = new NetworkListener("grizzly127001",
						"127.0.0.1", getPort(default_port));
				server.addListener(nl2);
			}

		}

		public boolean isSupportFileUpload() {
			return false;
		}

		public boolean isStarted() {
			return server == null ? false : server.isStarted();
		}

		public void shutdown() throws IOException {
			try {
				lock.lock();
				server.stop();
			} finally {
				lock.unlock();
			}
		}

	}
}
