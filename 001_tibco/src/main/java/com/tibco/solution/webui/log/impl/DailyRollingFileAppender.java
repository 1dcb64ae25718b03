/*
 * Writes each log bean as one line to a per-day file under ./config/system/recent_activities and
 * pushes it to LoggerContext. Before each write, prepareFile walks the stored time forward day by
 * day. At each new day it closes the writer, switches the file name and notifies LoggerContext.
 * The static lock serialises doAppend across all instances, while the writer and now belong to
 * each instance.
 */
package com.tibco.solution.webui.log.impl;

import com.tibco.solution.webui.jsonbean.LoggerStatusBean;
import com.tibco.solution.webui.log.Appender;
import com.tibco.solution.webui.log.context.LoggerContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DailyRollingFileAppender implements Appender{
	private String scheduceFileName;
	private Writer writer;
	private SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Date now = new Date();
	private static Lock lock = new ReentrantLock();
	private static boolean isjunit = false;
	/**
	 * Seven days in milliseconds, 604,800,000, which still fits in an int.
	 */
	private int _7days = 7 * 24 * 3600 * 1000;
	
	public DailyRollingFileAppender(){
		now.setTime(System.currentTimeMillis());
		scheduceFileName = "recent.log."+_sdf.format(now);
	}
	/**
	 * Errors at any step are printed and swallowed. LoggerContext.push runs only after the line is
	 * written and flushed, and the writer is reopened in append mode whenever prepareFile has
	 * closed it.
	 */
	public void doAppend(LoggerStatusBean.RecentlyLoggerBean bean) {
		try{
			lock.lock();
			try {
				prepareFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			File tmpFile = new File("./config/system/recent_activities/" + scheduceFileName);
			if (!tmpFile.exists()) {
				try {
					tmpFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				if (writer == null) {
					writer = new FileWriter(tmpFile, true);
				}
				writer.write(bean.toString());
				writer.write(LINE_SEP);
				writer.flush();
				LoggerContext.push(bean);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}finally{
			lock.unlock();
		}
	}
	
	/**
	 * Pins now to the given time and sets the static isjunit flag, after which prepareFile stops
	 * advancing now for every instance.
	 */
	@Deprecated
	public void nextDay(long time){
		checkAdjustTime(time);
		now.setTime(time);
		isjunit = true;
	}
	//adjust time to now
	void checkAdjustTime(long time){
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(now);
		Calendar calendarAfter = Calendar.getInstance();
		calendarAfter.setTimeInMillis(time);
		if(calendarAfter.after(currentCalendar)){
			boolean exists7Days = calendarAfter.getTimeInMillis() - currentCalendar.getTimeInMillis() > _7days;
			// Example: now at 23:00 on day D and time at 01:00 on D+3 gives three passes, D+1, D+2
			// and D+3, each switching the file and firing a notice. If time is later on the same
			// day, the first pass breaks at once.
			while(calendarAfter.after(currentCalendar)){
				currentCalendar.add(Calendar.DATE, 1);
				if(_sdf.format(calendarAfter.getTime()).compareTo(_sdf.format(currentCalendar.getTime())) < 0){//compare whole date
					//current day small then,this day not exists
						break;
				}
				String zerotime_filename = "recent.log."+_sdf.format(currentCalendar.getTime());
				if(!zerotime_filename.equals(scheduceFileName)){//not first coming
					//wipe out a new file
					close();
					scheduceFileName = zerotime_filename;
				}
				fireNoticeEvent(exists7Days);
			}
		}
		
	}
	
	/**
	 * Rolls using the real clock, then records it as now unless nextDay has fixed the time.
	 */
	void prepareFile() throws IOException{
		long currentTime = System.currentTimeMillis();
		checkAdjustTime(currentTime);
		if(!isjunit){
			now.setTime(currentTime);
		}
	}
	public void close() {
		try {
			if (writer != null) {
				writer.close();
				writer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void fireNoticeEvent(boolean remove_right_now){
		LoggerContext.nextDay("./config/system/recent_activities/" + scheduceFileName,remove_right_now);
	}
}
