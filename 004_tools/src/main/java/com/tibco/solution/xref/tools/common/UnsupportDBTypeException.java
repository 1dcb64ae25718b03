/*
 * Checked exception DBPropertiesManager throws when a database type is not MySql, Oracle or
 * SQLServer, compared ignoring case.
 */
package com.tibco.solution.xref.tools.common;

public class UnsupportDBTypeException extends Exception {

    public UnsupportDBTypeException() {
        super();
    }

    public UnsupportDBTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportDBTypeException(String message) {
        super(message);
    }

    public UnsupportDBTypeException(Throwable cause) {
        super(cause);
    }
    
    

}
