package com.tibco.solution.webui.userrole;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.SmapperConstants;

import org.junit.Test;

/**
 * Session timeout: the monitor of UserSessionBean drops a session idle longer than session-timeout
 * or logged in longer than single-session-maximum-timeout (CookieCheckRequestFilter then answers
 * 1000); a session still in use stays. The sessions are aged through their timestamps.
 */
public class UserSessionBeanTest {

	/**
	 * The bean is a singleton, so these sessions share it with every other test in the JVM; the
	 * names here must not clash with theirs.
	 */
	@Test
	public void monitorDropsIdleAndTooOldSessionsOnly() throws Exception {
		UserSessionBean usb = UserSessionBean.getInstance();
		UserInfo idle = new UserInfo(), old = new UserInfo(), active = new UserInfo();
		usb.login("idle", idle);
		usb.login("old", old);
		usb.login("active", active);
		long now = System.currentTimeMillis();
		// Idle is 1 second past the idle limit by its timestamp alone; its login time is left as
		// set by login.
		idle.setTimestamp(now - SmapperConstants.SESSION_TIMEOUT_Mill - 1000);
		old.setLogintime(now - SmapperConstants.SESSION_SINGLE_TIMEOUT_Mill - 1000);
		// Active is 2 minutes inside both limits, so it outlasts the longest wait below (120 × 500
		// ms = 60 s).
		active.setTimestamp(now - SmapperConstants.SESSION_TIMEOUT_Mill + 120000);
		active.setLogintime(now - SmapperConstants.SESSION_SINGLE_TIMEOUT_Mill + 120000);
		// the monitor checks about every 35 to 40 seconds
		for (int i = 0; i < 120 && (usb.getUserInfo("idle") != null || usb.getUserInfo("old") != null); i++)
			Thread.sleep(500);
		// The loop ends early once both sessions are gone, or after 60 s; the asserts then decide.
		assertNull(usb.getUserInfo("idle"));
		assertNull(usb.getUserInfo("old"));
		assertSame(active, usb.getUserInfo("active"));
	}
}
