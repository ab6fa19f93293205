/*
 * Tracks screen and lock state from screen-off, screen-on and user-present broadcasts, holding
 * both in static flags that other code reads through the static getters.
 */
package com.jaltalor.soda.client.android;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AndroidLockReceiver extends BroadcastReceiver
{
	/**
	 * Static, so every receiver instance and reader shares one state; it assumes screen on and
	 * unlocked until the first broadcast arrives.
	 */
	private static boolean isLightOn = true;
	private static boolean isLocked = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{  
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
		{
			isLightOn = false;
			isLocked = true;
		}
		else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
		{
			isLightOn = true;
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// The screen can come on while the keyguard is still showing, so the lock state is
			// read from KeyguardManager rather than assumed.
			isLocked = km.inKeyguardRestrictedInputMode();
		}
		else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT))
		{
			// User present means the keyguard was dismissed, so the device counts as unlocked.
			isLightOn = true;
			isLocked = false;
		}
	}
	
	/**
	 *@return true if the light on the screen is on
	 */
	public static boolean isLightOn()
	{
		return isLightOn;
	}
	
	/**
	 *@return true if the keyguard is up and device is locked
	 */
	public static boolean isLocked()
	{
		return isLocked;
	}
}
