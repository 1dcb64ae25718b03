package com.tibco.bw.palette.smartmapper.common.fw.thread;

/**
 * A manual event flag guarded by this object's monitor; the flag stays set until a waiter resets
 * it or reset() is called, so a signal sent before anyone waits is not lost.
 */
public class SyncEvent {
	private boolean signalled = false;
	
	private long timeout = 0;
	
	public SyncEvent(){
	}
	
	/**
	 * If the specified timeout value is 0, then no timeout
	 * is applied.
	 * 
	 * @param timeout
	 */
	public SyncEvent(long timeout){
		// Passed straight to Object.wait, so 0 waits with no limit and a negative value makes wait
		// throw IllegalArgumentException.
		this.timeout = timeout;
	}
	
	/**
	 * Sets the timeout period.  The time is specified in 
	 * milliseconds (Long).  If the timeout value is 0, 
	 * then no timeout is applied.
	 * 
	 * @param timeout
	 */
	public synchronized void setTimeout(long timeout){
		this.timeout = timeout;
	}
	
	/**
	 * Signals to waiting threads that an event has occurred.  
	 * Potentially, multiple threads will be attempting to 
	 * acquire the lock on the same SyncEvent object to be "waiting",
	 * so all of them are notified.
	 */
	public synchronized void signal(){
		//set the signalled flag
		signalled = true;
		// notifyAll rather than notify because several threads may wait on one event and each must
		// re-check the flag.
		notifyAll();
	}
	
	/**
	 * This function will wait for an event to occur (up to the 
	 * timeout period) and automatically reset the event afterwards.  
	 * It returns a boolean value indicating whether the event occurred.
	 * 
	 * @throws InterruptedException
	 */
	public synchronized boolean waitForEvent()
		throws InterruptedException
	{
		return waitForEvent(true);
	}

	/**
	 * This function will wait for an event to occur (up to the 
	 * timeout period).  It returns a boolean value indicating 
	 * whether the event occurred. 
	 * 
	 * @throws InterruptedException
	 */
	public synchronized boolean waitForEvent(boolean shouldReset)
		throws InterruptedException
	{
		// Re-waits for the remaining time after a spurious wakeup or after another waiter has
		// reset the flag, so false is returned only when the timeout has elapsed.
		if (!signalled){
			//wait for a notification
			long remaining = timeout;
			long start = System.nanoTime();
			while (!signalled){
				wait(remaining);
				if (timeout != 0){
					remaining = timeout - (System.nanoTime() - start) / 1000000L;
					if (remaining <= 0){
						break;
					}
				}
			}
				
			/* This function will wake up when:
			 * 1) The timeout period has elapsed and the thread has not been notified.
			 * 2) The thread has been notified
			 */
			if (signalled){
				if (shouldReset){
					signalled = false;
				}
				
				return true;//thread has been notified
			}			
			else{
				// Resetting here only clears a flag that is already false.
				if (shouldReset){
					signalled = false;
				}
								
				return false;//timeout period has elapsed
			}
		}
		else{
			if (shouldReset){
				signalled = false;
			}
						
			return true;//event was already signalled, so no wait was needed
		}
	}

	/**
	 * Resets the event to non-signalled state.
	 *
	 */
	public synchronized void reset(){
		signalled = false;
	}
}
