package com.tibco.bw.palette.smartmapper.common.fw.thread;

public class TaskThread extends java.lang.Thread {
	//member for pool manager
	protected TaskManager taskManager;

	private Long threadId;
	protected boolean shouldStop = false;
	protected java.util.concurrent.locks.Lock taskListLock = new java.util.concurrent.locks.ReentrantLock();
	protected java.util.LinkedList<Task> taskList = new java.util.LinkedList<Task>();//list of tasks to execute
	protected SyncEvent taskEvent;

	//timeout for the task event
	protected static final long TASK_WAIT_TIMEOUT = 1000;

	/**
	 * @param mgr
	 * @param id
	 */
	TaskThread(TaskManager mgr, Long id){
		// The id appears in the thread name for diagnostics only.
		setName("SM-ThreadPool-" + id);
		
		taskManager = mgr;
		threadId = id;
		
		taskEvent = new SyncEvent(TASK_WAIT_TIMEOUT);
	}
	
	/**
	 * Returns the id associated with the thread by the 
	 * task manager.
	 * 
	 * @return
	 */
	public long getId()
	{
		// This hides Thread.getId; the pool maps threads by this manager-given id, not the JVM id.
		return threadId.longValue();
	}

	/**
	 * Causes this thread to process the specified task, which will
	 * queue it and notify the thread in which it is waiting to
	 * process.
	 * @param task
	 * @throws InterruptedException Thrown if the thread is suspended/interrupted while trying to acquire lock
	 */
	public void execute(Task task)
		throws InterruptedException
	{	
		//place the task on the queue for processing
		taskListLock.lock();
		try{
			taskList.addLast(task);
			
			//notify the thread that is waiting to process the task that there
			//is a new asynch event that occurred
			taskEvent.signal();
		}
		finally{
			//release the lock to promote concurrency
			taskListLock.unlock();
		}
	}
	
	/**
	 * Returns the number of tasks that have not been completed within this thread.
	 * This method is thread safe.
	 * @return
	 * @throws InterruptedException Thrown if the thread is suspended/interrupted while trying to acquire lock
	 */
	public int getNumTasks() throws InterruptedException{
		//lock for thread safety
		taskListLock.lock();
		try{
			//return the list size while locked
			return taskList.size();
		}
		finally{
			//release the lock to promote concurrency
			taskListLock.unlock();
		}
	}
	
	/**
	 * When called, causes the current thread to stop processing tasks.  This will be
	 * set to true so that the thread comes out of waiting (or loop completion) and 
	 * finishes the run method.
	 */
	void finish(){
		//indicate that the thread should finish
		shouldStop = true;

		//notify any waiting threads 
		taskEvent.signal();
	}

	/**
	 * Once performed, waits for a task to be placed on the queue for processing.
	 * Once acquired, it is processed.  When no tasks are left to process, then 
	 * the thread will return to the thread queue for reuse.
	 * 
	 */
	public void run(){
		Task task = null;
		
		//loop that only stops when the thread is finished
		while(!shouldStop){
			//wait for an event
			if (waitForTask(false) == false){
				/* Waits here until the taskEvent is set or until a timeout.
				 * When the timeout occurs, it checks whether the thread was 
				 * finished, entering the event state again and waiting for 
				 * a task to process.
				 */
				continue;//unblocked due to timeout
			}
			
			//check to see if this thread should exit
			if (shouldStop) break;
				
			try{
				//lock for thread safety
				//this acquires a task to execute 
				taskListLock.lock();
				try{
					//get the task from the list
					task = taskList.removeFirst();
				}
				finally{
					//release the lock to promote concurrency
					taskListLock.unlock();
				}
				
				runTask(task);//execute the task now
			}	
			catch(Exception e){
				e.printStackTrace();
			}
		}//for each task to process
	}//run()
	
	protected void runTask(Task task)
	throws Exception
	{
		try{
			//process the task
			task.execute();
		}		
		finally{			
			// Completion is reported even when the task throws, so counts and key entries stay in
			// balance.
			if (taskManager != null){
				//get lock on task manager and this thread to prevent
				//other threads from accessing
				taskManager.lockScheduleAndComplete(this);
				
				try{
					//inform the task manager that the task has completed
					//removing the mapping between the thread and task
					taskManager.taskCompleted(task);
	
					//once the task has been processed, then make sure that no more tasks
					//are ready for processing and if that is the case, then set this
					//thread into a non-signalled state and set the thread as complete
					if (taskList.isEmpty()){
						//reset the task event since there is no work
						taskEvent.reset();
												
						//set the complete event of this thread
						setComplete();
					}// if
				}
				finally{
					//release locks
					taskManager.releaseScheduleAndComplete(this);
				}//finally
			}//if
		}//finally
	}
	
	/**
	 * Wait for an asynchronous event to occur.
	 * 
	 * @return boolean - true if an event was signalled, otherwise false
	 */
	protected boolean waitForTask(boolean reset)
	{
		try{
			return taskEvent.waitForEvent(reset);
		}
		catch(InterruptedException e){
			// An interrupt is treated like a timeout; the run loop then checks shouldStop again.
			return false;
		}
	}
	
	/**
	 * Call to indicate thread completion.
	 */
	protected void setComplete()
	throws InterruptedException
	{
		//move the thread from active to free and notify of a free thread
		taskManager.threadCompleted(this);
	}
	
	/**
	 * Used to lock the task thread.
	 * 
	 * @throws InterruptedException 
	 */
	void lockForComplete()
		throws InterruptedException
	{
		taskListLock.lock();
	}
	
	/**
	 * Used to release any lock that has been acquired
	 * to synchronize scheduling and completing a thread.
	 */
	void releaseForComplete(){
		//release the locks
		taskListLock.unlock();
	}
}
