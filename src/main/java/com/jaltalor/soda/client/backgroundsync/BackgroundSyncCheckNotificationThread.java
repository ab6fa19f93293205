/*
 * Runs a dedicated thread that waits until notifySyncCheck wakes it, then acts on the sync-check
 * item stored on the device. Missing projects come first: any update URL is saved, and the task
 * and question forms are refreshed unless the device is locked. Otherwise, missing messages queue
 * a BackgroundMessageAction; failing that, a non-empty update URL is saved and the task list
 * refreshed. start launches the thread and can only succeed once, since a Thread cannot be
 * restarted.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.android.AndroidLockReceiver;
import com.jaltalor.soda.common.SyncCheckItem;

import java.io.IOException;

public class BackgroundSyncCheckNotificationThread implements Runnable 
{
    private ClientContext m_context;
    private Thread m_thread;
    private boolean m_quit;
    
    public BackgroundSyncCheckNotificationThread(ClientContext context) {
        m_context=context;
        m_thread=new Thread(this,"Sync Check Notification Thread");
        m_quit=false;
    }
    
    /**
     * notify needs this object's monitor, so the method is synchronized.
     */
    public synchronized void notifySyncCheck() {
        this.notify();
    }
    
    public void run() {
        while (!m_quit) {
            try {
                synchronized (this) {
                    this.wait();
                }
                // The item is read fresh on each wake-up, so it reflects whatever was last stored
                // through setSyncCheckItem.
                SyncCheckItem item=m_context.getClientDevice().getSyncCheckItem();
                if (item != null) {
                    if (item.isMissingProjects()) {
                        if (item.getAppUpdateURL()!=null && item.getAppUpdateURL().length()>0) {
                            try {
                                m_context.getClientDevice().setAppUpdateURL(item.getAppUpdateURL());
                            }
                            catch (IOException ex) {
                                SODALogger.logError("Failed to set app update URL",ex); 
                            }
                        }
                        // While the device is locked the forms are left alone, but the URL is
                        // still saved.
                        if (!AndroidLockReceiver.isLocked()) {
                            m_context.getFormUpdater().notifyForms(new String[]{"TaskList","FormQuestion","MicroFormTaskResponseList"},2);
                        }
                    }
                    else if (item.isMissingMessages()) {
                        m_context.getBackgroundSyncManager().queueAction(new BackgroundMessageAction(m_context),false);    
                    }
                    else if (item.getAppUpdateURL() != null && item.getAppUpdateURL().length()>0) {
                        try {
                            m_context.getClientDevice().setAppUpdateURL(item.getAppUpdateURL());
                        }
                        catch (IOException ex) {
                            SODALogger.logError("Failed to set app update URL",ex); 
                        }
                        m_context.getFormUpdater().notifyForms(new String[]{"TaskList"},1);
                    }
                } 
            }
            catch (InterruptedException e) {}
        }        
        try {
            m_thread.join(1);
        }
        catch (InterruptedException e) {}
    }
    
    public void start() {
        m_quit=false;
        m_thread.start();
    }
    
    /**
     * Does not interrupt the wait, so run exits only after another notifySyncCheck.
     */
    public void stop() {
        m_quit=true;
    }
}
