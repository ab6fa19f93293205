package com.jaltalor.soda.common;

public class DoesNotExistException extends Exception
{
    public DoesNotExistException(String msg)
    {
        super(msg);
    }
}
