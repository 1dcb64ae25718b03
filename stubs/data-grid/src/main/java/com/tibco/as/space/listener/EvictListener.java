// Stand-in for the data grid's client API (com.tibco.as.space), written for this project: an in-process grid.
package com.tibco.as.space.listener;

import com.tibco.as.space.event.EvictEvent;

public interface EvictListener {

	void onEvict(EvictEvent event);
}
