package com.jaltalor.soda.common;

public class FailedBytesLengthCheckException extends Exception
{
    public FailedBytesLengthCheckException(String msg)
    {
        super(msg);
    }
}
