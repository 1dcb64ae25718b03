/*
 * Drives end-to-end tests of the server: setUp rebuilds the test database and its model, writes a
 * config copy into dir, starts the mail server and then start launches the server JVM and waits
 * until it answers. A Client plays one browser against base, carrying cookies and, after login,
 * the session id into every call; start polls through a Client of its own. stop asks the server to
 * end and reports its exit value, and tearDown kills whatever is still running. setUp must come
 * first, since server and mail are set there.
 */
package com.tibco.solution.webui.server;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.tibco.bw.palette.smartmapper.common.xref.XRefService;
import com.tibco.bw.palette.smartmapper.common.xref.XRefServiceFactory;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Application;
import com.tibco.bw.palette.smartmapper.common.xref.schema.KeyPart;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.bw.palette.smartmapper.common.xref.schema.XRefSchema;
import com.tibco.bw.palette.smartmapper.common.xref.store.XRefStoreJdbc;
import com.tibco.solution.webui.util.RSAUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The real server in a child JVM (its main ends with System.exit), run from target/webtest with a
 * copy of ./config pointed at the database xref_web_test, which holds an ER model synced through
 * 002: application Sales, entities CRM (cid, cname), ERP (eid) and Order (oid), the identity
 * Customer (CRM, ERP) and the association CustOrder (CRM one, Order many). Mail goes to GreenMail.
 */
public class WebServerFixture {
	/**
	 * Each of the three can be overridden by a system property; the user must be allowed to drop
	 * and create the database xref_web_test.
	 */
	static final String DB_URL = System.getProperty("xref.test.db.url", "jdbc:mysql://127.0.0.1:3306/xref_test");
	static final String USER = System.getProperty("xref.test.db.user", "xref");
	static final String PASSWORD = System.getProperty("xref.test.db.password", "xref");
	/**
	 * The last path segment is replaced and any query kept: a URL ending in
	 * /xref_test?useSSL=false ends in /xref_web_test?useSSL=false.
	 */
	static final String WEB_URL = DB_URL.replaceFirst("/[^/?]*(\\?.*)?$", "/xref_web_test$1");

	/**
	 * Working directory of the child JVM, so the relative config paths the server reads resolve
	 * inside this copy.
	 */
	final File dir = new File("target/webtest");
	/**
	 * HTTP port of the server; port + 1 is its STOP socket.
	 */
	final int port = freePortPair();
	final String base = "http://127.0.0.1:" + port + "/api/";
	GreenMail mail;
	Process server;

	/** Fresh database with the model, config copy and mail server; then starts the server. */
	void setUp() throws Exception {
		// Connects through DB_URL's database, not the test one, because xref_web_test is dropped
		// and created here, wiping rows left by an earlier run.
		try (Connection cn = DriverManager.getConnection(DB_URL, USER, PASSWORD); Statement st = cn.createStatement()) {
			st.execute("drop database if exists xref_web_test");
			st.execute("create database xref_web_test");
		}
		try (Connection cn = DriverManager.getConnection(WEB_URL, USER, PASSWORD); Statement st = cn.createStatement()) {
			// The script is cut at every semicolon, so no statement in it may hold one inside;
			// blank pieces, such as what follows the last semicolon, are skipped.
			for (String sql : new String(Files.readAllBytes(new File("../sql/mysql/mysql_xref.sql").toPath()), "UTF-8").split(";")) {
				if (sql.trim().length() > 0) {
					st.execute(sql);
				}
			}
		}
		XRefService service = XRefServiceFactory.createXRefServiceJdbc("MySql", "com.mysql.cj.jdbc.Driver", WEB_URL,
				USER, PASSWORD, 10, 10, false, 0, 0, null);
		XRefSchema old = service.getSchema();
		// old stays as the schema now in the database; the clone gets the model added, and the SQL
		// generated from the two is applied by reconcile.
		XRefSchema model = (XRefSchema) old.clone();
		Application app = new Application("A1", "Sales");
		Participant crm = new Participant("P1", app, "CRM", null, false);
		crm.addKeyPart(new KeyPart("cid", KeyPart.TYPE_STRING, 20, "Y", "Y", 1));
		crm.addKeyPart(new KeyPart("cname", KeyPart.TYPE_STRING, 40, "N", "N", 2));
		Participant erp = new Participant("P2", app, "ERP", null, false);
		erp.addKeyPart(new KeyPart("eid", KeyPart.TYPE_STRING, 20, "Y", "Y", 1));
		Participant order = new Participant("P3", app, "Order", null, false);
		order.addKeyPart(new KeyPart("oid", KeyPart.TYPE_STRING, 20, "Y", "Y", 1));
		Relationship customer = new Relationship("R1", "Customer", null, Relationship.REL_TYPE_IDENTITY, false, null);
		customer.addParticipant(crm, Relationship.CARDINALITY_ONE);
		customer.addParticipant(erp, Relationship.CARDINALITY_ONE);
		Relationship custOrder = new Relationship("R2", "CustOrder", null, "association", false, null);
		custOrder.addParticipant(crm, Relationship.CARDINALITY_ONE);
		custOrder.addParticipant(order, Relationship.CARDINALITY_MANY);
		model.addApplication(app);
		model.addParticipant(crm);
		model.addParticipant(erp);
		model.addParticipant(order);
		model.addRelationship(customer);
		model.addRelationship(custOrder);
		XRefStoreJdbc store = (XRefStoreJdbc) service;
		List sqls = store.generateReconcileSqls(false, old, model, false);
		store.reconcile(sqls);

		// the config copy: the test's RSA pair (made here on first use), the test database, local mail
		new File("config/system").mkdirs();
		// Called only for its side effect, so the key pair file exists in config/system before it
		// is copied below.
		encrypt("x");
		// Clears the previous run, server.log included; Files.copy below fails on a file that
		// already exists.
		deleteAll(dir);
		new File(dir, "config/system").mkdirs();
		Files.copy(new File("config/bui_log4j.properties").toPath(), new File(dir, "config/bui_log4j.properties").toPath());
		Files.copy(new File("config/system/_RSA_PAIR.txt").toPath(), new File(dir, "config/system/_RSA_PAIR.txt").toPath());
		// The dot does not match a line break, so only the jdbc.url line changes. The mail keys
		// are appended, so the source must end in a line break; Properties keeps the last value of
		// a repeated key.
		String config = new String(Files.readAllBytes(new File("config/bui_config.properties").toPath()), "UTF-8")
				.replaceFirst("jdbc.url=.*", "jdbc.url=" + WEB_URL)
				+ "mail.host=127.0.0.1\nmail.username=bui@mail.example\nmail.password=secret\n";
		Files.write(new File(dir, "config/bui_config.properties").toPath(), config.getBytes("UTF-8"));
		// Only the first port of the pair is used; it reaches the server as -Dmail.smtp.port, and
		// the user set next matches the appended config.
		mail = new GreenMail(new ServerSetup(freePortPair(), "127.0.0.1", "smtp"));
		mail.setUser("bui@mail.example", "bui@mail.example", "secret");
		mail.start();
		start();
	}

	void start() throws Exception {
		// Same java binary and class path as the test, with the HTTP port as the only argument;
		// output is appended, so stop followed by start keeps the earlier log.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-Dcom.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize=true",
				"-Dmail.smtp.port=" + mail.getSmtp().getPort(),
				SmartMapperWebServer.class.getName(), String.valueOf(port))
				.directory(dir).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "server.log"))).start();
		// Up to 120 tries a second apart, ended early if the process dies; an IOException means
		// not ready yet, any other exception goes to the caller.
		for (int i = 0; i < 120 && server.isAlive(); i++) {
			try {
				new Client(this).call("GET", "p/version");
				return;
			} catch (java.io.IOException notYet) {
				Thread.sleep(1000);
			}
		}
		throw new IllegalStateException("server did not answer, see " + new File(dir, "server.log"));
	}

	/** Stops through the STOP socket; the exit value (0 when it stopped as it should). */
	int stop() throws Exception {
		// The port reaches the shutdown main through the system property jersey.test.port, set in
		// this JVM just before it runs.
		System.setProperty("jersey.test.port", String.valueOf(port));
		SmartMapperWebServer_Shutdown.main(new String[0]);
		if (!server.waitFor(60, TimeUnit.SECONDS)) {
			server.destroy();
			return -1;
		}
		return server.exitValue();
	}

	void tearDown() throws Exception {
		if (server != null && server.isAlive()) {
			server.destroy();
		}
		if (mail != null) {
			mail.stop();
		}
	}

	/** The password form the page sends: reversed, then RSA-encrypted with the key pair in config/system. */
	static String encrypt(String password) throws Exception {
		return RSAUtils.encryptString(new StringBuilder(password).reverse().toString());
	}

	/**
	 * Children first, since File.delete removes only empty directories; listFiles gives null for a
	 * file or a missing path, which ends the recursion.
	 */
	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		f.delete();
	}

	/** A free port whose next port (the STOP socket) is free too. */
	static int freePortPair() {
		// Port 0 lets the system pick a, and b claims the next port; both close when the try
		// exits, so the server and mail can bind them.
		for (int i = 0; i < 20; i++) {
			try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(a.getLocalPort() + 1)) {
				return a.getLocalPort();
			} catch (java.io.IOException taken) {
				// try another pair
			}
		}
		throw new IllegalStateException("no free port pair");
	}

	/** One browser: keeps the cookies it is sent and adds sessionid to every call once logged in. */
	static class Client {
		final WebServerFixture fixture;
		final Map<String, String> cookies = new LinkedHashMap<String, String>();
		String sessionid;
		String contentType;

		Client(WebServerFixture fixture) {
			this.fixture = fixture;
		}

		/** Logs in; the answer of /users/login. */
		String login(String user, String password, boolean rememberMe) throws Exception {
			String answer = call("POST", "users/login", "user_name", user, "password", encrypt(password),
					"remeberme", String.valueOf(rememberMe));
			// Takes the session id from the JSON answer; an answer without one sets sessionid back
			// to null, so later calls go without it.
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"sessionid\":\"([^\"]+)\"").matcher(answer);
			sessionid = m.find() ? m.group(1) : null;
			return answer;
		}

		/** GET and DELETE send the name/value pairs as the query, POST and PUT as a form. */
		String call(String method, String path, String... params) throws Exception {
			// Params come in name/value pairs and only values are encoded: with sessionid s1, GET
			// users with q and "a b" appends ?sessionid=s1&q=a+b, or &… when the path has a query.
			StringBuilder q = new StringBuilder(sessionid == null ? "" : "sessionid=" + sessionid);
			for (int i = 0; i < params.length; i += 2) {
				q.append(q.length() == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			boolean form = "POST".equals(method) || "PUT".equals(method);
			String url = fixture.base + path + (form || q.length() == 0 ? "" : (path.contains("?") ? "&" : "?") + q);
			return new String(send(method, url, form ? "application/x-www-form-urlencoded" : null,
					form ? q.toString().getBytes("UTF-8") : null), "UTF-8");
		}

		/** POST of one file as the multipart part "file". */
		String upload(String path, String fileName, String content) throws Exception {
			String boundary = "----b" + System.nanoTime();
			String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: text/xml\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
			return new String(send("POST", fixture.base + path + "?sessionid=" + sessionid,
					"multipart/form-data; boundary=" + boundary, body.getBytes("UTF-8")), "UTF-8");
		}

		byte[] send(String method, String url, String type, byte[] body) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// The short connect timeout keeps the polling in start quick while nothing listens
			// yet.
			c.setConnectTimeout(2000);
			c.setReadTimeout(60000);
			c.setRequestMethod(method);
			StringBuilder cookie = new StringBuilder();
			for (Map.Entry<String, String> e : cookies.entrySet()) {
				cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
			}
			if (cookie.length() > 0) {
				c.setRequestProperty("Cookie", cookie.toString());
			}
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", type);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
			}
			// Reading a header sends the request if it has not gone yet, so a GET without a body
			// is sent here.
			contentType = c.getContentType();
			List<String> set = c.getHeaderFields().get("Set-Cookie");
			for (int i = 0; set != null && i < set.size(); i++) {
				// Only name=value before the first semicolon counts, quotes removed: name="abc";
				// Path=/ stores abc under name. An empty value removes the cookie.
				String[] nv = set.get(i).split(";")[0].split("=", 2);
				String value = nv[1].replace("\"", "");
				if (value.length() == 0) {
					cookies.remove(nv[0].trim());
				} else {
					cookies.put(nv[0].trim(), value);
				}
			}
			// getInputStream throws an IOException for an error status, so only successful answers
			// return a body.
			try (InputStream in = c.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					out.write(b, 0, n);
				}
				return out.toByteArray();
			}
		}
	}
}
