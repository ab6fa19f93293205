/*
 * Receives alarm broadcasts and turns each into a status-bar notification that opens
 * AndroidMidletActivity. onReceive reads the alarm key, reminder, task id and notification text
 * from the intent extras and hands them to notifyUser, which builds the notification and copies
 * the key, reminder and task id into the intent that runs when it is tapped. Any exception from
 * building or posting the notification is logged rather than thrown out of onReceive.
 */
package com.jaltalor.soda.client.micro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.android.AndroidMidletActivity;
import com.jaltalor.soda.client.android.AndroidWakeLocker;

import java.io.IOException;

public final class MicroAlarmReceiver extends BroadcastReceiver {
    /**
     * Every alarm notification is posted under this one id, so a new alarm replaces any
     * notification still showing.
     */
    public static final int ALARM_ID = 1500;
    
    public static final String EXTRA_ALARM = "ALARM";
    public static final String EXTRA_REMINDER = "REMINDER";
    public static final String EXTRA_TASK = "TASK";
    public static final String EXTRA_NOTIFICATION_TITLE = "alarm.notification.action";
    public static final String EXTRA_NOTIFICATION_MESSAGE = "alarm.notification.message";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // These defaults survive only when the intent has no extras. If extras exist but a key is
        // missing, Bundle gives null for strings and 0 for the task id.
        String alarmName = "";
        String alarmReminder = "";
        int    taskId = -1;
        String notificationTitle = "";
        String notificationMessage = "";

        Bundle extras = intent.getExtras();
        if (extras != null) {
            alarmName = extras.getString(EXTRA_ALARM);
            alarmReminder = extras.getString(EXTRA_REMINDER);
            taskId = extras.getInt(EXTRA_TASK);
            notificationTitle = extras.getString(EXTRA_NOTIFICATION_TITLE);
            notificationMessage = extras.getString(EXTRA_NOTIFICATION_MESSAGE);
        }

        try {
        	notifyUser(context, alarmName, alarmReminder, taskId, notificationTitle, notificationMessage);
        } catch (Exception any) {
            SODALogger.logError("Error notify alarm to user", any);
        }
    }


    public void notifyUser(final Context context, final String alarmKey, final String alarmReminder,
            int taskId, final String notificationTitle, final String notificationMessage) 
            		throws IOException {
    	
    	int icon = 0;
    	
        try {

        	// getIdentifier returns 0 when no such raw resource exists, the same value the catch
        	// leaves in place.
        	icon = context.getResources().getIdentifier("icon_dot_png", "raw", context.getPackageName()); 
        
        } catch (Exception e) {

        	// icon stays 0 if the resource lookup fails
        	
        }
        
        String text = notificationMessage;

        // Only null is replaced with the default text; an empty string, which onReceive passes
        // when the intent has no extras, is shown as is. The title below follows the same rule.
        if (text == null) {
        	
            text = "You have a survey waiting";
            
        }

        String displayTitle = notificationTitle;

        if (displayTitle == null) {
        	
            displayTitle = "Survey Pending";
            
        }

        Notification  notification = new Notification(icon, displayTitle, System.currentTimeMillis());

        Intent intent              = new Intent(context, AndroidMidletActivity.class);
        intent.putExtra(EXTRA_TASK, taskId);
        intent.putExtra(EXTRA_ALARM, alarmKey);
        intent.putExtra(EXTRA_REMINDER, alarmReminder);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras, so tapping opens the activity with the latest alarm's task id and keys.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, displayTitle, text, contentIntent);

        notification.defaults = Notification.DEFAULT_ALL;
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags    = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.number   = 1;

        // A wake lock is held around posting the notification; the value 5000 passed to release
        // below is interpreted by AndroidWakeLocker.
        AndroidWakeLocker.acquire(context);

        NotificationManager notifyManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notifyManager.notify(ALARM_ID, notification);

        AndroidWakeLocker.release(5000);
        
    }
}
