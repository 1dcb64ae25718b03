/*
 * Named logger that forwards each entry to its own daily rolling file appender, which is created
 * together with the category.
 */
package com.tibco.solution.webui.log;

import com.tibco.solution.webui.jsonbean.LoggerStatusBean;
import com.tibco.solution.webui.log.impl.DailyRollingFileAppender;

public class Category {
	protected Appender appender;
	private String name;

	public Category(String name) {
		this.appender = new DailyRollingFileAppender();
		this.name = name;
	}

	public void log(LoggerStatusBean.RecentlyLoggerBean bean) {
		// There is no level check or filtering; every bean goes straight to the appender.
		this.appender.doAppend(bean);
	}
	
	public String getName() {
		return name;
	}
}
