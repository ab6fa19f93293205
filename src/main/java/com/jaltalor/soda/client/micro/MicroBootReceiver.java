/*
 * After the device finishes booting, starts AndroidMidletActivity, but only if a file named
 * "HAVEALARMS" exists in the app's private files directory. FLAG_ACTIVITY_NEW_TASK is set because
 * the activity is started from a receiver's context, not from an activity.
 */
package com.jaltalor.soda.client.micro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltalor.soda.client.android.AndroidMidletActivity;

import java.io.File;

public class MicroBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
    	
        File files[] = new File[1];
        files[0] = context.getFileStreamPath("HAVEALARMS");

        if ((files != null) 
        		&& (files[0] != null)
                && (files[0].exists())
                && (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))) {

            intent = new Intent(context, AndroidMidletActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            
        }
        
    }
}
