/*
 * Thread subclass that adds each started instance to a static list so stopAll can stop them
 * together; subclass run loops are expected to poll isContinue.
 */
package com.tibco.solution.webui.permission.info;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MonitorThread extends Thread
{
	static Logger _log = Logger.getLogger(MonitorThread.class);
	static List<MonitorThread> cache = new ArrayList<MonitorThread>();

	public MonitorThread(String name)
	{
		super(name);
	}

	/**
	 * Clears each thread's flag, waits up to five seconds per thread, then drops the list.
	 */
	public static void stopAll()
	{
		for (int i = 0; i < cache.size(); i++)
		{
			try
			{
				MonitorThread mt = cache.get(i);
				_log.info("destory " + mt);
				mt.setToStop();
				mt.join(5000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		cache = null;
	}

	public void setToStop()
	{
		this.isContinue = false;
	}

	private volatile boolean isContinue = true;

	protected boolean isContinue()
	{
		return this.isContinue;
	}

	/**
	 * Registers before starting and then blocks the caller 1.5 seconds before logging that the
	 * thread started.
	 */
	@Override
	public void start()
	{

		cache.add(MonitorThread.this);
		super.start();
		try
		{
			Thread.sleep(1500);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		_log.info("Monitor Thread [" + this.getName() + "] started.");
	}

}
