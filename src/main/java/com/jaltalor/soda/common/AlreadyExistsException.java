/*
 * Checked exception that hands its message straight to Exception, adding no fields.
 */
package com.jaltalor.soda.common;

public class AlreadyExistsException extends Exception
{
    public AlreadyExistsException(String msg)
    {
        super(msg);
    }
}
