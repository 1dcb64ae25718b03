/*
 * Checked exception DBPropertiesManager throws when the argument array is null or its length is
 * not 1, 4 or 5.
 */
package com.tibco.solution.xref.tools.common;

public class ParameterNotCorrectException extends Exception {

    public ParameterNotCorrectException() {
        super();
    }

    public ParameterNotCorrectException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParameterNotCorrectException(String message) {
        super(message);
    }

    public ParameterNotCorrectException(Throwable cause) {
        super(cause);
    }
    
    

}
