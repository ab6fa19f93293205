/*
 * Logs errors and info under the tag "SODA". Each public logError overload first sends the error
 * through RaygunUtils, with any client context and hidden string, then writes it to logcat. Logcat
 * output, info included, happens only when the app is flagged debuggable.
 */
package com.jaltalor.soda.client;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.jaltalor.soda.client.android.AndroidApplicationContext;

public class SODALogger
{
	private static String TAG = "SODA";
	
	public static void logError(String message,Exception e)
	{
		RaygunUtils.sendError(message, e);
		logError(message,"",e);
	}

	public static void logError(ClientContext context,String message,Exception e)
	{
		RaygunUtils.sendError(context,message, e);
		logError(message,"",e);
	}

	public static void logError(ClientContext context,String message,String hiddenString,Exception e)
	{
		RaygunUtils.sendError(context,message, hiddenString,e);
		logError(message,hiddenString,e);
	}

	private static void logError(String message,String hiddenString,Exception e)
	{
		if (isDebug())
		{
			// The hidden string is appended in brackets only when non-empty; the shorter public
			// overloads pass "".
			if (hiddenString != null && hiddenString.length() > 0)
			{
				Log.e(TAG,message+"- ["+hiddenString+"]\n",e);
			}
			else
			{
				Log.e(TAG,message,e);
			}
		}
	}	
	
	public static void logInfo(String message)
	{
		if (isDebug())
		{
			Log.d(TAG,message);
		}
	}
	
	private static boolean isDebug()
	{
	    return ( AndroidApplicationContext.getContext().getApplicationInfo().flags &
	            ApplicationInfo.FLAG_DEBUGGABLE ) != 0;
	}
}
