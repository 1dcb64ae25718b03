/*
 * Static front for recent activity entries: push stores each entry in a 30-slot in-memory ring and
 * counts it against the current day's file in NumQueue. getRecently serves a page from the ring
 * when it fits and otherwise reads the daily files, oldest file first, skipping lines to reach the
 * page. nextDay rolls the per-file counts and drops cached entries that came from the removed
 * file, while initData rebuilds both structures from existing files. A shared lock serialises file
 * reading and the initial load.
 */
package com.tibco.solution.webui.log.context;

import com.tibco.solution.webui.jsonbean.LoggerStatusBean;
import com.tibco.solution.webui.util.SmapperResponseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class LoggerContext {
	private static Lock lock = new ReentrantLock();
	public static int MAXDAYS = 7;
	public final static int cachemax = 30;// 缓存个数
	private static DataCircleQueue<LoggerStatusBean.RecentlyLoggerBean> que = new DataCircleQueue<LoggerStatusBean.RecentlyLoggerBean>(
			cachemax);
	private static volatile NumQueue nq = new NumQueue();

	public static void nextDay(String newFileName) {
		nextDay(newFileName, true);
	}

	public static void nextDay(String newFileName, boolean isCreateFile) {
		// old is how many cached entries came from the file dropped from the count list; a failure
		// while removing them is logged so the new file is still created.
		int old = nq.nextDay(newFileName);
		try {
			que.removeOld(old);
		} catch (Exception e) {
			System.out.println("que removeOld method occur error, old_val:"
					+ old);
			SmapperResponseUtil.println(e);
		}

		File file = new File(newFileName);
		if (isCreateFile && !file.exists())
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public static void push(LoggerStatusBean.RecentlyLoggerBean rb) {
		que.add(rb);
		nq.increment();
	}

	public static int getTotal() {
		return nq.getTotal();
	}

	public static LoggerStatusBean toLoggerStatusBean() {
		LoggerStatusBean bean = new LoggerStatusBean();
		bean.setTotal(nq.getTotal());
		bean.setRecently(que
				.toArray(new LoggerStatusBean.RecentlyLoggerBean[0]));
		return bean;
	}

	public static LoggerStatusBean getRecently(int current, int Page_size) {
		LoggerStatusBean bean = new LoggerStatusBean();
		bean.setPage_size(Page_size);
		bean.setTotal(getTotal());
		// current counts back from the newest entry, so the page fits the cache only when its far
		// end lies inside the ring.
		if (current + Page_size <= que.size()) {
			bean.setRecently((que.getFromIndex(Page_size, current))
					.toArray(new LoggerStatusBean.RecentlyLoggerBean[0]));
			return bean;
		} else {// 读文件
			return nq.getPosition(current, Page_size).toLoggerStatusBean();
		}
	}

	public static void readDataFromFile(
			List<LoggerStatusBean.RecentlyLoggerBean> list,
			List<IntegerNum> filenames, int current, int Page_size) {
		try{
		// start is the position of the page's oldest entry counted from the oldest stored entry,
		// and hope_limit caps the result at the entries that exist: total 15, current 3 and page 4
		// give start 8 and hope_limit 4.
		int start = getTotal() - current - Page_size;
		if (start < 0)
			start = 0;
		int hope_limit = getTotal() - current;
		if (hope_limit < 0)
			hope_limit = 0;
		if (hope_limit > Page_size)
			hope_limit = Page_size;
		int sum_temp = 0;
		int olds = 0;
		String jsonString = "";
		lock.lock();
		for (int i = 0; i < filenames.size(); i++) {
			IntegerNum fileCount = filenames.get(i);
			if (fileCount != null) {
				String filename = fileCount.getFileName();
				if (filename== null || "".equals(filename) || !new File(filename).exists())
					continue;
				olds = sum_temp;
				sum_temp += filenames.get(i).intValue();
				if (sum_temp + Page_size >= start) {// 说明位置在这个文件中了
					int old_ = getTotal() - olds - current - Page_size;
					if (old_ <= 0)
						old_ = 0;
					// Each return from here still passes through the outer finally, so the lock is
					// released.
					if (list.size() >= hope_limit)
						return;
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(
								new FileInputStream(new File(filename))));
						jsonString = reader.readLine();
						while (old_ > 0 && jsonString != null) {
							--old_;
							jsonString = reader.readLine();
						}
						while (jsonString != null) {
							if (list.size() >= hope_limit)
								return;
							JSONObject jsRecently = null;
							try {
								jsRecently = new JSONObject(jsonString);
								LoggerStatusBean.RecentlyLoggerBean bean = new LoggerStatusBean.RecentlyLoggerBean();
								bean.setUser(jsRecently.optString("user"));
								bean.setDate(jsRecently.optString("date"));
								bean.setAction(jsRecently.optString("action"));
								list.add(bean);
							} catch (JSONException e1) {
								SmapperResponseUtil.println(e1);
							}
							jsonString = reader.readLine();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (reader != null)
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}
			}
		}

		// The lock is reentrant, so this recursive call can lock again; each level unlocks once in
		// its own finally.
		if (list.size() < hope_limit && sum_temp - current > Page_size) {// 还有向上一个文件的空间
			readDataFromFile(list, filenames,
					current - Page_size + (hope_limit - list.size()), Page_size);
		}
		}finally{
			lock.unlock();
		}
	}

	/**
	 * Each name gets a count slot before the existence check, so missing files keep a zero count;
	 * each parsed line goes into the ring and is counted against slot i.
	 */
	public static void initData(String[] fileList) {
		try {
			lock.lock();
		for (int i = 0; i < fileList.length; i++) {
			nq.addNew(fileList[i]);
			if(fileList[i]== null || "".equals(fileList[i]) || !new File(fileList[i]).exists())
				continue;
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(new File(fileList[i]))));
				String jsonString = null;
				JSONObject jsRecently = null;
				jsonString = reader.readLine();
				while (jsonString != null) {
					try {
						jsRecently = new JSONObject(jsonString);
						LoggerStatusBean.RecentlyLoggerBean bean = new LoggerStatusBean.RecentlyLoggerBean();
						bean.setUser(jsRecently.optString("user"));
						bean.setDate(jsRecently.optString("date"));
						bean.setAction(jsRecently.optString("action"));
						que.add(bean);
						nq.increment(i);
					} catch (JSONException e) {
						// malformed lines are skipped
					}
					jsonString = reader.readLine();
				}
			} finally {
				if (reader != null)
					reader.close();
			}
		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

}
