/*
 * Fires TimerImpl tasks from one daemon thread. Tasks wait in a vector sorted by target time, and
 * the thread sleeps on this object's monitor until the earliest target arrives or a new task is
 * inserted. It then moves every due task into a buffer while it holds the lock and fires them
 * after releasing it, so callbacks may add or remove timers.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

import java.util.Vector;

class TimerRunImpl implements Runnable {
	private Vector m_timers = new Vector();

	private Thread m_thread;

	private TimerImpl[] m_fired = new TimerImpl[128];

	// Convert seconds in double to milliseconds.
	//
	static final long toMillis(double seconds) {
		if (seconds == 0.0) {
			return 0;
		}
		// Add 0.0005 so when seconds is truncated to micro-seconds
		// there will be no lost precision when it is truncated to millis
		//
		double v = (seconds + 0.0005) * 1000;
		if (v >= Long.MAX_VALUE)
			return Long.MAX_VALUE;
		return (long) v;
	}

	public synchronized void start() {
		m_thread = new Thread(this);
		try {
			m_thread.setDaemon(true);
		} catch (Throwable th) {
		}
		m_thread.start();
	}

	public synchronized void stop() {
		m_timers.removeAllElements();
		if (m_thread != null) {
			m_thread.interrupt();
			m_thread = null;
		}
	}

	protected final synchronized void addTimer(final TimerImpl task) {
		task.m_target = task.m_interval + System.currentTimeMillis();
		_addTimer(task);
	}

	private final synchronized void _addTimer(final TimerImpl task) {
		// Insert this task in the vector so that all tasks later in the vector
		// have the same or later execution time.
		// The following is a binary search.
		//
		int low = 0;
		int high = m_timers.size() - 1;
		int index;
		if (high >= 0) {
			while (low < high) {
				int middle = (low + high) / 2;

				if (((TimerImpl) m_timers.elementAt(middle)).m_target > task.m_target) {
					high = middle - 1;
				} else {
					low = middle + 1;
				}
			}
			// Ties go after existing equal targets, so equal targets fire in insertion order.
			// Example: with targets 10, 20, 20, 30 and a new 20, low ends at 3, and since 30 > 20
			// the task is inserted at index 3.
			if (((TimerImpl) m_timers.elementAt(low)).m_target <= task.m_target) {
				index = low + 1;
			} else {
				index = low;
			}
		} else {
			index = 0;
		}
		m_timers.insertElementAt(task, index);
		notifyAll();
	}

	protected final synchronized void removeTimer(final TimerImpl task) {
		m_timers.removeElement(task);
	}

	@Override
    public final void run() {
		for (;;) {
			try {
				doRun();
			} catch (InterruptedException ex) {
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private final void doRun() throws InterruptedException {
		int numFired = 0;

		synchronized (this) {
			long dt;
			if (m_timers.isEmpty()) {
				dt = Long.MAX_VALUE;
			} else {
				double delta = ((TimerImpl) m_timers.firstElement()).m_target
						- System.currentTimeMillis();
				if (delta >= Long.MAX_VALUE)
					dt = Long.MAX_VALUE;
				else
					dt = (long) delta;
				// wait(0) would block until notified, so a target that is already due becomes a 1
				// ms wait.
				if (dt < 1)
					dt = 1;
			}

			wait(dt);

			// Make sure m_fired is sized properly to match timers.
			//
			if (m_fired.length < m_timers.size()) {
				m_fired = new TimerImpl[m_timers.size()+64];
			} else if (m_fired.length > 128 &&
					(m_timers.size() * 2) >= 128 &&
					m_fired.length > m_timers.size() * 2) {
				m_fired = new TimerImpl[m_timers.size() * 2];
			}

			numFired = 0;
			TimerImpl task;
			double now = System.currentTimeMillis();
			while (!m_timers.isEmpty()
					&& (task = (TimerImpl) m_timers.firstElement()).m_target <= now) {
				m_timers.removeElementAt(0);
				m_fired[numFired++] = task;
			}
		}
		// If a callback throws, the rest of this round is not fired; those tasks have already left
		// the vector, and run prints the exception and loops.
		for (int i = 0; i < numFired; ++i) {
			m_fired[i].fire();
		}
	}

	final synchronized void resetInterval(TimerImpl task, final long millisec) {
		int i = m_timers.indexOf(task);
		if (i < 0) {
			task.m_interval = millisec;
		} else {
			m_timers.removeElementAt(i);
			task.m_interval = millisec;
			addTimer(task);
		}
	}
}
