package com.tibco.solution.xref.tools;

/**
 * CommandLineException is the exception class of command line processing.  
 * 
 */
public class CommandLineException extends Exception {

	/**
	 * Checked exception for rejected command-line input; raised when leftover arguments remain
	 * after option parsing.
	 */
	public CommandLineException() {}

	public CommandLineException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommandLineException(String message) {
		super(message);
	}

	public CommandLineException(Throwable cause) {
		super(cause);
	}
}
