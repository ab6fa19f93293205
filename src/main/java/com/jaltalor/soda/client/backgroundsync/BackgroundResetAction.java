/*
 * Wipes all local data as a background action but keeps the accepted license and the application
 * language, then restarts the alarm manager, forces push registration and resumes GPS capture.
 * Queueing in the sync manager and the project updater is blocked and both queues are cleared
 * first, so no queued work runs against data being deleted. Both blocks are lifted at the end
 * whether or not the reset succeeded. The caller waits on the shared semaphore, which gets the
 * result and any exception before it is released.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroClientDevice;

public class BackgroundResetAction extends BackgroundSyncAction
{

    public static final String DELETE_ALL_TYPE="DeleteAll";
    private SharedSemaphore m_lock;
    
    public BackgroundResetAction(ClientContext context,SharedSemaphore lock)
    {
        super(context);
        setNeedClose(false);
        setNeedOpen(false);        
        m_lock=lock;
        Type=DELETE_ALL_TYPE;
    }
    
    public void doAction() 
    {
        try {
            // Blocked before clearing, so nothing can be queued between the clear and the delete.
            getClientContext().getBackgroundSyncManager().setBlockQueueAction(true);
            getClientContext().getBackgroundSyncManager().clearQueue();
        
            getClientContext().getBackgroundProjectUpdater().setBlockQueueWorks(true);
            getClientContext().getBackgroundProjectUpdater().clearWorks();

            // The casts require the context to be an AndroidMidlet and the device a
            // MicroClientDevice; if either is not, the ClassCastException reaches the catch and
            // the reset is reported as failed.
            AndroidMidlet midlet=(AndroidMidlet)getClientContext();
            midlet.getBackgroundGPSCapture().pause();

            MicroClientDevice device=(MicroClientDevice)getClientContext().getClientDevice();
            // Read before deleteAllData so it can be restored afterwards.
            String lang=device.getApplicationLang(); 
            
            device.deleteAllData();
            device.setAcceptedLicense(true);
            device.setApplicationLang(lang);

            getClientContext().getAlarmManager().stop();
            getClientContext().getAlarmManager().start();
        
            midlet.getPushRegisterer().forceRegister();
            midlet.getBackgroundGPSCapture().resume();
            m_lock.setResult(true);
        }
        catch (Exception ex) {
            m_lock.setException(ex);
            m_lock.setResult(false);
        }
        // Released outside the try, so a waiting caller is woken after both success and failure.
        m_lock.release();
        getClientContext().getBackgroundSyncManager().setBlockQueueAction(false);
        getClientContext().getBackgroundProjectUpdater().setBlockQueueWorks(false);
    }
    
}
