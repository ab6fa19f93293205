/*
 * Checked exception that only carries a message up to its caller.
 */
package com.jaltalor.soda.common;

public class InputValidationException extends Exception {
        
    public InputValidationException(String msg) {
        super(msg);
        
    }
    
}
