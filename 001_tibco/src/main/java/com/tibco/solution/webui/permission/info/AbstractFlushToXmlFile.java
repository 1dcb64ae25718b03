/*
 * Marks subclasses dirty and writes them through flushToXml, either at once via flushToFile or
 * from a MonitorThread started by initThread. In develop mode the thread checks after every sleep;
 * otherwise it adds up sleep time and checks only when the total reaches 30 seconds, skipping the
 * sleep on that pass. On stop it flushes once more if dirty partway through a period.
 */
package com.tibco.solution.webui.permission.info;

import com.tibco.solution.webui.schemacontainer.DataSourceCenter;

public abstract class AbstractFlushToXmlFile implements FlushToXmlFile
{

	private volatile boolean dirty;

	protected void initThread()
	{
		new MonitorThread("monitor_" + this.getClass().getName() + "_thread")
		{

			@Override
			public void run()
			{
				int count = 0;
				while (isContinue())
				{
					if (DataSourceCenter.getInstance().isDevelopEnv())
					{
						try
						{
							Thread.sleep(DataSourceCenter.getInstance()
									.getSleepTime());
						} catch (InterruptedException e)
						{
						}
						if (isDirty())
						{
							AbstractFlushToXmlFile.this.doFlush();
						}
					}
					else
					{
						final int sleeptime = DataSourceCenter.getInstance()
								.getSleepTime();
						count += sleeptime;
						// With a 5000 ms sleep time, count is 5000 to 25000 on the first five
						// passes, each sleeping; on the sixth pass it hits 30000, resets and
						// flushes if dirty.
						if (count < 30 * 1000)
						{
							try
							{
								Thread.sleep(sleeptime);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							continue;
						}
						count = 0;
						if (isDirty())
						{
							AbstractFlushToXmlFile.this.doFlush();
						}
					}
				}
				if (count != 0 && isDirty())
				{
					AbstractFlushToXmlFile.this.doFlush();
				}
			}

		}.start();
	}

	public void flushToFile()
	{
		// Ends with dirty cleared, even if a change was marked while the file was being written.
		this.dirty = true;
		this.flushToXml();
		this.dirty = false;
	}

	protected final void flush()
	{
		this.flushToFile();
	}

	protected void doFlush()
	{
		// Cleared before the write, so a change marked while the file is written stays dirty.
		this.dirty = false;
		this.flushToXml();
	}

	protected abstract void flushToXml();

	public boolean isDirty()
	{
		return dirty;
	}

	protected void setDirty()
	{
		this.dirty = true;
	}
}
