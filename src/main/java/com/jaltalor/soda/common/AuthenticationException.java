/*
 * Checked exception with a message-only constructor and no state of its own.
 */
package com.jaltalor.soda.common;

public class AuthenticationException extends Exception
{
    public AuthenticationException(String msg)
    {
        super(msg);
    }
}
