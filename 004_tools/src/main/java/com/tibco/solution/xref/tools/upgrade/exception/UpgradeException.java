/*
 * Defines a CommandLineException subclass whose constructors pass an optional message and cause
 * unchanged to the matching parent constructors.
 */
package com.tibco.solution.xref.tools.upgrade.exception;

import com.tibco.solution.xref.tools.CommandLineException;

public class UpgradeException extends CommandLineException {

	/**
	 * Implicitly calls the parent's no-argument constructor, so no message or cause is set here.
	 */
	public UpgradeException() {
     }
     
     public UpgradeException(String msg, Throwable ex) {
          super(msg, ex);
     }
     
     public UpgradeException(String msg) {
          super(msg);
     }
     
     public UpgradeException(Throwable ex) {
          super(ex);
     }

}
