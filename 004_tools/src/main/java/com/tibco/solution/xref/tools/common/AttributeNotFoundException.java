/*
 * Checked exception that DBPropertiesManager throws for a missing connection property, a failed
 * connection or type mismatch, and wrapped check errors.
 */
package com.tibco.solution.xref.tools.common;

public class AttributeNotFoundException extends Exception {

    public AttributeNotFoundException() {
        super();
    }


    public AttributeNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }


    public AttributeNotFoundException(String message) {
        super(message);
    }


    public AttributeNotFoundException(Throwable cause) {
        super(cause);
    }
    
    

}
