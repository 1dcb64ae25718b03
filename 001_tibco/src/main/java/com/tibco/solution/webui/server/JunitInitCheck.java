/*
 * Holds a process-wide test-mode flag, set only through the constructor.
 */
package com.tibco.solution.webui.server;

public class JunitInitCheck {

	private static boolean _junit=false;

	JunitInitCheck(boolean junit){
		_junit = junit;
	}

	public static boolean isJunit() {
		return _junit;
	}

}
