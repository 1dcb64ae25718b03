package com.tibco.solution.webui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.solution.webui.util.RSAUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the real server in a child JVM (its main ends with System.exit) from this module's folder,
 * so it reads ./config and the database named there; then asks the version, logs in as admin and
 * stops it through the STOP socket with SmartMapperWebServer_Shutdown.
 */
public class SmartMapperWebServerTest {

	@Test
	public void startVersionLoginStop() throws Exception {
		int port = freePortPair();
		File log = new File("target/server-test.log");
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-Dcom.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize=true",
				SmartMapperWebServer.class.getName(), String.valueOf(port))
				.directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true)
				.redirectOutput(log).start();
		try {
			String base = "http://127.0.0.1:" + port + "/api/";
			String version = null;
			for (int i = 0; i < 120 && version == null && server.isAlive(); i++) {
				try {
					version = call(base + "p/version", null);
				} catch (java.io.IOException notYet) {
					Thread.sleep(1000);
				}
			}
			assertTrue("no version answer, see " + log, version != null && version.contains("\"version\""));

			// the page sends the password reversed and RSA-encrypted with the key pair in config/system
			String password = RSAUtils.encryptString(new StringBuilder("admin123").reverse().toString());
			String login = call(base + "users/login", "user_name=admin&password=" + URLEncoder.encode(password, "UTF-8"));
			assertTrue(login, login.contains("\"status\":\"OK\"") && login.contains("\"sessionid\""));

			System.setProperty("jersey.test.port", String.valueOf(port));
			SmartMapperWebServer_Shutdown.main(new String[0]);
			assertTrue("server did not stop", server.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, server.exitValue());
		} finally {
			server.destroy();
		}
	}

	/** A free port whose next port (the STOP socket) is free too. */
	private static int freePortPair() throws Exception {
		for (int i = 0; i < 20; i++) {
			try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(a.getLocalPort() + 1)) {
				return a.getLocalPort();
			} catch (java.io.IOException taken) {
				// try another pair
			}
		}
		throw new IllegalStateException("no free port pair");
	}

	private static String call(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(2000);
		c.setReadTimeout(30000);
		if (form != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
