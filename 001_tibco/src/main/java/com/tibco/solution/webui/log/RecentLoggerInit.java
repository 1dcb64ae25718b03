/*
 * Makes sure the recent-activities folder exists. It then builds the daily log file paths for the
 * last MAXDAYS days and hands them to the logger context.
 */
package com.tibco.solution.webui.log;

import com.tibco.solution.webui.log.context.LoggerContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RecentLoggerInit {
	public static SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");

	public static void init() {
		File dir = new File("./config/system/recent_activities/");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		dir = null;

		Calendar c = Calendar.getInstance();
		String[] LOG_NAMES = new String[LoggerContext.MAXDAYS];

		// newest day last, going back one day per entry
		for (int i = LOG_NAMES.length - 1; i >= 0; i--) {
			// With MAXDAYS of 3 on the 10th of a month, the array holds the files for the 8th, 9th
			// and 10th, in that order.
			LOG_NAMES[i] = "./config/system/recent_activities/recent.log." + _sdf.format(c.getTime());
			c.add(Calendar.DAY_OF_YEAR, -1);
		}

		LoggerContext.initData(LOG_NAMES);
	}
}
