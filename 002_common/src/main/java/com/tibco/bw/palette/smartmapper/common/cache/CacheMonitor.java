/*
 * Exposes a LocalCachedXRefService through a Hawk micro agent. The constructor stores the service
 * and starts the agent at once.
 */
package com.tibco.bw.palette.smartmapper.common.cache;

import com.tibco.bw.palette.smartmapper.common.xref.adapter.hawk.HawkMicroAgent;

public class CacheMonitor extends HawkMicroAgent {
	
	LocalCachedXRefService service;
	
	
	public CacheMonitor (LocalCachedXRefService service) {
		super("Cache Monitor for SmartMapper","Cache Monitor for SmartMapper","Allows to get statistic on cache and clearing entrtis from cache");
		this.service=service;
		init();
	}

	/**
	 * A start failure becomes a RuntimeException that carries only the original message, not its
	 * cause.
	 */
	public void init() {
		try {
			super.start();
		} catch (Exception ex) {
			throw new RuntimeException("Error in starting CacheMonitor "+ex.getMessage());
		}
	}

}
