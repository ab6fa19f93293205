/*
 * Checked exception carrying just a message; it must be caught or declared.
 */
package com.jaltalor.soda.common;

public class AuthorizationException extends Exception
{
    public AuthorizationException(String msg)
    {
        super(msg);
    }
}
