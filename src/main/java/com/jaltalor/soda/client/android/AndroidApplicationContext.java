/*
 * Application subclass that stores the application context in a static field during onCreate and
 * hands it out statically, so getContext returns null until onCreate has run.
 */
package com.jaltalor.soda.client.android;

import android.app.Application;
import android.content.Context;

public class AndroidApplicationContext extends Application
{
    private static Context s_Context;

    @Override
    public void onCreate()
    {
    	super.onCreate();
    	s_Context = getApplicationContext();
    }

    public static Context getContext()
    {
        return s_Context;
    }
}
