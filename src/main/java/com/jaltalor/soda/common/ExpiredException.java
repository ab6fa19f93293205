package com.jaltalor.soda.common;

public class ExpiredException extends Exception
{
    public ExpiredException(String msg)
    {
        super(msg);
    }
}
