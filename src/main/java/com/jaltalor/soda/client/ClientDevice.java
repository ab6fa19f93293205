package com.jaltalor.soda.client;

import com.jaltalor.soda.client.backgroundsync.BackgroundSyncActionList;
import com.jaltalor.soda.client.micro.MicroLocales;
import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.SyncCheckItem;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskQuery;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.UserInterface;
import com.jaltalor.soda.common.project.VariableDefinitions;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * An interface that describes an object that can be used to store
 * data and preferences in the client's particular platform.
 */
public interface ClientDevice {

    /**
     * Returns the battery level in percentage.
     *
     * @return the battery level in percentage.
     */
    public int getBatteryLevel();

    /**
     * Returns the label of this device.
     *
     * @return The label of this device.
     */
    public String getDeviceLabel();

    /**
     * Sets the label of this device.
     *
     * @param label The label of this device.
     * @throws IOException If the label can't be saved.
     */
    public void setDeviceLabel(String label) throws IOException;

    /**
     * Returns the configured integer type
     * setting that matches this specific identifier.
     * Returns the specified default value if no
     * setting exists.
     *
     * @param key          The identifier of the type used for this setting.
     * @param defaultValue The default value if no setting exists.
     * @return The configured integer value that matches this specific type.
     */
    public int getSetting(String key, int defaultValue);

    /**
     * Returns the configured long type
     * setting that matches this specific identifier.
     * Returns the specified default value if no
     * setting exists.
     *
     * @param key          The identifier of the type used for this setting.
     * @param defaultValue The default value if no setting exists.
     * @return The configured long value that matches this specific type.
     */
    public long getSetting(String key, long defaultValue);

    /**
     * Returns the configured string type setting that
     * matches this specific identifier.  Returns the specified
     * default value if no settings exists.
     *
     * @param key          The identifier of the type used for this setting.
     * @param defaultValue The default value if no setting exists.
     * @return The configured string value that matches this specific type.
     */
    public String getSetting(String key, String defaultValue);

    /**
     * Reads a setting from the system into the supplied object.
     *
     * @param key    The configuration key.
     * @param obj    The object to be populated.
     * @throws IOException if an error occurs reading the setting.
     */
    public void readSetting(String key, BinarySerializable obj) throws IOException;

    /**
     * Indicates that a setting exists.
     *
     * @param token The configuration token for the setting.
     * @return <code>true</code> if the setting exists, <code>false</code> if it does not.
     */
    boolean hasSetting(String token);

    /**
     * Write a String type setting which matches the
     * specific identifier.
     *
     * @param key          The identifier for the setting.
     * @param defaultValue The setting to use.
     * @throws IOException If there was any issues with the storage.
     */
    public void setSetting(String key, String defaultValue) throws IOException;

    /**
     * Write an int type setting which matches the
     * specific identifier.
     *
     * @param key          The identifier for the setting.
     * @param defaultValue The setting to use.
     * @throws IOException If there was any issues with the storage.
     */
    public void setSetting(String key, int defaultValue) throws IOException;

    /**
     * Updates a long type setting which matches the specific identifier.
     *
     * @param key   The identifier for the setting.
     * @param value The setting to use.
     * @throws IOException If there were any issues with the write.
     * @throws NumberFormatException If a stored value can't be parsed.
     */
    public void updateSetting(String key, long value) throws IOException, NumberFormatException;

    /**
     * Writes a value for the setting. If the setting currently exists, overrides it.  If the setting does
     * not currently exist, creates it.
     *
     * @param key   The identifier for the setting.
     * @param value The setting to use.
     * @throws IOException If there were any issues with the write.
     */
    public void writeSetting(String key, BinarySerializable value) throws IOException;

    /**
     * Indicates the level of volume set for this device.
     *
     * @return The current volume level for the device.
     */
    public int getVolumeLevel();

    /**
     * Extracts a copy of a System Resource from this
     * Client's application or IO environment.
     *
     * @param file The system resource to copy
     * @return true if it was able to copy
     * the File, false otherwise
     */
    public boolean copySystemResource(ProjectFile file);

    /**
     * Returns the configured device setting
     * that matches this specific identifier.
     * Returns the specified default value if no
     * setting exists.
     *
     * @param key The identifier of the type used for this setting.
     * @param defaultValue The default value if no setting exists.
     * @return The configured string value that matches this specific type.
     */
    public String getDeviceSetting(String key, String defaultValue);

    /**
     * Write a device String type setting which matches the
     * specific identifier.
     *
     * @param key The identifier for the setting.
     * @param defaultValue The setting to use.
     * @throws IOException If there was any issues with the storage.
     */
    public void setDeviceSetting(String key, String defaultValue) throws IOException;

    /**
     * Sets the URL where a newer version of the app can be downloaded.
     *
     * @param url The URL of the newer version application binary.
     * @throws IOException
     */
    public void setAppUpdateURL(String url) throws IOException;

    /**
     * Returns the configured URL where the app can be downloaded.
     *
     * @return The URL where the app can be downloaded.
     */
    public String getAppUpdateURL();

    /**
     * Sets whether auto synchronization shall be performed or not.
     *
     * @param isAuto
     * @throws IOException
     */
    public void setAutoSync(int isAuto) throws IOException;

    /**
     * Returns the auto synchronization setting value.
     *
     * @return the auto synchronization setting value.
     */
    public int getAutoSync();

    /**
     * Returns true if the device should do a background auto sync.
     *
     * @return true if the device should do a background auto sync.
     */
    public boolean isAutoSync();

    /**
     * Returns the platform model name of the device.
     *
     * @return The platform model name of the device.
     */
    public String getPlatformModel();

    /**
     * Returns the platform name of the device.
     *
     * @return The platform name of the device.
     */
    public String getPlatformName();

    /**
     * Returns true if the device is setup anonymously.
     *
     * @return true if the device is setup anonymously.
     */
    public boolean isAnonUser();

    /**
     * Sets whether the device is setup anonymously.
     *
     * @param isAnon
     * @throws IOException
     */
    public void setAnonUser(boolean isAnon) throws IOException;

    /**
     * Returns true if the device user is managed.
     *
     * @return true if the device user is managed.
     */
    public boolean isManagedUser();

    /**
     * Sets whether the device user is managed.
     *
     * @param isManaged
     * @throws IOException
     */
    public void setManageUser(boolean isManaged) throws IOException;

    /**
     * Returns the username of the user currently logged in to the device.
     *
     * @return the username of the user currently logged in to the device.
     */
    public String getUsername();

    /**
     * Sets the username of the user currently logged in to the device.
     *
     * @param username
     * @throws IOException
     */
    public void setUsername(String username) throws IOException;

    /**
     * Returns the password of the user currently logged in to the device.
     *
     * @return the password of the user currently logged in to the device.
     */
    public String getPassword();

    /**
     * Sets the password of the user currently logged in to the device.
     *
     * @param password
     * @throws IOException
     */
    public void setPassword(String password) throws IOException;

    /**
     * Returns the stored certificate for the device.
     *
     * @return the stored certificate for the device.
     */
    public String getDeviceCertificate();

    /**
     * Sets the certificate of the device.
     *
     * @param certificate the certificate string to be stored.
     * @throws IOException
     */
    public void setDeviceCertificate(String certificate) throws IOException;

    /**
     * Returns the push registration identifier of the device.
     *
     * @return the push registration identifier.
     */
    public String getPushRegistrationID();

    /**
     * Sets the push registration identifier of the device.
     *
     * @param registrationID the push registration identifier.
     * @throws IOException
     */
    public void setPushRegistrationID(String registrationID) throws IOException;

    /**
     * Returns the setting value that determines whether to upload response files
     * upon synchronization.
     *
     * @return the setting value.
     */
    public int getUploadResponseFiles();

    /**
     * Sets the value as the mechanism to determine whether to upload response files
     * upon synchronization.
     *
     * @param uploadFlag The flag containing the value of the key.
     */
    public void setUploadResponseFiles(int uploadFlag) throws IOException;

    /**
     * Return the flag/value indicating whether the client may open an image file using the choose photo menu
     * @return int - the setting value
     */
    public int getChoosePhotoEnabled();

    /**
     * Return the boolean result of the flag indicating whether the client may open an image file using the choose photo menu
     * @return boolean - the result
     */
    public boolean isChoosePhotoEnabled();

    /**
     * Set the value as the mechanism to determine whether the client may open an image file using the choose photo menu
     * @param choosePhotoFlag the flag containing the value of the key
     */
    public void setChoosePhotoEnabled(int choosePhotoFlag) throws IOException;

    /**
     * Return the flag/value indicating whether the quit menu item is enabled
     * @param formNavigationID the unique ID of the formNavigation set of data
     * @return int - the setting value
     */
    public int getQuitMenuEnabled(int formNavigationID);

    /**
     * Return the boolean result of the flag indicating whether the quit menu item is enabled
     * @param formNavigationID the unique ID of the formNavigation set of data
     * @return boolean - the result
     */
    public boolean isQuitMenuEnabled(int formNavigationID);

    /**
     * Set the value as the mechanism to determine whether the quit menu item is enabled
     * @param formNavigationID the unique ID of the formNavigation set of data
     * @param quitMenuFlag the flag containing the value of the key
     */
    public void setQuitMenuEnabled(int formNavigationID, int quitMenuFlag) throws IOException;

    /**
     * Return the password to quit
     *
     * @param formNavigationID the unique ID of the formNavigation set of data
     * @return string - the password
     */
    public String getQuitPassword(int formNavigationID) throws IOException;

    /**
     * Set the password used to quit
     * @param formNavigationID the unique ID of the formNavigation set of data
     * @param quitPassword the password for quitting the task
     */
    public void setQuitPassword(int formNavigationID, String quitPassword) throws IOException;

    /**
     * Returns the value indicating the way to treat the hardware back button.
     *
     * @return value indicating the way to treat hardware back button.
     */
    public int getHardwareBackButtonEnabled();

    /**
     * Returns a boolean indicating whether the hardware back button is enabled.
     *
     * @return True if the hardware back button is enabled. false otherwise
     */
    public boolean isHardwareBackButtonEnabled();

    /**
     * Sets the value as the mechanism to determine the way to treat hardware back button.
     *
     * @param hardwareBackButtonValue The flag containing the integer value.
     * @throws java.io.IOException If the value can not be saved to persistent storage.
     */
    public void setHardwareBackButtonEnabled(int hardwareBackButtonValue) throws IOException;

    /**
     * Returns the value of the background GPS capture setting.
     *
     * @return value indicating whether background GPS capture is enabled.
     */
    public int getBackgroundGPSSetting();

    /**
     * Returns a boolean indicating whether the client should capture GPS in the background.
     *
     * @return True if the GPS capture is enabled. False otherwise.
     */
    public boolean isBackgroundGPSEnabled();

    /**
     * Sets the value of the background GPS capture setting.
     *
     * @param gpsSetting The flag containing the key for the value.
     * @throws IOException If the value can not be saved to persistent storage.
     */
    public void setBackgroundGPSSetting(int gpsSetting) throws IOException;

    /**
     * Gets the value of the sync check setting.
     */
    public int getSyncCheckSetting();

    /**
     * Returns whether sync checks are enabled
     * @return isEnabled
     */
    public boolean isSyncCheckEnabled();

    /**
     * Sets the value of the sync check setting.
     * @param flag The int value of the sync check flag.
     * @throws java.io.IOException If the flag fails to be set.
     */
    public void setSyncCheckSetting(int flag) throws IOException;

    /**
     * Gets the current SyncCheckItem.
     */
    public SyncCheckItem getSyncCheckItem();

    /**
     * Sets the current SyncCheckItem.
     * @throws IOException If the SyncCheckItem can't be saved.
     */
    public void setSyncCheckItem(SyncCheckItem currentItem) throws IOException;

    /**
     * Returns whether the cellular data setting is enabled.
     */
    public boolean isCellularData();

    /**
     * Sets the config setting for use mobile data.
     */
    public void setCellularData(int flag) throws IOException;

    /**
     * Retrieves the base service url being used by the client.
     *
     * @return the base service url being used by the client.
     */
    public String getServiceURL();

    /**
     * Sets the base service url being used by the client.
     *
     * @param serviceURL the base service url being used by the client.
     * @throws IOException If the serviceURL can't be saved.
     */
    public void setServiceURL(String serviceURL) throws IOException;

	/**
	 * Retrieves the current Connection Service URL set in the system.
	 *
	 * @return The configured connection service URL.
	 */
	public String getConnectionServiceURL();

    /**
     * Gets versions of the system.
     *
     */
    public String getApplicationVersion();
    /**
     * Returns the version of the underlying platform, as opposed to getApplicationVersion, which
     * reports the version of this application.
     */
    public String getPlatformVersion();

    /**
     * Reloads the sync action list.
     */
    public void reloadSyncActionList() throws IOException;

    /**
     * Saves the sync action list.
     */
    public void saveSyncActionList(BackgroundSyncActionList actionList) throws IOException;

    /**
     * Reads in the number of next system message ID.
     *
     * @return the next system message ID to be saved
     */
    public int getSystemMessageIDCounter();

    /**
     * Saves the latest system message ID.
     *
     * @param messageID the latest systemMessageID
     * @throws IOException If there was any issues with the storage.
     */
    public void setSystemMessageIDCounter(int messageID) throws IOException;

    /**
     * Retrieves a setting from the system, such as device model, os version, etc.
     *
     * @param key    The configuration key.
     * @return The requested system property.
     */
    public String getSystemProperty(String key);

    /**
     * Flushes the form stack.
     * @throws IOException 
     */
    public void flushFormStack(FormStack fstack) throws IOException;
    
    /**
     * Deletes the form stack.
     * @throws IOException 
     */
    public void deleteFormStack(FormStack fstack) throws IOException;
    
    /**
     * Closes the form stack.
     * @throws IOException 
     */
    public void closeFormStack(FormStack fstack) throws IOException;
    
    /**
     * Opens the form stack.
     * @throws IOException 
     */
    public void openFormStack(FormStack fstack, boolean asNew) throws IOException;
    
    /**
     * Gets the form stack of the response.
     * @throws IOException 
     */
    public FormStack getFormStack(Response forResponse) throws IOException;

    /**
     * Gets the UserInterface of the task.
     */
    public UserInterface getUserInterface(Task task);
    
    /**
     * Closes the UserInterface using the binary way
     * @throws IOException 
     */
    public void closeUserInterface(UserInterface ui) throws IOException;
    
    /**
     * Opens the UserInterface using the binary way
     * @throws IOException 
     */
    public void openUserInterface(UserInterface ui) throws IOException;
    
    /**
     * Opens the UserInterface using the string way
     * @throws IOException 
     */
    public void openRawUserInterface(UserInterface ui) throws IOException;
    
    /**
     * Whether has the UserInterface using the binary way
     * @throws IOException 
     */
    public boolean hasUserInterface(UserInterface ui) throws IOException;

    /**
     * Whether has the UserInterface using the string way
     * @throws IOException 
     */
    public boolean hasRawUserInterface(UserInterface ui) throws IOException;
    
    /**
     * Deletes the UserInterface
     * @throws IOException 
     */
    public void deleteUserInterface(UserInterface ui) throws IOException;

    /**
     * Deletes the UserInterface when it is not complete
     * @throws IOException 
     */
    public void deleteUserInterface(UserInterface ui,boolean partial) throws IOException;

    /**
     * Gets the variable definitions of the task.
     */
    public VariableDefinitions getVariableDefinitions(Task task);

    /**
     * Closes the variable definitions object using the binary way
     * @throws IOException 
     */
    public void closeVariableDefinitions(VariableDefinitions vdef) throws IOException;

    /**
     * Opens the variable definitions using the binary way
     * @throws IOException 
     */
    public void openVariableDefinitions(VariableDefinitions vdef) throws IOException;

    /**
     * Whether has the variable definitions using the binary way
     * @throws IOException 
     */
    public boolean hasVariableDefinitions(VariableDefinitions vdef) throws IOException;

    /**
     * Whether has the variable definitions using the string way
     * @throws IOException 
     */
    public boolean hasRawVariableDefinitions(VariableDefinitions vdef) throws IOException;

    /**
     * Deletes the variable definitions
     * @throws IOException 
     */
    public void deleteVariableDefinitions(VariableDefinitions vfdef) throws IOException;

    /**
     * Deletes the variable definitions when they are not complete
     * @throws IOException 
     */
    public void deleteVariableDefinitions(VariableDefinitions vdef,boolean partial) throws IOException;

    /**
     * Gets the Categories of the task.
     */
    public Categories getCategories(Task task);

    /**
     * Closes the Categories using the binary way
     * @throws IOException 
     */
    public void closeCategories(Categories cta) throws IOException;

    /**
     * Opens the Categories using the binary way
     * @throws IOException 
     */
    public void openCategories(Categories cta) throws IOException;

    /**
     * Whether has the Categories using the binary way
     * @throws IOException 
     */
    public boolean hasCategories(Categories cta) throws IOException;
    
    /**
     * Whether has the Categories using the string way
     * @throws IOException 
     */
    public boolean hasRawCategories(Categories cta) throws IOException;

    /**
     * Deletes the Categories
     * @throws IOException 
     */
    public void deleteCategories(Categories cta) throws IOException;

    /**
     * Deletes the Categories when they are not complete
     * @throws IOException 
     */
    public void deleteCategories(Categories cta,boolean partial) throws IOException;

    /**
     * Gets the variables of the response.
     * @throws IOException
     */
    public Variables getVariables(Response forResponse) throws IOException;

    /**
     * Closes the variables
     * @throws IOException 
     */
    public void closeVariables(Variables vs) throws IOException;

    /**
     * Opens the variables
     * @throws IOException
     */
    public void openVariables(Variables vs,boolean asNew) throws IOException;

    /**
     * Flushes the variables
     * @throws IOException 
     */
    public void flushVariables(Variables vs) throws IOException;
    
    /**
     * Deletes the variables
     * @throws IOException 
     */
    public void deleteVariables(Variables vs) throws IOException;

    /**
     * Migrate task list from pre-V3 version.
     */
    public void migrateTasksFromPreV3();

    /**
     * Gets the project components.
     * @throws IOException
     */
    public Vector getProjectComponents() throws IOException;

    /**
     * Saves the array of Tasks.
     */
    public void saveTasks(TaskList tasks) throws IOException;

    /**
     * Gets the array of Tasks.
     */
    public TaskList getTasks() throws IOException;

    /**
     * Deletes the specified task
     * @param deadtask the task to be deleted
     * @throws IOException if failed
     */
    public void deleteTask(Task deadtask) throws IOException;

    /**
     * Saves the task.
     */
    public boolean saveTask(Task task) throws IOException;

    /**
     * Gets the TaskQuery
     * @return
     * @throws IOException
     */
    public TaskQuery getTaskQuery() throws IOException;

    /**
     * Saves the taskquery.
     * @throws IOException
     */
    public void saveTaskQuery(TaskQuery query) throws IOException;

    /**
     * Checks if the supplied responsenum exists.
     * @param responsenum
     * @return
     * @throws IOException
     */
    public boolean hasResponse(int responsenum) throws IOException;
    
    /**
     * Deletes the response
     * @throws IOException
     */
    public void deleteResponse(Response rsval) throws IOException;

    /**
     * Gets the next available response id for the specific project.
     * @param projectID the ProjectID
     * @return The next available response id for that ProjectID.
     * @throws IOException
     */
    public int getNextProjectResponseNum(int projectID) throws IOException;
    
    /**
     * Gets the response.
     * @return The response if it exists or null if it does not
     * @throws IOException
     */
    public Response getResponse(int responseNum) throws IOException;

    /**
     * Saves the response
     * @throws IOException
     */
    public void saveResponse(Response response) throws IOException;

    /**
     * Adds a response to the response history.
     * @param resp
     * @throws IOException
     */
    public void addResponseHistory(Response resp) throws IOException;

    /**
     * Removes the response from the response history modified responses.
     * @param history to check in
     */
    public void removeModifiedResponseHistory(Response history) throws IOException;

    /**
     * Gets the task's response history.
     * @param thisTask the task
     * @return the task's ResponseHistory
     * @throws IOException
     */
    public ResponseHistory getTaskResponseHistory(Task thisTask) throws IOException;

    /**
     * Gets all the responses of a task.
     * @param thisTask the task
     * @return
     * @throws IOException
     */
    public ResponseList getTaskResponses(Task thisTask, ResponseQuery query) throws IOException;

    /**
     * Gets the responses count.
     * @param query the query
     * @return
     * @throws IOException
     */
    public int getResponseCount(ResponseQuery query) throws IOException;

    /**
     * Gets the responses count of a task.
     * @param thisTask the task
     * @return
     * @throws IOException
     */
    public int getTaskResponseCount(Task thisTask, ResponseQuery query) throws IOException;

    /**
     * Gets the responses.
     * @return
     * @throws IOException
     */
    public ResponseList getResponses(ResponseQuery query) throws IOException;
    
    /**
     * Clears the stored last opened response.
     */
    public void clearLastOpenedResponse() throws IOException;
    
    /**
     * Gets the last opened response.
     */
    public Response getLastOpenedResponse() throws IOException;
    
    /**
     * Sets the last opened response.
     */
    public void setLastOpenedResponse(Response lor) throws IOException;

    /**
     * Saves the inbox MessageList.
     */
    public void saveMessagesInbox(MessageList messages) throws IOException;

    /**
     * Gets the inbox MessageList.
     */
    public MessageList getMessagesInbox() throws IOException;

    /**
     * Saves the outbox MessageList.
     */
    public void saveMessagesOutbox(MessageList messages) throws IOException;

    /**
     * Gets the outbox MessageList.
     */
    public MessageList getMessagesOutbox() throws IOException;

    /**
     * Saves the sentbox MessageList.
     */
    public void saveMessagesSentbox(MessageList messages) throws IOException;

    /**
     * Gets the sentbox MessageList.
     */
    public MessageList getMessagesSentbox() throws IOException;

    /**
     * Saves the system MessageList.
     */
    public void saveMessagesSystem(MessageList messages) throws IOException;

    /**
     * Gets the system MessageList.
     */
    public MessageList getMessagesSystem() throws IOException;

    /**
     * Saves the MessageQuery.
     * @param query the query to save
     * @throws IOException
     */
    public void saveMessageQuery(MessageQuery query) throws IOException;

    /**
     * Gets the MessageQuery
     * @return
     * @throws IOException
     */
    public MessageQuery getMessageQuery() throws IOException;

    /**
     * Gets the count of unread messages.
     * @return the count
     * @throws IOException
     */
    public int getUnreadMessageCount() throws IOException;

    /**
     * Gets the count of unsent messages.
     * @return the count
     * @throws IOException
     */
    public int getUnsentMessageCount() throws IOException;

    /**
     * Gets the locales available to the system.
     * @return The available locales
     */
    public MicroLocales getAvailableLocales() throws IOException;

    /**
     * Gets the Application Language currently used by the system.
     */
    public String getApplicationLang() throws IOException;

    /**
     * Sets the Application Language currently used by the system.
     */
    public void setApplicationLang(String s) throws IOException;
    
    /**
     * Gets the Navigation Position as per user's preference.
     */
    public int getNavigationPosition();
    
    /**
     * Sets the Navigation Position as per user's preference.
     */
    public void setNavigationPosition(int pos) throws IOException;

    /**
     * Gets the Accepted License state of the user.
     */
    public boolean hasAcceptedLicense() throws IOException;

    /**
     * Sets the Accepted License state of the user.
     */
    public void setAcceptedLicense(boolean state) throws IOException;

    /**
     * Gets the device's last connection time.
     */
    public Date getLastConnectionTime();

    /**
     * Sets the device's last connection time.
     */
    public void setLastConnectionTime(long cdate) throws IOException;
    
    /**
     * Gets the device's last GPS captured value.
     */
    public String getLastGPSCapturedLocation();
    
    /**
     * Gets the device's last GPS captured time.
     */
    public Date getLastGPSCapturedTime();
    
    /**
     * Sets the device's last GPS captured time.
     */
    public void setLastGPSCapturedTime(long cdate) throws IOException;

    /**
     * Sets the device's last GPS captured value.
     */
    public void setLastGPSCapturedLocation(double latitude, double longitude) throws IOException;

    /**
     * Adds a notification banner with the supplied type, title and message.
     */
    public void addNotificationBanner(int notificationType,String eventTitle,String eventMessage);

    /**
     * Adds a system message.
     */
    public void addSystemMessage(int systemMessageType,String systemMessageDetail);
    
    /**
     * Adds a logItem.
     */
    public void addSyncLogItem(String logEntry);
    /**
     * Adds a logItem with differentiated item string.
     */
    public void addSyncLogItem(String logEntry, String itemString, Exception error);
    /**
     * Adds a logItem with differentiated item string.
     */
    public void addSyncLogItem(String logEntry, String itemString, Exception error, boolean showOnScreen);
    /**
     * Adds a logItem with exception.
     */
    public void addSyncLogItem(String logEntry, Exception error);
    /**
     * Adds a logItem, uploading media.
     */
    public void addSyncLogUploadingMedia(Response r, Variable v);
    /**
     * Adds a logItem, saving media.
     */
    public void addSyncLogSavingMedia(Response r, Variable v);
    
    /**
     * Clear the store of the synclog.
     */
    public void clearSyncLogStore();
    
    /**
     * Adds a logItem, full data storage.
     */
    public void addSyncLogFullDataStorage();

    /**
     * Gets the hardware identifier of the device.
     */
    public String getHardwareID();

    /**
     * Plays an alarm sound.
     */
    public void playAlarmSound();  
}
