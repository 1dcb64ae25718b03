/*
 * Common contract for the embedded server variants: upload support, running state, shutdown.
 */
package com.tibco.solution.webui.server;

import java.io.IOException;

interface WebuiServer {
	boolean isSupportFileUpload();

	boolean isStarted();

	void shutdown() throws IOException;
}
