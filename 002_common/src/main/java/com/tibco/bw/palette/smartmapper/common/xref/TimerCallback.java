/*
 * Callback that TimerImpl.fire invokes, passing the closure stored at construction.
 */
package com.tibco.bw.palette.smartmapper.common.xref;

public interface TimerCallback {
	public void onTimer(Object closure);
}
