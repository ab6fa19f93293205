/*
 * Launches the midlet activity on behalf of an external caller and later hands a result back to
 * that caller. The first creation stores itself in static fields, marks the shared remote
 * properties as launched and not quitting, and starts AndroidMidletActivity. A second creation, or
 * FinishAll, sets the intent from AndroidRemoteLaunchManager as an OK result on the stored
 * instance and finishes it.
 */
package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Remote launcher activity
 */
public class AndroidRemoteActivity extends Activity
{
	/**
	 * Static, so the flag picks which pass a new instance takes.
	 */
	private static boolean isLaunched = false;
	private static AndroidRemoteActivity launchedActivity = null;
	
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        Log.v("SODARemote", "Remote - OnCreate is called");
        
        if(!isLaunched)
        {
        	launchedActivity = this;
        	isLaunched = true;
        	
        	AndroidRemoteProperties.getInstance().IsLaunchedRemotely = true;
        	AndroidRemoteProperties.getInstance().IsQuitting = false;
        	
            Intent defaultIntent = getIntent();
            // Reuses the caller's intent, so its extras reach the midlet activity, with only the
            // target class changed.
            defaultIntent.setClass(this, AndroidMidletActivity.class);
            defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivityForResult(defaultIntent, 0);
            Log.v("SODARemote", "Remote - Main Activity is started");
        }
        else
        {
            Log.v("SODARemote", "Remote - Set result and finish");
            // Clearing the flag lets the next creation start a fresh launch.
            isLaunched = false;
        	launchedActivity.setResult(Activity.RESULT_OK, AndroidRemoteLaunchManager.getIntentToSend());
        	launchedActivity.finish();
        	this.finish();
        }
    }
    
    /**
     * Relies on a first-pass onCreate having stored launchedActivity.
     */
    public static void FinishAll()
    {
    	launchedActivity.setResult(Activity.RESULT_OK, AndroidRemoteLaunchManager.getIntentToSend());
    	launchedActivity.finish();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Zero matches the request code passed in onCreate.
    	if(requestCode == 0)
    	{
            Log.v("SODARemote", "Remote - Got result(ignore)");
    	}
    }
}
