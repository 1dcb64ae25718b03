/*
 * JUnit tests of the connection pool's fallback, per-thread transaction contexts and DateTimeUtil
 * parsing; the first test needs the MySQL database named by the xref.test.db.* system properties.
 */
package com.tibco.bw.palette.smartmapper.common.fw.jdbc;

import static org.junit.Assert.*;

import com.tibco.bw.palette.smartmapper.common.xref.DateTimeUtil;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Calendar;

import org.junit.Test;

public class ConnectionAndTransactionTest {

	@Test
	public void poolFallsBackToDriverManagerWhenTheDriverClassIsNotVisible() throws Exception {
		// Must run before the swap below, while the normal loader is still the context class
		// loader.
		DriverManager.getDrivers(); // registers the drivers on the class path
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// A URLClassLoader with no URLs and a null parent sees only bootstrap classes, so the
		// driver class cannot load through the context loader and the pool has to use
		// DriverManager.
		thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			ConnectionManager.addDatasource("fallback", "com.mysql.cj.jdbc.Driver", System.getProperty("xref.test.db.url"),
					System.getProperty("xref.test.db.user"), System.getProperty("xref.test.db.password"), 5, 1);
			Connection cn = ConnectionManager.getConnection("fallback");
			assertTrue(cn.isValid(5));
			cn.close();
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	@Test
	public void abortingInOneThreadKeepsTheContextOfAnother() throws Exception {
		TransactionContext mine = TransactionContext.getCurrent();
		Thread other = new Thread(() -> {
			TransactionContext context = TransactionContext.getCurrent();
			try {
				context.begin(false);
				context.begin(false);
				context.abort();
				context.begin(false);
			} catch (Exception expected) {
				// the aborted transaction refuses to go on
			}
		});
		other.start();
		other.join();
		// The same object must come back here, so the other thread's begins and abort stayed
		// inside that thread's own context.
		assertSame(mine, TransactionContext.getCurrent());
	}

	@Test
	public void fractionalSecondsAreAFractionOfASecond() {
		Calendar cl = Calendar.getInstance();
		// .25 must become 250 ms, not 25; .125 checks a three-digit fraction.
		cl.setTime(DateTimeUtil.parseDateTime("2020-01-02T03:04:05.25"));
		assertEquals(250, cl.get(Calendar.MILLISECOND));
		cl.setTime(DateTimeUtil.parseDateTime("2020-01-02T03:04:05.125"));
		assertEquals(125, cl.get(Calendar.MILLISECOND));
	}

	@Test
	public void anExplicitOffsetIsNotShiftedByDaylightSaving() {
		java.util.TimeZone saved = java.util.TimeZone.getDefault();
		// In July New York is at UTC-4, so only honouring the +02:00 offset yields 10:00Z (12:00
		// minus 2 hours).
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
		try {
			assertEquals(java.time.Instant.parse("2020-07-01T10:00:00Z"),
					DateTimeUtil.parseDateTime("2020-07-01T12:00:00+02:00").toInstant());
		} finally {
			// Restored in finally because the default zone is JVM-wide and later tests would see
			// it.
			java.util.TimeZone.setDefault(saved);
		}
	}
}
