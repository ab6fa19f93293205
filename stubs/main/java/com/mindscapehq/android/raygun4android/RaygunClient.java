/* Stand-in for the Raygun crash-report client: RaygunUtils has reporting switched off, so every call does nothing. */
package main.java.com.mindscapehq.android.raygun4android;

import android.content.Context;

import main.java.com.mindscapehq.android.raygun4android.messages.RaygunUserInfo;

import java.util.List;
import java.util.Map;

public class RaygunClient
{
	public static void Init(Context context)
	{
	}

	public static void AttachExceptionHandler()
	{
	}

	public static void SetUser(RaygunUserInfo user)
	{
	}

	/**
	 * Raygun's own client would send this error as a crash report; here it is dropped.
	 */
	public static void Send(Throwable error, List tags, Map customData, String lastOp)
	{
	}
}
