/*
 * Starts and runs the mobile client. On first start it shows a splash screen, builds the GUI,
 * device, storage, sync, engine, alarm, refresher, updater and modal components, all sharing this
 * object as their context, and starts their workers. It may queue a sync, and then starts the
 * engine. Later starts only resume the background sync check and form refresher that pauseApp
 * suspended. destroyApp and quitApp shut the pieces down, and the getters hand every component the
 * same shared instances.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientAlarmManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientDevice;
import com.jaltalor.soda.client.ClientEngine;
import com.jaltalor.soda.client.ClientFormRefresher;
import com.jaltalor.soda.client.ClientFormUpdater;
import com.jaltalor.soda.client.ClientGUI;
import com.jaltalor.soda.client.ClientModalManager;
import com.jaltalor.soda.client.ClientSyncManager;
import com.jaltalor.soda.client.MultiMediaManager;
import com.jaltalor.soda.client.backgroundsync.BackgroundProjectUpdater;
import com.jaltalor.soda.client.backgroundsync.BackgroundSyncManager;
import com.jaltalor.soda.client.events.QuitEvent;
import com.jaltalor.soda.client.events.SyncEvent;

import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.android.midlet.MIDletStateChangeException;
import de.belrovo.polish.ui.Display;

import java.io.IOException;

/**
 * Acts as the ClientContext passed to each component built in startApp, so the getters below
 * return what those components look up from one another.
 */
public class SodaMidlet extends MIDlet implements ClientContext {

    private MicroClientRMSDataSource m_dataSource;
    private MicroMultiMediaManager m_mediaManager;
    private MicroSyncManager m_syncManager;
    private MicroClientGUI m_clientGUI;
    private ClientEngine m_clientEngine;
    private MicroClientDevice m_clientDevice;
    private ClientAlarmManager m_alarmManager;
    private BackgroundSyncManager m_backgroundSyncManager;
    private ClientFormRefresher m_formRefresher;
    private BackgroundProjectUpdater m_projectUpdater;
    private ClientFormUpdater m_formUpdater;
    private ClientModalManager m_modalManager;
    /**
     * Guards the one-time setup; once true, startApp takes the resume branch and pauseApp starts
     * pausing.
     */
    private boolean m_isInitialized = false;

    protected void startApp() throws MIDletStateChangeException {
        if (!m_isInitialized) {
            try {
                // Set before any setup step, so a startup that throws is not attempted again on a
                // later startApp call.
                m_isInitialized = true;
                long now = System.currentTimeMillis();
                MicroFormSplash splash = new MicroFormSplash();
                Display.getDisplay(this).setCurrent(splash);
                if (!Display.getInstance().hasPointerMotionEvents()) {
                }

                // The GUI is built before the remaining components so the catch block below can
                // show a failure raised by any later step.
                m_clientGUI = new MicroClientGUI(this, this);
                m_clientDevice = new MicroClientDevice(this);
                m_clientDevice.open();
                m_dataSource = new MicroClientRMSDataSource();
                m_mediaManager = new MicroMultiMediaManager();
                m_syncManager = new MicroSyncManager(this);
                m_clientEngine = new ClientEngine(this);
                m_alarmManager = new ClientAlarmManager(this);
                m_formRefresher = new ClientFormRefresher();
                m_formRefresher.start();
                m_backgroundSyncManager = new BackgroundSyncManager(this);
                m_projectUpdater = new BackgroundProjectUpdater(this);
                m_projectUpdater.start();
                m_formUpdater = new ClientFormUpdater();
                m_modalManager = new ClientModalManager(this);
                m_modalManager.startManager();
                m_alarmManager.start();

                boolean doSync = false;
                // A sync is queued only when updateVersion1Data reports true; the event waits in
                // the engine queue until the engine is started at the end of this block.
                if (m_clientDevice.updateVersion1Data()) {
                    doSync = true;
                }
                if (doSync) {
                    m_clientEngine.queueEvent(new SyncEvent(new MicroClientGUI.MessageSyncListener(m_clientGUI) {

                        public void onFinish() {
                        }
                    }));
                }
                // keep the splash screen up for at least two seconds
                long diff = System.currentTimeMillis() - now;
                // Example: if setup took 500 ms the thread sleeps 1500 ms; at 2000 ms or more it
                // does not sleep. An interrupt only shortens the wait.
                if (diff < 2000) {
                    try {
                        Thread.sleep(2000 - diff);
                    } catch (InterruptedException e) {
                    }
                }
                // The background sync worker and the engine are started only after the splash
                // wait.
                m_backgroundSyncManager.startBackgroundWorker();
                m_clientEngine.start();
            } catch (Exception ex) {
                // On any startup exception the error message is shown, and closing it quits the
                // application through quitApp.
                MicroFormMessage error = new MicroFormMessage(this, "SODA has failed to start: " + ex.getMessage(), 1, ex);
                m_clientGUI.displayMessage(error, new MicroClientGUI.MessageListener() {

                    public void onClose() {
                        SodaMidlet.this.quitApp();
                    }
                });
            }
        } else {
            try {
                // Resume after a pause: restarts what pauseApp suspended; exceptions here are
                // ignored.
                m_backgroundSyncManager.resumeSyncCheck();
                m_formRefresher.resume();
            } catch (Exception e) {
            }
        }

    }

    protected void pauseApp() {
        // Does nothing before the first startApp has begun setup.
        if (m_isInitialized) {
            try {
                m_backgroundSyncManager.pauseSyncCheck();
                m_formRefresher.pause();
            } catch (Exception e) {
            }

        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Only an unconditional destroy shuts down: a QuitEvent is queued to the engine, then the
        // alarm manager and engine are stopped; otherwise the method returns without acting.
        if (unconditional) {
            m_clientEngine.queueEvent(new QuitEvent());
            if (m_alarmManager != null) {
                m_alarmManager.stop();
            }
            if (m_clientEngine != null) {
                m_clientEngine.stop();
            }
        }
    }

    public void quitApp() {
        try {
            if (m_clientDevice != null) {
                m_clientDevice.close();
            }
            if (m_formRefresher != null) {
                m_formRefresher.stop();
            }
        } catch (IOException e1) {
        }
        // notifyDestroyed is reached even when closing the device throws an IOException.
        notifyDestroyed();
    }

    public ClientEngine getClientEngine() {
        return m_clientEngine;
    }

    public ClientDevice getClientDevice() {
        return m_clientDevice;
    }

    public ClientGUI getClientGUI() {
        return m_clientGUI;
    }

    public ClientAlarmManager getAlarmManager() {
        return m_alarmManager;
    }

    public ClientDataSource getClientDataSource() {
        return m_dataSource;
    }

    public MultiMediaManager getMultiMediaManager() {
        return m_mediaManager;
    }

    public ClientSyncManager getSyncManager() {
        return m_syncManager;
    }

    /**
     * Returns the same object as getClientDevice, typed as MicroClientDevice rather than the
     * ClientDevice interface.
     */
    public MicroClientDevice getMicroClientDevice() {
        return m_clientDevice;
    }

    public BackgroundSyncManager getBackgroundSyncManager() {
        return m_backgroundSyncManager;
    }

    public ClientFormRefresher getFormRefresher() {
        return m_formRefresher;
    }

    public BackgroundProjectUpdater getBackgroundProjectUpdater() {
        return m_projectUpdater;
    }

    public ClientFormUpdater getFormUpdater() {
        return m_formUpdater;
    }

    public ClientModalManager getModalManager() {
        return m_modalManager;
    }
}
