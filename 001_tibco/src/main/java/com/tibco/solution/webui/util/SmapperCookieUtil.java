/*
 * Builds servlet cookies for the session, remember-me and forgot-password flows. In each
 * create/clear pair both cookies share a name, so the clearing cookie overwrites the one set
 * earlier. All go through createCookie, which sets path "/", the given domain and version 1.
 */
package com.tibco.solution.webui.util;

import javax.servlet.http.Cookie;

public class   SmapperCookieUtil  {
    
    /**
     * Max age controls the browser: a negative value keeps the cookie until the browser closes, 0
     * asks the browser to delete it, and a positive value is its lifetime in seconds.
     */
    static Cookie createCookie(String name, String value, int m_expiryOfCookie, String m_domain) {
        Cookie sessionCk = new Cookie(name, value);
        sessionCk.setMaxAge(m_expiryOfCookie);
        sessionCk.setPath("/");
        String domain = m_domain;
        sessionCk.setDomain(domain);
        sessionCk.setVersion(1);
        return sessionCk;
    }
    

    public static Cookie createSessionCookie(String userId, String serverDomain) {
    	return SmapperCookieUtil.createCookie(SmapperConstants.JSESSIONID, userId, -1, serverDomain);
    }
    
    public static Cookie clearSessionCookie(String userId, String serverDomain) {
    	// userId is ignored; the value "0" and max age 0 make the browser drop the session cookie.
    	return SmapperCookieUtil.createCookie(SmapperConstants.JSESSIONID, "0", 0, serverDomain);
    }
    
    public static Cookie createRememberCookie(String userName, String serverDomain) {
    	// 60*60*24*365 = 31,536,000 seconds, one 365-day year.
    	return SmapperCookieUtil.createCookie(SmapperConstants.REMEBERME, userName, 60 * 60 * 24 * 365, serverDomain);
    }
    
    public static Cookie clearRememberCookie(String userName, String serverDomain) {
    	return SmapperCookieUtil.createCookie(SmapperConstants.REMEBERME, userName, 0, serverDomain);
    }
    
    public static Cookie createForgetPasswordCookie(String userId, String serverDomain) {
    	return SmapperCookieUtil.createCookie(SmapperConstants.JSESSIONID_FORGETPASSWORD, userId, -1, serverDomain);
    }
    
    public static Cookie clearForgetPasswordCookie(String userId, String serverDomain) {
    	return SmapperCookieUtil.createCookie(SmapperConstants.JSESSIONID_FORGETPASSWORD, userId, 0, serverDomain);
    }

}
