/*
 * Holds a snapshot of per-file entry counts with a page offset and size, and turns it into a
 * status bean by reading that page from the log files through LoggerContext.
 */
package com.tibco.solution.webui.log.context;

import com.tibco.solution.webui.jsonbean.LoggerStatusBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatePosition {
	private List<IntegerNum> li;
	private int current;
	private int pageSize;

	public DatePosition(List<IntegerNum> li, int current, int pageSize) {
		super();
		this.li = li;
		this.current = current;
		this.pageSize = pageSize;
	}

	public LoggerStatusBean toLoggerStatusBean() {
		LoggerStatusBean bean = new LoggerStatusBean();
		bean.setTotal(LoggerContext.getTotal());

		List<LoggerStatusBean.RecentlyLoggerBean> readlist = new ArrayList<LoggerStatusBean.RecentlyLoggerBean>();
		LoggerContext.readDataFromFile(readlist, li, current, pageSize);
		// File reading yields entries oldest first, so reversing puts the newest first, matching
		// the order the cache returns.
		if (readlist != null)
			Collections.reverse(readlist);
		bean.setRecently(readlist
				.toArray(new LoggerStatusBean.RecentlyLoggerBean[0]));
		bean.setPage_size(this.pageSize);
		return bean;
	}
}
