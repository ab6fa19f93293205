/*
 * Holds shared compile-time constants for a Java ME client: string keys for named settings,
 * integer defaults and option codes for some of those settings, BlackBerry connection-string
 * suffixes, connection-type codes, and Java ME system property names. No member has behavior or
 * mutable state; every field is public static final, so other code reads them directly. Because
 * each String and int here has a constant initializer, Java inlines its value into callers at
 * compile time, so a changed value reaches a caller only once that caller is recompiled.
 */
package com.jaltalor.soda.client.micro;

/**
 * No constructor is declared, so Java supplies a public no-argument one, and an instance carries
 * no fields of its own.
 */
public class MicroClientConstants {

	/* BLACKBERRY CONTSTANTS */
	public static final String BLACKERRY_BIS_SUFFIX = ";deviceside=false;connectionUID=";
	public static final String BLACKBERRY_TCP_SUFFIX = ";deviceside=1";
	public static final String BLACKBERRY_WIFI_SUFFIX = ";interface=wifi";
	/**
	 * Empty, so appending this suffix leaves a connection string exactly as it was.
	 */
	public static final String BLACKBERRY_BES_SUFFIX = "";

	/* SETTINGS */
	public static final String APP_SETTING_LAST_SYNC_CHECK_ITEM = "SODA_SETTING_LAST_SYNC_CHECK_ITEM";
	public static final String APP_SETTING_AUDIO_RECORD_SAMPLING_RATE = "SODA_SETTINGS_AUDIO_RECORD_SAMPLING_RATE";
	public static final String APP_SETTING_MESSAGE_QUERY = "SODA_SETTING_MESSAGE_QUERY";
	public static final String APP_SETTING_DEMO_TASKID = "SODA_SETTINGS_DEMO_TASKID";
	public static final String APP_SETTING_REGISTRATION_ID = "SODA_SETTINGS_REGISTRATION_ID";
	public static final String APP_SETTING_INVITE_LIST = "SODA_SETTING_INVITE_LIST";
	public static final String APP_SETTING_ALARMS = "SODA_SETTING_ALARMS";
	public static final String APP_SETTING_LICENSE_AGREEMENT = "SODA_SETTING_LICENSE_AGREEMENT";
	public static final String APP_DEVICE_HARDWARE_ID = "SODA_DEVICE_HARDWARE_ID";
	public static final String APP_DEVICE_LABEL = "SODA_DEVICE_LABEL";
	public static final String APP_DEVICE_V30_MIGRATION = "SODA_DEVICE_V30_MIGRATION";
	public static final String APP_SETTING_SYSTEM_MESSAGE = "SODA_SETTING_SYSTEM_MESSAGE";
	public static final String APP_SETTING_SYSTEM_MSSSAGE_COUNTER = "SODA_SETTING_SYSTEM_MESSAGE_COUNTER";
	public static final String APP_SETTING_TASK_LIST = "SODA_SETTING_TASKLIST";
	/**
	 * The task list defaults are 0 or 1, and among them only the task name default is 1.
	 */
	public static final int APP_SETTING_TASK_LIST_SHOW_TASK_END_DEFAULT = 0;
	public static final String APP_SETTING_TASK_LIST_SHOW_TASK_START = "SODA_SETTING_TASKLIST_SHOW_START";
	public static final int APP_SETTING_TASK_LIST_SHOW_TASK_START_DEFAULT = 0;
	public static final String APP_SETTING_TASK_LIST_SHOW_TASK_END = "SODA_SETTING_TASKLIST_SHOW_END";
	public static final String APP_SETTING_TASK_LIST_SHOW_TASK_ID = "SODA_SETTING_TASKLIST_SHOW_ID";
	public static final int APP_SETTING_TASK_LIST_SHOW_TASK_ID_DEFAULT = 0;
	public static final String APP_SETTING_TASK_LIST_SHOW_TASK_NAME = "SODA_SETTING_TASKLIST_SHOW_NAME";
	public static final int APP_SETTING_TASK_LIST_SHOW_TASK_NAME_DEFAULT = 1;
	public static final String APP_SETTING_TASK_LIST_SHOW_TASK_DESC = "SODA_SETTING_TASKLIST_SHOW_DESC";
	public static final int APP_SETTING_TASK_LIST_SHOW_TASK_DESC_DEFAULT = 0;
	public static final String APP_SETTING_TASK_LIST_SHOW_TASK_PRIORITY = "SODA_SETTING_TASKLIST_SHOW_PRIORITY";
	public static final int APP_SETTING_TASK_LIST_SHOW_TASK_PRIORITY_DEFAULT = 0;
	public static final String APP_SETTING_MIGRATE_PROJECT_FILES = "SODA_SETTINGS_MIGRATE_PROJECT_FILES";
	public static final String APP_SETTING_SYNC_ACTION_LIST = "SODA_SETTING_SYNCACTIONLIST";
	public static final String APP_SETTING_SYNC_LOG = "SODA_SETTING_SYNC_LOG";
	public static final String APP_SETTING_VERBOSE_SYNC_LOG = "SODA_SETTING_VERBOSE_SYNC_LOG";
	public static final String APP_SETTING_TASK_QUERY = "SODA_SETTING_TASK_QUERY";
	public static final String APP_SETTING_CHECK_FOR_UPDATES = "SODA_SETTING_CHECK_FOR_UPDATES";
	public static final String APP_SETTING_INBOX = "SODA_SETTING_INBOX";
	public static final String APP_SETTING_OUTBOX = "SODA_SETTING_OUTBOX";
	public static final String APP_SETTING_SENTBOX = "SODA_SETTING_SENTBOX";
	public static final String APP_SETTING_BACKGROUND_GPS = "SODA_SETTINGS_BACKGROUND_GPS";
	public static final String APP_SETTING_LAST_GPS_LOCATION = "SODA_SETTING_LAST_GPS_LOCATION";
	public static final String APP_SETTING_PROJECT_QUIT_PASSWORD = "SODA_SETTING_PROJECT_QUIT_PASSWORD";
	public static final String APP_SETTING_IS_LOCKED = "SODA_SETTINGS_IS_LOCKED";
	public static final String APP_SETTING_LOCKED_PASSWORD = "SODA_SETTINGS_LOCKED_PASSWORD";
	public static final String APP_SETTING_IS_MANAGED = "SODA_SETTINGS_IS_MANAGED";
	public static final String APP_SETTING_IS_EXTERNAL_STORAGE_MIGRATED = "SODA_SETTING_IS_EXTERNAL_STORAGE_MIGRATED";
	public static final String APP_SETTING_IS_ANON = "SODA_SETTINGS_IS_ANON";
	public static final String APP_SETTING_PROJECT_COMPONENTS = "SODA_SETTING_PROJECT_COMPONENTS";
	public static final String APP_SETTING_PROJECT_FILES = "SODA_SETTING_PROJECT_FILES";
	public static final String APP_SETTING_SHOW_ANDROID_PHOTO_INSTRUCTIONS = "APP_SETTING_SHOW_ANDROID_PHOTO_INSTRUCTIONS";
	public static final String APP_SETTING_SHOW_BB_PHOTO_INSTRUCTIONS = "APP_SETTING_SHOW_BB_PHOTO_INSTRUCTIONS";
	public static final String APP_SETTING_SHOW_BB_THUMBNAIL_INSTRUCTIONS = "APP_SETTING_SHOW_BB_PHOTO_INSTRUCTIONS";
	public static final String APP_SETTING_BUTTON_BACK = "SODA_SETTINGS_BUTTON_BACK";
	public static final String APP_SETTING_ROOT_DIR = "SODA_SETTINGS_ROOT_DIR";
	public static final String APP_SETTING_UPDATE_URL = "SODA_SETTINGS_UPDATE_URL";
	public static final String APP_SETTING_QUITMENU_PAUSE = "SODA_SETTINGS_QUITMENU_PAUSE";
	public static final String APP_SETTING_QUITMENU_TERMINATE = "SODA_SETTINGS_QUITMENU_TERMINATE";
	public static final String APP_SETTING_QUITMENU_DISCARD = "SODA_SETTINGS_QUTIMENU_DISCARD";
	public static final String APP_SETTING_CELLULAR_DATA = "SODA_SETTINGS_CELLUAR_DATA";
	public static final String APP_SETTING_SYNC_CHECK = "SODA_SETTINGS_SYNC_CHECK";
	public static final String APP_SETTING_LAST_CONNECTION_TIME = "SODA_SETTINGS_LAST_CONNECTION_TIME";
	public static final String APP_SETTING_CURRENT_MESSAGE_ID = "SODA_SETTINGS_CURRENT_MESSAGEID";
	public static final String APP_SETTING_CURENT_RESPONSE_PROJECT_ID = "SODA_SETTINGS_CURRENT_RESPONSE_PROJECTID";
	public static final String APP_SETTING_CURENT_RESPONSE_CLIENT_ID = "SODA_SETTINGS_CURRENT_RESPONSE_CLIENTID";
	public static final String APP_SETTING_CHOOSE_PHOTO = "SODA_SETTINGS_CHOOSE_PHOTO";
	public static final String APP_SETTING_SELECTED_LOCALE = "SODA_SETTING_SELECTED_LOCALE";
	/**
	 * These in-memory keys use hyphens rather than underscores, which keeps them distinct from
	 * every underscore-style key in this class.
	 */
	public static final String APP_SETTING_PROJECT_FILES_INMEMORY = "APP-SETTING-PROJECT-FILES-INMEMORY";
	public static final String APP_SETTING_LANGUAGES_INMEMORY = "APP-SETTING-LANGUAGES-INMEMORY";
	public static final String APP_SETTING_CATEGORIES_INMEMORY = "APP-SETTING-CATEGORIES-INMEMORY";
	public static final String APP_SETTING_FORMS_INMEMORY = "APP-SETTING-FORMS-INMEMORY";
	public static final String APP_SETTING_VARDEFS_INMEMORY = "APP-SETTING-VARDEFS-INMEMORY";
	public static final String APP_SETTING_FORMGROUPS_INMEMORY = "APP-SETTING-FORMGROUPS-INMEMORY";
	public static final String APP_SETTING_PROJECT_RESPONSE_COUNT = "SODA_SETTING_RESPONSE_COUNT";
	public static final String APP_SETTING_DEVICE_CERTIFICATE = "SODA_SETTING_DEVICE_CERTIFICATE";
	public static final String APP_SETTING_MESSAGE_AGE_IN_HOURS = "APP-SETTING-MESSAGE-AGE-IN-HOURS";
	/**
	 * The product evaluates to 336 hours at compile time.
	 */
	public static final int APP_SETTING_MESSAGE_AGE_IN_HOURS_DEFAULT = 14 * 24; // 14
																				// Days
																				// default
	public static final String APP_SETTING_UPLOAD_RESPONSE_FILES = "SODA_SETTING_UPLOAD_RESPONSE_FILES";
	public static final String APP_SETTING_RESPONSE_LIST_SHOW_OPEN = "SODA_SETTING_RESPONSE_LIST_SHOW_OPEN";
	/**
	 * The response list defaults are 0 or 1, and among them only the open default is 1.
	 */
	public static final int APP_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL_DEFAULT = 0;
	public static final String APP_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL = "SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_ALL";
	public static final int APP_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY_DEFAULT = 0;
	public static final String APP_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY = "SODA_SETTING_RESPONSE_LIST_SHOW_REMOVE_SURVEY";
	public static final int APP_SETTING_RESPONSE_LIST_SHOW_OPEN_DEFAULT = 1;
	public static final String APP_SETTING_RESPONSE_LIST_SHOW_COMPLETED = "SODA_SETTING_RESPONSE_LIST_SHOW_COMPLETE";
	public static final int APP_SETTING_RESPONSE_LIST_SHOW_COMPLETED_DEFAULT = 0;
	public static final String APP_SETTING_RESPONSE_LIST_SHOW_TERMINATED = "SODA_SETTING_RESPONSE_LIST_SHOW_TERMINATE";
	public static final int APP_SETTING_RESPONSE_LIST_SHOW_TERMINATED_DEFAULT = 0;
	public static final int APP_SETTING_RESPONSE_LIST_SHOW_DISQUALIFIED_DEFAULT = 0;
	public static final String APP_SETTING_RESPONSE_LIST_SHOW_DISQUALIFIED = "SODA_SETTING_RESPONSE_LIST_SHOW_DISQUALIFIED";
	public static final String APP_SETTING_NAVIGATION_POSITION = "SODA_SETTINGS_NAVIGATION_POSITION";
	/**
	 * Top and bottom are the two navigation position codes, 0 and 1.
	 */
	public static final int APP_SETTING_NAVIGATION_POSITION_TOP = 0;
	public static final int APP_SETTING_NAVIGATION_POSITION_BOTTOM = 1;
	public static final String APP_SETTING_CONNECTION_TYPE = "APP_SETTING_CONNECTION_TYPE";
	public static final String APP_SETTING_RESPONSE_LIST_SORT_ORDER = "SODA_SETTING_RESPONSE_LIST_SORT_ORDER";
	/**
	 * Sort codes start at 1, not 0; the default of 1 equals the modified-order code, so a value
	 * read as 0 matches none of the three orders.
	 */
	public static final int APP_SETTING_RESPONSE_LIST_SORT_ORDER_MODIFIED = 1;
	public static final int APP_SETTING_RESPONSE_LIST_SORT_ORDER_NAME = 2;
	public static final int APP_SETTING_RESPONSE_LIST_SORT_ORDER_EXTERNAL_ID = 3;
	public static final int APP_SETTING_RESPONSE_LIST_SORT_ORDER_DEFAULT = 1;
	public static final String APP_SETTING_LAST_GPS_CAPTURED_TIME = "SODA_SETTINGS_LAST_GPS_CAPTURED_TIEM";
	
	

	/* SETTINGS - BIS */
	public static final String APP_SETTING_BLACKBERRY_CONNECTION_TYPE = "APP_SETTING_BLACKBERRY_CONNECTION_TYPE";
	public static final String APP_SETTING_BLACKBERRY_BIS_UID = "APP_SETTING_BLACKBERRY_BIS_UID";

	/* CONSTANTS */
	public static final long SHOW_PROCESSING_DELAY = 500L;
	public static final int LARGE_CATEGORY_THRESHOLD = 1;
	/**
	 * Quit menu types use codes 1, 2 and 3, so 0 matches no type.
	 */
	public static final int QUITMENU_TYPE_PAUSED = 1;
	public static final int QUITMENU_TYPE_TERMINATE = 2;
	public static final int QUITMENU_TYPE_DISCARD = 3;

	/* CONTSTANTS - Blackberry Connection Types */
	public static final int APP_SETTING_BLACKBERRY_DETECT = 0;
	public static final int APP_SETTING_BLACKBERRY_BIS = 1;
	public static final int APP_SETTING_BLACKBERRY_TCP = 2;
	public static final int APP_SETTING_BLACKBERRY_WIFI = 3;
	public static final int APP_SETTING_BLACKBERRY_BES = 4;

	/* CONSTANTS - Connection Types */
	public static final int APP_SETTING_CONNECTION_DETECT = 0;
	public static final int APP_SETTING_CONNECTION_SOCKET = 1;
	public static final int APP_SETTING_CONNECTION_HTTP = 2;
	public static final int APP_SETTING_CONNECTION_HTTP_BACKUP = 3;
	/**
	 * Evaluates to 81 * 100 + 81 = 8181 at compile time; unlike the constants just above it, this
	 * value is not one of the 0-to-3 connection type codes.
	 */
	public static final int APP_SETTING_CONNECTION_HTTP_BACKUP_PORT = 81 * 100 + 81;

	/* SYSTEM PROPERTIES - GENERAL */
	public static final String SYSTEM_PROPERTY_PLATFORM = "microedition.platform";
	public static final String SYSTEM_PROPERTY_CONFIGURATION = "microedition.configuration";
	public static final String SYSTEM_PROPERTY_PROFILES = "microedition.profiles";

	/* SYSTEM PROPERTIES - LOCATION */
	public static final String SYSTEM_PROPERTY_LOCATION_VERSION = "microedition.location.version";

	/* SYSTEM PROPERTIES - MMAPI */
	public static final String SYSTEM_PROPERTY_MMAPI_VERSION = "microedition.media.version";
	/**
	 * Properties are read as strings, so a caller has to parse or compare the returned text,
	 * including handling null when a device leaves a property undefined.
	 */
	public static final String SYSTEM_PROPERTY_MMAPI_AUDIO_CAPTURE = "supports.audio.capture";
	public static final String SYSTEM_PROPERTY_MMAPI_VIDEO_CAPTURE = "supports.video.capture";
	public static final String SYSTEM_PROPERTY_MMAPI_SNAPSHOT_ENCODINGS = "video.snapshot.encodings";

}
