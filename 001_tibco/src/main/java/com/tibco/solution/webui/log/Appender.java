/*
 * Contract for log sinks that write one recent-activity entry at a time and can be closed. The
 * constants give the log file name prefix and the platform line separator.
 */
package com.tibco.solution.webui.log;

import com.tibco.solution.webui.jsonbean.LoggerStatusBean;

public abstract interface Appender {
	public static final String LOG_FILE_PREFIX = "recent.log.";
	public static final String LINE_SEP = System.getProperty("line.separator");

	public abstract void doAppend(LoggerStatusBean.RecentlyLoggerBean bean);

	public abstract void close();
}
