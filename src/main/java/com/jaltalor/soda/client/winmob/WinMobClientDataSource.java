/*
 * File data source for the micro client whose root is always the fixed file URL prefix returned
 * below.
 */
package com.jaltalor.soda.client.winmob;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.micro.MicroClientFileDataSource;

public class WinMobClientDataSource extends MicroClientFileDataSource
{
    public WinMobClientDataSource(ClientContext context)
    {
        super(context);
    }
    
    public String getRoot()
    {
        return "file:////";
    }
}
