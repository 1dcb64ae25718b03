/*
 * Checked exception DBPropertiesManager throws when an alias must be resolved but its properties
 * file could not be read at construction.
 */
package com.tibco.solution.xref.tools.common;

public class DBPropertiesNotFoundException extends Exception {

    public DBPropertiesNotFoundException() {
        super();
    }

    public DBPropertiesNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public DBPropertiesNotFoundException(String message) {
        super(message);
    }

    public DBPropertiesNotFoundException(Throwable cause) {
        super(cause);
    }
    
    

}
