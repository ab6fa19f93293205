package com.jaltalor.soda.common.response;

/**
 * SetFormatException thrown if improper format used on set.
 */
public class SetFormatException extends RuntimeException {

    /**
     * Unchecked, so callers of the parsing methods are not forced to catch it.
     */
    SetFormatException(String msg) {
        super(msg);
    }
}
