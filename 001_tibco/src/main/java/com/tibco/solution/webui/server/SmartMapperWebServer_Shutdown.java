/*
 * Sends STOP to the running server's local control port, then waits five seconds before reporting
 * success.
 */
package com.tibco.solution.webui.server;

public class SmartMapperWebServer_Shutdown {

	public static void main(String args[]) {
		System.out.println("stopping bui server...");
		new SMSocket().stop();

		try {
			Thread.sleep(5000);
		}catch(InterruptedException e){
			System.exit(-1);
		}
		System.out.println("bui server has stopped successfully.");


	}
}
