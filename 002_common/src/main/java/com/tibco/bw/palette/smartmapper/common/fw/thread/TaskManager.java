package com.tibco.bw.palette.smartmapper.common.fw.thread;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread pool: callers queue tasks, the watcher thread hands them to pool threads, and keyed tasks
 * stick to the thread already serving their key.
 */
public class TaskManager {
	//Thread pool members
	private Lock taskListLock = new ReentrantLock();
	private java.util.LinkedList<Task> taskList = new java.util.LinkedList<Task>();
	private Lock threadListLock = new ReentrantLock();//make the list thread safe
	/**
	 * Together with freeThreads this counts every pool thread; a thread should sit in exactly one
	 * of the two, moved under threadListLock.
	 */
	private java.util.HashMap<Long,TaskThread> activeThreads = new java.util.HashMap<Long,TaskThread>();//maps thread id's to the thread that is active
	/**
	 * Reached from both the watcher and the task threads; the count is the number of unfinished
	 * tasks for the key.
	 */
	private java.util.HashMap<Object,KeyedThreadEntry> keyedThreads = new java.util.HashMap<Object,KeyedThreadEntry>();//maps task keys to the threads processing them
	private java.util.ArrayList<TaskThread> freeThreads = new java.util.ArrayList<TaskThread>();//list of free threads
	private SyncEvent taskReadyEvent;
	private SyncEvent freeThreadEvent;
	private int minThreads;
	private int maxThreads;
	private int decayInMilliseconds;
	/**
	 * Only ever incremented, so ids are not reused after a thread decays.
	 */
	private long currentId;//id for next thread, also used to count number of threads created
	private WatcherThread watcherThread;
	/**
	 * The counters are updated under threadListLock; finish() and getNumPendingTasks read them, and
	 * the stopping and finished flags are read and written, without a lock or volatile.
	 */
	private long numTasksCompleted = 0;
	private long numTasksScheduled = 0;
	private boolean stopping = false;
	private CountDownLatch finished = null;
	
	
	//timeout periods for wait functions
	private static final long TASK_WAIT_TIMEOUT = 1000;
	/**
	 * Bounds both close() and the per-thread joins in stopAllThreads, so shutdown can return while
	 * threads still run.
	 */
	private static final long THREAD_JOIN_TIMEOUT = 30000;
	
	public TaskManager(){
	}
	
	/**
	 * This constructor sets the minimum number of threads to 
	 * keep in the pool (always free/waiting), the maximum allowable
	 * number of threads to create, and the length of time in which 
	 * threads should die (decay) if they are not in use.
	 * 
	 * @param minThreads	The minimum number of threads to create in pool.
	 * @param maxThreads	The maximum number of threads to create in pool.
	 * @param decayInMilliseconds  The maximum amount of time (milliseconds) to allow for 
	 * 						a thread to remain in the pool free if it is not being used.
	 * 
	 */
	public TaskManager(int minThreads, int maxThreads, int decayInMilliseconds){
		init(minThreads,maxThreads,decayInMilliseconds);
	}

	/**
	 * Sets the minimum number of threads to 
	 * keep in the pool (always free/waiting), the maximum allowable
	 * number of threads to create, and the length of time in which 
	 * threads should die (decay) if they are not in use, then starts
	 * the minimum number of threads and the watcher thread.
	 * 
	 * @param minThreads	The minimum number of threads to create in pool.
	 * @param maxThreads	The maximum number of threads to create in pool.
	 * @param decayInMilliseconds  The maximum amount of time (milliseconds) to allow for 
	 * 						a thread to remain in the pool free if it is not being used.
	 * 
	 */
	public void init(int minThreads, int maxThreads, int decayInMilliseconds){
		this.minThreads = minThreads;
		this.maxThreads = maxThreads;
		this.decayInMilliseconds = decayInMilliseconds;
		
		//a single event is used to notify the watcher thread when a task is ready to be processed
		taskReadyEvent = new SyncEvent(TASK_WAIT_TIMEOUT);
		// A new event is already unsignalled; the reset only makes the starting state explicit.
		taskReadyEvent.reset();//make sure this event is in a non-signalled state
		
		TaskThread thread = null;
		Long id = null;
		// With minThreads of 0 no thread starts here, yet freeThreadEvent is still signalled
		// below; waitForFreeThread re-checks the list, so that early signal does no harm.
		for (int i=0; i < minThreads; i++){
			//create a new thread
			id = new Long(++currentId);
			thread = createTaskThread(id);
			freeThreads.add(thread);
			thread.start();//thread will begin executing run method
		}
		
		//create the free thread event
		freeThreadEvent = new SyncEvent(TASK_WAIT_TIMEOUT);
		//the minimum numbers of threads were started, so signal
		//to indicate a free thread is available
		freeThreadEvent.signal();
		
		/*
		 * Use a separate thread in which to take tasks from the task list
		 * and assign them to particular threads.
		 */
		watcherThread = new WatcherThread();
		watcherThread.start();
	}
	

	/**
	 * Executes the specified task by queueing it for the watcher
	 * thread, which assigns it to a free thread or to the thread
	 * associated with its key.
	 * 
	 * @param task
	 */
	public void execute(Task task) throws InterruptedException{
		// Once finish() has begun, new tasks are dropped silently rather than queued.
		if (finished != null) return;
		
		// Counted before queueing so that finish() never sees more completed than scheduled tasks.
		threadListLock.lock();
		try{
			numTasksScheduled++;
		}
		finally{
			threadListLock.unlock();
		}
		
		//add task to list
		taskListLock.lock();
		try{
			taskList.add(task);
			
			//notify any waiting threads that there is a new task
			taskReadyEvent.signal();
		}
		finally{
			taskListLock.unlock();
		}
	}
	
	
	/**
	 * Get the number of threads in use (active and free).  This operation
	 * is thread safe.
	 * 
	 * @return int  The number of threads currently in use.
	 * @throws InterruptedException Thrown if the thread is suspended/interrupted while trying to acquire lock
	 */
	public int getNumThreads() throws InterruptedException{
		int num = 0;
		
		//lock for thread safety
		threadListLock.lock();
		try{
			num = freeThreads.size() + activeThreads.size();
		}
		finally{
			//release the lock to promote concurrency
			threadListLock.unlock();
		}
		
		return num;
	}
	
	
	/**
	 * Called to indicate that a thread has no more tasks to process.
	 * 
	 * @param thread  The TaskThread to signal completion for.
	 * @throws InterruptedException Thrown if the thread is suspended/interrupted while trying to acquire lock
	 */
	void threadCompleted(TaskThread thread)
	throws InterruptedException{
		//move the thread from active to free and notify of a free thread
		threadListLock.lock();
		try{
			//move the thread to free list
			freeThreads.add(thread);
			//remove the active thread with the completed id
			activeThreads.remove(new Long(thread.getId()));
			
			//inform other threads that a free thread is available
			freeThreadEvent.signal();
		}
		finally{
			//release the lock to promote concurrency
			threadListLock.unlock();
		}
	}
	
	/**
	 * Closes the task manager, thus shutting down all threads.
	 * 
	 */
	public void close()
		throws InterruptedException
	{
		// Wakes a caller blocked in finish() so the close does not leave it waiting.
		if (finished != null) finished.countDown();
		
		//stop all threads, including watcher thread
		stopping = true;
		//wait until the watcher thread completes before returning
		joinThread(watcherThread);
	}
	
	/**
	 * Indicates to finish all scheduled tasks.
	 */
	public void finish()
		throws InterruptedException
	{
		finished = new CountDownLatch(1);
		// Creating the latch before the comparison lets taskCompleted count it down if the last
		// task ends in between; if every task is already done, the wait is skipped.
		if (numTasksCompleted < numTasksScheduled){
			//sleep until counter counts down to 0
			finished.await();
		}
		
		//we are finished now so close
		close();
	}
	
	/**
	 * Returns the number of pending tasks.  This only counts the number
	 * of scheduled tasks vs. the number completed.  Therefore, a value
	 * other than 0 can be returned when this method is called, however,
	 * because a value is returned does not mean that a thread is in use.
	 * To find out if a thread is in use, use the <code>getNumThreads</code>
	 * to determine if a thread is active.  The task could be between moving
	 * from a scheduled state and an active state.
	 * 
	 * @return
	 */
	public long getNumPendingTasks(){
		// Not taken under a lock, so the result can lag behind concurrent updates.
		return (numTasksScheduled - numTasksCompleted);
	}
	
	/**
	 * Wait for a thread to complete by joining with it.
	 * 
	 * @param thread
	 * @throws InterruptedException
	 */
	private void joinThread(Thread thread)
		throws InterruptedException
	{
		thread.join(THREAD_JOIN_TIMEOUT);//wait for 30 seconds before returning
	}
	
	/**
	 * Stops all threads.
	 * 
	 */
	private void stopAllThreads()
		throws InterruptedException
	{
		// Copied under the lock and then joined outside it, because the threads being stopped need
		// threadListLock for their own completion.
		Vector threads = new Vector();

		//lock for thread safety
		threadListLock.lock();
		try{	
			threads.addAll(activeThreads.values());
			threads.addAll(freeThreads);
		}
		finally{
			//release the lock
			threadListLock.unlock();
		}
		
		TaskThread thread = null;
		
		//stop all threads
		Iterator iter = threads.iterator();
		while(iter.hasNext()){
			thread = (TaskThread)iter.next();
			thread.finish();//close and stop
			
			//wait for the thread to complete
			joinThread(thread);
		}
	}
	

	/**
	 * Acquires tasks from the task list and assigns them to threads
	 * until the task manager is stopping.
	 * 
	 * Also, removes a free thread when threads have been free for longer
	 * than the decay period and the number of threads is greater than
	 * the minimum thread count.
	 * 
	 * @throws InterruptedException	The watcher thread was interrupted while waiting
	 * 								for a lock or event
	 */
	private void processTasks()
	throws InterruptedException
	{
		long startTime = System.currentTimeMillis();
		
		while (!stopping){
			//wait for a task
			if (taskReadyEvent.waitForEvent(false) == true){	
				//acquire task from list
				Task task = null;
				
				taskListLock.lock();
				try{
					task = taskList.removeFirst();
					 
					if (taskList.isEmpty()){
						//no more tasks, reset event so that thread will wait
						//next loop execution
						taskReadyEvent.reset();
					}
				}
				finally{
					//release the lock to promote concurrency
					taskListLock.unlock();
				}
				
				//now schedule the task for execution
				scheduleTask(task);
			}
			
			//check to see if a thread has been idle too long
			//only execute this check if there are free threads
			threadListLock.lock();
			try{
				if (freeThreads.size() > 0){
					//determine if the decay period has elapsed since the last check
					if (((System.currentTimeMillis() - startTime) > decayInMilliseconds)){
						//there are free threads available, check to see if we can kill one 
						if (getNumThreads() > minThreads){
							//delete the thread
							decayThread();
						}
				
						//reset time period mechanism
						startTime = System.currentTimeMillis();
					}
				}
				else{
					//since all threads are active, reset start time
					startTime = System.currentTimeMillis();
				}
			}
			finally{
				//release the lock to promote concurrency
				threadListLock.unlock();
			}
		}
	}
	
	/**
	 * Removes the last thread in the free list from the pool and 
	 * stops it.  The caller should hold the lock of the thread list.
	 * 
	 */
	private void decayThread(){
		//get the last thread in list and remove it
		TaskThread thread = freeThreads.remove(freeThreads.size()-1);
		
		//now finish the thread, which will cause it to stop
		thread.finish();
	}

	/**
	 * Call when a task has completed to remove any associated 
	 * reference to the task.
	 * 
	 * @param task
	 */
	void taskCompleted(Task task){
		// Runs on a task thread while the threadListLock and that thread's task list lock are
		// held, through lockScheduleAndComplete.
		++numTasksCompleted;
		if (finished != null && numTasksCompleted == numTasksScheduled){
			//this is the last task to get executed
			finished.countDown();//wake threads waiting for finish
		}
		
		Object key = task.getKey();
		if (key == null){
			//there is nothing more to do
			return;
		}
		
		//get the thread for the key
		KeyedThreadEntry entry = keyedThreads.get(key);
		
		//decrement the count for the task
		--(entry.count);
		if (entry.count == 0){
			//there are no more tasks to process for this key, remove it
			keyedThreads.remove(key);
		}
	}
	
	/**
	 * Assigns the specified task to a particular thread based on
	 * a task key.  If the key is null, it will schedule it to the
	 * next available thread or create a new thread if all are active
	 * and the maximum amount of threads has not been reached.
	 * 
	 * @param task
	 * @throws InterruptedException
	 */
	private void scheduleTask(Task task)
		throws InterruptedException
	{
		//get the specified key
		Object key = task.getKey();
		
		TaskThread thread = null;
		if (key == null){
			//tasks without a key are not associated,
			//so schedule to the next available thread
			thread = getFreeThread();
			
			//assign task to thread
			thread.execute(task);
		}
		else{
			//get the task thread associated with this key
			//making both the get and increment of the count for the entry
			//atomic to prevent the race condition where TaskManager increments
			//and TaskThread removes in the process of count
			KeyedThreadEntry entry = null;
			
			//get the associated info for the key if any
			threadListLock.lock();
			// Under threadListLock, finding the entry and incrementing its count form one step
			// with the completion check in runTask, so a thread cannot drop the key between the
			// two.
			try{
				//get the thread associated with the key
				entry = keyedThreads.get(key);
				
				if (entry != null){
					//one more pending task for this key
					++(entry.count);
					
					//assign task to thread
					entry.thread.execute(task);
				}
			}
			finally{
				//release the lock
				threadListLock.unlock();
			}
			
			// The free thread is acquired outside threadListLock and the entry is added under it,
			// as task threads remove entries under it; only the watcher thread adds keys.
			if (entry == null){
				//put the key in the list with the associated thread
				entry = new KeyedThreadEntry();
				entry.thread = getFreeThread();
				entry.count = 1;
				threadListLock.lock();
				try{
					keyedThreads.put(key,entry);
				}
				finally{
					threadListLock.unlock();
				}
				
				//assign task to thread
				entry.thread.execute(task);
			}
		}
	}
	
	/**
	 * Gets the next available thread 
	 * 
	 * @return
	 */
	private TaskThread getFreeThread()
		throws InterruptedException
	{
		TaskThread thread = null;
		
		//lock for thread safety
		threadListLock.lock();
		try{
			//get the next available thread
			int size = freeThreads.size();
			// The thread is taken while the lock is still held; returning from inside the try
			// still releases the lock in finally.
			if (size > 0){
				//use free thread from pool
				thread = activateFreeThread();
				
				return thread;
			}
		}
		finally{
			//release the lock to promote concurrency
			threadListLock.unlock();
		}
		
		/* Threads were not available.  So if the max threads have
		 * not been reached, then create a thread.  Otherwise,
		 * this function must wait until a thread becomes available.
		 */
		
		if (getNumThreads() < maxThreads){
			//create a new thread
			Long id = new Long(++currentId);
			thread = createTaskThread(id);
			
			//make sure that the active thread count is maintained
			threadListLock.lock();
			try{
				// Registered as active before start so the new thread is counted and can later
				// move itself to the free list.
				activeThreads.put(id,thread);		
			}
			finally{
				//release the lock to promote concurrency
				threadListLock.unlock();
			}
			
			//start the thread
			thread.start();
		}
		else{
			//see if another thread becomes available
			thread = waitForFreeThread();
		}
		
		return thread;
	}
	
	/**
	 * Waits for a free thread to become available.
	 * 
	 * @return
	 */
	private TaskThread waitForFreeThread(){
		TaskThread thread = null;
		
		while (thread == null){
			try{
				/* When this function returns true, it doesn't mean that a free
				 * thread is waiting.  Another thread could have just taken
				 * the free thread.  Therefore, the loop has to check again to verify.
				 */
				if (freeThreadEvent.waitForEvent(false) == true){
					// Waiting with false and letting activateFreeThread reset the event once the
					// list empties keeps the event consistent with the list.
					thread = activateFreeThread();
					
					if (thread != null){
						break;//successfully retrieved a thread
					}
				}
			}
			catch(InterruptedException e){
			}
		}//while
		
		return thread;
	}
	
	/**
	 * Takes a free thread from the list, moving it to 
	 * the active list.
	 * 
	 * @return
	 * @throws InterruptedException 
	 */
	private TaskThread activateFreeThread()
		throws InterruptedException
	{
		TaskThread thread = null;
		
		//lock for thread safety 
		threadListLock.lock();
		try{
			if (freeThreads.size() == 0){
				//free threads not found, exit and try again in loop
				return null;
			}
			else{
				//get the last thread in list and remove it
				thread = freeThreads.remove(freeThreads.size()-1);
				// The event is reset under the same lock that threadCompleted uses to signal, so
				// the event cannot say no thread is free while one is in the list.
				if (freeThreads.size() == 0){
					//no free threads left
					freeThreadEvent.reset();
				}
				
				//make sure that the active thread count is maintained
				activeThreads.put(new Long(thread.getId()),thread);
			}
		}
		finally{
			//release the lock to promote concurrency
			threadListLock.unlock();
		}
		
		return thread;
	}
	
	
	/**
	 * Acquires an available thread and handles dispatching
	 * work to that thread through the queue.
	 * 
	 * 
	 */
	private class WatcherThread extends Thread{
		public WatcherThread(){}
		
		public void run(){
			//loop until the task manager is stopping
			while (stopping == false){
				try{
					processTasks();
				}
				catch(Exception e){}
			}//while

			try{
				stopAllThreads();
			}
			catch(InterruptedException e){
			}
		}
	}
	
	/**
	 * Creates a task thread.
	 * 
	 * @param id
	 * @return
	 */
	private TaskThread createTaskThread(Long id){
		return new TaskThread(this,id);
	}
	
	/**
	 * Used to lock the threadlist and task thread to 
	 * ensure that the "schedule" and "complete" 
	 * operations are synchronized.
	 * 
	 * @throws InterruptedException 
	 */
	void lockScheduleAndComplete(TaskThread thread)
		throws InterruptedException
	{
		// Taken in the order threadListLock, then the thread's task list lock; other code taking
		// both must use the same order to avoid deadlock.
		threadListLock.lock();
		thread.lockForComplete();
	}
	
	/**
	 * Used to release any lock that has been acquired
	 * to synchronize scheduling and completing a thread.
	 * 
	 * @param thread
	 */
	void releaseScheduleAndComplete(TaskThread thread){
		//release the locks
		threadListLock.unlock();
		thread.releaseForComplete();
	}
	
	/**
	 * Used to associate task keys with the threads that process
	 * them.  The count indicates the number of tasks for the key
	 * that have not completed yet.  Once a thread has finished a task, 
	 * the count will be decremented.  When the count gets to the value 
	 * 0, this entry can be removed.
	 * 
	 * 
	 */
	private static class KeyedThreadEntry {
		public TaskThread thread;
		public int count = 0;
		
		public String toString(){
			String str = "thread = " + thread.getId();
			str += ", count = " + count;
			
			return str;
		}
	}
}
