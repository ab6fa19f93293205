/*
 * Asks the server for a sync-check item when the device already has a certificate, and stores the
 * result on the device. By default it then calls notifySyncCheck on the background sync manager.
 * With notification turned off, it only saves a non-empty app update URL. Every exception in
 * doAction is swallowed, and open failures go to the sync log.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.common.SyncCheckItem;

import java.io.IOException;

public class BackgroundSyncCheck extends BackgroundSyncAction
{
    public static final String SYNC_CHECK_TYPE="DeviceInfo";
    private boolean m_notifyScreen=true;
    
    public BackgroundSyncCheck(ClientContext context)
    {
        super(context);
        Type=SYNC_CHECK_TYPE;
    }
    
    /**
     * Lets the caller turn off the call to the manager's notifySyncCheck.
     */
    public BackgroundSyncCheck(ClientContext context,boolean notifyScreen)
    {
        super(context);
        m_notifyScreen=notifyScreen;
    }
    
    public void openFailed(Exception e)
    {
        getClientContext().getClientDevice().addSyncLogItem("Sync Check failed",e);
    }
    
    public void doAction() 
    {
        try {
            // Without a certificate no request is made, so the item stored on the device stays as
            // it was.
            if (getClientContext().getClientDevice().getDeviceCertificate() != null) {
                SyncCheckItem item = getClientContext().getSyncManager().requestSyncCheck();
                if (item != null) {
                    getClientContext().getClientDevice().setSyncCheckItem(item);
                    
                    if (m_notifyScreen) {
                        getClientContext().getBackgroundSyncManager().notifySyncCheck();
                    }
                    else {
                        if (item.getAppUpdateURL()!=null && item.getAppUpdateURL().length()>0) {
                            try {
                                getClientContext().getClientDevice().setAppUpdateURL(item.getAppUpdateURL());
                            }
                            catch (IOException ex) {
                                SODALogger.logError("Failed to set app update URL",ex); 
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {}
    }
    
    public void postCloseAction()
    {
    }
    
}
