package com.tibco.solution.webui.log;

/**
 * Class to provide logging functionality like log4j using the local filesystem.
 */
public class Logger extends Category {
	/**
	 * A single shared instance: both getLogger methods ignore their argument.
	 */
	private static Logger _log;

	static {
		_log = new Logger("default");
	}

	private Logger(String name) {
		super(name);
	}

	public static Logger getLogger(String name) {
		return _log;
	}

	public static Logger getLogger(Class<?> clazz) {
		return _log;
	}
}
