package com.tibco.bw.palette.smartmapper.common.fw.thread;

/**
 * Work unit for TaskManager; tasks sharing a non-null key are kept on one thread so they run in
 * queue order.
 */
public interface Task {
	/**
	 * Returns a key for the task.  Tasks with the same
	 * non-<code>null</code> key are executed by the same thread.
	 * 
	 * @return String	The task key if it has one, otherwise
	 * <code>null</code>.
	 */
	public String getKey();
	
	/**
	 * Method called to execute the task.
	 * 
	 * @throws Exception
	 */
	public void execute() throws Exception;
}
