/*
 * Category subclass that lets a caller force its appender to roll to the next day for a given fire
 * time.
 */
package com.tibco.solution.webui.resource;

import com.tibco.solution.webui.log.Category;
import com.tibco.solution.webui.log.impl.DailyRollingFileAppender;

class TestLogger extends Category {

	public TestLogger(final String name) {
		super(name);
	}

	/**
	 * Does nothing unless the appender is a DailyRollingFileAppender, including when it is null.
	 */
	void nextDay(final long fireTime) {
		if (appender instanceof DailyRollingFileAppender) {
			((DailyRollingFileAppender) appender).nextDay(fireTime);
		}
	}

}
