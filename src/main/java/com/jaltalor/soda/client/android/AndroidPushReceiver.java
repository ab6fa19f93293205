/*
 * Handles push broadcasts. When the app was not launched remotely, a "testmessage" extra shows a
 * notification labelled with the message type. Otherwise a "pushid" extra enables each optional
 * key, and each key queues one background sync action tagged with that push id. Any exception is
 * logged and the result code is left unset.
 */
package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.backgroundsync.BackgroundAppUpdateAction;
import com.jaltalor.soda.client.backgroundsync.BackgroundDownloadMessageAction;
import com.jaltalor.soda.client.backgroundsync.BackgroundDownloadResponseAction;
import com.jaltalor.soda.client.backgroundsync.BackgroundRemoveResponseAction;
import com.jaltalor.soda.client.backgroundsync.BackgroundRemoveTaskAction;
import com.jaltalor.soda.client.backgroundsync.BackgroundUpdateProjectAction;

public class AndroidPushReceiver extends BroadcastReceiver{

	/**
	 * All work runs synchronously on the broadcast thread; the sync actions are only queued here
	 * and run later by the background sync manager.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
		    // On a remote launch the whole payload is ignored, but the result code is still set to
		    // OK.
		    if(!AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
		    {
    			/* Get the GCM message type of the intent */
    			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
    			// The message type is used only to label test notifications.
    			String messageType = gcm.getMessageType(intent);
    			
    			if(intent.getExtras() != null)
    			{
    				// A test message takes precedence, so a broadcast carrying "testmessage" never
    				// queues sync actions.
    				if(intent.getExtras().getString("testmessage") != null)
    				{ 
    					String message = intent.getExtras().getString("testmessage");
    					
    					// Send error and deleted get their own labels; any other type, including
    					// null, is shown as success. All use id -10, so each test notification
    					// replaces the previous one.
    					if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) 
    						showNotification(context, -10, "Test message arrived!(ERROR)", "This is push service test message", message);
    					else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) 
    						showNotification(context, -10, "Test message arrived!(DELETED)", "This is push service test message", message);
    					else 
    						showNotification(context, -10, "Test message arrived!(SUCCESS)", "This is push service test message", message);
    				}
    				else 
    				{
        				String sodaPushID = intent.getExtras().getString("pushid");
        				
        				// Without a push id every other key is ignored.
        				if(sodaPushID != null)
        				{
        					// parseInt throws on non-numeric text and the outer catch ends
        					// processing, so with pushid "7" and messageid "abc" nothing at all is
        					// queued; a bad later key leaves the earlier actions queued.
        					int pushID = Integer.parseInt(sodaPushID);
        					
        					String messageIDS = intent.getExtras().getString("messageid");
        					if(messageIDS != null)
        					{
        						int messageID = Integer.parseInt(messageIDS);
        						
        						BackgroundDownloadMessageAction downloadMessageAction = new BackgroundDownloadMessageAction(AndroidMidlet.getMidlet(), messageID, pushID);
        						// Each action gets status 1, is queued with false and is then also
        						// passed to addAction, in this order.
        						downloadMessageAction.setStatus(1);
        						AndroidMidlet.getMidlet().getBackgroundSyncManager().queueAction(downloadMessageAction, false);
        						AndroidMidlet.getMidlet().getBackgroundSyncManager().addAction(downloadMessageAction);
        					}
        					
        					// The keys are independent: one broadcast can queue several actions,
        					// handled in the order message, update task, remove task, update
        					// response, remove response, app update.
        					String updateTaskID = intent.getExtras().getString("updatetaskid");
        					if(updateTaskID != null)
        					{
        						int taskID = Integer.parseInt(updateTaskID);
        						
        						BackgroundUpdateProjectAction updateProjectAction = new BackgroundUpdateProjectAction(AndroidMidlet.getMidlet(), taskID, pushID);
        						updateProjectAction.setStatus(1);
        						AndroidMidlet.getMidlet().getBackgroundSyncManager().queueAction(updateProjectAction, false);
        						AndroidMidlet.getMidlet().getBackgroundSyncManager().addAction(updateProjectAction);
        					}
    
        					String removeTaskID = intent.getExtras().getString("removetaskid");
        					if(removeTaskID != null)
        					{
        						int taskID = Integer.parseInt(removeTaskID);
        						
        						BackgroundRemoveTaskAction removeTaskAction = new BackgroundRemoveTaskAction(AndroidMidlet.getMidlet(), taskID, pushID);
        						removeTaskAction.setStatus(1);
        						AndroidMidlet.getMidlet().getBackgroundSyncManager().queueAction(removeTaskAction, false);
        						AndroidMidlet.getMidlet().getBackgroundSyncManager().addAction(removeTaskAction);
        					}
        					
        					String updateResponseID = intent.getExtras().getString("updateresponseid");
        					if(updateResponseID != null)
        					{
        						int responseID = Integer.parseInt(updateResponseID);
        						
        						BackgroundDownloadResponseAction downloadResponseAction = new BackgroundDownloadResponseAction(AndroidMidlet.getMidlet(), responseID, pushID);
        						downloadResponseAction.setStatus(1);
        						AndroidMidlet.getMidlet().getBackgroundSyncManager().queueAction(downloadResponseAction, false);
        						AndroidMidlet.getMidlet().getBackgroundSyncManager().addAction(downloadResponseAction);
        					}
        					
        					String removeResponseID = intent.getExtras().getString("removeresponseid");
        					if(removeResponseID != null)
        					{
        						int responseID = Integer.parseInt(removeResponseID);
        						
        						BackgroundRemoveResponseAction removeResponseAction = new BackgroundRemoveResponseAction(AndroidMidlet.getMidlet(), responseID, pushID);
        						removeResponseAction.setStatus(1);
        						AndroidMidlet.getMidlet().getBackgroundSyncManager().queueAction(removeResponseAction, false);
        						AndroidMidlet.getMidlet().getBackgroundSyncManager().addAction(removeResponseAction);
        					}
        					
        					String updateAppURL = intent.getExtras().getString("appupdateurl");
        					if(updateAppURL != null)
        					{
        						// The URL is passed through unparsed, and unlike the other actions
        						// this one is only queued, never passed to addAction.
        						BackgroundAppUpdateAction updateAppAction = new BackgroundAppUpdateAction(AndroidMidlet.getMidlet(), updateAppURL, pushID);
        						updateAppAction.setStatus(1);
        						AndroidMidlet.getMidlet().getBackgroundSyncManager().queueAction(updateAppAction, false);
        					}
        				}
    				}
    			}
		    }
			
			// Reached only when nothing above threw, so a failed parse leaves the result code
			// unchanged.
			setResultCode(Activity.RESULT_OK);
		}
		catch (Exception e) 
		{
			SODALogger.logError("Failed to process push messages", e);
		}    
	}

	/**
	 * The icon is looked up by resource name in the brand package. The activity intent is wrapped
	 * in a PendingIntent whose request code is the notification id. Title becomes the ticker text,
	 * message the content title and reason the content text, with default sound, vibration and
	 * lights.
	 */
	private void showNotification(Context context, int id, String title, String message, String reason)
	{
		int iconID = context.getResources().getIdentifier("icon_dot_png", "raw", BrandManager.getAndroidPackage());
		
		NotificationManager pManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, AndroidMidletActivity.class); 
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
    
        Notification notification = new Notification(iconID, title, System.currentTimeMillis());
        notification.setLatestEventInfo(context, message, reason, contentIntent);
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // dismiss once tapped
        pManager.notify(id, notification);
	}
}
