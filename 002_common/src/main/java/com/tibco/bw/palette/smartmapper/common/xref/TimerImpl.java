/*
 * Schedules one-shot or repeating callbacks on a single runner thread that every instance shares
 * and that starts when the class first loads. A timer is queued as soon as it is constructed.
 * After each callback returns, a repeating timer that has not been stopped is queued again, with
 * its target measured from that moment, so each period also includes the callback's running time.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

public class TimerImpl {
	static TimerRunImpl s_runner = new TimerRunImpl();
	static {
		open();
	}
	public static synchronized void open() {
		s_runner.start();
	}
	public static synchronized void close() {
		s_runner.stop();
	}
	TimerCallback m_callback;
	long m_target, m_interval;
	Object m_closure;
	boolean m_isRepeating;
	boolean m_stopped;

	public TimerImpl(final TimerCallback c, final long millisec, Object closure, boolean isRepeating) {
		m_callback = c;
		m_interval = millisec;
		m_closure = closure;
		m_isRepeating = isRepeating;
		createTimer();
	}

	@Override
    public void finalize() throws Throwable {
		stop();
		super.finalize();
	}

	public synchronized void resetInterval(final long millisec) {
		s_runner.resetInterval(this, millisec);
		m_interval = millisec;
	}

	public long getInterval() {
		return m_interval;
	}

	public Object getClosure() {
		return m_closure;
	}

	public void start() {
		synchronized (this) {
			m_stopped = false;
		}
		createTimer();
	}

	public void stop() {
		synchronized (this) {
			m_stopped = true;
		}
		s_runner.removeTimer(this);
	}

	public void fire() {
		m_callback.onTimer(m_closure);

		synchronized (this) {
			if (m_isRepeating && !m_stopped)
				createTimer();
		}
	}

	private void createTimer() {
		s_runner.addTimer(this);
	}

}
