package com.tibco.solution.webui.server;

import org.glassfish.grizzly.http.server.StaticHttpHandler;

/**
 * Static files of the web roots for the Grizzly 2 server variant.
 */
class WebuiStaticHttpHandler extends StaticHttpHandler {

	/**
	 * Package-private; built only by classes of this package.
	 */
	WebuiStaticHttpHandler(String[] docRoots) {
		super(docRoots);
	}
}
