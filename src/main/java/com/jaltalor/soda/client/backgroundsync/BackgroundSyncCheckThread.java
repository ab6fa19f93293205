/*
 * Runs a polling loop on its own thread. On each pass, if it is not paused, the device is online
 * and credentials are stored, it queues a BackgroundSyncCheck when sync checks are enabled.
 * Between checks it sleeps for the frequency, in seconds, of the stored sync-check item, or 60
 * seconds when there is none. While paused, offline or without credentials it retries every 60
 * seconds. pause, resume and stop only change flags that the loop reads at the top of each pass.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.common.SyncCheckItem;

public class BackgroundSyncCheckThread implements Runnable 
{
    private boolean m_quit=false;
    private boolean m_pause=false;
    private ClientContext m_context;
    private Thread m_thread;
    
    public BackgroundSyncCheckThread(ClientContext context) {
        m_context=context;
        m_thread=new Thread(this,"Sync Check Thread");
        m_quit=false;
    }
    
    public void run() {
        while (!m_quit) {
            // Credentials are checked only for null here, while the base action's login check also
            // rejects empty strings.
            if (m_pause || !m_context.getSyncManager().isOnline() || m_context.getClientDevice().getUsername()==null  || m_context.getClientDevice().getPassword()==null) {
                try {
                    Thread.sleep(60*1000);
                }
                catch (InterruptedException e) {}
            }
            else {
                if (m_context.getClientDevice().isSyncCheckEnabled()) {
                    m_context.getBackgroundSyncManager().queueAction(new BackgroundSyncCheck(m_context),false);
                }
                SyncCheckItem item=m_context.getClientDevice().getSyncCheckItem();
                if (item != null) {
                    try { 
                        // Example: a frequency of 300 gives a 300000 ms sleep. The check is only
                        // queued, so the item read here may still be the one from the previous
                        // check.
                        Thread.sleep(item.getFrequency()*1000);
                    }
                    catch (InterruptedException e) {}
                }
                else {
                    try {
                        Thread.sleep(60*1000);
                    }
                    catch (InterruptedException e) {}
                }
            }
        }
        
        try {
            m_thread.join(1);
        }
        catch (InterruptedException e) {}
    }
    
    public void pause() {
        m_pause=true;
    }
    
    public void resume() {
        m_pause=false;
    }
    
    public void start() {
        m_quit=false;
        m_pause=false;
        m_thread.start();
    }
    
    /**
     * Takes effect only after the current sleep ends, because the thread is not interrupted.
     */
    public void stop() {
        m_quit=true;
    }    
}
