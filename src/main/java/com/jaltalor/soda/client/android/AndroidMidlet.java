package com.jaltalor.soda.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltalor.soda.client.Alarm;
import com.jaltalor.soda.client.AlarmReminder;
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
import com.jaltalor.soda.client.RaygunUtils;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.backgroundsync.BackgroundMessageAction;
import com.jaltalor.soda.client.backgroundsync.BackgroundProjectUpdater;
import com.jaltalor.soda.client.backgroundsync.BackgroundSyncManager;
import com.jaltalor.soda.client.events.CreateAlarmResponseEvent;
import com.jaltalor.soda.client.events.SaveResponseEvent;
import com.jaltalor.soda.client.events.SyncEvent;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroClientGUI;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormMessageHome;
import com.jaltalor.soda.client.micro.MicroFormSplash;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.common.Task;

import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.android.midlet.MIDletStateChangeException;
import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Style;

/**
 * This class replaces the default SODA midlet class. All MIDP and Micro
 * classes link to the AndroidMIDlet class.
 */
public class AndroidMidlet extends MIDlet implements ClientContext
{

    /**
     * Divisor that turns byte counts into megabytes for the debug memory readout.
     */
    private static final double MEGABYTE = 1024.0 * 1024.0;

    /**
     * The overall application manager
     */
    private ClientEngine m_clientEngine;

    /**
     * The device to pass to the manager
     */
    private AndroidClientDevice m_clientDevice;

    private ClientAlarmManager m_alarmManager;

    /**
     * Fixed view ID so the stats view can be found again in the custom layout instead of being
     * added on every tick.
     */
    private static final int STATVIEW_ID = 9000;

    /**
     * Static, so the paused flag outlives this instance and startApp can tell a resume from a cold
     * start.
     */
    private static boolean m_paused = false;
    /**
     * Stays 0 until the first startApp sets it from the display metrics.
     */
    private static int m_dpi = 0;

    /**
     * Set only after a full, non-remote cold start; with m_paused it picks the resume branch.
     */
    protected static boolean isAppStarted = false;

    private AndroidDataSource m_dataSource;

    private AndroidPushRegisterer m_pushRegisterer;

    private AndroidDownloadManager downloadManager;

    private AndroidSyncManager m_syncManager;

    private BackgroundSyncManager m_backgroundSync;

    /**
     * The GUI subsystem of the engine
     */
    private MicroClientGUI m_clientGUI;

    private ClientFormRefresher m_formRefresher;
    private BackgroundProjectUpdater m_projectUpdater;
    private ClientFormUpdater m_formUpdater;
    private AndroidMultiMediaManager m_mediaManager;

    private ClientModalManager m_modalManager;

    private AndroidRemoteLaunchManager m_remoteLauncher;

    private BackgroundAudioRecorder m_backgroundAudioRecorder;

    private static AndroidMidlet s_midlet = null;

    private BackgroundGPSCapture m_backgroundGPSCapture;

    /**
     * Check for a supplied Alarm
     */
    private void checkForAlarm()
    {
        try
        {
            // The launching intent's extras carry the alarm details; the TASK ID must be positive
            // or nothing happens.
            Bundle extras = _getMidletBridge().getIntent().getExtras();
            if (extras == null)
                return;

            // grab the task ID of the alarm that was fired
            int taskID = extras.getInt("TASK", 0);

            // grab the alarm name that was fired
            String alarmName = extras.getString("ALARM");

            // grab the reminder name that was fired
            String reminderName = extras.getString("REMINDER");

            if (taskID > 0)
            {
                // taken once, so that a later resume does not open the alarm again
                _getMidletBridge().getIntent().removeExtra("TASK");

                Alarm alarm = m_alarmManager.getAlarm(taskID, alarmName);
                if (alarm == null)
                    return;

                // The reminder is only looked up when its name is present.
                AlarmReminder reminder = null;
                if (reminderName != null)
                    reminder = m_alarmManager.getReminder(alarm, reminderName);

                // open a response of the alarm's task on that alarm
                Task task = m_clientDevice.getTasks().getTask(taskID);
                if (task != null)
                    m_clientEngine.queueEvent(new CreateAlarmResponseEvent(task, alarm, reminder));
            }
        }
        catch (Exception e)
        {
            SODALogger.logError("Error checking for alarms", e);
        }
    }

    public boolean isPaused()
    {
        return m_paused;
    }

    public static int getScreenDpi()
    {
        return m_dpi;
    }

    /**
     * Shows a memory/thread display when the application is debuggable
     */
    private void showUsageStats()
    {
        // Only debuggable builds show the stats overlay, so release builds never start the polling
        // thread.
        boolean isDebuggable = ( 0 != ( getMidletBridge().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );

        if (isDebuggable)
        {

            final TextView statView = new TextView(getMidletBridge());
            statView.setId(STATVIEW_ID);
            statView.setTextColor(Color.BLACK);

            // Polls forever once a second; it is never stopped and keeps running after the app is
            // paused.
            Thread statsUpdator = new Thread()
            {
                public void run()
                {
                    for (;;)
                    {
                        ((MicroClientGUI) getClientGUI()).postAndroidViewRunnable(new Runnable()
                        {
                            public void run()
                            {
                                ViewGroup customLayout = ((MidletBridge) getMidletBridge())
                                        .getCustomLayout();
                                // try to find and existing view for us to use
                                TextView stat = (TextView) customLayout
                                        .findViewById(STATVIEW_ID);
                                // The view is added only if the custom layout does not already
                                // hold it, so repeated ticks reuse one view.
                                if (stat == null)
                                {
                                    // create a new view as we have not found
                                    // one
                                    stat = statView;

                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                            AndroidScreenManager.getWidth(),

                                            (int) (30f * Style.ANDROID_RESIZE_FACTOR));

                                    layoutParams.gravity = Gravity.BOTTOM;
                                    layoutParams.leftMargin = 0;
                                    layoutParams.bottomMargin = 5;

                                    customLayout.addView(stat, layoutParams);
                                }

                                // now set the text displaying the memory
                                Runtime info = Runtime.getRuntime();

                                double totalMemory = info.totalMemory()
                                        / MEGABYTE;
                                // This is used heap (total minus free), though it is shown as the
                                // first figure.
                                double availableMemory = ( info.totalMemory() - info
                                        .freeMemory() )
                                        / MEGABYTE;
                                double heapMax = (double) info.maxMemory()
                                        / MEGABYTE;

                                // Counts every live thread in the VM, including this polling
                                // thread.
                                int threadCount = Thread.getAllStackTraces()
                                        .keySet().size();

                                stat.setText(String
                                        .format(
                                                "Heap(Memory): %.2fMB / %.2fMB     Heap Max: %.2fMB   Threads: %d",
                                                availableMemory, totalMemory,
                                                heapMax, threadCount));
                            }
                        });

                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ex)
                        {}
                    }
                }
            };
            statsUpdator.start();
        }
    }

    /**
     * Called by the MIDlet framework - i.e. when the user launches the app for
     * either the first time or if the app was paused and then resumed. However
     * this won't be called if the user presses the back button (they effectively
     * force-quit here)
     */
    protected void startApp() throws MIDletStateChangeException
    {
        try
        {
            
            // The DPI, scroll factors and remote launcher are refreshed on every start, resume
            // included.
            Context context = _getMidletBridge();

            m_remoteLauncher = new AndroidRemoteLaunchManager(this);

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            m_dpi = metrics.densityDpi;

            AndroidScreenManager.initScrollFactors(context);

            // Set before either branch so getMidlet() works for code run during startup.
            s_midlet = this;
            // check to see if we have an existing app
            if (m_paused || isAppStarted)
            {
                m_clientDevice.addSyncLogItem("SODA Application Resume");
                m_alarmManager.cancelNotifications(context);
                m_alarmManager.cancelWakeups(context);
    
                // just continue the old app - we don't bother to reset any
                // networking
                // connections etc (as we want to allow apps to resume during a
                // resend
                // some problems with this approach was when the phone went to
                // sleep, or
                // moved location....

                m_paused = false;
                // Resumes in the same order pauseApp paused them; background sync and GPS can be
                // null here and are checked.
                downloadManager.resumeManager();
                m_formRefresher.resume();

                if (m_backgroundSync != null)
                    m_backgroundSync.resumeSyncCheck();

                if (m_backgroundGPSCapture != null)
                    m_backgroundGPSCapture.resume();

                m_pushRegisterer.forceRegister();

                // A capture that was not flagged to keep recording has its duration reset to 0 on
                // return; the flag is then cleared so it covers only one pause/resume cycle.
                if (getBackgroundAudioRecorder().isCapturing() && !getBackgroundAudioRecorder().isKeepRecord())
                {
                    getBackgroundAudioRecorder().resetDuration(0);
                }
                getBackgroundAudioRecorder().setKeepRecord(false);

                // On remote launch an open response is saved, or quitting is allowed, before the
                // remote action runs again.
                if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
                {
                    // save the open remote launch response
                    if (m_clientEngine.isResponseOpen())
                    {
                        if (!AndroidRemoteProperties.getInstance().IsResuming)
                            m_clientEngine.queueEvent(new SaveResponseEvent(
                                    1,
                                    1, true));
                    }
                    else
                    {
                        // Pass direct to quit!
                        AndroidRemoteProperties.getInstance().IsQuitAvailable = true;
                    }
                    if (!AndroidRemoteProperties.getInstance().IsResuming)
                        m_remoteLauncher.processAction();
                }
                else
                {
                    // Extras are removed after they are handled so the same message notification
                    // is not acted on again at the next resume.
                    if (_getMidletBridge().getIntent() != null && _getMidletBridge().getIntent().getExtras() != null)
                    {
                        Bundle bundle = _getMidletBridge().getIntent().getExtras();
                        if (bundle.getBoolean("launchedByMessageNotification", false))
                        {
                            int messageID = bundle.getInt("messageID");
                            BackgroundMessageAction action = new BackgroundMessageAction(this, messageID);
                            // m_backgroundSync is not null-checked here, unlike the check above.
                            m_backgroundSync.queueAction(action, false);
                            _getMidletBridge().getIntent().removeExtra("launchedByMessageNotification");
                            _getMidletBridge().getIntent().removeExtra("messageID");
                        }
                    }
                    // an alarm notification tapped while the app was away
                    checkForAlarm();
                }

            }
            else
            {
    
                // we are starting up the app from new
                AndroidScreenManager.initItemResizeAdjustment(context);
    
                // Start time for making sure the splash stays up for at least 2 seconds.
                long start = System.currentTimeMillis();
    
                // now bring up the splash screen without using the GUI layer
                MicroFormSplash splash = new MicroFormSplash();
    
                // The splash is shown straight on the Display because the GUI layer does not exist
                // yet.
                Display.getDisplay(this).setCurrent(splash);
    
                // construct the GUI manager - this is replacing the
                // MidletEngine class
                // - which used to do the MIDlet lifecycle and then creating the
                // Display
                // but now the MicroClientGUI class will do all of that
                m_clientGUI = new MicroClientGUI(this, this);
    
                // construct the manager that will run the whole environment
                m_clientDevice = new AndroidClientDevice(this);
    
                // open the client device for use - we also need to do this to
                // ensure
                // the backing record store is opened and available for use
                m_clientDevice.open();
                RaygunUtils.init(AndroidApplicationContext.getContext(), this);
    
                m_clientDevice.addSyncLogItem("SODA Application Start");
    
                showUsageStats();
    
                m_pushRegisterer = new AndroidPushRegisterer(m_clientDevice,
                        getMidletBridge());
                // Push registration is skipped for remote launches, and resume calls forceRegister
                // regardless.
                if (!AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
                    m_pushRegisterer.start();
    
                // construct the manager that can read data from the SODA
                // DataSource
                // (e.g. HDAP or SODA2)
                m_dataSource = new AndroidDataSource(this);
    
                downloadManager = new AndroidDownloadManager(context, this);
                downloadManager.start();
    
                m_formRefresher = new ClientFormRefresher();
                m_formRefresher.start();
    
                // setup the media manager
                m_mediaManager = new AndroidMultiMediaManager(this);
    
                // construct the sync manager to handle syncs
                m_syncManager = new AndroidSyncManager(this);
    
                // construct the actual manager that will seed other work
                m_clientEngine = new ClientEngine(this);
    
                // and finally construct an alarm manager
                m_alarmManager = new ClientAlarmManager(this);
    
                // Notifications and wakeups left over from earlier alarms are cleared on every
                // start, cold or resumed.
                m_alarmManager.cancelNotifications(context);
                m_alarmManager.cancelWakeups(context);

                // screen off, on and unlock keep AndroidLockReceiver.isLocked() up to date
                IntentFilter lockFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                lockFilter.addAction(Intent.ACTION_SCREEN_ON);
                lockFilter.addAction(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(new AndroidLockReceiver(), lockFilter);
                 
                m_backgroundSync = new BackgroundSyncManager(this);
    
                m_projectUpdater = new BackgroundProjectUpdater(this);
                m_projectUpdater.start();
                m_formUpdater = new ClientFormUpdater();
    
                // and create a modal display handler
                m_modalManager = new ClientModalManager(this);
                m_modalManager.startManager();

                m_backgroundAudioRecorder = new BackgroundAudioRecorder(this);

                AndroidAudioRecorder.AudioDeviceSpecificConfiguration(m_clientDevice);
    
                // chequeamos si se debe hacer la migracion de los archivos a otra
                // carpeta para evitar el error "File not found" en los response
                m_clientDevice.checkMigrateOldFiles();
    
                // hay que mover los que estan antes de utilizar la nueva ubicacion
                // para archivos externos
                m_clientDevice.checkMigrateExternalStorages();
    
                m_backgroundGPSCapture = new BackgroundGPSCapture(this);
    
                // Remote launches skip GPS, alarms, version-1 data updates and the splash delay so
                // they start faster.
                if (!AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
                {
                    m_backgroundGPSCapture.start();
    
                    m_alarmManager.start();
    
                    // start app with alarm args
                    checkForAlarm();
    
                    // Missing data feature: should this task be done via the event
                    // mechanism?
                    //
                    if (m_clientDevice.updateVersion1Data())
                    {
                        m_clientEngine.queueEvent(new SyncEvent(null));
                    }

                    // if the splash screen was up for less than 2 seconds then pause
                    // for a sec
                    long splashTime = System.currentTimeMillis() - start;
                    // Holds the splash for at least 2 seconds, e.g. 700 ms of setup adds a 1300 ms
                    // sleep on the UI start path.
                    if (splashTime < 2000)
                    {
                        try
                        {
                            Thread.sleep(2000 - splashTime);
                        }
                        catch (InterruptedException ex)
                        {}
                    }
                }
                // The background worker and engine start only after every manager above exists,
                // since both use them through this context.
                m_backgroundSync.startBackgroundWorker();
                m_clientEngine.start();
    
                if (!AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
                {
                    // start app with alarm args
                    checkForAlarm();
    
                    // A remote launch never sets this, so its next startApp is treated as a fresh
                    // start unless the app was paused.
                    isAppStarted = true;
                }
                // The cold-start path returns here and skips the form refresh below, which only
                // resume reaches.
                return;
            }
        }
        catch (Exception ex)
        {
            System.err.println("Failed to start SODA " + ex.getClass().getSimpleName() + " " + ex.getMessage());
            // Needs m_clientGUI; a failure before it is built makes this handler throw
            // NullPointerException.
            MicroFormMessage closeMessage = new MicroFormMessage(this, "SODA has failed to start: \n" + ex.getMessage(), 1);
            m_clientGUI.displayMessage(closeMessage, new MicroClientGUI.MessageListener()
            {
                
                @Override
                public void onClose()
                {
                    quitApp();
                }
            });
            return;
        }
        try
        {
            // On resume the message forms are notified, and a task list or inbox still on screen
            // is redisplayed; any exception here is swallowed.
            getFormUpdater().notifyForms(new String[]{"MessageInbox","MessageHome"}, 6);
            if(getClientGUI().getCurrentDisplay() instanceof MicroFormTaskList && Display.getDisplay(this).getCurrent() instanceof MicroFormTaskList)
            {
                getClientGUI().displayHome();
            }
            else if(getClientGUI().getCurrentDisplay() instanceof MicroFormMessageHome && Display.getDisplay(this).getCurrent() instanceof MicroFormMessageHome)
            {
                MicroFormMessageHome inbox = new MicroFormMessageHome(this);
                ((MicroClientGUI)getClientGUI()).display(inbox);
            }
        }
        catch (Exception e)
        {
           
        }
    }

    /**
     * Called when the user leaves the app normally. This will pause the app
     * unless the user presses the app as if they were quitting the app.
     */
    protected void pauseApp()
    {

        try
        {
            m_clientDevice.addSyncLogItem("SODA Application Pause");
            // The pending sync actions are saved before pausing so that work queued in the
            // background is kept if the process is killed.
            m_clientDevice.saveSyncActionList(m_backgroundSync.getActionList());
        }
        catch (Exception ex)
        {
            SODALogger.logError("Failed to save sync action list when pause app", ex);
        }

        // this will set the alarms in the google alarm manager
        m_alarmManager.setSystemAlarms();

        m_backgroundSync.pauseSyncCheck();
        downloadManager.pauseManager();
        m_backgroundGPSCapture.pause();
        m_formRefresher.pause();
        m_paused = true;

        if (!getBackgroundAudioRecorder().isKeepRecord())
        {
            // A capture that was not flagged to keep recording gets a 60-second duration while
            // paused.
            m_backgroundAudioRecorder.resetDuration(60);
        }

        // A remotely launched session does not stay paused: its response data is packed and the
        // app quits at once.
        if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
        {
            m_clientEngine.packRemoteLaunchResponseData();
            AndroidRemoteLaunchManager.quitImmediately();
        }
    }

    public AndroidRemoteLaunchManager getRemoteLaunchManager()
    {
        return m_remoteLauncher;
    }

    /**
     * Called when the OS want's the midlet to exit (and it can't be paused)
     */
    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException
    {
        quitApp();
    }

    /**
     * Called to exit the app completely
     */
    public void quitApp()
    {
        // set the appropriate alarms to be fired when the system is next idle
        m_alarmManager.setSystemAlarms();
        Activity activity = (Activity) _getMidletBridge();
        
        // Remote launches are not sent to the back here; pauseApp deals with their exit.
        if(!AndroidRemoteProperties.getInstance().IsLaunchedRemotely)
            activity.moveTaskToBack(true);
    }

    /**
     * Null until startApp has run once.
     */
    public static AndroidMidlet getMidlet()
    {
        return s_midlet;
    }

    public static void showMenu()
    {
        ((Activity) getMidlet().getMidletBridge()).openOptionsMenu();
    }

    public Context getMidletBridge()
    {
        return _getMidletBridge();
    }

    // getters and setters

    @Override
    public ClientEngine getClientEngine()
    {
        return this.m_clientEngine;
    }

    @Override
    public ClientDevice getClientDevice()
    {
        return m_clientDevice;
    }

    public AndroidDownloadManager getDownloadManager()
    {
        return this.downloadManager;
    }

    public AndroidPushRegisterer getPushRegisterer()
    {
        return this.m_pushRegisterer;
    }

    @Override
    public ClientGUI getClientGUI()
    {
        return m_clientGUI;
    }

    @Override
    public ClientAlarmManager getAlarmManager()
    {
        return this.m_alarmManager;
    }

    @Override
    public ClientDataSource getClientDataSource()
    {
        return m_dataSource;
    }

    @Override
    public MultiMediaManager getMultiMediaManager()
    {
        return m_mediaManager;
    }

    @Override
    public ClientSyncManager getSyncManager()
    {
        return m_syncManager;
    }

    public MicroClientDevice getMicroClientDevice()
    {
        return m_clientDevice;
    }

    @Override
    public BackgroundSyncManager getBackgroundSyncManager()
    {
        return m_backgroundSync;
    }

    public BackgroundAudioRecorder getBackgroundAudioRecorder()
    {
        return m_backgroundAudioRecorder;
    }

    @Override
    public ClientFormRefresher getFormRefresher()
    {
        return this.m_formRefresher;
    }

    @Override
    public BackgroundProjectUpdater getBackgroundProjectUpdater()
    {
        return this.m_projectUpdater;
    }

    @Override
    public ClientFormUpdater getFormUpdater()
    {
        return this.m_formUpdater;
    }

    public BackgroundGPSCapture getBackgroundGPSCapture()
    {
        return m_backgroundGPSCapture;
    }

    @Override
    public ClientModalManager getModalManager()
    {
        return m_modalManager;
    }
}
