/*
 * Every constructor and method body is empty, so creating, starting, running or shutting down an
 * agent does nothing.
 */
package com.tibco.bw.palette.smartmapper.common.xref.adapter.hawk;

public class HawkMicroAgent implements Runnable {
	public HawkMicroAgent(String agentName, 
			              String agentDisplayName, 
			              String amiSessionHelp){
	}
	
	public void start(){
	}


	@Override
	public void run() {
	}


	public void shutdown() {
	}

}
