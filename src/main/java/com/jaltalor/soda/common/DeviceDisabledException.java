package com.jaltalor.soda.common;

public class DeviceDisabledException extends Exception
{
    public DeviceDisabledException(String msg)
    {
        super(msg);
    }
}
