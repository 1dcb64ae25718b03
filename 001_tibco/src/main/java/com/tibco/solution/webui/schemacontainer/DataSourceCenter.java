/*
 * Loads application settings once from ./config/bui_config.properties, resolved against the
 * working directory, and exposes them through a lazily created singleton. The constructor reads
 * database connection values, environment status, web root directories, logging and i18n switches,
 * session timeouts and mail server settings, applying defaults and lower bounds as it goes.
 * getSleepTime derives from the environment flag the polling interval that cache monitor threads
 * use.
 */
package com.tibco.solution.webui.schemacontainer;

import com.tibco.solution.webui.mail.MailSender;
import com.tibco.solution.webui.server.JunitInitCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DataSourceCenter {

	private static DataSourceCenter INSTANCE;

	private DataSource used;

	private boolean isDevelopEnv;

	private String[] webrootDirs;
	
	private String ipaddress;
	
	private MailSender mailSender;
	
	private boolean enablelogging=false;
	
	private boolean enable_selfI18n=false;
	
	private int session_timeout=30;
	
	private int single_session_maximum_timeout=60;

	/**
	 * Builds the instance on the first call; a missing or unreadable config file makes that call
	 * throw a RuntimeException wrapping the IOException.
	 */
	public static DataSourceCenter getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DataSourceCenter();
		}
		return INSTANCE;
	}

	private String loadProp(Properties p, String key) {
		return loadProp(p, key, null);
	}

	/**
	 * Trims found values; a missing key yields d, so the two-argument overload yields null.
	 */
	private String loadProp(Properties p, String key, String d) {
		String value = p.getProperty(key);
		return value == null ? d : value.trim();
	}

	private DataSourceCenter() {
		Properties p = new Properties();
		FileInputStream is = null;
		try {
			File file = new File("./config/bui_config.properties");
			is = new FileInputStream(file);
			p.load(is);

			loadProp(p, "db.used", DataSource.MYSQL_TYPE);

			String dbpro = "jdbc";
			// Each connection value comes from a jdbc.* key; absent keys leave the matching field
			// null.
			used = new DataSource(loadProp(p, dbpro + ".type"), loadProp(p, dbpro + ".driver"),
					loadProp(p, dbpro + ".url"), loadProp(p, dbpro + ".username"),
					loadProp(p, dbpro + ".password"));

			// Logs DataSource.toString, which carries type, url and user name but not the
			// password.
			Logger.getLogger(DataSourceCenter.class).info(used);

			// Any letter case of develop, such as DEVELOP, turns development mode on.
			this.isDevelopEnv = "develop".equalsIgnoreCase(loadProp(p, "project.status"));

			File webDir = null;
			String webroot = loadProp(p, "webroot.dirs");
			// A missing or empty value gives the single entry ./html; otherwise the value is split
			// on commas without trimming, so "a, b" yields "a" and " b".
			String[] webroots = (webroot == null || "".equals(webroot)) ? "./html".split(",") : webroot.split(",");
			this.webrootDirs = webroots;

			ipaddress = loadProp(p, "ipaddress", null);

			String logging=loadProp(p, "project.logging", "false");
			// Only the exact string true enables logging; project.i18n below follows the same
			// rule.
			if("true".equals(logging)){
				this.enablelogging=true;
			}
			
			String is_i18n = loadProp(p, "project.i18n", "false");
			enable_selfI18n = ("true".equals(is_i18n));
			
			try{
				// An unparseable value keeps the default of 30; any result under 10 is raised to
				// 10, so 5 becomes 10. The maximum timeout below uses default 60 with the same
				// floor.
				session_timeout=Integer.parseInt(loadProp(p, "session-timeout", "30"));
			}catch(NumberFormatException e){
			}
			// keep the timeout at 10 or more
			if(session_timeout<10){
				session_timeout=10;
			}
			
			try{
				single_session_maximum_timeout=Integer.parseInt(loadProp(p, "single-session-maximum-timeout", "60"));
			}catch(NumberFormatException e){
			}
			if(single_session_maximum_timeout<10){
				single_session_maximum_timeout=10;
			}
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		// Reached only after the file loaded; missing mail keys pass null to MailSender.
		this.mailSender=new MailSender(
				loadProp(p, "mail.host",null),
				loadProp(p, "mail.username",null),
				loadProp(p, "mail.password",null));
	}

	public DataSource getUsed() {
		return used;
	}

	public String getUsedType() {
		return this.used.getDbType();
	}

	public boolean isDevelopEnv() {
		// Also reports development mode when JunitInitCheck detects a JUnit run.
		return isDevelopEnv || JunitInitCheck.isJunit();
	}

	public String[] getWebrootDirs() {
		return this.webrootDirs;
	}
	

	public String getIpaddress() {
		return ipaddress;
	}

	public boolean isPostReplace() {
		return true;
	}
	
	public MailSender getMailSender() {
		return mailSender;
	}

	public boolean isCachePartCount() {
		return true;
	}
	
	public boolean isLogging(){
		return this.enablelogging;
	}

	public boolean isI18n() {
		return this.enable_selfI18n;
	}

	public int getSession_timeout() {
		return session_timeout;
	}

	public int getSingle_session_maximum_timeout() {
		return single_session_maximum_timeout;
	}
	
	/**
	 * Returns milliseconds: 3000 in development or under JUnit, 8000 otherwise.
	 */
	public int getSleepTime(){
		return isDevelopEnv()?3*1000:8*1000;
	}

}
