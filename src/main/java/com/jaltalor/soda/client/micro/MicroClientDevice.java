package com.jaltalor.soda.client.micro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDoneException;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jaltalor.soda.client.BrandManager;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientContextAware;
import com.jaltalor.soda.client.ClientDevice;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.ClientLogItem;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.ResponseHistory;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.android.AndroidMidletActivity;
import com.jaltalor.soda.client.android.AndroidApplicationContext;
import com.jaltalor.soda.client.android.AndroidLockReceiver;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.backgroundsync.BackgroundSyncActionList;
import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.SyncCheckItem;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskNameComparator;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.ProjectComponent;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.UserInterface;
import com.jaltalor.soda.common.project.VariableDefinitions;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.FormStackRec;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;
import com.jaltalor.soda.micro.project.MicroCategories;
import com.jaltalor.soda.micro.project.MicroCategories2;
import com.jaltalor.soda.micro.project.MicroUserInterface;
import com.jaltalor.soda.micro.project.MicroUserInterface2;
import com.jaltalor.soda.micro.project.MicroVariableDefinitions;
import com.jaltalor.soda.micro.project.MicroVariableDefinitions2;
import com.jaltalor.soda.micro.response.MicroFlushFormStack;
import com.jaltalor.soda.micro.response.MicroFlushVariables;
import com.jaltalor.soda.micro.response.MicroFormStack;
import com.jaltalor.soda.micro.response.MicroVariables;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.file.FileConnection;
import de.belrovo.polish.android.midlet.MIDlet;
import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;
import de.belrovo.polish.ui.AlertType;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.util.Locale;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements a client device that uses the MIDP Record Store Storage System (RMS) to store data such as responses, settings,
 * etc.
 */
public class MicroClientDevice extends ClientContextAware implements ClientDevice {

    private static final String CONNECTION_URL_CONFIRMIT = "https://survey-host.example";
    private static final String DEVICE_STORE = "SODA-DEVICE";
    private static final String FILE_STORE = "SODA-FILES";
    private static final int MAX_LOGSIZE = 100;
    private static final int MAX_MIGRATE_LOGSIZE = 300;
    private static final String PROJECT_FILE_REFERENCE_STORE = "SODA-PROJECT-FILE-REFERNCES";
    private static final String RESPONSE_FILE_REFERENCE_STORE = "SODA-RESPONSE-FILE-REFERNCES";
    private static final String RESPONSE_HISTORY_STORE = "SODA-RESPONSES-HISTORY";
    private static final String RESPONSE_STORE = "SODA-RESPONSES";
    private static final String SETTING_STORE = "SODA-SETTINGS";
    private static final String SYNCLOG_STORE = "SODA-SYNCLOG";

    public static final int SYSTEM_MESSAGE_TYPE_NEW_RESPONSE = 0;
    public static final int SYSTEM_MESSAGE_TYPE_NEW_TASK = 2;
    public static final int SYSTEM_MESSAGE_TYPE_UPDATE_TASK = 1;

    public static int TaskResponsesCorrupted = 0;

    private String m_deviceCert;

    private String m_serviceURL;

    private int m_autoSync;

    private int m_verboseSync;

    private int m_uploadResponseFiles;

    private int m_licenseAcceptance;

    private String m_username;
    private String m_password;
    private String m_previous_username = "";
    private String m_previous_password = "";
    private String m_proxyUser;
    private String m_proxyPassword;

    private String m_appLang = null;
    
    private int _demoTaskID = 0;
    private boolean _isAnon = false;
    private boolean _locked = false;
    private String _lockPassword = null;

    private boolean isMigrated = false;

    private int m_audioSamplingRate = 0;

    private int m_cellularData = 1;

    private String m_hardwareID = "";
    private String m_registrationID = "";
    private String m_deviceLabel = "";
    private String m_updateAppURL = "";
    private boolean m_isManagedUser = false;

    private long m_lastGPSCapturedTime;
    private String m_lastGPSLocation = "";

    private SyncCheckItem m_lastSyncCheckItem = null;

    private int m_systemMessageIDCounter = -1;

    private int m_backgroundGPSSetting = 1;

    private int m_syncCheckSetting = 1;

    private int m_navigationPosition = 0;

    private RecordStore m_settingsStore;
    private RecordStore m_responseStore;
    private RecordStore m_syncLogStore;
    private RecordStore m_deviceStore;
    private RecordStore m_responseHistoryStore;

    private long m_lastConnectionTime;

    private int m_choosePhotoEnabled = 1;
    private boolean isExternalStorageMigrated = false;

    private int m_quitMenuPauseEnabled = 1;
    private int m_quitMenuTerminateEnabled = 1;
    private int m_quitMenuDiscardEnabled = 1;

    private int m_hardwareBackbuttonEnabled = 1;

    private String[] m_deprecatedServerUrls = {"http://legacy-host.example", "https://legacy-host.example",
            "http://203.0.113.87", "http://203.0.113.95", "http://survey-host.example"};

    /**
     * Constructs a MicroClientDevice object.
     *
     * @param aContext The client context for the device.
     */
    public MicroClientDevice(ClientContext aContext) {
        super(aContext);
    }

    /**
     * Updates a setting from the JAD file
     *
     * @param name The name of the setting
     *
     * @exception IOException If an error occurs.
     */
    private void updateStringSettingFromJAD(String name) throws IOException {
        if (!hasSetting(name)) {
            String value = getApplicationProperty(name);
            if (value != null) {
                updateSetting(name, value);
            }
        }
    }

    /**
     * Updates a setting from the JAD file
     *
     * @param name The name of the setting
     *
     * @exception IOException If an error occurs.
     */
    private void updateIntSettingFromJAD(String name) throws IOException {
        if (!hasSetting(name)) {
            String value = getApplicationProperty(name);
            if (value != null) {
                updateSetting(name, Integer.parseInt(value));
            }
        }
    }

    /**
     * Opens this client device.
     *
     * @exception IOException If the open operation fails.
     */
    public void open() throws IOException {
        // Set only by the oversized-record sweep below; when true, the sync log store is also
        // emptied and the user is shown a notice.
        int recordIndex;
        boolean messageRecordDeleted = false;

        // Every store must be open before any setting is read further down, because the getters
        // search these stores; a failure here aborts open() with an IOException.
        try {
            m_settingsStore = RecordStore.openRecordStore(SETTING_STORE, true);
        } catch (RecordStoreException ex) {
            throw new IOException("Failed to open settings store: " + ex.toString());
        }
        try {
            m_responseStore = RecordStore.openRecordStore(RESPONSE_STORE, true);
        } catch (RecordStoreException ex) {
            throw new IOException("Failed to open response store: " + ex.toString());
        }
        try {
            m_syncLogStore = RecordStore.openRecordStore(SYNCLOG_STORE, true);
        } catch (RecordStoreException ex) {
            throw new IOException("Failed to open syc log store: " + ex.toString());
        }
        try {
            m_deviceStore = RecordStore.openRecordStore(DEVICE_STORE, true);
        } catch (RecordStoreException ex) {
            throw new IOException("Failed to open device store: " + ex.toString());
        }
        try {
            m_responseHistoryStore = RecordStore.openRecordStore(RESPONSE_HISTORY_STORE, true);
            messageRecordDeleted = false;
        } catch (RecordStoreException ex) {
            throw new IOException("Failed to open device store: " + ex.toString());
        }
        try {
            // Delete settings records that have grown larger than about 1.8 MB.
            for (recordIndex = 0; recordIndex < m_settingsStore.getNumRecords(); recordIndex++) {
                try {
                    if (m_settingsStore.getRecordSize(recordIndex) > 1887436) {
                        m_settingsStore.deleteRecord(recordIndex);
                        messageRecordDeleted = true;
                    }
                } catch ( SQLiteDoneException e ){
                    // Ignore
                } catch (Exception e) {
                    // Ignore
                }

            }
        // Once done it will display a message to the user letting them know that we've cleared the messages.
            if ( messageRecordDeleted == true ){
                // Then also clear the sync logs.
                RecordEnumeration logIter = m_syncLogStore.enumerateRecords(null, null, false);
                while (logIter.hasNextElement()) {
                     m_syncLogStore.deleteRecord(logIter.nextRecordId());
                }
                ClientUtils.ShowNativeModal(getClientContext(), "SODA", "The message queue has grown too large and will now be purged.\n\nNote: These messages are typically Sync logs that are automatically generated by the application.", false);
            }

        } catch ( Exception e ){
            // Ignore
        }

        // This trims or recreates the sync log store before anything else logs, so opening never
        // starts with more than MAX_MIGRATE_LOGSIZE records.
        clearSyncLogStore();

        // The values found at open time are also kept as the "previous" credentials, so
        // revertUsernameAndPassword() can restore them later.
        m_username = getSetting("SODA-USERNAME", null);
        if ( m_username != null ){
            m_previous_username = m_username;
        }

        m_password = getSetting("SODA-PASSWORD", null);
        if ( m_password != null ){
            m_previous_password = m_password;
        }

        m_proxyUser = getSetting("SODA-PROXYUSERNAME", null);
        m_proxyPassword = getSetting("SODA-PROXYPASSWORD", null);
        // This may rewrite the stored server URL: a deprecated value is replaced and saved back to
        // the device store.
        m_serviceURL = getDefaultServerUrl();

        m_appLang = getSetting("SODA_SETTING_SELECTED_LOCALE", null);
        m_deviceCert = getSetting("SODA_SETTING_DEVICE_CERTIFICATE", null);
        m_autoSync = getSetting( "SODA-AUTOSYNC", 1);
        m_verboseSync = getSetting( "SODA_SETTING_VERBOSE_SYNC_LOG", 0);
        m_uploadResponseFiles = getSetting("SODA_SETTING_UPLOAD_RESPONSE_FILES", 1);
        m_licenseAcceptance = getSetting("SODA_SETTING_LICENSE_AGREEMENT", 0);
        _demoTaskID = getSetting("SODA_SETTINGS_DEMO_TASKID", 0);
        _isAnon = (1 == getSetting("SODA_SETTINGS_IS_ANON", 0));
        _locked = (1 == getSetting("SODA_SETTINGS_IS_LOCKED", 0));
        _lockPassword = getSetting("SODA_SETTINGS_LOCKED_PASSWORD", null);

        // A value of 1 means checkMigrateOldFiles() has already finished, and it will not run
        // again.
        isMigrated = (getSetting("SODA_SETTINGS_MIGRATE_PROJECT_FILES", 0)==1);
        m_cellularData = getSetting("SODA_SETTINGS_CELLUAR_DATA", 1);

        // A stored hardware ID is reused. checkHardwareID() runs only when none is stored yet,
        // and it writes its result to the device store.
        m_hardwareID = getDeviceSetting("SODA_DEVICE_HARDWARE_ID", null);
        if (m_hardwareID == null) {
            m_hardwareID = checkHardwareID();
        }
        m_deviceLabel = getDeviceSetting("SODA_DEVICE_LABEL", getPlatformModel());
        m_registrationID = getSetting("SODA_SETTINGS_REGISTRATION_ID", null);
        // Zero means "never connected"; getLastConnectionTime() turns it into null.
        m_lastConnectionTime = getSetting("SODA_SETTINGS_LAST_CONNECTION_TIME", new Long(0).longValue());

        m_audioSamplingRate = getSetting("SODA_SETTINGS_AUDIO_RECORD_SAMPLING_RATE", 0);
        m_updateAppURL = getSetting("SODA_SETTINGS_UPDATE_URL", null);

        m_lastGPSCapturedTime = getSetting("SODA_SETTINGS_LAST_GPS_CAPTURED_TIEM", new Long(0).longValue());
        m_isManagedUser = (1 == getSetting("SODA_SETTINGS_IS_MANAGED", 0));
        m_lastGPSLocation = getSetting("SODA_SETTING_LAST_GPS_LOCATION", "");

        // The counter starts at -1, and each system message takes the next lower value (-2, -3,
        // ...), so system message IDs stay negative.
        m_systemMessageIDCounter = getSetting("SODA_SETTING_SYSTEM_MESSAGE_COUNTER", -1);

        m_lastSyncCheckItem = loadSyncCheckItem();

        m_backgroundGPSSetting = getSetting("SODA_SETTINGS_BACKGROUND_GPS", 1);
        m_syncCheckSetting = getSetting("SODA_SETTINGS_SYNC_CHECK", 1);

        m_navigationPosition = getSetting("SODA_SETTINGS_NAVIGATION_POSITION", 0);

        m_choosePhotoEnabled = getSetting("SODA_SETTINGS_CHOOSE_PHOTO", 1);

        m_quitMenuPauseEnabled = getSetting("SODA_SETTINGS_QUITMENU_PAUSE", 1);
        m_quitMenuTerminateEnabled = getSetting("SODA_SETTINGS_QUITMENU_TERMINATE", 1);
        m_quitMenuDiscardEnabled = getSetting("SODA_SETTINGS_QUTIMENU_DISCARD", 1);

        m_hardwareBackbuttonEnabled = getSetting("SODA_SETTINGS_BUTTON_BACK", 1);

        isExternalStorageMigrated = (getSetting("SODA_SETTING_IS_EXTERNAL_STORAGE_MIGRATED", 0) == 1)? true:false;
        // A stored rate of 0 or less counts as "not yet detected", so the recorder is probed and
        // the result is saved.
        if (m_audioSamplingRate <= 0) {
            configureAudioRecorder();
        }

        // With no stored locale, the English table is loaded. Otherwise "/<code>.loc" is used, for
        // example "/fre.loc".
        if (m_appLang == null) {
            Locale.loadTranslations("/eng.loc");
        } else {
            Locale.loadTranslations("/" + m_appLang + ".loc");
        }
    }

    /**
     * The server URL is kept in the device store, so it survives deleteAllData(). If it matches
     * any entry in m_deprecatedServerUrls, it is replaced with CONNECTION_URL_CONFIRMIT and the
     * replacement is saved.
     */
    private String getDefaultServerUrl() throws IOException {
        String currentServerUrl = getDeviceSetting("SODA-SERVERURL", BrandManager.getDefaultServerURL());

        for( int i = 0; i < m_deprecatedServerUrls.length; i++ ){
            if( currentServerUrl.equals(m_deprecatedServerUrls[i]) ){
                currentServerUrl = CONNECTION_URL_CONFIRMIT;
                setDeviceSetting("SODA-SERVERURL",currentServerUrl);
                break;
            }
        }
        return currentServerUrl;
    }

    /**
     * Closes this client device.
     *
     * @exception IOException If the close operation fails.
     */
    public void close() throws IOException {
        // Only the response, settings, sync log and history stores are closed here. The device
        // store stays open.
        try {
            if (m_responseStore != null) {
                m_responseStore.closeRecordStore();
            }
            if (m_settingsStore != null) {
                m_settingsStore.closeRecordStore();
            }
            if (m_syncLogStore !=null){
                m_syncLogStore.closeRecordStore();
            }
            if( m_responseHistoryStore != null ){
                m_responseHistoryStore.closeRecordStore();
            }
        }
        catch( RecordStoreException ex ) {
            throw new IOException("Failed to close client device: " + ex.toString());
        }
    }

    /**
     * Gets the stored root folder string.
     *
     * @return The stored root folder represented as a string.
     */
    public String getStoredRoot() {
        return getSetting("SODA_SETTINGS_ROOT_DIR", null);
    }

    /**
     * Sets the stored root folder string.
     */
    public void setStoredRoot(String root) {
        try {
            updateSetting("SODA_SETTINGS_ROOT_DIR", root);
        } catch (IOException ex) {
            SODALogger.logError("Failed to set root dir", ex);
        }
    }

    /**
     * Removes the stored root folder string.
     */
    public void removeStoredRoot() {
        try {
            removeSetting("SODA_SETTINGS_ROOT_DIR");
        } catch (IOException ex) {
            SODALogger.logError("Failed to remove root dir", ex);
        }
    }


    public int getSupportedSamplingRate() {
        return m_audioSamplingRate;
    }

    /**
     * Sets up the audio recorder in Android.
     */
    public void configureAudioRecorder() {
        try{
            m_audioSamplingRate = MicroUtils.getSupportedAudioSamplingRate();
            updateSetting("SODA_SETTINGS_AUDIO_RECORD_SAMPLING_RATE",m_audioSamplingRate);
        } catch (Exception ex) {
            SODALogger.logError("Failed to update android audio sampling rate", ex);
        }
    }

    /**
     * Checks and migrates old files from rms.
     */
    public void checkMigrateOldFiles(){
        // The flag is persisted only after both migrations return. If either throws, the whole
        // migration is tried again on the next call.
        if (!isMigrated) {
            try {
                getClientContext().getClientDataSource().migrateOldProjectFiles();
                getClientContext().getClientDataSource().migrateOldResponseFiles();
                updateSetting("SODA_SETTINGS_MIGRATE_PROJECT_FILES", 1);
                isMigrated = true;
            } catch (IOException ex) {
                SODALogger.logError("Failed to migrate old files", ex);
            }
        }
    }

    public void checkMigrateExternalStorages(){
        // The stored root is cleared before the availability check. The migrated flag is set only
        // when a migration actually ran, so the check repeats on each call until then.
        if (!isExternalStorageMigrated) {
            try {
                setStoredRoot("");
                if(getClientContext().getClientDataSource().checkExternalStorageMigrationAvailable()) {
                    getClientContext().getClientDataSource().migrateExternalStorage();
                    updateSetting("SODA_SETTING_IS_EXTERNAL_STORAGE_MIGRATED", 1);
                    isExternalStorageMigrated = true;
                }
            }  catch (IOException ex) {
                SODALogger.logError("Failed to migrate external storages", ex);
            }
        }
    }

    /**
     * Renames the specified setting to the new name.
     *
     * @param fromName The original name of the setting.
     * @param toName The new name of the setting.
     *
     * @exception IOException If an error occurs.
     */
    public void renameSetting(String fromName, String toName) throws IOException {
        // A settings record is the setting name as a UTF string followed by the value bytes.
        // SettingFilter matches on that leading name.
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(fromName));
        if( index >= 0 ) {
            // Read the old record:
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, index)));
            // This skips the old name. The remaining bytes, the value, are copied unchanged behind
            // the new name.
            dis.readUTF();

            // Replace name:
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(toName);
            GeneralUtils.copyBytesFromStream(dis, baos, dis.available());

            // Write new record to store (handling case where old record equals new record):
            index = MicroUtils.findRecord(m_settingsStore, new SettingFilter(toName));
            // If a record with the target name already exists, it is overwritten. The record under
            // fromName is left in the store.
            if( index >= 0 ) {
                MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
            }
            else {
                MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
            }
        }
    }

    /**
     * Saves the specified task to storage.
     *
     * @param task The task to be saved
     *
     * @exception IOException If an error occurs.
     */
    public boolean saveTask(Task task) throws IOException {
        // The task is matched by task ID. An existing entry is replaced, not duplicated, and the
        // return value tells the caller whether the ID was new.
        boolean isNewTask = true;
        Task taskToExistInList = null;
        TaskList taskList = getTasks();

        taskToExistInList = taskList.getTask(task.getTaskID());
        if (taskToExistInList != null) {
            taskList.removeTask(taskToExistInList);
            isNewTask = false;
        }

        taskList.addTask(task);

        saveTasks(taskList);

        return isNewTask;
    }

    /**
     * Gets the current task list.
     *
     * @return The current task list.
     *
     * @exception IOException If an error occurs.
     */
    public TaskList getTasks() throws IOException {
        final TaskList tasks = new TaskList();

        // With no stored list, an empty TaskList is returned rather than null.
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_TASKLIST"));
        if( index >= 0 ) {
            DataInputStream dos = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, index)));
            dos.readUTF();
            tasks.deserialize(dos);
        }
        return tasks;
    }

    /**
     * Saves the given task list to storage.
     *
     * @param tasks The task list to save.
     *
     * @exception IOException If an error occurs.
     */
    public void saveTasks(TaskList tasks) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF("SODA_SETTING_TASKLIST");
        // The list is written with serialization version 4 behind the "SODA_SETTING_TASKLIST"
        // name. getTasks() expects that same layout.
        tasks.serialize(dos, 4);
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_TASKLIST"));
        if( index >= 0 ) {
            MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

    /**
     * Goes through the client context's device, not this instance directly. The whole list is
     * rewritten without the task that has the same ID.
     */
    public void deleteTask(Task task) throws IOException {
        // Remove the task from the stored task list:
        TaskList currentTaskList = getClientContext().getClientDevice().getTasks();

        Task currentTask = currentTaskList.getTask(task.getTaskID());

        currentTaskList.removeTask(currentTask);

        getClientContext().getClientDevice().saveTasks(currentTaskList);
    }

    public int getNavigationPosition() {
        return m_navigationPosition;
    }

    public void setNavigationPosition(int navigation) throws IOException {
        m_navigationPosition = navigation;
        setSetting("SODA_SETTINGS_NAVIGATION_POSITION", m_navigationPosition);
    }

    public int getChoosePhotoEnabled() {
        return m_choosePhotoEnabled;
    }

    public boolean isChoosePhotoEnabled() {
        return m_choosePhotoEnabled == 1;
    }

    public void setChoosePhotoEnabled(int enabled) throws IOException {
        m_choosePhotoEnabled = enabled;
        setSetting("SODA_SETTINGS_CHOOSE_PHOTO", m_choosePhotoEnabled);
    }

    public int getHardwareBackButtonEnabled() {
        return m_hardwareBackbuttonEnabled;
    }

    public boolean isHardwareBackButtonEnabled() {
        return m_hardwareBackbuttonEnabled == 1;
    }

    public void setHardwareBackButtonEnabled(int enabled) throws IOException {
        m_hardwareBackbuttonEnabled = enabled;
        setSetting("SODA_SETTINGS_BUTTON_BACK", m_hardwareBackbuttonEnabled);
    }


    /**
     * Types 1, 2 and 3 select pause, terminate and discard. Any other type returns -1.
     */
    public int getQuitMenuEnabled(int quitMenuType) {
        int quitMenuEnabled = -1;
        switch (quitMenuType) {
            case 1:
                quitMenuEnabled = m_quitMenuPauseEnabled;
                break;
            case 2:
                quitMenuEnabled = m_quitMenuTerminateEnabled;
                break;
            case 3:
                quitMenuEnabled = m_quitMenuDiscardEnabled;
                break;
            default:
                break;
        }
        return quitMenuEnabled;
    }

    /**
     * An unknown type reports false, not the default of true.
     */
    public boolean isQuitMenuEnabled(int quitMenuType) {
        boolean isEnabled = true;
        switch (quitMenuType) {
            case 1:
                isEnabled = m_quitMenuPauseEnabled == 1;
                break;
            case 2:
                isEnabled = m_quitMenuTerminateEnabled == 1;
                break;
            case 3:
                isEnabled = m_quitMenuDiscardEnabled == 1;
                break;
            default:
                isEnabled = false;
                break;
        }
        return isEnabled;
    }

    /**
     * An unknown type is ignored: nothing is changed or saved.
     */
    public void setQuitMenuEnabled(int quitMenuType, int enabled) throws IOException {
        switch (quitMenuType) {
            case 1:
                m_quitMenuPauseEnabled = enabled;
                setSetting("SODA_SETTINGS_QUITMENU_PAUSE", m_quitMenuPauseEnabled);
                break;
            case 2:
                m_quitMenuTerminateEnabled = enabled;
                setSetting("SODA_SETTINGS_QUITMENU_TERMINATE", m_quitMenuTerminateEnabled);
                break;
            case 3:
                m_quitMenuDiscardEnabled = enabled;
                setSetting("SODA_SETTINGS_QUTIMENU_DISCARD", m_quitMenuDiscardEnabled);
                break;
            default:
                break;
        }
    }


    public boolean isBackgroundGPSEnabled() {
        return m_backgroundGPSSetting == 1;
    }

    public int getBackgroundGPSSetting() {
        return m_backgroundGPSSetting;
    }

    public void setBackgroundGPSSetting(int m_backgroundGPSSetting) throws IOException {
        this.m_backgroundGPSSetting = m_backgroundGPSSetting;
        setSetting("SODA_SETTINGS_BACKGROUND_GPS", this.m_backgroundGPSSetting);
    }

    public boolean isSyncCheckEnabled() {
        return m_syncCheckSetting == 1;
    }

    public int getSyncCheckSetting() {
        return m_syncCheckSetting;
    }

    public void setSyncCheckSetting(int m_syncCheckSetting) throws IOException {
        this.m_syncCheckSetting = m_syncCheckSetting;
        setSetting("SODA_SETTINGS_SYNC_CHECK", m_syncCheckSetting);
    }

    public String getPushRegistrationID() {
        return m_registrationID;
    }

    /**
     * The store is written before the field, so a failed write leaves the in-memory value
     * unchanged. The other setters in this form follow the same order.
     */
    public void setPushRegistrationID(String registrationID) throws IOException {
        updateSetting("SODA_SETTINGS_REGISTRATION_ID", registrationID);

        m_registrationID = registrationID;
    }

    public String getHardwareID() {
        return m_hardwareID;
    }

    public String getDeviceLabel() {
        return m_deviceLabel;
    }
    
    public void setDeviceLabel(String deviceLabel) throws IOException {
        setDeviceSetting("SODA_DEVICE_LABEL", deviceLabel);

        m_deviceLabel = deviceLabel;
    }

    public String getAppUpdateURL() {
        return m_updateAppURL;
    }
    
    public void setAppUpdateURL(String url) throws IOException {
        setSetting("SODA_SETTINGS_UPDATE_URL", url);

        m_updateAppURL = url;
    }

    public int getSystemMessageIDCounter(){
        return m_systemMessageIDCounter;
    }

    public void setSystemMessageIDCounter(int counter) throws IOException {
        setSetting("SODA_SETTING_SYSTEM_MESSAGE_COUNTER",counter);

        m_systemMessageIDCounter = counter;
    }

    /**
     * This runs once: completion is recorded in the device store, so it survives deleteAllData().
     */
    public void migrateTasksFromPreV3() {
        boolean isTaskMigrated = false;
        isTaskMigrated = (getDeviceSetting("SODA_DEVICE_V30_MIGRATION", 0)==1)? true: false;

        if (!isTaskMigrated) {
            try {
                TaskList tasks = getClientContext().getClientDevice().getTasks();
                Enumeration iter = tasks.getTasks(new TaskNameComparator());
                // Every task is marked with download status 2 before the component stores are
                // converted.
                while( iter.hasMoreElements() ) {
                    ((Task)iter.nextElement()).setProjectDownloadStatus(Task.PROJECT_DOWNLOAD_STATUS_COMPLETED);
                }
                getClientContext().getClientDevice().saveTasks(tasks);

                Vector newComponents = new Vector();
                String[] storeList = RecordStore.listRecordStores();
                int id;
                // Old component stores are named "<componentID>-<suffix>", for example "12-UI". A
                // name with no leading digits parses to -1 and is skipped.
                for (int i = 0; i < storeList.length; i++) {
                    if (storeList[i].indexOf('-') > 0) {
                        id = -1;
                        try {
                            id = Integer.parseInt(storeList[i].substring(0, storeList[i].indexOf('-')));
                        } catch (NumberFormatException e) {
                        }
                        if (id > 0) {
                            // One old store can serve several tasks that share a component ID. A
                            // separate per-task component is migrated for each.
                            if (storeList[i].endsWith("-CATS")) {
                                Enumeration tasksStoreCheckList = tasks.getTasks();
                                while (tasksStoreCheckList.hasMoreElements()) {
                                    Task task = (Task) tasksStoreCheckList.nextElement();
                                    if (task.getProjectRevision().getCategoriesComponentID() == id) {
                                        MicroCategories2 category = new MicroCategories2(task.getTaskID(), task.getProjectRevision().getCategoriesComponentID());
                                        category.migrateData(storeList[i]);
                                        newComponents.addElement(category);
                                    }
                                }
                            } else if (storeList[i].endsWith("-UI")) {
                                Enumeration tasksStoreCheckList = tasks.getTasks();
                                while (tasksStoreCheckList.hasMoreElements()) {
                                    Task task = (Task) tasksStoreCheckList.nextElement();
                                    if (task.getProjectRevision().getUserInterfaceComponentID() == id) {
                                        MicroUserInterface2 userInterface = new MicroUserInterface2(task.getTaskID(), task.getProjectRevision().getUserInterfaceComponentID());
                                        userInterface.migrateData(storeList[i]);
                                        newComponents.addElement(userInterface);
                                    }
                                }
                            } else if (storeList[i].endsWith("-VARDEFS")) {
                                Enumeration tasksStoreCheckList = tasks.getTasks();
                                while (tasksStoreCheckList.hasMoreElements()) {
                                    Task task = (Task) tasksStoreCheckList.nextElement();
                                    if (task.getProjectRevision().getVariablesComponentID() == id) {
                                        MicroVariableDefinitions2 varDef = new MicroVariableDefinitions2(task.getTaskID(), task.getProjectRevision().getVariablesComponentID());
                                        varDef.migrateData(storeList[i]);
                                        newComponents.addElement(varDef);
                                    }
                                }
                            }
                        }
                    }
                }
                // The component list is replaced with only the migrated components.
                setProjectComponents(newComponents);

                // Old stores are deleted only after all data has been copied and the component
                // list saved.
                for (int i = 0; i < storeList.length; i++) {
                    if (storeList[i].endsWith("-CATS") || storeList[i].endsWith("-UI") || storeList[i].endsWith("-VARDEFS")) {
                        try {
                            RecordStore.deleteRecordStore(storeList[i]);
                        } catch (Exception e) {
                            // Do nothing, this store might not exist
                        }
                    }
                }

                // The server URL is read from the settings store and copied into the device store,
                // where getDefaultServerUrl() looks for it.
                setServiceURL(getSetting("SODA-SERVERURL", BrandManager.getDefaultServerURL()));
                setDeviceSetting("SODA_DEVICE_V30_MIGRATION", 1);
            } catch (IOException ex) {
                SODALogger.logError("Failed to migrate task from pre-v3", ex);
            }
        }
    }

    /**
     * Tried in order: the telephony device ID ("PHONE_" prefix), then the Wi-Fi MAC address
     * ("WIFI_"), then a random 42-character string ("CUSTOM_"). An all-zero device ID also takes
     * the random path.
     */
    private String checkHardwareID() {
        // assess hardware ID
        String hardwareID;
        TelephonyManager tManager = (TelephonyManager) ((AndroidMidlet)getClientContext()).getMidletBridge().getSystemService("phone");
        if(tManager != null && tManager.getDeviceId()!= null ) {
            if (tManager.getDeviceId().equalsIgnoreCase("000000000000000")) {
                hardwareID = "CUSTOM_" + GeneralUtils.GenerateRandomString(42);
            } else {
                hardwareID = "PHONE_" + tManager.getDeviceId();
            }
        } else {
            WifiManager wifiManager = (WifiManager)((AndroidMidlet)getClientContext()).getMidletBridge().getSystemService("wifi");
            if(wifiManager != null && wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getMacAddress() != null) {
                hardwareID = "WIFI_" + wifiManager.getConnectionInfo().getMacAddress();
            } else {
               hardwareID = "CUSTOM_" + GeneralUtils.GenerateRandomString(42);
            }
        }
        // A failure to persist is only logged, and the computed ID is still returned.
        try{
            setDeviceSetting("SODA_DEVICE_HARDWARE_ID", hardwareID);
        } catch (Exception ex) {
              SODALogger.logError("Failed to set hardware ID", ex);
        }
        return hardwareID;
    }

    public Date getLastConnectionTime() {
        // The stored value 0 means "never", and it maps to null.
        return m_lastConnectionTime==0? null:new Date(m_lastConnectionTime);
    }

    public void setLastConnectionTime(long time) throws IOException {
        updateSetting("SODA_SETTINGS_LAST_CONNECTION_TIME", time);

        m_lastConnectionTime = time;
    }

    public Date getLastGPSCapturedTime() {
        // Unlike getLastConnectionTime(), 0 is not mapped to null; it gives the epoch date.
        return new Date(m_lastGPSCapturedTime);
    }

    public void setLastGPSCapturedTime(long time) throws IOException {
        updateSetting("SODA_SETTINGS_LAST_GPS_CAPTURED_TIEM", time);

        m_lastGPSCapturedTime = time;
    }

    public String getLastGPSCapturedLocation() {
        return m_lastGPSLocation;
    }

    public void setLastGPSCapturedLocation(double latitude, double longitude) throws IOException {
        // Stored as "latitude;longitude", for example 51.5 and -0.12 become "51.5;-0.12".
        String location = latitude + ";" + longitude;
        updateSetting("SODA_SETTING_LAST_GPS_LOCATION", location);

        m_lastGPSLocation = location;
    }

    public boolean isManagedUser() {
        return m_isManagedUser;
    }

    public void setManageUser(boolean managed) throws IOException {
        updateSetting("SODA_SETTINGS_IS_MANAGED", managed? 1:0);

        m_isManagedUser = managed; 
    }

    /**
     * Loads into the background sync manager's existing list. If nothing is stored, that list is
     * left unchanged.
     */
    public synchronized void reloadSyncActionList() throws IOException {
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_SYNCACTIONLIST"));
        if( index >= 0 ) {
            DataInputStream dos = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, index)));
            dos.readUTF();
            getClientContext().getBackgroundSyncManager().getActionList().deserialize(dos);
        }
    }

    public synchronized void saveSyncActionList(BackgroundSyncActionList actionList) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF("SODA_SETTING_SYNCACTIONLIST");
        actionList.serialize(dos, 4);
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_SYNCACTIONLIST"));
        if( index >= 0 ) {
            MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

    public void addSyncLogFullDataStorage(){
        StringBuffer sb = new StringBuffer();
        sb.append("Full data Stroage: \n");
        MicroClientFileDataSource source = ((MicroClientFileDataSource)getClientContext().getClientDataSource());
        String root;
        root = source.getRoot();
        sb.append(root);
        sb.append("\n");
        sb.append(source.getDirectoryPath(source.getRoot(), 1));
        addSyncLogItem(sb.toString(), "", null, false);
    }

    public void addSyncLogSavingMedia(Response response, Variable var) {
        StringBuffer sb = new StringBuffer();
        sb.append("Media file is saved: \n");
        sb.append(MicroUtils.getDetailInfo(response, var, getClientContext()));
        addSyncLogItem(sb.toString(), "", null, false);
    }

    public void addSyncLogUploadingMedia(Response response, Variable var) {
        StringBuffer sb = new StringBuffer();
        sb.append(MicroUtils.getDetailInfo(response, var, getClientContext()));
        addSyncLogItem("Captured file cannot be found on device.", sb.toString(), new DoesNotExistException(""));
    }

    public void addSyncLogItem(String info) {
        addSyncLogItem(info, null);
    }

    public void addSyncLogItem(String info, Exception error) {
        addSyncLogItem(info, "", error);
        if (error != null) {
            SODALogger.logError(getClientContext(), info, error);
        }
    }

    public void addSyncLogItem(String info, String hiddenInfo, Exception error) {
        addSyncLogItem(info, hiddenInfo, error, true);
        if (error != null) {
            SODALogger.logError(getClientContext(), info, hiddenInfo, error);
        }
    }
    
    /**
     * Every add first trims the store through clearSyncLogStore(). The count therefore stays near
     * MAX_LOGSIZE, or the store is recreated once it passes MAX_MIGRATE_LOGSIZE.
     */
    public void addSyncLogItem(String info, String hiddenInfo, Exception error, boolean showOnScreen) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            ClientLogItem logItem = new ClientLogItem(info, error);
            logItem.setHiddenInfo(hiddenInfo);
            logItem.setShowOnScreen(showOnScreen);
            logItem.serialize(dos, 4);

            clearSyncLogStore();
            MicroUtils.addRecord(m_syncLogStore, baos.toByteArray());

        } catch (IOException ex) {
            SODALogger.logError("Failed to add sync log", ex);
        }
    }

    /**
     * Above MAX_MIGRATE_LOGSIZE (300), the store is deleted and reopened empty. Above MAX_LOGSIZE
     * (100), the surplus is removed in enumeration order: with 150 records, 50 are deleted and 100
     * remain.
     */
    public void clearSyncLogStore() {
        try {
            int totalLogs = m_syncLogStore.getNumRecords();
            // Recreate the store when it grows too large, otherwise trim it down to MAX_LOGSIZE records.
            if (totalLogs > MAX_MIGRATE_LOGSIZE) {
                try {
                    if (m_syncLogStore != null) {
                        m_syncLogStore.closeRecordStore();
                    }
                    RecordStore.deleteRecordStore(SYNCLOG_STORE);
                } catch (Exception e) {
                    SODALogger.logError("Failed to delete record store - SODA-SYNCLOG", e);
                }
                try{
                    // The field must point at the reopened store, because callers keep using
                    // m_syncLogStore after this method returns.
                    m_syncLogStore = RecordStore.openRecordStore(SYNCLOG_STORE, true);
                } catch (RecordStoreException ex) {
                    throw new IOException("Failed to open syc log store: " + ex.toString());
                }
            }

            else if(totalLogs > MAX_LOGSIZE){
                RecordEnumeration logIter = m_syncLogStore.enumerateRecords(null, null, false);
                for (int i = MAX_LOGSIZE ; i< totalLogs; i++) {
                    int recordID = logIter.nextRecordId();
                    m_syncLogStore.deleteRecord(recordID);
                }
            }

        } catch (Exception e) {
            SODALogger.logError("Failed to clear synclog store", e);
        }
    }
    
    public RecordStore getSyncLogStore(){
        return m_syncLogStore;
    }

    /**
     * Gets the messages in the outbox folder.
     *
     * @return The messages in the outbox folder
     *
     * @exception IOException If an error occurs.
     */
    public MessageList getMessagesOutbox() throws IOException {
        final MessageList messages = new MessageList();
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_OUTBOX"));
        if( index >= 0 ) {
            DataInputStream dos = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, index)));
            dos.readUTF();
            messages.deserialize(dos);
        }
        return messages;
    }

    /**
     * Saves messages into the outbox.
     *
     * @param messages The messages to save to the outbox
     *
     * @exception IOException If an error occurs.
     */
    public void saveMessagesOutbox(MessageList messages) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF("SODA_SETTING_OUTBOX");
        messages.serialize(dos, 4);
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_OUTBOX"));
        if( index >= 0 ) {
            MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

    public void addSystemMessage(int type, String projectName) {
        try {
            Message message = new Message();
            message.setCreated(new Date());
            message.setSenderUserName(Locale.get(312));
            message.setSubject(projectName);
            switch (type) {
                case SYSTEM_MESSAGE_TYPE_NEW_RESPONSE:
                    message.setBody(Locale.get(316));
                    break;
                case SYSTEM_MESSAGE_TYPE_UPDATE_TASK:
                    message.setBody(Locale.get(314));
                    break;
                case SYSTEM_MESSAGE_TYPE_NEW_TASK:
                    message.setBody(Locale.get(313));
                    break;
            }

            // Takes the next lower ID. With the initial counter of -1, the first system message
            // gets -2, and the counter is saved before the message.
            int currentSystemMessageCount = getSystemMessageIDCounter();
            currentSystemMessageCount = currentSystemMessageCount - 1;
            message.setMessageID(currentSystemMessageCount);
            setSystemMessageIDCounter(currentSystemMessageCount);

            MessageList list = getMessagesSystem();
            list.addMessage(message);
            saveMessagesSystem(list);
            
            // Tells the open task list and message screens to refresh, using notification code 6.
            getClientContext().getFormUpdater().notifyForms(new String[]{"TaskList", "MessageInbox", "MessageHome"}, 6);

            // Used as the banner title only if the branded, localized title cannot be built.
            String sodaMessage = "SODA New Message";
            try {
                sodaMessage = BrandManager.getName() + " " + Locale.get(315);
            } catch (Exception e) {
            }
            // The message ID is used as the notification ID, so each system message gets its own
            // banner.
            addNotificationBanner(message.getMessageID(), sodaMessage, "");

        } catch (Exception e) {
            SODALogger.logError("Failed to add system message", e);
        }
    }
    
    public void addNotificationBanner(int id, String title, String body){
        AndroidMidlet midlet = AndroidMidlet.getMidlet();
        // The condition reads as (midlet present and paused) or device locked. A banner is shown
        // only when the app is not in the foreground.
        if( midlet != null && midlet.isPaused() || AndroidLockReceiver.isLocked() ) {
            // Show the notification banner:
            Context context = AndroidApplicationContext.getContext();
            int icon = context.getResources().getIdentifier("icon_dot_png", "raw", BrandManager.getAndroidPackage());

            NotificationManager manager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent( context, AndroidMidletActivity.class );
            // The ID is also the request code, so each banner keeps its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes one that already exists.
            PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification =
                new Notification(icon, title, System.currentTimeMillis());
            notification.setLatestEventInfo(
                context,
                title,
                body, pending);
            notification.defaults = Notification.DEFAULT_ALL;
            // FLAG_AUTO_CANCEL removes the banner once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            manager.notify(id, notification);
        }
    }

    /**
     * Gets the messages in the system folder.
     *
     * @return The messages in the system folder
     *
     * @exception IOException If an error occurs.
     */
    public MessageList getMessagesSystem() throws IOException {
        final MessageList messages = new MessageList();
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_SYSTEM_MESSAGE"));
        if( index >= 0 ) {
            DataInputStream dos = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, index)));
            dos.readUTF();
            messages.deserialize(dos);
        }
        return messages;
    }

    /**
     * Saves messages into the system folder.
     *
     * @param messages The messages to save to the system folder
     *
     * @exception IOException If an error occurs.
     */
    public void saveMessagesSystem(MessageList messages) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF("SODA_SETTING_SYSTEM_MESSAGE");
        messages.serialize(dos, 4);
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_SYSTEM_MESSAGE"));
        if( index >= 0 ) {
            MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

    /**
     * Gets the messages in the inbox folder.
     *
     * @return The messages in the inbox folder
     *
     * @exception IOException If an error occurs
     */
    public MessageList getMessagesInbox() throws IOException {
        final MessageList messages = new MessageList();
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_INBOX"));
        if( index >= 0 ) {
            DataInputStream dos = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, index)));
            dos.readUTF();
            messages.deserialize(dos);
        }
        return messages;
    }

    /**
     * Saves messages into the inbox.
     *
     * @param messages The messages to save to the inbox
     *
     * @exception IOException If an error occurs
     */
    public void saveMessagesInbox(MessageList messages) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF("SODA_SETTING_INBOX");
        messages.serialize(dos, 4);
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_INBOX"));
        if( index >= 0 ) {
            MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

    /**
     * Gets the messages in the sentbox folder.
     *
     * @return The messages in the sentbox folder
     *
     * @exception IOException If an error occurs.
     */
    public MessageList getMessagesSentbox() throws IOException {
        final MessageList messages = new MessageList();
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_SENTBOX"));
        if( index >= 0 ) {
            DataInputStream dos = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, index)));
            dos.readUTF();
            messages.deserialize(dos);
        }
        return messages;
    }

    /**
     * Saves messages into the sentbox.
     *
     * @param messages The messages to save to the sentbox
     *
     * @exception IOException If an error occurs
     */
    public void saveMessagesSentbox(MessageList messages) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF("SODA_SETTING_SENTBOX");
        messages.serialize(dos, 4);
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_SENTBOX"));
        if( index >= 0 ) {
            MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

    /**
     * Gets the number of unread messages
     *
     * @return The number of unread messages
     *
     * @exception IOException If an error occurs
     */
    public int getUnreadMessageCount() throws IOException {
        // Status 0 counts as unread. Both the inbox and the system folder are counted.
        MessageList inbox = getMessagesInbox();
        Message message;
        int unReadMessages = 0;

        for( Enumeration iter = inbox.getMessages(); iter.hasMoreElements(); ) {
            message = (Message)iter.nextElement();
            if (message.getStatus() == 0) {
                unReadMessages++;
            }
        }

        MessageList system = getMessagesSystem();
        for( Enumeration iter = system.getMessages(); iter.hasMoreElements(); ) {
            message = (Message)iter.nextElement();
            if (message.getStatus() == 0) {
                unReadMessages++;
            }
        }

        return unReadMessages;
    }

    /**
     * Gets the number of unsent messages.
     *
     * @return The number of unsent messages
     *
     * @exception IOException If an error occurs
     */
    public int getUnsentMessageCount() throws IOException {
        MessageList outbox = getMessagesOutbox();
        return outbox.getNumMessages();
    }

    /**
     * Gets a VariableDefinitions object for the specified task.
     *
     * @param task The task to get the variable definitions object for.
     *
     * @return A VariableDefinitions object.
     */
    public VariableDefinitions getVariableDefinitions(Task task) {
        return new MicroVariableDefinitions2(task.getTaskID(), task.getProjectRevision().getVariablesComponentID());
    }

    /**
     * Gets a Categories object for the specified task.
     *
     * @param task The task to get the categories object for.
     *
     * @return A Categories object.
     */
    public Categories getCategories(Task task) {
        return new MicroCategories2(task.getTaskID(), task.getProjectRevision().getCategoriesComponentID());
    }

    /**
     * Gets a UserInterface object for the specified task.
     *
     * @param task The task to get the user interface object for.
     *
     * @return A UserInterface object.
     */
    public UserInterface getUserInterface(Task task) {
        return new MicroUserInterface2(task.getTaskID(), task.getProjectRevision().getUserInterfaceComponentID());
    }

    /**
     * Gets the responses from storage.
     *
     * @param query The query to use to determine which responses to return.
     *
     * @return The responses matching the given query.
     *
     * @exception IOException If an error occurs.
     */
    public ResponseList getResponses(ResponseQuery query) throws IOException {
        try {
            final ResponseList responses = new ResponseList();

            // A null comparator leaves the order of results to the record store.
            RecordEnumeration iter = m_responseStore.enumerateRecords(new ResponseQueryFilter(query), null, false);
            while( iter.hasNextElement() ) {
                Response response = new Response();
                MicroUtils.deserialize(response, iter.nextRecord());

                responses.addResponse(response);
            }
            iter.destroy();
            return responses;
        } catch( Exception e ) {
            // Any failure, including a runtime one raised inside a filter, is reported as an
            // IOException.
            throw new IOException(e.toString());
        }
    }

    /**
     * Determines whether the response specified by the given identifier exists in storage.
     *
     * @param responseID The VM identifier of the response to check for.
     *
     * @return True if the response exists in storage, false if not.
     *
     * @exception IOException If an error occurs.
     */
    public boolean hasResponse(int responseID) throws IOException {
        return MicroUtils.findRecord(m_responseStore, new ResponseIDFilter(responseID)) >= 0;
    }

    /**
     * Increments and gets the next response number for the specified project.
     *
     * @param projectID The project identifier to generate the next response number for.
     *
     * @return The next available response number for the specified project.
     *
     * @exception IOException If an error occurs.
     */
    public int getNextProjectResponseNum(int projectID) throws IOException {
        // Each project keeps its own counter. The first call for a project returns 1, and the
        // incremented value is saved before it is returned.
        String setting = "SODA_SETTING_RESPONSE_COUNT_" + projectID;

        int count = getSetting(setting, 0);
        count++;
        updateSetting(setting, count);

        return count;
    }
    
    /**
     * Decrements and gets the next message id for current User.
     *
     * @return The next available message id for current user.
     *
     * @exception IOException If an error occurs.
     */
    public int getNextMessageID() throws IOException{
        String setting = "SODA_SETTINGS_CURRENT_MESSAGEID";
        
        // Counts down from 0, so the first ID is -1, then -2, and so on.
        int count = getSetting(setting, 0);
        count--;
        updateSetting(setting, count);
        
        return count;
    }

    /**
     * Gets the quit password for the specified project on this device.
     *
     * @param projectID The project identifier to get the quit password for.
     *
     * @return The current quit password for the specified project.
     *
     * @exception IOException If an error occurs.
     */
    public String getQuitPassword(int projectID) throws IOException {
        String setting = "SODA_SETTING_PROJECT_QUIT_PASSWORD_" + projectID;
        return getSetting(setting, null);
    }

    /**
     * Sets the quit password for the specified project on this device.
     *
     * @param projectID The project identifier to set the quit password for.
     * @param password The quit password for the specified project.
     *
     * @exception IOException If an error occurs.
     */
    public void setQuitPassword(int projectID, String password) throws IOException {
        String setting = "SODA_SETTING_PROJECT_QUIT_PASSWORD_" + projectID;

        // A null or empty password removes the setting, so getQuitPassword() then returns null.
        if (password == null || password.length() == 0)
        {
            removeSetting(setting);
        }
        else
        {
            updateSetting(setting, password);
        }
    }

    /**
     * Gets a list of the project components on this device.
     *
     * @return A list of project components on this device.
     *
     * @exception IOException If an error occurs.
     */
    public Vector getProjectComponents() throws IOException {
        Vector components = new Vector();
        int componentID;
        int componentType;
        int taskID;
        ProjectComponent component;

        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_PROJECT_COMPONENTS"));
        if( index>=0 ) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, index)));
            dis.readUTF();
            // Layout: a count, then for each component its ID, type and task ID as ints.
            // setProjectComponents() writes the same order.
            int size = dis.readInt();
            for( int i=0; i<size; i++ ) {
                componentID = dis.readInt();
                componentType = dis.readInt();
                taskID = dis.readInt();

                component = null;
                // Types 1, 2 and 3 are variable definitions, categories and user interface.
                // Records with any other type are dropped on read.
                switch (componentType)
                {
                    case 1:
                        component = new MicroVariableDefinitions2(taskID, componentID);
                        break;
                    case 2:
                        component = new MicroCategories2(taskID, componentID);
                        break;
                    case 3:
                        component = new MicroUserInterface2(taskID, componentID);
                        break;
                    default:
                        break;
                }

                if (component != null) {
                    components.addElement(component);
                }
            }
        }

        return components;
    }

    /**
     * Adds a project component to this phone.
     *
     * @param component The project component to add.
     *
     * @exception IOException If an error occurs.
     */
    public void addProjectComponent(ProjectComponent component) throws IOException {
        Vector components = getProjectComponents();
        components.addElement(component);
        setProjectComponents(components);
    }

    /**
     * Removes a project component from this phone.
     *
     * @param component The project component to remove.
     *
     * @exception IOException If an error occurs.
     */
    public void removeProjectComponent(ProjectComponent component) throws IOException {
        ProjectComponent deviceComponent;

        Vector components = getProjectComponents();
        // Every entry with a matching component ID is removed. The i-- makes the loop recheck the
        // element that shifted into slot i.
        for( int i=0; i<components.size(); i++ ) {
            deviceComponent = (ProjectComponent)components.elementAt(i);
            if( deviceComponent.getComponentID()==component.getComponentID() ) {
                components.removeElementAt(i);
                i--;
            }
        }

        setProjectComponents(components);
    }

    /**
     * Sets the list of project components on this device.
     *
     * @param components A list of project components on this device.
     *
     * @exception IOException If an error occurs.
     */
    private void setProjectComponents(Vector components) throws IOException {
        ProjectComponent component;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF("SODA_SETTING_PROJECT_COMPONENTS");
        dos.writeInt(components.size());

        for( Enumeration iter=components.elements(); iter.hasMoreElements(); ) {
            component = (ProjectComponent)iter.nextElement();
            dos.writeInt(component.getComponentID());
            dos.writeInt(component.getComponentType());
            dos.writeInt(component.getTaskID());
        }

        // The flush ensures all ints are in the buffer before toByteArray().
        dos.flush();

        MicroUtils.setRecord(m_settingsStore, new SettingFilter("SODA_SETTING_PROJECT_COMPONENTS"), baos.toByteArray());
    }

    /**
     * Determines whether a VariableDefinitions object is present on this phone.
     *
     * @param varDefs The VariableDefinitions object to check for.
     *
     * @return True if the VariableDefinitions object is present on this phone, false if not.
     *
     * @exception IOException If an error occurs.
     */
    public boolean hasVariableDefinitions(VariableDefinitions varDefs) throws IOException {
        // Only MicroVariableDefinitions2 instances are accepted, as returned by
        // getVariableDefinitions(); any other type throws a ClassCastException. The same holds for
        // the categories and user interface methods below.
        MicroVariableDefinitions2 varDefs2 = (MicroVariableDefinitions2)varDefs;
        return varDefs2.exists();
    }

    /**
     * Determines whether the unencrypted data exists on the file system.
     *
     * @param varDefs The VariableDefinitions object to check for.
     *
     * @return True if the unencrypted data exists on the file system, false if not.
     *
     * @exception IOException If an error occurs.
     */
    public boolean hasRawVariableDefinitions(VariableDefinitions varDefs) throws IOException {
        MicroVariableDefinitions2 varDefs2 = (MicroVariableDefinitions2)varDefs;
        return varDefs2.rawExists();
    }

    /**
     * Opens a VariableDefinitions object for use.
     *
     * @param varDefs The VariableDefinitions object to open.
     *
     * @exception IOException If an error occurs.
     */
    public void openVariableDefinitions(VariableDefinitions varDefs) throws IOException {
        MicroVariableDefinitions2 varDefs2 = (MicroVariableDefinitions2)varDefs;
        varDefs2.open();
    }

    /**
     * Closes a VariableDefinitions object.
     *
     * @param varDefs The VariableDefinitions object to close.
     *
     * @exception IOException If an error occurs.
     */
    public void closeVariableDefinitions(VariableDefinitions varDefs) throws IOException {
        MicroVariableDefinitions2 varDefs2 = (MicroVariableDefinitions2)varDefs;
        varDefs2.close();
    }

    /**
     * Deletes a VariableDefinitions object, whether it is open or closed. For use when the
     * object may not be opened, but you want to ensure that it is deleted.
     *
     * @param varDefs The VariableDefinitions object to delete.
     *
     * @exception IOException If an error occurs.
     */
    public void deleteVariableDefinitions(VariableDefinitions varDefs) throws IOException {
        MicroVariableDefinitions2 varDefs2 = (MicroVariableDefinitions2)varDefs;
        varDefs2.delete();
        // The stored data is deleted before the component entry, so a failure in delete() leaves
        // the entry listed.
        removeProjectComponent(varDefs2);
    }

    /**
     * Deletes a VariableDefinitions object, whether it is open or closed. For use when the
     * object may not be opened, but you want to ensure that it is deleted, and supporting removal
     * of the unencrypted data from flash if necessary.
     *
     * @param varDefs The VariableDefinitions object to delete.
     *
     * @exception IOException If an error occurs.
     */
    public void deleteVariableDefinitions(VariableDefinitions varDefs, boolean raw) throws IOException {
        MicroVariableDefinitions2 varDefs2 = (MicroVariableDefinitions2)varDefs;
        varDefs2.delete(raw);
        removeProjectComponent(varDefs2);
    }

    /**
     * Determines whether a Categories object is present on this phone.
     *
     * @param cats The Categories object to check for.
     *
     * @return True if the Categories object is present on this phone, false if not.
     *
     * @exception IOException If an error occurs.
     */
    public boolean hasCategories(Categories cats) throws IOException {
        MicroCategories2 cats2 = (MicroCategories2)cats;
        return cats2.exists();
    }

    /**
     * Determines whether the unencrypted data exists on the file system.
     *
     * @param categories The Categories object to check for.
     *
     * @return True if the unencrypted data exists on the file system, false if not.
     *
     * @exception IOException If an error occurs.
     */
    public boolean hasRawCategories(Categories categories) throws IOException {
        MicroCategories2 cats2 = (MicroCategories2)categories;
        return cats2.rawExists();
    }

    /**
     * Opens a Categories object for use.
     *
     * @param categories The Categories object to open.
     *
     * @exception IOException If an error occurs.
     */
    public void openCategories(Categories categories) throws IOException {
        MicroCategories2 cats2 = (MicroCategories2)categories;
        cats2.open();
    }

    /**
     * Closes a Categories object.
     *
     * @param categories The Categories object to close.
     *
     * @exception IOException If an error occurs.
     */
    public void closeCategories(Categories categories) throws IOException {
        MicroCategories2 cats2 = (MicroCategories2)categories;
        cats2.close();
    }

    /**
     * Deletes a Categories object, whether it is open or closed. For use when the
     * object may not be opened, but you want to ensure that it is deleted.
     *
     * @param categories The Categories object to delete.
     *
     * @exception IOException If an error occurs.
     */
    public void deleteCategories(Categories categories) throws IOException {
        MicroCategories2 cats2 = (MicroCategories2)categories;
        cats2.delete();
        removeProjectComponent(cats2);
    }

    /**
     * Deletes a Categories object, whether it is open or closed. For use when the
     * object may not be opened, but you want to ensure that it is deleted, and supporting
     * removal of the unencrypted data from flash if necessary.
     *
     * @param categories The Categories object to delete.
     *
     * @exception IOException If an error occurs.
     */
    public void deleteCategories(Categories categories, boolean raw) throws IOException {
        MicroCategories2 cats2 = (MicroCategories2)categories;
        cats2.delete(raw);
        removeProjectComponent(cats2);
    }

    /**
     * Determines whether a UserInterface object is present on this phone.
     *
     * @param ui The UserInterface object to check for.
     *
     * @return True if the UserInterface object is present on this phone, false if not.
     *
     * @exception IOException If an error occurs.
     */
    public boolean hasUserInterface(UserInterface ui) throws IOException {
        MicroUserInterface2 ui2 = (MicroUserInterface2)ui;
        return ui2.exists();
    }

    /**
     * Determines whether the unencrypted data exists on the file system.
     *
     * @param ui The UserInterface object to check for.
     *
     * @return True if the unencrypted data exists on the file system, false if not.
     *
     * @exception IOException If an error occurs.
     */
    public boolean hasRawUserInterface(UserInterface ui) throws IOException {
        MicroUserInterface2 ui2 = (MicroUserInterface2)ui;
        return ui2.rawExists();
    }

    /**
     * Opens a UserInterface object for use.
     *
     * @param ui The UserInterface object to open.
     *
     * @exception IOException If an error occurs.
     */
    public void openUserInterface(UserInterface ui) throws IOException {
        MicroUserInterface2 ui2 = (MicroUserInterface2)ui;
        ui2.open();
    }

    /**
     * Opens the unencrypted version of file for use.
     *
     * @param ui The UserInterface object to open the deserializer in.
     *
     * @exception IOException If an error occurs.
     */
    public void openRawUserInterface(UserInterface ui) throws IOException {
        MicroUserInterface2 ui2 = (MicroUserInterface2)ui;
        ui2.openRaw();
    }

    /**
     * Closes a UserInterface object.
     *
     * @param ui The UserInterface object to close.
     *
     * @exception IOException If an error occurs.
     */
    public void closeUserInterface(UserInterface ui) throws IOException {
        MicroUserInterface2 ui2 = (MicroUserInterface2)ui;
        ui2.close();
    }

    /**
     * Deletes a UserInterface object, whether it is open or closed. For use when the
     * object may not be opened, but you want to ensure that it is deleted.
     *
     * @param ui The UserInterface object to delete.
     *
     * @exception IOException If an error occurs.
     */
    public void deleteUserInterface(UserInterface ui) throws IOException {
        MicroUserInterface2 ui2 = (MicroUserInterface2)ui;
        ui2.delete();
        removeProjectComponent(ui2);
    }

    /**
     * Deletes a UserInterface object, whether it is open or closed. For use when the
     * object may not be opened, but you want to ensure that it is deleted, and supporting
     * removal of the unencrypted data from flash if necessary.
     *
     * @param ui The UserInterface object to delete.
     *
     * @exception IOException If an error occurs.
     */
    public void deleteUserInterface(UserInterface ui, boolean raw) throws IOException {
        MicroUserInterface2 ui2 = (MicroUserInterface2)ui;
        ui2.delete(raw);
        removeProjectComponent(ui2);
    }

    /**
     * Get the VariableCollection object for the specified response.
     *
     * @param response The response to get the variable collection for.
     *
     * @return The VariableCollection object for the specified response.
     *
     * @exception IOException If a general I/O error occurred.
     */
    public Variables getVariables(Response response) throws IOException {
        return new MicroFlushVariables(response);
    }

    /**
     * Open a VariableCollection for use.
     *
     * @param variables The VariableCollection object to open.
     * @param create True if the underlying data should be created if not already present, false if not.
     *
     * @exception IOException If a general I/O error occurred.
     */
    public void openVariables(Variables variables, boolean create) throws IOException {
        ((MicroFlushVariables)variables).open(create);
    }

    /**
     * Close a VariableCollection object.
     *
     * @param variables The VariableCollection object to close.
     */
    public void closeVariables(Variables variables) throws IOException {
        ((MicroFlushVariables)variables).close();
    }

    /**
     * Delete a VariableCollection object, whether it is open or closed.
     *
     * @param variables The VariableCollection object to delete.
     */
    public void deleteVariables(Variables variables) throws IOException {
        ((MicroFlushVariables)variables).delete();
    }

    /**
     * Flush data from a VariableCollection object to the storage system.
     *
     * @param variables The VariableCollection object to flush.
     */
    public void flushVariables(Variables variables) throws IOException {
        ((MicroFlushVariables)variables).flush();
    }

    /**
     * Get a FormStack object for the specified response.
     *
     * @param response The response to get the form stack for.
     *
     * @return The FormStack object for the specified response.
     */
    public FormStack getFormStack(Response response) throws IOException {
        return new MicroFlushFormStack(response);
    }

    /**
     * Open a form stack object for use.
     *
     * @param formStack The form stack to open.
     * @param create True if the underlying data should be created, false if not.
     */
    public void openFormStack(FormStack formStack, boolean create) throws IOException {
        ((MicroFlushFormStack)formStack).open(create);
    }

    /**
     * Close a form stack object.
     *
     * @param formStack The form stack to close.
     */
    public void closeFormStack(FormStack formStack) throws IOException {
        ((MicroFlushFormStack)formStack).close();
    }

    /**
     * Delete a form stack object, whether it is open or closed.
     *
     * @param formStack The form stack to delete.
     */
    public void deleteFormStack(FormStack formStack) throws IOException {
        ((MicroFlushFormStack)formStack).delete();
    }

    /**
     * Flush data from a form stack to the storage system.
     *
     * @param formStack The form stack to flush.
     */
    public void flushFormStack(FormStack formStack) throws IOException {
        ((MicroFlushFormStack)formStack).flush();
    }

    /**
     * Read whether the user has accepted the application license or not.
     *
     * @return True if the user has accepted the application license, false if not.
     */
    public boolean hasAcceptedLicense() throws IOException {
        return m_licenseAcceptance==1;
    }

    /**
     * Sets whether the user has accepted the application license or not.
     *
     * @param accepted True if the user has accepted the application license, false if not.
     */
    public void setAcceptedLicense(boolean accepted) throws IOException {
        int i = (accepted? 1:0);
        updateSetting("SODA_SETTING_LICENSE_AGREEMENT", i);
        m_licenseAcceptance = i;
    }

    /**
     * Plays the alarm sound on the device.
     */
    public void playAlarmSound() {
        try{
            MicroClientGUI clientGUI = (MicroClientGUI)getClientContext().getClientGUI();
            Display display = clientGUI.getDisplay();
            display.vibrate(5);
            display.flashBacklight(1);
            AlertType.ALARM.playSound(display);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Gets the response with the specified VM identifier from this phone.
     *
     * @param responseID The response identifier to get a response object for.
     *
     * @return The response object specified by the given response identifier.
     *
     * @exception IOException If a general I/O error occurred.
     */
    public Response getResponse(int responseID) throws IOException {
        Response response = new Response();
        MicroUtils.deserialize(response, MicroUtils.getRecord(m_responseStore, new ResponseIDFilter(responseID)));
        return response;
    }

    /**
     * Gets the response with the specified server and client identifiers from this phone.
     *
     * @param clientID The client response identifier to get a response object for.
     * @param projectID The project identifier for the response.
     *
     * @return The response object specified by the given response identifiers.
     *
     * @exception IOException If a general I/O error occurred.
     */
    private Response getResponse(int clientID, int projectID) throws IOException {
        Response response = new Response();
        MicroUtils.deserialize(response, MicroUtils.getRecord(m_responseStore, new ResponseFilter(projectID,clientID)));
        return response;
    }

    /**
     * Persist a response to storage on this phone.
     *
     * @param response The response object to persist.
     *
     * @exception IOException If a general I/O error occurred.
     */
    public void saveResponse(Response response) throws IOException {
        // A response is keyed by project ID and client ID. Saving updates the matching record or
        // adds a new one.
        int index = MicroUtils.findRecord(m_responseStore, new ResponseFilter(response.getProjectID(), response.getClientID()));
        if( index >= 0 ) {
            MicroUtils.updateRecord(m_responseStore, index, MicroUtils.serialize(response, 4));
        }
        else {
            MicroUtils.addRecord(m_responseStore, MicroUtils.serialize(response, 4));
        }
    }

    /**
     * Delete a response from storage on this phone.
     *
     * @param response The response object to delete.
     *
     * @exception IOException If a general I/O error occurred.
     */
    public void deleteResponse(Response response) throws IOException {
        // Removes every record with this project and client ID pair.
        MicroUtils.removeRecords(m_responseStore, new ResponseFilter(response.getProjectID(), response.getClientID()));
    }

    public int getResponseCount(ResponseQuery query) throws IOException {
        try {
            RecordEnumeration enumerator = m_responseStore.enumerateRecords(new ResponseQueryFilter(query), null, false);
            int result = enumerator.numRecords();
            enumerator.destroy();
            return result;
        } catch( Exception e ) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Candidates are complete, terminated or disqualified responses for the same task. A record
     * matches when its created time is within 3 ms and its client ID is equal. Only the first
     * match is deleted.
     */
    public void removeModifiedResponseHistory( Response responseToCheck ) throws IOException {
        try {
            ResponseQuery query = new ResponseQuery();
            query.setComplete(true);
            query.setTerminated(true);
            query.setDisqualified(true);
            int recordIDToRemove = -1;

            // Get Response list:
            RecordEnumeration iter = m_responseHistoryStore.enumerateRecords(new ResponseTaskFilter(responseToCheck.getTaskID(), query), null, false);

            // Check list for dupes and remove first found:
            while( iter.hasNextElement() ) {
                try{
                    Response response = new Response();
                    int recordID =  iter.nextRecordId();
                    MicroUtils.deserialize(response, m_responseHistoryStore.getRecord(recordID) );

                    // Checking the creation time within 3 ms, rather than exact equality, allows
                    // for small timing differences in the stored value.
                    if( !(Math.abs(responseToCheck.getCreated().getTime() - response.getCreated().getTime()) < 3 ))
                        continue;
                    if( !(responseToCheck.getClientID() == response.getClientID()))
                        continue;
                    recordIDToRemove = recordID;
                    break;
                }catch (IOException e) {
                    // Skip records that cannot be read as responses.
                }
            }
            // The enumeration is released before the delete, so the record store is not changed
            // while it is being enumerated.
            iter.destroy();
            if ( recordIDToRemove >= 0 ){
                m_responseHistoryStore.deleteRecord(recordIDToRemove);
            }
        } catch( Exception e ) {
            throw new IOException(e.toString());
        }
    }

    public void addResponseHistory(Response response) throws IOException {
        try {
            // If response is modified, then remove the previous modified at that time response and add a modified version.
            if( response.getState() != Response.OPEN )
                removeModifiedResponseHistory(response);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            response.serialize(dos, 4);
            MicroUtils.addRecord(m_responseHistoryStore, baos.toByteArray());
        } catch (IOException ex) {
            SODALogger.logError("Failed to add response history", ex);
        }
    }

    public ResponseHistory getTaskResponseHistory(Task task) throws IOException {
        try {
            ResponseHistory history = new ResponseHistory();
            ResponseQuery query = new ResponseQuery();
            query.setComplete(true);
            query.setTerminated(true);
            query.setDisqualified(true);

            new ResponseList();

            RecordEnumeration iter = m_responseHistoryStore.enumerateRecords(new ResponseTaskFilter(task.getTaskID(), query), null, false);
            while( iter.hasNextElement() ) {
                try{
                    Response response = new Response();
                    MicroUtils.deserialize(response, iter.nextRecord());
                    history.addResponse(response);
                }catch (IOException e) {
                    SODALogger.logError("Failed to add response history", e);
                }
            }
            iter.destroy();
            return history;
        } catch( Exception e ) {
            throw new IOException(e.toString());
        }
        
    }

    /**
     * Gets responses for the given task.
     *
     * @param task The task to get responses for.
     * @param query The query to use for the responses.
     *
     * @return ResponseList The list of filtered responses.
     */
    public ResponseList getTaskResponses(Task task, ResponseQuery query) throws IOException {
        try {
            final ResponseList responses = new ResponseList();

            RecordEnumeration iter = m_responseStore.enumerateRecords(new ResponseTaskFilter(task.getTaskID(), query), null, false);
            // This is a static counter reset on each call. After the call it holds the number of
            // records in this task that could not be deserialized.
            TaskResponsesCorrupted = 0;
            while( iter.hasNextElement() ) {
                try {
                    Response response = new Response();
                    MicroUtils.deserialize(response, iter.nextRecord());
                    // For tasks of type 800, only responses with backcheck status 6 or 12 are listed.
                    if( task.getType() == Task.TYPE_BACKCHECK ) {
                        if( response.getBackcheckStatus() == 6 || response.getBackcheckStatus() == 12 ) {
                            responses.addResponse(response);
                        }
                    }
                    else{
                        responses.addResponse(response);
                    }
                } catch( IOException e ) {
                    TaskResponsesCorrupted++;
                }
            }

            iter.destroy();
            return responses;
        } catch( Exception e ) {

            throw new IOException(e.toString());
        }
    }

    public int getTaskResponseCount(Task task, ResponseQuery query) throws IOException {
        try {
            RecordEnumeration enumerator = m_responseStore.enumerateRecords(new ResponseTaskFilter(task.getTaskID(), query), null, false);
            int result = enumerator.numRecords();
            enumerator.destroy();
            return result;
        } catch( Exception e ) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Determines whether a setting with the specified name exists.
     *
     * @param name The name of the setting to check for the existence of.
     *
     * @return True if the setting exists, false if not.
     */
    public boolean hasSetting(String name) {
        // Any failure during the lookup is reported as "not present".
        boolean result = false;
        try {
            if( MicroUtils.findRecord(m_settingsStore, new SettingFilter(name)) >= 0 ) {
                result = true;
            }
        }
        catch( Exception e ) {
            result = false;
        }
        return result;
    }

    /**
     * Read a setting from the device.
     *
     * @param name The name of the setting to read.
     * @param value The object implementation to contain the setting data.
     *
     * @exception IOException If an error occurs.
     */
    public void readSetting(String name, BinarySerializable value) throws IOException {
        int recordID = MicroUtils.findRecord(m_settingsStore, new SettingFilter(name));
        // A missing setting throws an IOException, unlike the getSetting overloads, which fall
        // back to a default.
        if( recordID<0 ) {
            throw new IOException("Setting " + name + " not found");
        }

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, recordID)));
        dis.readUTF();
        value.deserialize(dis);
    }

    /**
     * Writes a setting to the device.
     *
     * @param name The name of the setting to write.
     * @param value The object implementation to write to the device.
     *
     * @exception IOException If an error occurs.
     */
    public void writeSetting(String name, BinarySerializable value) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeUTF(name);
        value.serialize(dos, 4);

        int recordID = MicroUtils.findRecord(m_settingsStore, new SettingFilter(name));
        if( recordID>=0 ) {
            MicroUtils.updateRecord(m_settingsStore, recordID, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

    /**
     * Get a setting from the device configuration settings.
     *
     * @param name The name of the setting to read.
     * @param def The default value for the setting.
     *
     * @return The specified configuration setting value.
     */
    public String getDeviceSetting(String name, String def) {
        // Device settings live in a separate store from the main settings, and deleteAllData()
        // keeps that store. A missing or unreadable value returns the default.
        try{
            int recordID = MicroUtils.findRecord(m_deviceStore, new SettingFilter(name));
            if( recordID >= 0 ) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_deviceStore, recordID)));
                dis.readUTF();
                def = dis.readUTF();
            }
        }
        catch (IOException e) {
            // ignore
        }
        return def;
    }


    public int getDeviceSetting(String name, int def) {
        try{
            int recordID = MicroUtils.findRecord(m_deviceStore, new SettingFilter(name));
            if( recordID >= 0 ) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_deviceStore, recordID)));
                dis.readUTF();
                def = dis.readInt();
            }
        } catch (IOException e) {

        }
        return def;
    }
    /**
     * Set a setting of the string type to the device store.
     *
     * @param name The name of the setting.
     * @param value The value of the setting to set.
     *
     * @exception IOException If an error occurs.
     */
    public void setDeviceSetting(String name, String value) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeUTF(name);
        dos.writeUTF(value);
        dos.flush();

        int recordID = MicroUtils.findRecord(m_deviceStore, new SettingFilter(name));
        if( recordID>=0 ) {
            MicroUtils.updateRecord(m_deviceStore, recordID, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_deviceStore, baos.toByteArray());
        }
    }
    
    /**
     * Set a setting of the int type to the device store.
     *
     * @param name The name of the setting.
     * @param value The value of the setting to set.
     *
     * @exception IOException If an error occurs.
     */
    public void setDeviceSetting(String name, int value) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeUTF(name);
        dos.writeInt(value);
        dos.flush();

        int recordID = MicroUtils.findRecord(m_deviceStore, new SettingFilter(name));
        if( recordID>=0 ) {
            MicroUtils.updateRecord(m_deviceStore, recordID, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_deviceStore, baos.toByteArray());
        }
    }

    /**
     * Gets the string value of the specified setting.
     *
     * @param name The name of the setting to retrieve the string value for.
     * @param def The default value to return if the setting does not exist.
     *
     * @return The string value of the specified setting.
     */
    public String getSetting(String name, String def) {
        // The value must have been written as UTF. Reading a setting stored as int or long with
        // the wrong getter either fails silently and returns the default, or returns bytes read
        // with the wrong type.
        try {
            int recordID = MicroUtils.findRecord(m_settingsStore, new SettingFilter(name));
            if( recordID>=0 ) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, recordID)));
                dis.readUTF();
                def = dis.readUTF();
            }
        }
        catch( IOException e ) {
            // Ignore
        }
        return def;
    }

    /**
     * Gets the long value of the specified setting.
     *
     * @param name The name of the setting to retrieve the long type value for.
     * @param def The default value to return if the setting does not exist.
     *
     * @return The long value of the specified setting.
     */
    public long getSetting(String name, long def) {
        try {
            int recordID = MicroUtils.findRecord(m_settingsStore, new SettingFilter(name));
            if( recordID>=0 ) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, recordID)));
                dis.readUTF();
                def = dis.readLong();
            }
        }
        catch( IOException e ) {
            // Ignore
        }
        return def;
    }

    /**
     * Gets the int value of the specified setting.
     *
     * @param name The name of the setting to retrieve the int value for.
     * @param def The default value to return if the setting does not exist.
     *
     * @return The int value of the specified setting.
     */
    public int getSetting(String name, int def) {
        try {
            int recordID = MicroUtils.findRecord(m_settingsStore, new SettingFilter(name));
            if( recordID>=0 ) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, recordID)));
                dis.readUTF();
                def = dis.readInt();
            }
        }
        catch( IOException e ) {
            // Ignore
        }
        return def;
    }

    /**
     * Sets the string value of the specified setting.
     *
     * @param name The name of the setting.
     * @param value The value of the setting to set.
     *
     * @exception IOException If an error occurs.
     */
    public void setSetting(String name, String value) throws IOException {
        // These names each have a dedicated setter that also updates the cached field. Routing
        // them through setSetting would leave that field stale until the next open(). The private
        // updateSetting overloads skip this check.
        if( name.equals("SODA-USERNAME") ) {
            throw new IllegalArgumentException("User setUsername to update this setting");
        }
        if( name.equals("SODA-PASSWORD") ) {
            throw new IllegalArgumentException("User setPassword to update this setting");
        }
        if( name.equals("SODA-AUTOSYNC") ) {
            throw new IllegalArgumentException("User setAutoSync to update this setting");
        }
        if( name.equals("SODA-SERVERURL") ) {
            throw new IllegalArgumentException("User setServiceURL to update this setting");
        }
        if( name.equals("SODA-PROXYUSERNAME") ) {
            throw new IllegalArgumentException("User setProxyUsername to update this setting");
        }
        if( name.equals("SODA-PROXYPASSWORD") ) {
            throw new IllegalArgumentException("User setProxyPassword to update this setting");
        }

        if( name.equals("SODA_SETTING_SELECTED_LOCALE") ) {
            throw new IllegalArgumentException("User setApplicationLang to update this setting");
        }

        if( name.equals("SODA_SETTING_DEVICE_CERTIFICATE") ) {
            throw new IllegalArgumentException("User setDeviceCertificate to update this setting");
        }

        if( name.equals("SODA-SERVER-LOCALES-URL") ) {
            throw new IllegalArgumentException("User setLocalesURL to update this setting");
        }

        if( name.equals("SODA_SETTING_VERBOSE_SYNC_LOG") ) {
            throw new IllegalArgumentException("User setVerbosSyncLogging to update this setting");
        }

        updateSetting(name, value);
    }

     /**
     * Sets the string value of the specified setting.
     *
     * @param name The name of the setting.
     * @param value The value of the setting to set.
     *
     * @exception IOException If an error occurs.
     */
    private void updateSetting(String name, String value) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeUTF(name);
        dos.writeUTF(value);
        dos.flush();

        int recordID = MicroUtils.findRecord(m_settingsStore, new SettingFilter(name));
        if( recordID>=0 ) {
            MicroUtils.updateRecord(m_settingsStore, recordID, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

    /**
     * Sets the int value of the specified setting.
     *
     * @param name The name of the setting.
     * @param value The value of the setting to set.
     *
     * @exception IOException If an error occurs.
     */
    public void setSetting(String name, int value) throws IOException, NumberFormatException {
        // The same reserved names as the String overload are rejected here.
        if( name.equals("SODA-USERNAME") ) {
            throw new IllegalArgumentException("User setUsername to update this setting");
        }
        if( name.equals("SODA-PASSWORD") ) {
            throw new IllegalArgumentException("User setPassword to update this setting");
        }
        if( name.equals("SODA-AUTOSYNC") ) {
            throw new IllegalArgumentException("User setAutoSync to update this setting");
        }
        if( name.equals("SODA-SERVERURL") ) {
            throw new IllegalArgumentException("User setServiceURL to update this setting");
        }
        if( name.equals("SODA-PROXYUSERNAME") ) {
            throw new IllegalArgumentException("User setProxyUsername to update this setting");
        }
        if( name.equals("SODA-PROXYPASSWORD") ) {
            throw new IllegalArgumentException("User setProxyPassword to update this setting");
        }

        if( name.equals("SODA_SETTING_SELECTED_LOCALE") ) {
            throw new IllegalArgumentException("User setApplicationLang to update this setting");
        }

        if( name.equals("SODA_SETTING_DEVICE_CERTIFICATE") ) {
            throw new IllegalArgumentException("User setDeviceCertificate to update this setting");
        }

        if( name.equals("SODA-SERVER-LOCALES-URL") ) {
            throw new IllegalArgumentException("User setLocalesURL to update this setting");
        }

        if( name.equals("SODA_SETTING_VERBOSE_SYNC_LOG") ) {
            throw new IllegalArgumentException("User setVerbosSyncLogging to update this setting");
        }
        updateSetting(name, value);

    }

    /**
     * Sets the int value of the specified setting.
     *
     * @param name The name of the setting.
     * @param value The value of the setting to set.
     *
     * @exception IOException If an error occurs.
     */
    private void updateSetting(String name, int value) throws IOException, NumberFormatException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeUTF(name);
        dos.writeInt(value);
        dos.flush();

        int recordID = MicroUtils.findRecord(m_settingsStore, new SettingFilter(name));
        if( recordID>=0 ) {
            MicroUtils.updateRecord(m_settingsStore, recordID, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

        /**
     * Set a setting of the long type.
     *
     * @param name The name of the setting.
     * @param value The value of the setting to set.
     *
     * @exception IOException If an error occurs.
     */
    public void updateSetting(String name, long value) throws IOException, NumberFormatException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeUTF(name);
        dos.writeLong(value);
        dos.flush();

        int recordID = MicroUtils.findRecord(m_settingsStore, new SettingFilter(name));
        if( recordID>=0 ) {
            MicroUtils.updateRecord(m_settingsStore, recordID, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

    /**
     * Removes the specified setting.
     *
     * @param name The name of the setting.
     *
     * @exception IOException If an error occurs.
     */
    public void removeSetting(String name) throws IOException {
        MicroUtils.removeRecords(m_settingsStore, new SettingFilter(name));
    }

    /**
     * Gets the response file upload setting.
     *
     * @return The response file upload setting.
     */
    public int getUploadResponseFiles() {
        return m_uploadResponseFiles;
    }

    /**
     * Sets the response file upload setting.
     *
     * @param setting The response file upload setting.
     *
     * @exception IOException If an error occurs.
     */
    public void setUploadResponseFiles(int setting) throws IOException {
        m_uploadResponseFiles = setting;
        updateSetting("SODA_SETTING_UPLOAD_RESPONSE_FILES", setting);
    }

    /**
     * Sets the last opened response for use across MIDlet instances.
     *
     * @param response The opened response.
     *
     * @exception IOException If an error occurs.
     */
    public void setLastOpenedResponse(Response response) throws IOException {
        setSetting("SODA_SETTINGS_CURRENT_RESPONSE_PROJECTID", response.getProjectID());
        setSetting("SODA_SETTINGS_CURRENT_RESPONSE_CLIENTID", response.getClientID());
    }

    /**
     * Request that the last opened response setting is cleared.
     *
     * @exception IOException If an error occurs.
     */
    public void clearLastOpenedResponse() throws IOException {
        removeSetting("SODA_SETTINGS_CURRENT_RESPONSE_PROJECTID");
        removeSetting("SODA_SETTINGS_CURRENT_RESPONSE_CLIENTID");
    }

    /**
     * Get the last opened response stored in the settings, or null if none.
     *
     * @exception IOException If an error occurs.
     */
    public Response getLastOpenedResponse() throws IOException {
        int projectID = getSetting("SODA_SETTINGS_CURRENT_RESPONSE_PROJECTID", 0);
        int clientID = getSetting("SODA_SETTINGS_CURRENT_RESPONSE_CLIENTID", 0);

        // An ID of 0 means "not set"; both IDs must be non-zero before the lookup is tried.
        return (projectID!=0 && clientID!=0? getResponse(clientID, projectID):null);
    }

    /**
     * Gets the connection string to use when connecting via HTTP(S) or other HTCP based services.
     *
     * @return The connection string to use when connecting via HTTP(S) or other HTCP based services.
     */
    public String getConnectionServiceURL() {
        return m_serviceURL;
    }

    /**
     * Gets the service host URL.
     *
     * @return The service host URL.
     */
    public String getServiceURL() {
        return m_serviceURL;
    }

    /**
     * Gets the synchronization setting.
     *
     * @return The synchronization setting.
     */
    public int getAutoSync() {
        return m_autoSync;
    }

    /**
     * Is it auto synchronizing?
     *
     * @return True if it is auto synchronization, false if not.
     */
    public boolean isAutoSync() {
        return (m_autoSync==1);
    }

    /**
     * Returns the state of verbosity in sync logging.
     *
     * @return the state of verbosity in sync logging.
     */
    public int getVerboseSyncLogging() {
        return m_verboseSync;
    }

    /**
     * Gets the user name for the local client user.
     *
     * @return The user name for the local client user.
     */
    public String getUsername() {
        return m_username;
    }

    /**
     * Gets the password for the local client user.
     *
     * @return The password for the local client user.
     */
    public String getPassword() {
        return m_password;
    }
    
    /**
     * Is the user logged in?
     *
     * @return True if the user is logged in, false if not.
     */
    public boolean isLoggedIn() {
        // An empty user name counts as logged out, the same as null.
        return m_username!=null && m_username.length()>0;
    }

    /**
     * Gets the proxy user name for the local client user.
     *
     * @return The proxy user name for the local client user.
     */
    public String getProxyUsername() {
        return m_proxyUser;
    }

    /**
     * Gets the proxy password for the local client user.
     *
     * @return The proxy password for the local client user.
     */
    public String getProxyPassword() {
        return m_proxyPassword;
    }

    /**
     * Gets the client application update URL for this VM.
     *
     * @return The host URL to download the client application update information from.
     */
    public String getUpdateURL() {
        return "https://legacy-host.example/SODAClientUpdate/micro_update.conf";
    }

    public int getDemoTaskID() {
        return _demoTaskID;
    }
    
    public void setDemoTaskID(int demoTaskID) throws IOException {
        updateSetting("SODA_SETTINGS_DEMO_TASKID", demoTaskID);

        _demoTaskID = demoTaskID;
    }

    public boolean isAnonUser() {
        return _isAnon;
    }

    public void setAnonUser(boolean anon) throws IOException {
        updateSetting("SODA_SETTINGS_IS_ANON", anon? 1:0);

        _isAnon = anon;
    }

    public boolean isCellularData() {
        return m_cellularData == 1;
    }
    
    public void setCellularData(int cellular) throws IOException {
        updateSetting("SODA_SETTINGS_CELLUAR_DATA", cellular);

        m_cellularData = cellular;
    }
    
    public boolean copySystemResource(ProjectFile file) {
        if(file.getFilename().startsWith("SYSTEM_")) {
            if(getClientContext().getClientDataSource().checkSystemFileExist(file.getFilename())) {
                return getClientContext().getClientDataSource().copySystemFile(file);
            }
        }
        return false;
    }

    public boolean isLocked() {
        return _locked;
    }

    public void setLocked(boolean locked) throws IOException {
        updateSetting("SODA_SETTINGS_IS_LOCKED", locked? 1:0);

        _locked = locked;
    }

    public String getLockedPassword() {
        return _lockPassword;
    }

    public void setLockedPassword(String lockedPassword) throws IOException {
        updateSetting("SODA_SETTINGS_LOCKED_PASSWORD", lockedPassword);

        _lockPassword = lockedPassword;
    }

    /**
     * Sets the service host URL.
     *
     * @param serviceURL The service host URL to use
     *
     * @exception IOException If an error occurs.
     */
    public void setServiceURL(String serviceURL) throws IOException {
        setDeviceSetting("SODA-SERVERURL", serviceURL);
        m_serviceURL = serviceURL;
    }

    /**
     * Sets auto synchronization
     *
     * @param autoSync   The value of the synchronization flag
     *
     * @exception IOException If an error occurs.
     */
    public void setAutoSync(int autoSync) throws IOException {
        updateSetting("SODA-AUTOSYNC", autoSync);
        m_autoSync = autoSync;
    }

    private SyncCheckItem loadSyncCheckItem() {
        SyncCheckItem item = null;

        try{
            int recordID = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_LAST_SYNC_CHECK_ITEM"));
            if( recordID >= 0 ) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, recordID)));
                dis.readUTF();

                m_lastSyncCheckItem = new SyncCheckItem();
                m_lastSyncCheckItem.deserialize(dis);

                item = m_lastSyncCheckItem;
            }
        }
        catch( IOException e ) {
            // Ignore
        }
        return item;
    }

    public SyncCheckItem getSyncCheckItem() {
        return m_lastSyncCheckItem;
    }

    public void setSyncCheckItem(SyncCheckItem item) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        dos.writeUTF("SODA_SETTING_LAST_SYNC_CHECK_ITEM");
        // This record is written with serialization version 0, while the other settings records
        // use version 4.
        item.serialize(dos, 0);
        dos.flush();

        int recordID = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_LAST_SYNC_CHECK_ITEM"));
        if( recordID>=0 ) {
            MicroUtils.updateRecord(m_settingsStore, recordID, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }

        m_lastSyncCheckItem = item;
    }

    /**
     * Restores the credentials saved by open() or updatePreviousUsernameAndPassword(). After
     * clearPreviousUsernameAndPassword(), this writes empty strings.
     */
    public void revertUsernameAndPassword() throws IOException {
        setUsername(m_previous_username);
        setPassword(m_previous_password);
        
    }

    public void clearPreviousUsernameAndPassword() throws IOException {
        m_previous_username = "";
        m_previous_password = "";
        
    }

    public void updatePreviousUsernameAndPassword() {
        m_previous_username = m_username;
        m_previous_password = m_password;
    }

    /**
     * Sets the user name for the local client user.
     *
     * @param username The user name for the local client user.
     *
     * @exception IOException If an error occurs.
     */
    public void setUsername(String username) throws IOException {
        updateSetting("SODA-USERNAME", username);
        m_username = username;
    }

    /**
     * Sets the password for the local client user.
     *
     * @param password The password for the local client user.
     *
     * @exception IOException If an error occurs.
     */
    public void setPassword(String password) throws IOException {
        updateSetting("SODA-PASSWORD", password);
        m_password = password;
    }

    /**
     * Sets the proxy user name for the local client user.
     *
     * @param username The proxy user name for the local client user.
     *
     * @exception IOException If an error occurs.
     */
    public void setProxyUsername(String username) throws IOException {
        updateSetting("SODA-PROXYUSERNAME", username);
        m_proxyUser = username;
    }

    /**
     * Sets the proxy password for the local client user.
     *
     * @param password The proxy password for the local client user.
     *
     * @exception IOException If an error occurs.
     */
    public void setProxyPassword(String password) throws IOException {
        updateSetting("SODA-PROXYPASSWORD", password);
        m_proxyPassword = password;
    }

    /**
     * Sets the state of verbosity in sync logging.
     *
     *@param verboseLogging The verbosity setting.
     */
    public void setVerboseSyncLogging(int verboseLogging) throws IOException {
        updateSetting("SODA_SETTING_VERBOSE_SYNC_LOG", verboseLogging);
        m_verboseSync = verboseLogging;
    }

    /**
     * Gets the application language.
     *
     * @return The application language.
     *
     */
    public String getApplicationLang() {
        return m_appLang;
    }

    /**
     * Sets the application language.
     *
     * @param lang The language to use for the application.
     *
     * @exception IOException If an error occurs.
     */
    public void setApplicationLang(String lang) throws IOException {
        // A null language loads English, but the stored locale and m_appLang are left unchanged.
        if (lang ==null){
            Locale.loadTranslations("/eng.loc");
        } else {
            Locale.loadTranslations("/" + lang + ".loc");
            updateSetting("SODA_SETTING_SELECTED_LOCALE", lang);
            m_appLang = lang;
        }
    }

    /**
     * Gets a system property from the device.
     *
     * @param name The name of the system property to get.
     *
     * @return The system property's string value.
     */
    public String getSystemProperty(String name) {
        return System.getProperty(name);
    }

    /**
     * Gets the version of the currently running application.
     *
     * @return The version of the currently running application.
     */
    public String getApplicationVersion() {
        return getApplicationProperty("MIDlet-Version");
    }

    /**
     * Gets a property of the application.
     *
     * @return The named property of the application.
     */
    public String getApplicationProperty(String property) {
        return ((MIDlet)getClientContext()).getAppProperty(property);
    }

    /**
     * Gets the device certificate for a server that has multiple certificates installed.
     *
     * @return The device certificate to submit to the server.
     */
    public String getDeviceCertificate() {
        return m_deviceCert;
    }

    /**
     * Sets the device certificate for a server that has multiple certificates installed.
     *
     * @param certificate The device certificate to submit to the server.
     *
     * @exception IOException If an error occurs.
     */
    public void setDeviceCertificate(String certificate) throws IOException {
        // A null or empty certificate removes the setting. The field still takes the given value,
        // so it may hold "" while nothing is stored.
        if (certificate == null || certificate.length() == 0)
        {
            removeSetting("SODA_SETTING_DEVICE_CERTIFICATE");
        }
        else
        {
            updateSetting("SODA_SETTING_DEVICE_CERTIFICATE", certificate);
        }
        m_deviceCert = certificate;
    }

    /**
     * Gets the client device platform name.
     *
     * @return The client device platform name.
     */
    public String getPlatformName() {
        return "android";
    }

    /**
     * Gets the client device platform model.
     *
     * @return The client device platform model.
     */
    public String getPlatformModel() {
        return Build.MODEL;
    }
    
    /**
     * Gets the client device platform version.
     *
     * @return The client device platform version number.
     */
    public String getPlatformVersion() {
        String s = "Unknown";

        try {
            s = Build.VERSION.RELEASE;
        }
        catch( Exception e ) {
            // Ignore
        }
        return s;
    }

    /**
     * Gets the BlackBerry 10 platform version, or null if not.
     *
     * @return The BlackBerry 10 platform version, or null if not.
     */
    private String getBlackberry10Version() {
        String s = null;

        return s;
    }

    /**
     * Gets the batter level.
     *
     * @return The battery level as a percentage of the total battery charge, or -1 if not support.
     */
    public int getBatteryLevel() {
        return -1;
    }

    /**
     * Gets the current volume level.
     *
     * @return The current volume level as a percentage, or -1 if not supported.
     */
    public int getVolumeLevel() {
        return -1;
    }

    /**
     * Gets the task query object to use when querying for tasks.
     *
     * @return The task query object to use when querying for tasks.
     *
     * @exception IOException If an error occurs.
     */
    public TaskQuery getTaskQuery() throws IOException {
        TaskQuery query = new TaskQuery();

        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_TASK_QUERY"));
        if( index >= 0 ) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, index)));
            dis.readUTF();
            query.deserialize(dis);
        }
        else {
            // Defaults for a task query that has never been saved: every listed task kind is
            // selected.
            query.setTaskLive(true);
            query.setTest(true);
            query.setRespond(true);
            query.setInterview(true);
            query.setBackcheck(true);
        }

        return query;
    }

    /**
     * Saves the specified task query for future querying.
     *
     * @param query The task query to save.
     *
     * @exception IOException If an error occurs.
     */
    public void saveTaskQuery(TaskQuery query) throws IOException {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF("SODA_SETTING_TASK_QUERY");
        query.serialize(dos, 4);
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_TASK_QUERY"));
        if( index >= 0 ) {
            MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

    /**
     * Gets the message query object to use when querying for messages.
     *
     * @return The message query object to use when querying for tasks.
     *
     * @exception IOException If an error occurs.
     */
    public MessageQuery getMessageQuery() throws IOException {
        MessageQuery query = new MessageQuery();

        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_MESSAGE_QUERY"));
        if( index >= 0 ) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MicroUtils.getRecord(m_settingsStore, index)));
            dis.readUTF();
            query.deserialize(dis);
        }
        else {
            // Defaults for a message query that has never been saved: messages from the last 336
            // hours (14 days), read and unread.
            query.setAgeInHours(336);
            query.setRead(true);
            query.setUnread(true);
        }

        return query;
    }

    /**
     * Saves the specified message query for future querying.
     *
     * @param query The message query to save.
     *
     * @exception IOException If an error occurs.
     */
    public void saveMessageQuery(MessageQuery query) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF("SODA_SETTING_MESSAGE_QUERY");
        query.serialize(dos, 4);
        int index = MicroUtils.findRecord(m_settingsStore, new SettingFilter("SODA_SETTING_MESSAGE_QUERY"));
        if( index >= 0 ) {
            MicroUtils.updateRecord(m_settingsStore, index, baos.toByteArray());
        }
        else {
            MicroUtils.addRecord(m_settingsStore, baos.toByteArray());
        }
    }

    /**
     * Deletes project data from the device.
     *
     * @exception IOException If an error occurs.
     */
    public void deleteProjectData() throws IOException {
        Enumeration iter;

        // Delete all project files:
        ProjectFile file;

        Vector projectFiles = getClientContext().getClientDataSource().getProjectFiles();
        iter = projectFiles.elements();
        while( iter.hasMoreElements() ) {
            file = (ProjectFile)iter.nextElement();
            try{
                getClientContext().getClientDataSource().deleteProjectFile(file);
            } catch(Exception e ) {
                SODALogger.logError("Failed to delete project file " + file.getFilename(), e);
            }
        }
    }

    /**
     * Deletes ALL data from the device, except the device store.
     *
     * @exception IOException If an error occurs.
     */
    public void deleteAllData() throws IOException {
        Enumeration iter;

        // Delete all response files:
        ResponseList responses = getResponses(ResponseQuery.allStatesQuery());
        Response response;

        iter = responses.getResponses();
        while( iter.hasMoreElements() ) {
            response = (Response)iter.nextElement();
            try{
                getClientContext().getClientDataSource().deleteResponseFiles(response);
            } catch(Exception e ) {
                SODALogger.logError("Failed to delete response files " + response.getClientID(), e);
            }
        }

        // Delete all project files:
        ProjectFile file;

        Vector projectFiles = getClientContext().getClientDataSource().getProjectFiles();
        iter = projectFiles.elements();
        while( iter.hasMoreElements() ) {
            file = (ProjectFile)iter.nextElement();
            try{
                getClientContext().getClientDataSource().deleteProjectFile(file);
            } catch(Exception e ) {
                SODALogger.logError("Failed to delete project file " + file.getFilename(), e);
            }
        }

        // The version is read before the stores are deleted, then written back after open(), so
        // the upgrade steps in updateVersion1Data() are not repeated.
        int appVersion = getSetting("app.version", 1);

        // Stores are closed before they are deleted. DEVICE_STORE is kept, so the hardware ID,
        // device label, server URL and migration flag survive.
        close();
        closeDataRecordStores();

        // Delete all the record stores:
        String[] stores = RecordStore.listRecordStores();
        if( stores!=null ) {
            for( int i=0; i<stores.length; i++ ) {
                String storeName = stores[i];
                if( !storeName.equalsIgnoreCase(DEVICE_STORE)) {
                    try{
                        RecordStore.deleteRecordStore(storeName);
                    } catch(Exception e ) {
                        SODALogger.logError("Failed to delete record store - " + storeName, e);
                    }
                }
            }
        }

        // This clears the in-memory copies, so open() then loads only whatever credentials remain
        // in the stores.
        clearPreviousUsernameAndPassword();

        open();
        setSetting("app.version", appVersion);
    }

    private void closeDataRecordStores() {
        RecordStore tempStore;
        String[] stores = RecordStore.listRecordStores();
        for( int i=0; i<stores.length; i++ ) {
            tempStore = null;
            // Put each opened data record store in this if statement e.g. stores[i].equals("SODA-RESPONSES")
            if (!stores[i].equals(SETTING_STORE) && !stores[i].equals(RESPONSE_STORE)) {
                try {
                    tempStore = RecordStore.openRecordStore(stores[i],false);
                }
                catch( RecordStoreException ex ) {
                    SODALogger.logError("Failed to open temp record store - " + stores[i], ex);
                }

                if (tempStore != null) {
                    try {
                        tempStore.closeRecordStore();
                    }
                    catch( RecordStoreException ex ) {
                        SODALogger.logError("Failed to close temp record store - " + stores[i], ex);
                    }
                }
            }
        }
    }

    /**
     * Gets all of the possible locales supported on the device.
     *
     * @return All of the possible locales supported on the device.
     *
     * @exception IOException If an error occurs.
     */
    public MicroLocales getAvailableLocales() throws IOException {
        MicroLocales locales = new MicroLocales();
        locales.addLocale(new MicroLocale("eng", "English", "/eng.loc"));
        locales.addLocale(new MicroLocale("fre", "French", "/fre.loc"));
        locales.addLocale(new MicroLocale("spa", "Spanish", "/spa.loc"));
        locales.addLocale(new MicroLocale("por", "Portuguese", "/por.loc"));
        locales.addLocale(new MicroLocale("ita", "Italian", "/ita.loc"));
        locales.addLocale(new MicroLocale("ger", "German", "/ger.loc"));
        locales.addLocale(new MicroLocale("rus", "Russian", "/rus.loc"));
        locales.addLocale(new MicroLocale("ara", "Arabic", "/ara.loc"));
        locales.addLocale(new MicroLocale("hin", "Hindi", "/hin.loc"));
        locales.addLocale(new MicroLocale("jpn", "Japanese", "/jpn.loc"));
        locales.addLocale(new MicroLocale("chi", "Chinese (Simplified)", "/chi.loc"));
        locales.addLocale(new MicroLocale("zho", "Chinese (Traditional)", "/zho.loc"));
        locales.addLocale(new MicroLocale("tha", "Thai", "/tha.loc"));
        locales.addLocale(new MicroLocale("msa", "Malay", "/msa.loc"));
        locales.addLocale(new MicroLocale("kor", "Korean", "/kor.loc"));
        locales.addLocale(new MicroLocale("tur", "Turkish", "/tur.loc"));
        locales.addLocale(new MicroLocale("vie", "Vietnamese", "/vie.loc"));
        locales.addLocale(new MicroLocale("nor", "Norwegian", "/nor.loc"));
        locales.addLocale(new MicroLocale("sin", "Sinhalese", "/sin.loc"));
        locales.addLocale(new MicroLocale("pol", "Polish", "/pol.loc"));
        locales.addLocale(new MicroLocale("hun", "Hungarian", "/hun.loc"));
        locales.addLocale(new MicroLocale("cze", "Czech", "/cze.loc"));
        locales.addLocale(new MicroLocale("slo", "Slovak", "/slo.loc"));
        locales.addLocale(new MicroLocale("lit", "Lithuanian", "/lit.loc"));
        locales.addLocale(new MicroLocale("est", "Estonian", "/est.loc"));
        locales.addLocale(new MicroLocale("lav", "Latvian", "/lav.loc"));
        locales.addLocale(new MicroLocale("ben", "Bengali", "/ben.loc"));
        locales.addLocale(new MicroLocale("bur", "Burmese", "/bur.loc"));
        locales.addLocale(new MicroLocale("ind", "Indonesian", "/ind.loc"));
        locales.addLocale(new MicroLocale("dut", "Dutch", "/dut.loc"));
        return locales;
    }

    /**
     * Updates data to proper version.
     *
     * @return True if the application should immediately synchronize after calling this method.
     *
     * @exception IOException If an error occurs.
     */
    public boolean updateVersion1Data() throws IOException {
        boolean requiresSync = false;

        // Upgrade from version 1 to version 2:
        int version = getSetting("app.version", 1);
        // The upgrade steps run in sequence: a version 1 store goes through both the version 2 and
        // version 3 steps.
        if( version<2 ) {
            // Check if user is logged in
            if( getUsername() != null ) {
                // Rename message stores:
                renameSetting("SODA_SETTING_OUTBOX-" + getUsername(), "SODA_SETTING_OUTBOX");
                renameSetting("SODA_SETTING_INBOX-" + getUsername(), "SODA_SETTING_INBOX");
                renameSetting("SODA_SETTING_SENTBOX-" + getUsername(), "SODA_SETTING_SENTBOX");
                renameSetting("SODA_SETTING_MESSAGE_QUERY-" + getUsername(), "SODA_SETTING_MESSAGE_QUERY");
                removeSetting("SODA_SETTING_INVITE_LIST");

                // Move response data files:
                TaskList tasks = getTasks();
                // The stored task list is emptied, while the old list is kept in memory for the
                // cleanup below.
                saveTasks(new TaskList());

                ResponseList responses = getResponses(ResponseQuery.allStatesQuery());

                if( tasks.getNumTasks()>0 || responses.getNumResponses()>0 ) {
                    requiresSync = true;

                    Response response;

                    for( Enumeration resps=responses.getResponses(); resps.hasMoreElements(); ) {
                        response = (Response)resps.nextElement();

                        MicroVariables oldVars = new MicroVariables(response);
                        if( oldVars.exists() ) {
                            oldVars.open(false);

                            MicroFlushVariables newVars = new MicroFlushVariables(response);
                            newVars.open(true);

                            Variable var;
                            for( Enumeration vars=oldVars.getVariables(); vars.hasMoreElements(); ) {
                                var = (Variable)vars.nextElement();

                                // Only variables with a value and of type 7, 8 or 9 have a file to
                                // move from the old reference store.
                                if( var.getMissing()==0 ) {
                                    if( var.getType()==8 || var.getType()==7 || var.getType()==9 ) {
                                        migrateResponseFile(response, var);
                                    }
                                }

                                newVars.appendVariable(var);
                            }

                            newVars.close();

                            oldVars.close();
                            oldVars.delete();

                            // The form stack is moved only for responses that had old-format
                            // variables.
                            MicroFormStack oldStack = new MicroFormStack(response);
                            oldStack.open(false);

                            MicroFlushFormStack newStack = new MicroFlushFormStack(response);
                            newStack.open(true);
                            FormStackRec form;
                            for( Enumeration forms=oldStack.getFormStackRecs(); forms.hasMoreElements(); ) {
                                form = (FormStackRec)forms.nextElement();
                                newStack.pushFormStackRec(form);
                            }

                            newStack.close();

                            oldStack.close();
                            oldStack.delete();
                        }
                    }

                    // The reference store must remain until every response file has been migrated,
                    // because migrateResponseFile() reads it.
                    if( MicroUtils.hasRecordStore(RESPONSE_FILE_REFERENCE_STORE) ) {
                        MicroUtils.deleteRecordStore(RESPONSE_FILE_REFERENCE_STORE);
                    }

                    if( MicroUtils.hasRecordStore(FILE_STORE) ) {
                        MicroUtils.deleteRecordStore(FILE_STORE);
                    }

                    Task task;
                    for( Enumeration iter=tasks.getTasks(); iter.hasMoreElements(); ) {
                        task = (Task)iter.nextElement();

                        MicroUserInterface ui = new MicroUserInterface(task.getProjectRevision().getUserInterfaceComponentID(), this);
                        ui.delete();
                        new MicroUserInterface2(task.getTaskID(), task.getProjectRevision().getUserInterfaceComponentID()).delete();
                        removeProjectComponent(ui);

                        MicroVariableDefinitions vars = new MicroVariableDefinitions(task.getProjectRevision().getVariablesComponentID(), this);
                        vars.delete();
                        new MicroVariableDefinitions2(task.getTaskID(), task.getProjectRevision().getVariablesComponentID()).delete();
                        removeProjectComponent(vars);

                        MicroCategories cats = new MicroCategories(task.getProjectRevision().getCategoriesComponentID(), this);
                        cats.delete();
                        new MicroCategories2(task.getTaskID(), task.getProjectRevision().getCategoriesComponentID()).delete();
                        removeProjectComponent(cats);
                    }

                    // Remove file references:
                    if( MicroUtils.hasRecordStore(PROJECT_FILE_REFERENCE_STORE) ) {
                        MicroUtils.deleteRecordStore(PROJECT_FILE_REFERENCE_STORE);
                    }

                }
            }

            // setSetting is used here because "app.version" is not a reserved name.
            setSetting("app.version", 2);
        }

        // Upgrade from version 2 to version 3:
        if( version<3 ) {
            ResponseQuery query = new ResponseQuery();
            query.setComplete(true);
            query.setDisqualified(true);
            query.setTerminated(true);
            // Completed, disqualified and terminated responses with no sync action are given
            // client sync action 3.
            query.setSyncActionNone(true);

            Response response;
            for( Enumeration iter=getResponses(query).getResponses(); iter.hasMoreElements(); ) {
                response = (Response)iter.nextElement();
                response.setClientSyncAction(Response.SYNC_ACTION_UPLOAD_AND_REMOVE);

                saveResponse(response);
            }

            setSetting("app.version", 3);
        }

        // True only when the version 2 step found tasks or responses to move.
        return requiresSync;
    }

    /**
     * Migrates the specified response file from the old file reference store to the file system.
     *
     * @param response The response the variable's file belongs to.
     * @param var The variable with the file to migrate.
     *
     * @exception IOException If an error occurs.
     */
    private void migrateResponseFile(Response response, Variable var) throws IOException {
        try{
            // Open response file for writing:
            ClientFileConnection fconnOut = getClientContext().getClientDataSource().openResponseFile(response, var, true);

            // Get the file path for the reference file from the old store:
            RecordStore responseFileRefStore = RecordStore.openRecordStore(RESPONSE_FILE_REFERENCE_STORE, false);

            // Copy bytes in file:
            ResponseFileRef ref = new ResponseFileRef();
            // Locates the reference with the same project ID, client ID, variable ID and index,
            // then reads the file at its stored path.
            ref.microDeserialize(MicroUtils.getRecord(responseFileRefStore, new ResponseFileRefFilter(response, var)));
            FileConnection fconnIn = (FileConnection)Connector.open("file://"+ref.filePath);
            try{
                InputStream fin = fconnIn.openInputStream();
                OutputStream fout = fconnOut.openOutputStream();

                // The copy length is the source file size cast to int.
                GeneralUtils.copyBytesFromStream(fin, fout, (int)fconnIn.fileSize());

                fout.close();
                fin.close();

                // The source file is deleted only after the copy and both stream closes succeed.
                fconnIn.delete();
            }
            finally{
                fconnOut.close();
                fconnIn.close();
            }

            responseFileRefStore.closeRecordStore();

        }
        catch (RecordStoreException rse) {
            throw new IOException(rse.getMessage());
        }
    }

    /**
     * Fetch android screen density
     * @return The int value of screen density
     */
    public int getScreenDPI(){
        return AndroidMidlet.getScreenDpi();
    }
    /**
     * Class that represents and stores file reference data about a
     * response file each deployed client using the MicroEdition
     * platform.
     */
    private static class ResponseFileRef implements MicroStorageObject {

        //------------------------------------------------------------------------------------------------------------------
        // ResponseFileRef fields:
        //------------------------------------------------------------------------------------------------------------------

        /**
         * The project identifier of the response.
         */
        public int projectID = 0;

        /**
         * The client identifier of the response.
         */
        public int responseClientID = 0;

        /**
         * The variable identifier the file belongs to.
         */
        public int variableID = 0;

        /**
         * The variable identifier array index.
         */
        public int variableIndex = 1;

        /**
         * The file system path.
         */
        public String filePath = "";

        //------------------------------------------------------------------------------------------------------------------
        // public ResponseFileRef methods:
        //------------------------------------------------------------------------------------------------------------------

        /**
         * Serializes this object to a binary byte array.
         *
         * @return The binary byte array.
         *
         * @exception IOException If a general stream I/O error occurs.
         */
        public byte[] microSerialize() throws IOException {
            // Field order must match microDeserialize(): four ints, then the path as UTF.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(projectID);
            dos.writeInt(responseClientID);
            dos.writeInt(variableID);
            dos.writeInt(variableIndex);
            dos.writeUTF(filePath);
            return baos.toByteArray();
        }

        /**
         * Deserializes this object from a binary byte array.
         *
         * @param record The binary byte array.
         *
         * @exception IOException If a general stream I/O error occurs.
         */
        public void microDeserialize(byte[] record) throws IOException {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
            projectID = dis.readInt();
            responseClientID = dis.readInt();
            variableID = dis.readInt();
            variableIndex = dis.readInt();
            filePath = dis.readUTF();
        }
    }

    private static class ResponseFileRefFilter implements RecordFilter {

        private Response m_response;
        private Variable m_var;

        public ResponseFileRefFilter(Response response, Variable var) {
            m_response = response;
            m_var = var;
        }

        public boolean matches(byte[] candidate) {
            ResponseFileRef ref = new ResponseFileRef();
            try{
                ref.microDeserialize(candidate);
                // All four keys must match; the variable index tells apart entries of the same
                // variable.
                return (ref.projectID==m_response.getProjectID() && ref.responseClientID==m_response.getClientID() && ref.variableID==m_var.getVariableID() &&
                    ref.variableIndex==m_var.getIndex());
            }
            catch (IOException e) {
                return false;
            }
        }
    }

    private static class ResponseTaskFilter implements RecordFilter {
        private int m_taskID;
        private int[] m_states;
        private int[] m_syncActions;

        public ResponseTaskFilter(int taskID, ResponseQuery query) {
            m_taskID = taskID;
            m_states = query.getResponseStates();
            m_syncActions = query.getClientSyncActions();
        }

        public boolean matches(byte[] candidate) {
            try {
                // Deserialize:
                boolean matched = false;
                Response response = new Response();
                try{
                    MicroUtils.deserialize(response, candidate);
                }catch (java.io.IOException e ) {
                    // Records that cannot be read as responses are treated as non-matches, not
                    // errors.
                    return matched;
                }


                if( response.getTaskID()==m_taskID ) {
                    // An empty sync action or state array means that condition is not applied.
                    if( m_syncActions.length<=0 || response.inClientSyncState(m_syncActions) ) {
                        if( m_states.length<=0 || response.inState(m_states) ) {
                            matched = true;
                        }
                    }
                }
                return matched;
            } catch( Exception e ) {
                throw new IllegalArgumentException("Not a response record");
            }
        }
    }

    /**
     * Filter set to determine which responses in storage match the selected response query.
     */
    private static class ResponseQueryFilter implements RecordFilter {
        /**
         * The response states to filter on.
         */
        private int[] m_states;

        /**
         * The client synchronization actions to filter on.
         */
        private int[] m_syncActions;

        //------------------------------------------------------------------------------------------------------------------
        // public ResponseQueryFilter methods:
        //------------------------------------------------------------------------------------------------------------------

        /**
         * Constructs a ResponseQueryFilter instance.
         *
         * @param query The response query to built this filter around.
         */
        public ResponseQueryFilter(ResponseQuery query) {
            m_states = query.getResponseStates();
            m_syncActions = query.getClientSyncActions();
        }

        //------------------------------------------------------------------------------------------------------------------
        // public RecordFilter methods:
        //------------------------------------------------------------------------------------------------------------------

        /**
         * Determines whether the given record matches this filter (i.e. the response is in a selected state and has a
         * selected synchronization action).
         *
         * @param candidate The record to check.
         *
         * @return True if the record matches, false if not.
         */
        public boolean matches(byte[] candidate) {
            boolean result = false;

            try{
                Response response = new Response();
                MicroUtils.deserialize(response, candidate);

                // Same rule as ResponseTaskFilter, without the task check: an empty array means
                // that condition is not applied.
                if( m_syncActions.length<=0 || response.inClientSyncState(m_syncActions) ) {
                    if( m_states.length<=0 || response.inState(m_states) ) {
                        result = true;
                    }
                }
            }
            catch( IOException e ) {
                // Ignore
            }
            return result;
        }
    }

    /**
     * Record filter for filtering response records based on response IDs.
     */
    private static class ResponseIDFilter implements RecordFilter {

        //-----------------------------------------------------------------------------------------------------------------
        // ResponseIDFilter fields:
        //-----------------------------------------------------------------------------------------------------------------

        /**
         * The response identifier to filter on.
         */
        private int m_responseID;

        //-----------------------------------------------------------------------------------------------------------------
        // public ResponseIDFilter methods:
        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Constructs a ResponseIDFilter instance.
         *
         * @param responseID The response identifier to filter on.
         */
        public ResponseIDFilter(int responseID) {
            m_responseID = responseID;
        }

        //-----------------------------------------------------------------------------------------------------------------
        // RecordFilter methods:
        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Determines whether the given record matches this filter (i.e. the id of the response represented by this record is
         * equal to this filter's response id).
         *
         * @param candidate The record to check.
         *
         * @return True if the record matches, false if not.
         */
        public boolean matches(byte[] candidate) {
            boolean result = false;

            try {
                Response response = new Response();
                MicroUtils.deserialize(response, candidate);

                if( response.getResponseID()==m_responseID ) {
                    result = true;
                }
            }
            catch( IOException e ) {
                // Ignore
            }
            return result;
        }
    }

    /**
     * Record filter for filtering response records based on project and client IDs in the response store.
     */
    private class ResponseFilter implements RecordFilter {

        //-----------------------------------------------------------------------------------------------------------------
        // ResponseFilter fields:
        //-----------------------------------------------------------------------------------------------------------------

        private int m_projectID;

        private int m_clientID;

        //-----------------------------------------------------------------------------------------------------------------
        // public ResponseFilter methods:
        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Constructs a ResponseFilter instance.
         *
         * @param projectID The project identifier to filter on.
         * @param clientID The response client identifier to filter on.
         */
        public ResponseFilter(int projectID, int clientID) {
            m_projectID = projectID;
            m_clientID = clientID;
        }

        //-----------------------------------------------------------------------------------------------------------------
        // RecordFilter methods:
        //-----------------------------------------------------------------------------------------------------------------

        /**
         * Determines whether the given record matches this filter (i.e. the project and client ids of the response
         * represented by this record are equal to this filter's ids).
         *
         * @param candidate The record to check.
         *
         * @return True if the record matches, false if not.
         */
        public boolean matches(byte[] candidate) {
            boolean result = false;

            try{
                Response response = new Response();
                MicroUtils.deserialize(response, candidate);

                if( response.getProjectID()==m_projectID && response.getClientID()==m_clientID ) {
                    result = true;
                }
            }
            catch( IOException e ) {
                // Ignore
            }
            return result;
        }
    }

    /**
     * Record filter that matches setting records by their name.
     */
    private class SettingFilter implements RecordFilter {

        //-----------------------------------------------------------------------------------------------------------------
        // SettingFilter fields:
        //-----------------------------------------------------------------------------------------------------------------
        private String m_name;

        //-----------------------------------------------------------------------------------------------------------------
        // SettingFilter Constructor:
        //-----------------------------------------------------------------------------------------------------------------
        public SettingFilter(String name) {
            m_name = name;
        }

        //-----------------------------------------------------------------------------------------------------------------
        // RecordFilter methods:
        //-----------------------------------------------------------------------------------------------------------------
        public boolean matches(byte[] candidate) {
            boolean result = false;

            try{
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));

                // Compares only the leading UTF name, so the value type stored after it has no
                // effect on matching.
                result = dis.readUTF().equals(m_name);
            }
            catch( IOException e ) {
            }

            return result;
        }
    }
}
