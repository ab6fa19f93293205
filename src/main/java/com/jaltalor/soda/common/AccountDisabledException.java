/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package com.jaltalor.soda.common;

public class AccountDisabledException extends Exception
{
    public AccountDisabledException(String msg)
    {
        super(msg);
    }
}
