/*
 * Central table of script keywords, built-in variable names, state codes, validation patterns and
 * argument shapes for a scripting layer. Each script function pairs an int ID with an uppercase
 * keyword, and each built-in variable pairs a dot-qualified name with an int ID. String codes
 * cover save, close, timeout, sync, backcheck, missing-value and colour states, while int codes
 * cover form navigation and session outcomes. Class arrays list the boxed argument types of each
 * accepted call form. The only behaviour is VariableTypeLabel, which turns a type number into one
 * of the VAR_TYPE strings; many literals and numbers recur across groups, so matching code must
 * also know the group.
 */
package com.jaltalor.soda.common;

/**
 * Every member is public and static, so callers read these through the class name;
 * VariableTypeLabel reads only the VAR_TYPE constants and keeps no state between calls.
 */
public class ScriptConstants {

    /**
     * Every built-in variable name below (SYSTEM.TIME, RESPONSE.BACKCHECK.STATUS) and the COLOUR.
     * and SYNCACTION. codes are written in this dot-qualified form. Some names contain more than
     * one dot, so splitting on this character can give more than two parts.
     */
    public static final char ALIAS_DELIMITER = '.';
    /**
     * This is the String.format placeholder for one argument; for example String.format("A" +
     * FORMAT_INSERT, "1") gives A1.
     */
    public static final String FORMAT_INSERT = "%s";

    /**
     * Each timeout state literal also appears among the SAVE_ACTION strings below, but SUSPEND and
     * SAVE have no timeout counterpart, so only four of the six save actions have a timeout-state
     * name.
     */
    public static final String SCRIPT_CONSTANT_TIMEOUT_STATE_COMPLETE = "COMPLETE";
    public static final String SCRIPT_CONSTANT_TIMEOUT_STATE_TERMINATE = "TERMINATE";
    public static final String SCRIPT_CONSTANT_TIMEOUT_STATE_DISCARD   = "DISCARD";
    public static final String SCRIPT_CONSTANT_TIMEOUT_STATE_DISQUALIFY = "DISQUALIFY";

    /**
     * These literals equal CLOSE_ACTION_RESTART and CLOSE_ACTION_MENU, so equals() cannot tell a
     * timeout action from a close action; the String in SCRIPT_FUNCTION_SET_TIMEOUT_PARAMS3 is
     * described as one of these two.
     */
    public static final String SCRIPT_CONSTANT_TIMEOUT_ACTION_RESTART   = "RESTART";
    public static final String SCRIPT_CONSTANT_TIMEOUT_ACTION_MENU      = "MENU";

    /**
     * The int counterparts of the close actions are MENU 1, RESTART 2, QUIT 3, SURVEY 4 and REMOVE
     * 5. They sit in 1 to 5, below the save actions' 6 to 11, so one int can carry either kind
     * without clashing.
     */
    public static final String SCRIPT_CONSTANT_CLOSE_ACTION_RESTART     = "RESTART";
    public static final String SCRIPT_CONSTANT_CLOSE_ACTION_MENU        = "MENU";
    public static final String SCRIPT_CONSTANT_CLOSE_ACTION_QUIT        = "QUIT";
    public static final String SCRIPT_CONSTANT_CLOSE_ACTION_SURVEY      = "SURVEY";
    public static final String SCRIPT_CONSTANT_CLOSE_ACTION_REMOVE      = "REMOVE";

    /**
     * The int codes for the save actions are SAVE 6, DISCARD 7, SUSPEND 8, DISQUALIFY 9, TERMINATE
     * 10 and COMPLETE 11. The literals SAVE, DISCARD, DISQUALIFY and SUSPEND also equal the
     * keywords of the matching SCRIPT_FUNCTION constants.
     */
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_COMPLETE     = "COMPLETE";
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_SUSPEND      = "SUSPEND";
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_TERMINATE    = "TERMINATE";
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_SAVE         = "SAVE";
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_DISCARD      = "DISCARD";
    public static final String SCRIPT_CONSTANT_SAVE_ACTION_DISQUALIFY   = "DISQUALIFY";

    /**
     * Backcheck status names are declared in the same order as the *_VALUE Integers 1 to 12
     * further down, so the nth name pairs with value n; REQUIRED_ASSIGNED is sixth and has value
     * 6. Several literals are shorter than their constant names (SKIPPED_OVER_QUOTA holds
     * BACKCHECK_OVER_QUOTA, REJECTED_INVALID holds BACKCHECK_INVALID), so refer to the constant
     * rather than building a string from its name.
     */
    public static final String SCRIPT_CONSTANT_BACKCHECK_NOT_REQUIRED           = "BACKCHECK_NOT_REQUIRED";
    public static final String SCRIPT_CONSTANT_BACKCHECK_ELIGIBLE               = "BACKCHECK_ELIGIBLE";
    public static final String SCRIPT_CONSTANT_BACKCHECK_SKIPPED_OVER_QUOTA     = "BACKCHECK_OVER_QUOTA";
    public static final String SCRIPT_CONSTANT_BACKCHECK_SKIPPED_CRITERIA_NOT_MET   = "BACKCHECK_CRITERIA_NOT_MET";
    public static final String SCRIPT_CONSTANT_BACKCHECK_REQUIRED_UNASSIGNED    = "BACKCHECK_REQUIRED_UNASSIGNED";
    public static final String SCRIPT_CONSTANT_BACKCHECK_REQUIRED_ASSIGNED  = "BACKCHECK_REQUIRED_ASSIGNED";
    public static final String SCRIPT_CONSTANT_BACKCHECK_WAITING_REVIEW         = "BACKCHECK_WAITING_REVIEW";
    public static final String SCRIPT_CONSTANT_BACKCHECK_IN_REVIEW              = "BACKCHECK_IN_REVIEW";
    public static final String SCRIPT_CONSTANT_BACKCHECK_PASSED_REVIEWED        = "BACKCHECK_PASSED_REVIEWED";
    public static final String SCRIPT_CONSTANT_BACKCHECK_PASSED_AUTO_ACCEPTED       = "BACKCHECK_PASSED_AUTO_ACCEPTED";
    public static final String SCRIPT_CONSTANT_BACKCHECK_REJECTED_INVALID       = "BACKCHECK_INVALID";
    public static final String SCRIPT_CONSTANT_BACKCHECK_REJECTED_REASSIGNED    = "BACKCHECK_REASSIGNED";

    /**
     * Sync action codes are dot-qualified with a SYNCACTION prefix. The two UPLOAD codes differ
     * only in the KEEP or REMOVE ending, so compare the whole literal, not a prefix.
     */
    public static final String SCRIPT_CONSTANT_SYNC_ACTION_NONE             = "SYNCACTION.NONE";
    public static final String SCRIPT_CONSTANT_SYNC_ACTION_UPLOAD_KEEP         = "SYNCACTION.UPLOADKEEP";
    public static final String SCRIPT_CONSTANT_SYNC_ACTION_UPLOAD_REMOVE            = "SYNCACTION.UPLOADREMOVE";

    /**
     * These are the labels VariableTypeLabel returns for types 1 to 10. The string type's literal
     * is TEXT, not STRING. BOOLEAN has no case in that switch, so that method never returns it.
     */
    public static final String SCRIPT_CONSTANT_VAR_TYPE_NUMERIC = "NUMERIC";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_STRING = "TEXT";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_DATE = "DATE";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_CATEGORICAL = "CATEGORICAL";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_SET = "SET";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_RANK = "RANK";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_IMAGE = "IMAGE";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_AUDIO = "AUDIO";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_VIDEO = "VIDEO";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_GPS = "GPS";
    public static final String SCRIPT_CONSTANT_VAR_TYPE_BOOLEAN = "BOOLEAN";

    /**
     * Task type names are plain uppercase words with no dot prefix, unlike the variable names
     * further down.
     */
    public static final String SCRIPT_CONSTANT_TASK_TYPE_INTERVIEW = "INTERVIEW";
    public static final String SCRIPT_CONSTANT_TASK_TYPE_RESUME = "RESUME";
    public static final String SCRIPT_CONSTANT_TASK_TYPE_RESPOND = "RESPOND";
    public static final String SCRIPT_CONSTANT_TASK_TYPE_DESIGN = "DESIGN";
    public static final String SCRIPT_CONSTANT_TASK_TYPE_MANAGE = "MANAGE";
    public static final String SCRIPT_CONSTANT_TASK_TYPE_TEST = "TEST";
    public static final String SCRIPT_CONSTANT_TASK_TYPE_TRANSLATE = "TRANSLATE";

    /**
     * Each colour has a six-hex-digit VALUE string with no leading # and a dot-qualified COLOUR
     * name. Grey is declared apart from the other four colours but follows the same pairing.
     */
    public static final String SCRIPT_CONSTANT_COLOUR_GREY_VALUE = "CCCCCC";
    public static final String SCRIPT_CONSTANT_COLOUR_GREY = "COLOUR.GREY";

    /**
     * ANSWERED sits in this group next to the missing-value reasons, and the same literal is the
     * keyword of SCRIPT_FUNCTION_VAR_ANSWERED, so a bare ANSWERED string is ambiguous without
     * knowing which group it came from.
     */
    public static final String SCRIPT_CONSTANT_MISSING_NOT_ASKED = "NOT_ASKED";
    public static final String SCRIPT_CONSTANT_MISSING_NOT_APPLICABLE = "NOT_APPLICABLE";
    public static final String SCRIPT_CONSTANT_MISSING_REFUSED = "REFUSED";
    public static final String SCRIPT_CONSTANT_MISSING_DONT_KNOW = "DONT_KNOW";
    public static final String SCRIPT_CONSTANT_MISSING_FILTERED = "FILTERED";
    public static final String SCRIPT_CONSTANT_MISSING_NOT_SUPPORTED = "NOT_SUPPORTED";
    public static final String SCRIPT_CONSTANT_MISSING_USER_SKIPPED = "USER_SKIPPED";
    public static final String SCRIPT_CONSTANT_MISSING_ANSWERED = "ANSWERED";

    /**
     * These six-hex-digit strings pair with the COLOUR names below through the shared RED, ORANGE,
     * GREEN or BLUE suffix.
     */
    public static final String SCRIPT_CONSTANT_COLOUR_RED_VALUE = "DD0000";
    public static final String SCRIPT_CONSTANT_COLOUR_ORANGE_VALUE = "FFCC66";
    public static final String SCRIPT_CONSTANT_COLOUR_GREEN_VALUE = "00C000";
    public static final String SCRIPT_CONSTANT_COLOUR_BLUE_VALUE = "0000FF";

    public static final String SCRIPT_CONSTANT_COLOUR_RED = "COLOUR.RED";
    public static final String SCRIPT_CONSTANT_COLOUR_ORANGE = "COLOUR.ORANGE";
    public static final String SCRIPT_CONSTANT_COLOUR_GREEN = "COLOUR.GREEN";
    public static final String SCRIPT_CONSTANT_COLOUR_BLUE = "COLOUR.BLUE";

    /**
     * Boolean.parseBoolean ignores case, so these literals parse to false and true.
     * Boolean.toString returns lowercase text, though, so its result is not equal to these under
     * equals().
     */
    public static final String SCRIPT_CONSTANT_FALSE = "FALSE";
    public static final String SCRIPT_CONSTANT_TRUE = "TRUE";

    /**
     * Month and weekday names are uppercase English, and the weekdays are listed starting from
     * Sunday.
     */
    public static final String SCRIPT_CONSTANT_JANUARY = "JANUARY";
    public static final String SCRIPT_CONSTANT_FEBRUARY = "FEBRUARY";
    public static final String SCRIPT_CONSTANT_MARCH = "MARCH";
    public static final String SCRIPT_CONSTANT_APRIL = "APRIL";
    public static final String SCRIPT_CONSTANT_MAY = "MAY";
    public static final String SCRIPT_CONSTANT_JUNE = "JUNE";
    public static final String SCRIPT_CONSTANT_JULY = "JULY";
    public static final String SCRIPT_CONSTANT_AUGUST = "AUGUST";
    public static final String SCRIPT_CONSTANT_SEPTEMBER = "SEPTEMBER";
    public static final String SCRIPT_CONSTANT_OCTOBER = "OCTOBER";
    public static final String SCRIPT_CONSTANT_NOVEMBER = "NOVEMBER";
    public static final String SCRIPT_CONSTANT_DECEMBER = "DECEMBER";
    public static final String SCRIPT_CONSTANT_SUNDAY = "SUNDAY";
    public static final String SCRIPT_CONSTANT_MONDAY = "MONDAY";
    public static final String SCRIPT_CONSTANT_TUESDAY = "TUESDAY";
    public static final String SCRIPT_CONSTANT_WEDNESDAY = "WEDNESDAY";
    public static final String SCRIPT_CONSTANT_THURSDAY = "THURSDAY";
    public static final String SCRIPT_CONSTANT_FRIDAY = "FRIDAY";
    public static final String SCRIPT_CONSTANT_SATURDAY = "SATURDAY";

    /**
     * HOUR and HOUR_OF_DAY are separate names. The GETDATEFIELD, SETDATEFIELD and ROLLDATE
     * argument arrays describe the date part as an Integer, so these strings do not fit those
     * signatures directly.
     */
    public static final String SCRIPT_CONSTANT_YEAR = "YEAR";
    public static final String SCRIPT_CONSTANT_MONTH = "MONTH";
    public static final String SCRIPT_CONSTANT_DAY_OF_MONTH = "DAY_OF_MONTH";
    public static final String SCRIPT_CONSTANT_HOUR = "HOUR";
    public static final String SCRIPT_CONSTANT_HOUR_OF_DAY = "HOUR_OF_DAY";
    public static final String SCRIPT_CONSTANT_MINUTE = "MINUTE";
    public static final String SCRIPT_CONSTANT_SECOND = "SECOND";
    public static final String SCRIPT_CONSTANT_MILLISECOND = "MILLISECOND";
    public static final String SCRIPT_CONSTANT_DAY_OF_WEEK = "DAY_OF_WEEK";

    /**
     * This is the display name for a form type; its numeric code is
     * SCRIPT_CONSTANT_FORM_TYPE_BROWSERVIEW_VALUE, a boxed Integer declared near the end.
     */
    public static final String SCRIPT_CONSTANT_FORM_TYPE_BROWSERVIEW_NAME = "Browser View";

    /**
     * Opening and closing script markers are paired by index: [% closes with %] and <% closes with
     * %>. Both arrays must keep the same length and order, because the partner of the marker at
     * index i in SCRIPT_START is at index i in SCRIPT_END.
     */
    public static final String[] SCRIPT_START = { "[%", "<%" };
    public static final String[] SCRIPT_END = { "%]", "%>" };

    /**
     * Function IDs cluster by range: 10 to 13 for the save-style endings, 100 to 105 for form
     * navigation, 200 to 239 for general utilities, 300 to 314 for string helpers plus WAIT,
     * ISONLINE, SHOW and HIDE, 400 to 402 for the BTASMA calls, 500 to 510 for alarms and
     * timeouts, and 1000 to 1045 for value, category, rank and media functions. Declaration order
     * does not follow the numbers; for example, NEXTGROUP 103 is declared before BACK 102.
     */
    public static final int SCRIPT_FUNCTION_RELOAD_ID = 100;
    public static final String SCRIPT_FUNCTION_RELOAD = "RELOAD";

    public static final int SCRIPT_FUNCTION_NEXT_ID = 101;
    public static final String SCRIPT_FUNCTION_NEXT = "NEXT";

    /**
     * The ID constant is spelled NEXTGROUP_ID while the keyword constant is NEXT_GROUP, so look
     * both up by their exact names rather than by a pattern.
     */
    public static final int SCRIPT_FUNCTION_NEXTGROUP_ID = 103;
    public static final String SCRIPT_FUNCTION_NEXT_GROUP = "NEXTGROUP";

    public static final int SCRIPT_FUNCTION_BACK_ID = 102;
    public static final String SCRIPT_FUNCTION_BACK = "BACK";

    /**
     * Function IDs and session outcome codes share numbers: SAVE_ID 10 equals TERMINATE, and
     * DISCARD_ID 11 equals COMPLETE. The two sets are not interchangeable even where the words
     * match.
     */
    public static final int SCRIPT_FUNCTION_SAVE_ID = 10;
    public static final String SCRIPT_FUNCTION_SAVE = "SAVE";

    public static final int SCRIPT_FUNCTION_DISCARD_ID = 11;
    public static final String SCRIPT_FUNCTION_DISCARD = "DISCARD";

    public static final int SCRIPT_FUNCTION_DISQUALIFY_ID = 13;
    public static final String SCRIPT_FUNCTION_DISQUALIFY = "DISQUALIFY";

    public static final int SCRIPT_FUNCTION_SUSPEND_ID = 12;
    public static final String SCRIPT_FUNCTION_SUSPEND = "SUSPEND";

    /**
     * RANDOM's argument shape is SCRIPT_FUNCTION_RANDOM_PARAMS_MIN_MAX, which takes two Integers.
     */
    public static final int SCRIPT_FUNCTION_RANDOM_ID = 202;
    public static final String SCRIPT_FUNCTION_RANDOM = "RANDOM";

    public static final int SCRIPT_FUNCTION_GET_DATE_FIELD_ID = 203;
    public static final String SCRIPT_FUNCTION_GET_DATE_FIELD = "GETDATEFIELD";

    public static final int SCRIPT_FUNCTION_SET_DATE_FIELD_ID = 204;
    public static final String SCRIPT_FUNCTION_SET_DATE_FIELD = "SETDATEFIELD";

    public static final int SCRIPT_FUNCTION_DATE_DIFF_ID = 205;
    public static final String SCRIPT_FUNCTION_DATE_DIFF = "DATEDIFF";

    public static final int SCRIPT_FUNCTION_INT_TO_STR_ID = 206;
    public static final String SCRIPT_FUNCTION_INT_TO_STR = "INTTOSTR";

    public static final int SCRIPT_FUNCTION_STR_TO_INT_ID = 207;
    public static final String SCRIPT_FUNCTION_STR_TO_INT = "STRTOINT";

    public static final int SCRIPT_FUNCTION_NUM_TO_STR_ID = 208;
    public static final String SCRIPT_FUNCTION_NUM_TO_STR = "NUMTOSTR";

    public static final int SCRIPT_FUNCTION_STR_TO_NUM_ID = 209;
    public static final String SCRIPT_FUNCTION_STR_TO_NUM = "STRTONUM";

    public static final int SCRIPT_FUNCTION_MESSAGE_ID = 200;
    public static final String SCRIPT_FUNCTION_MESSAGE = "MESSAGE";

    public static final int SCRIPT_FUNCTION_SYNC_ID = 201;
    public static final String SCRIPT_FUNCTION_SYNC = "SYNC";

    /**
     * SETMRVALUE (238) is declared here, apart from GETMRVALUE 237 and CLEARMRVALUE 239 further
     * down; the three IDs are consecutive.
     */
    public static final int SCRIPT_FUNCTION_SET_MR_VALUE_ID = 238;
    public static final String SCRIPT_FUNCTION_SET_MR_VALUE = "SETMRVALUE";

    public static final int SCRIPT_FUNCTION_GET_APP_SETTING_ID = 210;
    public static final String SCRIPT_FUNCTION_GET_APP_SETTING = "GETSETTING";

    public static final int SCRIPT_FUNCTION_SET_APP_SETTING_ID = 211;
    public static final String SCRIPT_FUNCTION_SET_APP_SETTING = "SETSETTING";

    public static final int SCRIPT_FUNCTION_GET_SYSTEM_PROPERTY_ID = 212;
    public static final String SCRIPT_FUNCTION_GET_SYSTEM_PROPERTY = "GETSYSTEMPROPERTY";

    /**
     * Alarm and reminder functions use the 500 block, and their argument shapes are the *_ALARM_*
     * and *_REMINDER_* Class arrays. REGISTERALARM has both a three-argument and a five-argument
     * form.
     */
    public static final int SCRIPT_FUNCTION_IS_ALARM_REGISTERED_ID = 500;
    public static final String SCRIPT_FUNCTION_IS_ALARM_REGISTERED = "ISALARMREGISTERED";

    public static final int SCRIPT_FUNCTION_REGISTER_ALARM_ID = 501;
    public static final String SCRIPT_FUNCTION_REGISTER_ALARM = "REGISTERALARM";

    public static final int SCRIPT_FUNCTION_UNREGISTER_ALARM_ID = 502;
    public static final String SCRIPT_FUNCTION_UNREGISTER_ALARM = "UNREGISTERALARM";

    public static final int SCRIPT_FUNCTION_REGISTER_REMINDER_ID = 503;
    public static final String SCRIPT_FUNCTION_REGISTER_REMINDER = "REGISTERREMINDER";

    public static final int SCRIPT_FUNCTION_UNREGISTER_REMINDER_ID = 504;
    public static final String SCRIPT_FUNCTION_UNREGISTER_REMINDER = "UNREGISTERREMINDER";

    public static final int SCRIPT_FUNCTION_ACKNOWLEDGE_ALARM_ID = 505;
    public static final String SCRIPT_FUNCTION_ACKNOWLEDGE_ALARM = "ACKNOWLEDGEALARM";

    public static final int SCRIPT_FUNCTION_ACKNOWLEDGE_ALL_REMINDERS_ID = 507;
    public static final String SCRIPT_FUNCTION_ACKNOWLEDGE_ALL_REMINDERS = "ACKNOWLEDGEALLREMINDERS";

    public static final int SCRIPT_FUNCTION_NEXT_ALARM_TIME_ID = 508;
    public static final String SCRIPT_FUNCTION_NEXT_ALARM_TIME = "NEXTALARMTIME";

    public static final int SCRIPT_FUNCTION_NEXT_ALARM_NAME_ID = 509;
    public static final String SCRIPT_FUNCTION_NEXT_ALARM_NAME = "NEXTALARMNAME";

    /**
     * SETTIMEOUT's shapes are PARAMS2 and PARAMS3, which take three Integers or an Integer plus a
     * String. Because the counts differ, the number of arguments alone picks the shape.
     */
    public static final int SCRIPT_FUNCTION_SET_TIMEOUT_ID = 510;
    public static final String SCRIPT_FUNCTION_SET_TIMEOUT = "SETTIMEOUT";

    public static final int SCRIPT_FUNCTION_CREATE_DATE_ID = 231;
    public static final String SCRIPT_FUNCTION_CREATE_DATE = "CREATEDATE";

    public static final int SCRIPT_FUNCTION_FORMAT_DATE_ID = 232;
    public static final String SCRIPT_FUNCTION_FORMAT_DATE = "FORMATDATE";

    public static final int SCRIPT_FUNCTION_MINUTE_OF_DAY_ID = 233;
    public static final String SCRIPT_FUNCTION_MINUTE_OF_DAY = "MINUTEOFDAY";

    /**
     * IDs from 1000 upward share numbers with the PROJECT variable IDs; for example VALUE and
     * PROJECT.ID are both 1000. Function IDs and variable IDs are separate numbering schemes, so
     * one int-keyed map holding both would collide.
     */
    public static final int SCRIPT_FUNCTION_VALUE_ID = 1000;
    public static final String SCRIPT_FUNCTION_VALUE = "VALUE";

    public static final int SCRIPT_FUNCTION_LABEL_ID = 1001;
    public static final String SCRIPT_FUNCTION_LABEL = "LABEL";

    public static final int SCRIPT_FUNCTION_MISSING_ID = 1002;
    public static final String SCRIPT_FUNCTION_MISSING = "MISSING";

    public static final int SCRIPT_FUNCTION_TYPE_ID = 1003;
    public static final String SCRIPT_FUNCTION_TYPE = "TYPE";

    public static final int SCRIPT_FUNCTION_CATEGORY_ID_ID = 1004;
    public static final String SCRIPT_FUNCTION_CATEGORY_ID = "CATEGORYID";

    public static final int SCRIPT_FUNCTION_CATEGORY_NAME_ID = 1005;
    public static final String SCRIPT_FUNCTION_CATEGORY_NAME = "CATEGORYNAME";

    public static final int SCRIPT_FUNCTION_CATEGORY_COUNT_ID = 1006;
    public static final String SCRIPT_FUNCTION_CATEGORY_COUNT = "CATEGORYCOUNT";

    public static final int SCRIPT_FUNCTION_GETSELECTEDCOUNT_ID = 1007;
    public static final String SCRIPT_FUNCTION_GETSELECTEDCOUNT = "GETSELECTEDCOUNT";

    public static final int SCRIPT_FUNCTION_SELECTED_ID = 1008;
    public static final String SCRIPT_FUNCTION_SELECTED = "SELECTED";

    public static final int SCRIPT_FUNCTION_INCLUDE_ID = 1009;
    public static final String SCRIPT_FUNCTION_INCLUDE = "INCLUDE";

    public static final int SCRIPT_FUNCTION_EXCLUDE_ID = 1010;
    public static final String SCRIPT_FUNCTION_EXCLUDE = "EXCLUDE";

    public static final int SCRIPT_FUNCTION_EXCLUDEALL_ID = 1011;
    public static final String SCRIPT_FUNCTION_EXCLUDEALL = "EXCLUDEALL";

    public static final int SCRIPT_FUNCTION_INCLUDEALL_ID = 1012;
    public static final String SCRIPT_FUNCTION_INCLUDEALL = "INCLUDEALL";

    public static final int SCRIPT_FUNCTION_EXCLUDESET_ID = 1023;
    public static final String SCRIPT_FUNCTION_EXCLUDESET = "EXCLUDESET";

    public static final int SCRIPT_FUNCTION_INCLUDESET_ID = 1022;
    public static final String SCRIPT_FUNCTION_INCLUDESET = "INCLUDESET";

    public static final int SCRIPT_FUNCTION_SUBSET_ID = 1021;
    public static final String SCRIPT_FUNCTION_SUBSET = "SUBSET";

    public static final int SCRIPT_FUNCTION_OFFPATH_ID = 1020;
    public static final String SCRIPT_FUNCTION_OFFPATH = "OFFPATH";

    public static final int SCRIPT_FUNCTION_SETRANKOFVALUE_ID = 1018;
    public static final String SCRIPT_FUNCTION_SETRANKOFVALUE = "SETRANKOFVALUE";

    public static final int SCRIPT_FUNCTION_GETRANKOFVALUE_ID = 1017;
    public static final String SCRIPT_FUNCTION_GETRANKOFVALUE = "GETRANKOFVALUE";

    public static final int SCRIPT_FUNCTION_GETVALUEATRANK_ID = 1016;
    public static final String SCRIPT_FUNCTION_GETVALUEATRANK = "GETVALUEATRANK";

    public static final int SCRIPT_FUNCTION_CLEAR_ID = 1019;
    public static final String SCRIPT_FUNCTION_CLEAR = "CLEAR";

    public static final int SCRIPT_FUNCTION_AS_INT_ID = 1026;
    public static final String SCRIPT_FUNCTION_AS_INT = "ASINT";

    public static final int SCRIPT_FUNCTION_AS_NUM_ID = 1027;
    public static final String SCRIPT_FUNCTION_AS_NUM = "ASNUM";

    public static final int SCRIPT_FUNCTION_FILESIZE_ID = 1028;
    public static final String SCRIPT_FUNCTION_FILESIZE = "FILESIZE";

    public static final int SCRIPT_FUNCTION_ISONLINE_ID = 312;
    public static final String SCRIPT_FUNCTION_ISONLINE = "ISONLINE";

    public static final int SCRIPT_FUNCTION_LOOP_ID = 213;
    public static final String SCRIPT_FUNCTION_LOOP = "LOOP";

    public static final int SCRIPT_FUNCTION_ROUND_ID = 214;
    public static final String SCRIPT_FUNCTION_ROUND = "ROUND";

    public static final int SCRIPT_FUNCTION_SEND_MESSAGE_ID = 224;
    public static final String SCRIPT_FUNCTION_SEND_MESSAGE = "SENDMESSAGE";

    public static final int SCRIPT_FUNCTION_DISPLAY_IMAGE_ID = 225;
    public static final String SCRIPT_FUNCTION_DISPLAY_IMAGE = "DISPLAYIMAGE";

    public static final int SCRIPT_FUNCTION_HTTP_GET_ID = 226;
    public static final String SCRIPT_FUNCTION_HTTP_GET = "HTTPGET";

    /**
     * The keyword URL with ID 1038 is separate from the built-in variable SYSTEM.URL, whose
     * variable ID is 3.
     */
    public static final int SCRIPT_FUCNTION_VAR_URL_ID = 1038;
    public static final String SCRIPT_FUCNTION_VAR_URL = "URL";

    public static final int SCRIPT_FUNCTION_ROLL_DATE_FIELD_ID = 227;
    public static final String SCRIPT_FUNCTION_ROLL_DATE_FIELD = "ROLLDATE";

    public static final int SCRIPT_FUNCTION_DOWNLOAD_PROJECT_RESOURCE_ID = 229;
    public static final String SCRIPT_FUNCTION_DOWNLOAD_PROJECT_RESOURCE = "DOWNLOADRESOURCE";

    public static final int SCRIPT_FUNCTION_SEARCH_PROJECT_RESOURCE_ID = 230;
    public static final String SCRIPT_FUNCTION_SEARCH_PROJECT_RESOURCE = "SEARCHRESOURCE";

    public static final int SCRIPT_FUNCTION_GOTO_ID = 104;
    public static final String SCRIPT_FUNCTION_GOTO = "GOTO";

    public static final int SCRIPT_FUNCTION_GET_MONTH_NAME_ID = 234;
    public static final String SCRIPT_FUNCTION_GET_MONTH_NAME = "GETMONTHNAME";

    public static final int SCRIPT_FUNCTION_GET_MR_VALUE_ID = 237;
    public static final String SCRIPT_FUNCTION_GET_MR_VALUE = "GETMRVALUE";

    public static final int SCRIPT_FUNCTION_CLEAR_MR_VALUE_ID = 239;
    public static final String SCRIPT_FUNCTION_CLEAR_MR_VALUE = "CLEARMRVALUE";

    public static final int SCRIPT_FUNCTION_NUM_TO_INT_ID = 220;
    public static final String SCRIPT_FUNCTION_NUM_TO_INT = "NUMTOINT";

    public static final int SCRIPT_FUNCTION_INT_TO_NUM_ID = 221;
    public static final String SCRIPT_FUNCTION_INT_TO_NUM = "INTTONUM";

    public static final int SCRIPT_FUNCTION_INIT_GPS_ID = 217;
    public static final String SCRIPT_FUNCTION_INIT_GPS = "INITGPS";

    public static final int SCRIPT_FUNCTION_SUPPORTS_GPS_ID = 218;
    public static final String SCRIPT_FUNCTION_SUPPORTS_GPS = "SUPPORTSGPS";

    public static final int SCRIPT_FUNCTION_SUPPORTS_PHOTO_ID = 219;
    public static final String SCRIPT_FUNCTION_SUPPORTS_PHOTO = "SUPPORTSPHOTO";

    public static final int SCRIPT_FUNCTION_DISTANCE_ID = 235;
    public static final String SCRIPT_FUNCTION_DISTANCE = "DISTANCE";

    public static final int SCRIPT_FUNCTION_NAVIGATIONDIRECTION_ID = 236;
    public static final String SCRIPT_FUNCTION_NAVIGATIONDIRECTION = "NAVIGATIONDIRECTION";

    /**
     * The keyword INSTR, ID 311, takes two Strings through SCRIPT_FUNCTION_STR_IN_PARAMS.
     */
    public static final int SCRIPT_FUNCTION_STR_IN_ID = 311;
    public static final String SCRIPT_FUNCTION_STR_IN = "INSTR";

    public static final int SCRIPT_FUNCTION_STR_LENGTH_ID = 300;
    public static final String SCRIPT_FUNCTION_STR_LENGTH = "STRLENGTH";

    public static final int SCRIPT_FUNCTION_STR_IS_INT_ID = 301;
    public static final String SCRIPT_FUNCTION_STR_IS_INT = "STRISINT";

    public static final int SCRIPT_FUNCTION_STR_LEFT_ID = 304;
    public static final String SCRIPT_FUNCTION_STR_LEFT = "STRLEFT";

    public static final int SCRIPT_FUNCTION_STR_RIGHT_ID = 305;
    public static final String SCRIPT_FUNCTION_STR_RIGHT = "STRRIGHT";

    public static final int SCRIPT_FUNCTION_STR_MID_ID = 306;
    public static final String SCRIPT_FUNCTION_STR_MID = "STRMID";

    public static final int SCRIPT_FUNCTION_STR_TRIM_ID = 303;
    public static final String SCRIPT_FUNCTION_STR_TRIM = "STRTRIM";

    public static final int SCRIPT_FUNCTION_STR_LOWER_ID = 307;
    public static final String SCRIPT_FUNCTION_STR_LOWER = "STRLOWER";

    public static final int SCRIPT_FUNCTION_STR_UPPER_ID = 308;
    public static final String SCRIPT_FUNCTION_STR_UPPER = "STRUPPER";

    public static final int SCRIPT_FUNCTION_STR_REPLACE_ID = 302;
    public static final String SCRIPT_FUNCTION_STR_REPLACE = "STRREPLACE";

    /**
     * STRVALIDATE takes two Strings through SCRIPT_FUNCTION_STR_VALIDATE_PARAMS. Each validator
     * keyword below pairs with a *_EX regular expression, and every pattern is anchored with ^ and
     * $, so it must match the whole input, not a substring. In Java source each \\d is the regex
     * \d.
     */
    public static final int SCRIPT_FUNCTION_STR_VALIDATE_ID = 309;
    public static final String SCRIPT_FUNCTION_STR_VALIDATE = "STRVALIDATE";
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_CA_POST = "ISCAPOST";
    /**
     * The pattern takes one uppercase letter from a restricted set, then digit, letter, any number
     * of spaces including none, then digit, letter, digit. For example A1B 2C3 and A1B2C3 both
     * match, but a1b 2c3 fails because only A-Z is accepted.
     */
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_CA_POST_EX = "^[ABCEGHJKLMNPRSTVXY]{1}\\d{1}[A-Z]{1} *\\d{1}[A-Z]{1}\\d{1}$";
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_UK_POST = "ISUKPOST";
    /**
     * The first part has two to four characters from restricted letter and digit sets, with the
     * last two optional. Then come one or two spaces, a digit and two letters from a set that
     * leaves out C, I, K, M and V; GIR 0AA is accepted as a separate alternative. For example, AB1
     * 2DE matches: A, B and 1 fill the first three slots and 2DE is the second part.
     */
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_UK_POST_EX = "^([A-PR-UWYZ0-9][A-HK-Y0-9][AEHMNPRTVXY0-9]?[ABEHMNPRVWXY0-9]? {1,2}[0-9][ABD-HJLN-UW-Z]{2}|GIR 0AA)$";
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_US_PHONE = "ISUSPHONE";
    /**
     * Three digit groups of 3, 3 and 4 are captured, each optionally separated by one or two
     * non-digits. Tracing (123) 456-7890: ( is skipped, 123 is matched, then ) and the space, 456,
     * then -, 7890. 1234567890 also matches with no separators, but a leading 1- country prefix
     * fails.
     */
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_US_PHONE_EX = "^\\D?(\\d{3})\\D?\\D?(\\d{3})\\D?(\\d{4})$";
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_EMAIL = "ISEMAIL";
    /**
     * The part before @ is one or more letters, digits, _, - or dots. After @ comes either a
     * bracketed three-number dotted prefix or one or more labels each ending in a dot, then a
     * final part of 2 to 4 letters or 1 to 3 digits, and an optional closing ]. A four-letter
     * final part passes while a five-letter one fails.
     */
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_EMAIL_EX = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_US_ZIP = "ISUSZIP";
    /**
     * Each branch of the alternation carries its own anchors. 12345 and 12345-6789 match, while
     * 1234 and 12345-678 do not.
     */
    public static final String SCRIPT_FUNCTION_STR_VALIDATE_US_ZIP_EX = "^\\d{5}$|^\\d{5}-\\d{4}$";

    public static final int SCRIPT_FUNCTION_WAIT_ID = 310;
    public static final String SCRIPT_FUNCTION_WAIT = "WAIT";

    public static final int SCRIPT_FUNCTION_QUIT_PASSWORD_ID = 105;
    public static final String SCRIPT_FUNCTION_QUIT_PASSWORD = "QUITPASSWORD";

    /**
     * The keyword LENGTH (1045) is separate from STRLENGTH (300).
     */
    public static final int SCRIPT_FUNCTION_MEDIA_LENGTH_ID = 1045;
    public static final String SCRIPT_FUNCTION_MEDIA_LENGTH = "LENGTH";

    /**
     * SHOW and HIDE appear twice, here with IDs 313 and 314 and again as VAR_SHOW 1043 and
     * VAR_HIDE 1044. A lookup by keyword alone therefore cannot decide which ID applies; other
     * context has to choose.
     */
    public static final int SCRIPT_FUNCTION_SHOW_VAR_ID = 313;
    public static final String SCRIPT_FUNCTION_SHOW_VAR = "SHOW";

    public static final int SCRIPT_FUNCTION_HIDE_VAR_ID = 314;
    public static final String SCRIPT_FUNCTION_HIDE_VAR = "HIDE";

    /**
     * BTASMACONNECT and BTASMAREAD each take one Integer through their *_PARAMS_TIMEOUT arrays,
     * while BTASMACLOSE's array is empty, so that call takes no arguments.
     */
    public static final int SCRIPT_FUNCTION_BT_ASMA_CONNECT_ID = 400;
    public static final String SCRIPT_FUNCTION_BT_ASMA_CONNECT = "BTASMACONNECT";

    public static final int SCRIPT_FUNCTION_BT_ASMA_READ_ID = 401;
    public static final String SCRIPT_FUNCTION_BT_ASMA_READ = "BTASMAREAD";

    public static final int SCRIPT_FUNCTION_BT_ASMA_CLOSE_ID = 402;
    public static final String SCRIPT_FUNCTION_BT_ASMA_CLOSE = "BTASMACLOSE";

    /**
     * STARTCAPTURE takes the one-Integer shape SCRIPT_FUNCTION_AUDIO_STARTCAPTURE_PARAMS1. CAPTURE
     * (1024) is a different keyword, declared under CAPTURE_LOCATION.
     */
    public static final int SCRIPT_FUNCTION_AUDIO_STARTCAPTURE_ID = 1034;
    public static final String SCRIPT_FUNCTION_AUDIO_STARTCAPTURE = "STARTCAPTURE";

    public static final int SCRIPT_FUNCTION_AUDIO_STOPCAPTURE_ID = 1035;
    public static final String SCRIPT_FUNCTION_AUDIO_STOPCAPTURE = "STOPCAPTURE";

    public static final int SCRIPT_FUNCTION_VAR_ANY_ID = 1036;
    public static final String SCRIPT_FUNCTION_VAR_ANY = "ANY";

    public static final int SCRIPT_FUNCTION_VAR_ANSWERED_ID = 1037;
    public static final String SCRIPT_FUNCTION_VAR_ANSWERED = "ANSWERED";

    public static final int SCRIPT_FUNCTION_VAR_SHOW_ID = 1043;
    public static final String SCRIPT_FUNCTION_VAR_SHOW = "SHOW";

    public static final int SCRIPT_FUNCTION_VAR_HIDE_ID = 1044;
    public static final String SCRIPT_FUNCTION_VAR_HIDE = "HIDE";

    public static final int SCRIPT_FUNCTION_CANCEL_ALARMS_ID = 228;

    public static final int SCRIPT_FUNCTION_GPS_ACCURACY_ID = 1033;
    public static final String SCRIPT_FUNCTION_GPS_ACCURACY = "ACCURACY";

    public static final int SCRIPT_FUNCTION_CAPTURE_LOCATION_ID = 1024;
    public static final String SCRIPT_FUNCTION_CAPTURE_LOCATION = "CAPTURE";

    public static final int SCRIPT_FUNCTION_ITEM_DISPLAY_ORDER_ID = 1025;
    public static final String SCRIPT_FUNCTION_ITEM_DISPLAY_ORDER = "ITEMDISPLAYORDER";

    /**
     * The category list edits are LOADFROMRESOURCE, ADDITEM, REMOVEITEM and REMOVEALL (1029 to
     * 1032), SHOWITEM and HIDEITEM (1039 and 1040), and SHOWALLITEMS and HIDEALLITEMS (1041 and
     * 1042). Their declaration order mixes these ranges.
     */
    public static final int SCRIPT_FUNCTION_CATEGORY_LOAD_FROM_RESOURCE_ID = 1029;
    public static final String SCRIPT_FUNCTION_CATEGORY_LOAD_FROM_RESOURCE = "LOADFROMRESOURCE";

    public static final int SCRIPT_FUNCTION_CATEGORY_ADD_ITEM_ID = 1030;
    public static final String SCRIPT_FUNCTION_CATEGORY_ADD_ITEM = "ADDITEM";

    public static final int SCRIPT_FUNCTION_CATEGORY_REMOVE_ITEM_ID = 1031;
    public static final String SCRIPT_FUNCTION_CATEGORY_REMOVE_ITEM = "REMOVEITEM";

    public static final int SCRIPT_FUNCTION_CATEGORY_HIDE_ITEM_ID = 1040;
    public static final String SCRIPT_FUNCTION_CATEGORY_HIDE_ITEM = "HIDEITEM";

    public static final int SCRIPT_FUNCTION_CATEGORY_SHOW_ITEM_ID = 1039;
    public static final String SCRIPT_FUNCTION_CATEGORY_SHOW_ITEM = "SHOWITEM";

    public static final int SCRIPT_FUNCTION_CATEGORY_REMOVE_ALL_ID = 1032;
    public static final String SCRIPT_FUNCTION_CATEGORY_REMOVE_ALL = "REMOVEALL";

    public static final int SCRIPT_FUNCTION_CATEGORY_SHOW_ALL_ITEMS_ID = 1041;
    public static final String SCRIPT_FUNCTION_CATEGORY_SHOW_ALL_ITEMS = "SHOWALLITEMS";

    public static final int SCRIPT_FUNCTION_CATEGORY_HIDE_ALL_ITEMS_ID = 1042;
    public static final String SCRIPT_FUNCTION_CATEGORY_HIDE_ALL_ITEMS = "HIDEALLITEMS";


    /**
     * Each built-in variable pairs a dot-qualified name with an int ID. SYSTEM variables run 1 to
     * 36 without gaps, PROJECT 1000 to 1006 and RESPONSE 2000 to 2014, TASK and SCREEN share the
     * 3000 block, and ROUTER uses 4000.
     */
    public static final String SCRIPT_VARIABLE_SYSTEM_VAR_INDEX = "SYSTEM.VARINDEX";
    public static final int SCRIPT_VARIABLE_SYSTEM_VAR_INDEX_ID = 1;

    public static final String SCRIPT_VARIABLE_SYSTEM_TIME = "SYSTEM.TIME";
    public static final int SCRIPT_VARIABLE_SYSTEM_TIME_ID = 2;

    public static final String SCRIPT_VARIABLE_SYSTEM_URL = "SYSTEM.URL";
    public static final int SCRIPT_VARIABLE_SYSTEM_URL_ID = 3;

    public static final String SCRIPT_VARIABLE_SYSTEM_USERNAME = "SYSTEM.USERNAME";
    public static final int SCRIPT_VARIABLE_SYSTEM_USERNAME_ID = 4;

    public static final String SCRIPT_VARIABLE_SYSTEM_PASSWORD = "SYSTEM.PASSWORD";
    public static final int SCRIPT_VARIABLE_SYSTEM_PASSWORD_ID = 5;

    public static final String SCRIPT_VARIABLE_SYSTEM_PACKET_SIZE = "SYSTEM.PACKET_SIZE";
    public static final int SCRIPT_VARIABLE_SYSTEM_PACKET_SIZE_ID = 6;

    public static final String SCRIPT_VARIABLE_SYSTEM_LOCATION = "SYSTEM.LOCATION";
    public static final int SCRIPT_VARIABLE_SYSTEM_LOCATION_ID = 7;

    public static final String SCRIPT_VARIABLE_SYSTEM_LANGUAGE = "SYSTEM.LANGUAGE";
    public static final int SCRIPT_VARIABLE_SYSTEM_LANGUAGE_ID = 8;

    public static final String SCRIPT_VARIABLE_SYSTEM_VERSION_MAJOR = "SYSTEM.VERSION.MAJOR";
    public static final int SCRIPT_VARIABLE_SYSTEM_VERSION_MAJOR_ID = 9;

    public static final String SCRIPT_VARIABLE_SYSTEM_VERSION_MINOR = "SYSTEM.VERSION.MINOR";
    public static final int SCRIPT_VARIABLE_SYSTEM_VERSION_MINOR_ID = 10;

    public static final String SCRIPT_VARIABLE_SYSTEM_VERSION_BUILD = "SYSTEM.VERSION.BUILD";
    public static final int SCRIPT_VARIABLE_SYSTEM_VERSION_BUILD_ID = 11;

    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_PHOTO_CAPTURE = "SYSTEM.SUPPORTSPHOTOCAPTURE";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_PHOTO_CAPTURE_ID = 12;

    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_GPS_CAPTURE = "SYSTEM.SUPPORTSGPSCAPTURE";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_GPS_CAPTURE_ID = 13;

    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_AUDIO_CAPTURE = "SYSTEM.SUPPORTSAUDIOCAPTURE";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_AUDIO_CAPTURE_ID = 14;

    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_VIDEO_CAPTURE = "SYSTEM.SUPPORTSVIDEOCAPTURE";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_VIDEO_CAPTURE_ID = 15;

    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_BARCODE_CAPTURE = "SYSTEM.SUPPORTSBARCODECAPTURE";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_BARCODE_CAPTURE_ID = 16;

    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_AUDIO_PLAYER = "SYSTEM.SUPPORTSAUDIOPLAYER";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_AUDIO_PLAYER_ID = 17;

    public static final String SCRIPT_VARIABLE_SYSTEM_SUPPORTS_VIDEO_PLAYER = "SYSTEM.SUPPORTSVIDEOPLAYER";
    public static final int SCRIPT_VARIABLE_SYSTEM_SUPPORTS_VIDEO_PLAYER_ID = 18;

    public static final String SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_NAME = "SYSTEM.DEVICE.PLATFORM.NAME";
    public static final int SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_NAME_ID = 19;

    public static final String SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_VERSION = "SYSTEM.DEVICE.PLATFORM.VERSION";
    public static final int SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_VERSION_ID = 20;

    public static final String SCRIPT_VARIABLE_SYSTEM_AUTOSYNC = "SYSTEM.AUTOSYNC";
    public static final int SCRIPT_VARIABLE_SYSTEM_AUTOSYNC_ID = 21;

    public static final String SCRIPT_VARIABLE_SYSTEM_BATTERY_LEVEL = "SYSTEM.BATTERYLEVEL";
    public static final int SCRIPT_VARIABLE_SYSTEM_BATTERY_LEVEL_ID = 22;

    public static final String SCRIPT_VARIABLE_SYSTEM_VOLUME_LEVEL = "SYSTEM.VOLUMELEVEL";
    public static final int SCRIPT_VARIABLE_SYSTEM_VOLUME_LEVEL_ID = 23;

    public static final String SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_MODEL = "SYSTEM.DEVICE.PLATFORM.MODEL";
    public static final int SCRIPT_VARIABLE_SYSTEM_DEVICE_PLATFORM_MODEL_ID = 24;

    public static final String SCRIPT_VARIABLE_SYSTEM_BACKGROUNDGPS = "SYSTEM.BACKGROUNDGPS";
    public static final int SCRIPT_VARIABLE_SYSTEM_BACKGROUNDGPS_ID = 25;

    public static final String SCRIPT_VARIABLE_SYSTEM_SYNCCHECK = "SYSTEM.SYNCCHECK";
    public static final int SCRIPT_VARIABLE_SYSTEM_SYNCCHECK_ID = 26;

    public static final String SCRIPT_VARIABLE_SYSTEM_DEVICE_ID = "SYSTEM.DEVICE.ID";
    public static final int SCRIPT_VARIABLE_SYSTEM_DEVICE_ID_ID = 27;

    public static final String SCRIPT_VARIABLE_SYSTEM_DEVICE_LABEL = "SYSTEM.DEVICE.LABEL";
    public static final int SCRIPT_VARIABLE_SYSTEM_DEVICE_LABEL_ID = 28;

    public static final String SCRIPT_VARIABLE_SYSTEM_NAVIGATION = "SYSTEM.NAVIGATION";
    public static final int SCRIPT_VARIABLE_SYSTEM_NAVIGATION_ID = 29;

    public static final String SCRIPT_VARIABLE_SYSTEM_CHOOSEPHOTO = "SYSTEM.CHOOSEPHOTO";
    public static final int SCRIPT_VARIABLE_SYSTEM_CHOOSEPHOTO_ID = 30;

    public static final String SCRIPT_VARIABLE_SYSTEM_QUITMENU_PAUSE = "SYSTEM.QUITMENU.PAUSE";
    public static final int SCRIPT_VARIABLE_SYSTEM_QUITMENU_PAUSE_ID = 31;

    public static final String SCRIPT_VARIABLE_SYSTEM_QUITMENU_TERMINATE = "SYSTEM.QUITMENU.TERMINATE";
    public static final int SCRIPT_VARIABLE_SYSTEM_QUITMENU_TERMINATE_ID = 32;

    public static final String SCRIPT_VARIABLE_SYSTEM_QUITMENU_DISCARD = "SYSTEM.QUITMENU.DISCARD";
    public static final int SCRIPT_VARIABLE_SYSTEM_QUITMENU_DISCARD_ID = 33;

    public static final String SCRIPT_VARIABLE_SYSTEM_VIDEO_QUALITY = "SYSTEM.VIDEO.QUALITY";
    public static final int SCRIPT_VARIABLE_SYSTEM_VIDEO_QUALITY_ID = 34;

    public static final String SCRIPT_VARIABLE_SYSTEM_DEVICE_BUTTON_BACK = "SYSTEM.DEVICE.BUTTON.BACK";
    public static final int SCRIPT_VARIABLE_SYSTEM_DEVICE_BUTTON_BACK_ID = 35;

    public static final String SCRIPT_VARIABLE_SYSTEM_CAMERA_FLASH = "SYSTEM.CAMERA.FLASH";
    public static final int SCRIPT_VARIABLE_SYSTEM_CAMERA_FLASH_ID = 36;

    public static final String SCRIPT_VARIABLE_PROJECT_ID = "PROJECT.ID";
    public static final int SCRIPT_VARIABLE_PROJECT_ID_ID = 1000;

    public static final String SCRIPT_VARIABLE_PROJECT_NAME = "PROJECT.NAME";
    public static final int SCRIPT_VARIABLE_PROJECT_NAME_ID = 1001;

    public static final String SCRIPT_VARIABLE_PROJECT_REVISION = "PROJECT.REVISION";
    public static final int SCRIPT_VARIABLE_PROJECT_REVISION_ID = 1002;

    public static final String SCRIPT_VARIABLE_PROJECT_REVISION_NAME = "PROJECT.REVISION_NAME";
    public static final int SCRIPT_VARIABLE_PROJECT_REVISION_NAME_ID = 1003;

    public static final String SCRIPT_VARIABLE_PROJECT_LANGUAGE = "PROJECT.LANGUAGE";
    public static final int SCRIPT_VARIABLE_PROJECT_LANGUAGE_ID = 1004;

    public static final String SCRIPT_VARIABLE_PROJECT_CREATED = "PROJECT.CREATED";
    public static final int SCRIPT_VARIABLE_PROJECT_CREATED_ID = 1005;

    public static final String SCRIPT_VARIABLE_PROJECT_MODIFIED = "PROJECT.MODIFIED";
    public static final int SCRIPT_VARIABLE_PROJECT_MODIFIED_ID = 1006;

    public static final String SCRIPT_VARIABLE_TASK_ID = "TASK.ID";
    public static final int SCRIPT_VARIABLE_TASK_ID_ID = 3000;

    public static final String SCRIPT_VARIABLE_TASK_NAME = "TASK.NAME";
    public static final int SCRIPT_VARIABLE_TASK_NAME_ID = 3001;

    public static final String SCRIPT_VARIABLE_TASK_TYPE = "TASK.TYPE";
    public static final int SCRIPT_VARIABLE_TASK_TYPE_ID = 3002;

    public static final String SCRIPT_VARIABLE_TASK_START = "TASK.START";
    public static final int SCRIPT_VARIABLE_TASK_START_ID = 3003;

    public static final String SCRIPT_VARIABLE_TASK_END = "TASK.END";
    public static final int SCRIPT_VARIABLE_TASK_END_ID = 3004;

    public static final String SCRIPT_VARIABLE_TASK_PRIORITY = "TASK.PRIORITY";
    public static final int SCRIPT_VARIABLE_TASK_PRIORITY_ID = 3005;

    public static final String SCRIPT_VARIABLE_TASK_DESCRIPTION = "TASK.DESCRIPTION";
    public static final int SCRIPT_VARIABLE_TASK_DESCRIPTION_ID = 3006;

    /**
     * SCREEN.WIDTH and SCREEN.HEIGHT take 3007 and 3008 inside the TASK block, between
     * TASK.DESCRIPTION 3006 and TASK.SURVEYCODE 3009.
     */
    public static final String SCRIPT_VARIABLE_SCREEN_WIDTH = "SCREEN.WIDTH";
    public static final int SCRIPT_VARIABLE_SCREEN_WIDTH_ID = 3007;

    public static final String SCRIPT_VARIABLE_SCREEN_HEIGHT = "SCREEN.HEIGHT";
    public static final int SCRIPT_VARIABLE_SCREEN_HEIGHT_ID = 3008;

    public static final String SCRIPT_VARIABLE_TASK_SURVEY_CODE = "TASK.SURVEYCODE";
    public static final int SCRIPT_VARIABLE_TASK_SURVEY_CODE_ID = 3009;

    public static final String SCRIPT_VARIABLE_TASK_GROUP_NUM = "TASK.GROUPNUM";
    public static final int SCRIPT_VARIABLE_TASK_GROUP_NUM_ID = 30010;


    public static final String SCRIPT_VARIABLE_RESPONSE_ID = "RESPONSE.ID";
    public static final int SCRIPT_VARIABLE_RESPONSE_ID_ID = 2000;

    public static final String SCRIPT_VARIABLE_RESPONSE_NAME = "RESPONSE.NAME";
    public static final int SCRIPT_VARIABLE_RESPONSE_NAME_ID = 2001;

    public static final String SCRIPT_VARIABLE_RESPONSE_ELAPSED = "RESPONSE.ELAPSED";
    public static final int SCRIPT_VARIABLE_RESPONSE_ELAPSED_ID = 2002;

    public static final String SCRIPT_VARIABLE_RESPONSE_CREATED = "RESPONSE.CREATED";
    public static final int SCRIPT_VARIABLE_RESPONSE_CREATED_ID = 2003;

    public static final String SCRIPT_VARIABLE_RESPONSE_MODIFIED = "RESPONSE.MODIFIED";
    public static final int SCRIPT_VARIABLE_RESPONSE_MODIFIED_ID = 2004;

    public static final String SCRIPT_VARIABLE_RESPONSE_EXTERNAL_ID = "RESPONSE.EXTERNALID";
    public static final int SCRIPT_VARIABLE_RESPONSE_EXTERNAL_ID_ID = 2005;

    public static final String SCRIPT_VARIABLE_RESPONSE_COMMENT = "RESPONSE.COMMENT";
    public static final int SCRIPT_VARIABLE_RESPONSE_COMMENT_ID = 2006;

    public static final String SCRIPT_VARIABLE_RESPONSE_SYNC_ACTION = "RESPONSE.SYNCACTION";
    public static final int SCRIPT_VARIABLE_RESPONSE_SYNC_ACTION_ID = 2007;

    public static final String SCRIPT_VARIABLE_RESPONSE_COLOUR = "RESPONSE.COLOUR";
    public static final int SCRIPT_VARIABLE_RESPONSE_COLOUR_ID = 2008;

    public static final String SCRIPT_VARIABLE_RESPONSE_ALARM = "RESPONSE.ALARM";
    public static final int SCRIPT_VARIABLE_RESPONSE_ALARM_ID = 2009;

    /**
     * The literal is RESPONSE.ALARMREMINDER even though the constant is named RESPONSE_REMINDER.
     */
    public static final String SCRIPT_VARIABLE_RESPONSE_REMINDER = "RESPONSE.ALARMREMINDER";
    public static final int SCRIPT_VARIABLE_RESPONSE_REMINDER_ID = 2010;

    /**
     * This name has two dots, so splitting it on ALIAS_DELIMITER gives three parts: RESPONSE,
     * BACKCHECK and STATUS.
     */
    public static final String SCRIPT_VARIABLE_RESPONSE_BACKCHECK_STATUS = "RESPONSE.BACKCHECK.STATUS";
    public static final int SCRIPT_VARIABLE_RESPONSE_BACKCHECK_STATUS_ID = 2011;

    public static final String SCRIPT_VARIABLE_RESPONSE_BACKCHECK_NOTES = "RESPONSE.BACKCHECK.NOTES";
    public static final int SCRIPT_VARIABLE_RESPONSE_BACKCHECK_NOTES_ID = 2012;

    public static final String SCRIPT_VARIABLE_RESPONSE_REVISION = "RESPONSE.REVISION";
    public static final int SCRIPT_VARIABLE_RESPONSE_REVISION_ID = 2013;

    public static final String SCRIPT_VARIABLE_RESPONSE_OFFPATHTRACKING = "RESPONSE.OFFPATHTRACKING";
    public static final int SCRIPT_VARIABLE_RESPONSE_OFFPATHTRACKING_ID = 2014;

    public static final String SCRIPT_VARIABLE_ROUTER_RETURNTYPE = "ROUTER.RETURNTYPE";
    public static final int SCRIPT_VARIABLE_ROUTER_RETURNTYPE_ID = 4000;


    /**
     * Form navigation results run from 0 to 5. They reuse values of the session outcome codes
     * below (PREVIOUS_FORM and QUIT are both 3, RELOAD_FORM and REMOVE both 5), so an int alone
     * does not show its group. They also have no arithmetic link to the navigation function IDs:
     * BACK is function 102 but PREVIOUS_FORM is 3.
     */
    public static final int NORMAL = 0;
    public static final int NEXT_FORM = 1;
    public static final int NEXT_FORM_GROUP = 2;
    public static final int PREVIOUS_FORM = 3;
    public static final int GOTO_ALIAS = 4;
    public static final int RELOAD_FORM = 5;

    /**
     * Session outcomes use 1 to 5 for the close actions and 6 to 11 for the save actions, each
     * value once, and each matches the string constant with the same word. They are declared out
     * of numeric order, so check the numbers, not the positions, before adding one.
     */
    public static final int QUIT = 3;
    public static final int REMOVE = 5;
    public static final int SURVEY = 4;
    public static final int SAVE = 6;
    public static final int COMPLETE = 11;
    public static final int SUSPEND = 8;
    public static final int TERMINATE = 10;
    public static final int DISQUALIFY = 9;
    public static final int DISCARD = 7;
    public static final int RESTART = 2;
    public static final int MENU = 1;


    /**
     * Each Class array lists, in order, the boxed argument types of one accepted call form. A
     * function with two forms gets PARAMS1 and PARAMS2; SAVE, for example, takes one or two
     * Integers.
     */
    public static final Class[] SCRIPT_FUNCTION_SAVE_PARAMS1 = { Integer.class };
    public static final Class[] SCRIPT_FUNCTION_SAVE_PARAMS2 = { Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_DISCARD_PARAMS1 = { Integer.class };
    public static final Class[] SCRIPT_FUNCTION_DISQUALIFY_PARAMS1 = { Integer.class };
    public static final Class[] SCRIPT_FUNCTION_DISQUALIFY_PARAMS2 = { Integer.class, Integer.class };

    public static final Class[] SCRIPT_FUNCTION_RANDOM_PARAMS_MIN_MAX = { Integer.class, Integer.class };

    public static final Class[] SCRIPT_FUNCTION_DATE_DIFF_PARAMS = { String.class, String.class };

    /**
     * GETSETTING and SETSETTING share the same two shapes: a String followed by either a String or
     * an Integer. Both forms have two entries, so only the second type tells them apart.
     */
    public static final Class[] SCRIPT_FUNCTION_GET_APP_SETTING_PARAMS1 = { String.class, String.class };
    public static final Class[] SCRIPT_FUNCTION_GET_APP_SETTING_PARAMS2 = { String.class, Integer.class };

    public static final Class[] SCRIPT_FUNCTION_SET_APP_SETTING_PARAMS1 = { String.class, String.class };
    public static final Class[] SCRIPT_FUNCTION_SET_APP_SETTING_PARAMS2 = { String.class, Integer.class };

    public static final Class[] SCRIPT_FUNCTION_IS_ALARM_REGISTERED_PARAMS = { String.class };
    /**
     * REGISTERALARM's five-argument form puts two extra Strings before the two Integers; because
     * the lengths differ, the argument count selects the form.
     */
    public static final Class[] SCRIPT_FUNCTION_REGISTER_ALARM_PARAMS1 = { String.class, Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_REGISTER_ALARM_PARAMS2 = { String.class, String.class, String.class, Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_UNREGISTER_ALARM_PARAMS = { String.class };
    public static final Class[] SCRIPT_FUNCTION_REGISTER_REMINDER_PARAMS = { String.class, String.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_UNREGISTER_REMINDER_PARAMS = { String.class, String.class };
    public static final Class[] SCRIPT_FUNCTION_ACKNOWLEDGE_ALARM_PARAMS = { String.class };
    public static final Class[] SCRIPT_FUNCTION_ACKNOWLEDGE_ALL_REMINDERS_PARAMS = { String.class };

    /**
     * CREATEDATE takes three Integers or six, MINUTEOFDAY takes two Integers and FORMATDATE takes
     * one String.
     */
    public static final Class[] SCRIPT_FUNCTION_CREATE_DATE_PARAMS1 = { Integer.class, Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_CREATE_DATE_PARAMS2 = { Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_MINUTE_OF_DAY_PARAMS = { Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_FORMAT_DATE_PARAMS = { String.class };

    public static final Class[] SCRIPT_FUNCTION_SET_TIMEOUT_PARAMS2 = { Integer.class, Integer.class, Integer.class }; // adjust (+/-), seconds to adjust, timeout state (COMPLETE, etc.)
    public static final Class[] SCRIPT_FUNCTION_SET_TIMEOUT_PARAMS3 = { Integer.class, String.class }; // seconds until timeout, action (RESTART, MENU)
    public static final Class[] SCRIPT_FUNCTION_AUDIO_STARTCAPTURE_PARAMS1 = { Integer.class };
    /**
     * ROUND's first argument is a Double and its second an Integer; Integer.class and Double.class
     * are distinct classes, so an Integer first argument does not fit this array.
     */
    public static final Class[] SCRIPT_FUNCTION_ROUND_PARAMS = { Double.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_SEND_MESSAGE_PARAMS = { String.class, String.class, String.class };
    public static final Class[] SCRIPT_FUNCTION_DISPLAY_IMAGE_PARAMS = { String.class, String.class };
    public static final Class[] SCRIPT_FUNCTION_STR_REPLACE_PARAMS = { String.class, String.class, String.class };
    /**
     * STRLEFT and STRRIGHT share the String-plus-Integer shape, and STRMID adds a second Integer.
     */
    public static final Class[] SCRIPT_FUNCTION_STR_LEFT_PARAMS = { String.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_STR_RIGHT_PARAMS = { String.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_STR_MID_PARAMS = { String.class, Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_STR_IN_PARAMS = { String.class, String.class };
    public static final Class[] SCRIPT_FUNCTION_STR_VALIDATE_PARAMS = { String.class, String.class };

    /**
     * GETVALUEATRANK and GETRANKOFVALUE accept an optional trailing Integer index, and
     * GETRANKOFVALUE and SETRANKOFVALUE take the value either as an Integer or as a String (the
     * VALUEALIAS forms). Arrays such as PARAMS_RANK and PARAMS_VALUE both hold one Integer, so the
     * contents alone do not show which function an array belongs to.
     */
    public static final Class[] SCRIPT_FUNCTION_GETVALUEATRANK_PARAMS_RANK = { Integer.class };
    public static final Class[] SCRIPT_FUNCTION_GETVALUEATRANK_PARAMS_RANK_AND_INDEX = { Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUE = { Integer.class };
    public static final Class[] SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUE_AND_INDEX = { Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUEALIAS = { String.class };
    public static final Class[] SCRIPT_FUNCTION_GETRANKOFVALUE_PARAMS_VALUEALIAS_AND_INDEX = { String.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUE = { Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUE_AND_INDEX = { Integer.class, Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUEALIAS = { Integer.class, String.class };
    public static final Class[] SCRIPT_FUNCTION_SETRANKOFVALUE_PARAMS_RANK_AND_VALUEALIAS_AND_INDEX = { Integer.class, String.class, Integer.class };

    /**
     * SETDATEFIELD and ROLLDATE have identical shapes, two Integers with an optional third, so a
     * match on shape cannot tell them apart.
     */
    public static final Class[] SCRIPT_FUNCTION_GET_DATE_FIELD_PARAMS_DATEPART = { Integer.class };
    public static final Class[] SCRIPT_FUNCTION_GET_DATE_FIELD_PARAMS_DATEPART_AND_INDEX = { Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_SET_DATE_FIELD_PARAMS_DATEPART = { Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_SET_DATE_FIELD_PARAMS_DATEPART_AND_INDEX = { Integer.class, Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_ROLL_DATE_FIELD_PARAMS_DATEPART = { Integer.class, Integer.class };
    public static final Class[] SCRIPT_FUNCTION_ROLL_DATE_FIELD_PARAMS_DATEPART_AND_INDEX = { Integer.class, Integer.class, Integer.class };

    /**
     * Because this value is built with new Integer, it is never the same reference as an autoboxed
     * 14; compare it with equals or intValue, not ==.
     */
    public static final Integer SCRIPT_CONSTANT_FORM_TYPE_BROWSERVIEW_VALUE = new Integer(14);

    /**
     * These values are autoboxed through Integer.valueOf, which caches -128 to 127, so they are
     * shared instances; equals remains the comparison that does not depend on that cache.
     */
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_NOT_REQUIRED_VALUE = 1;
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_ELIGIBLE_VALUE = 2;
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_SKIPPED_OVER_QUOTA_VALUE = 3;
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_SKIPPED_CRITERIA_NOT_MET_VALUE = 4;
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_REQUIRED_UNASSIGNED_VALUE = 5;
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_REQUIRED_ASSIGNED_VALUE = 6;
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_WAITING_REVIEW_VALUE = 7;
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_IN_REVIEW_VALUE = 8;
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_PASSED_REVIEWED_VALUE = 9;
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_PASSED_AUTO_ACCEPTED_VALUE = 10;
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_REJECTED_INVALID_VALUE = 11;
    public static final Integer SCRIPT_CONSTANT_BACKCHECK_REJECTED_REASSIGNED_VALUE = 12;

    public static final Class[] SCRIPT_FUNCTION_BT_ASMA_CONNECT_PARAMS_TIMEOUT = { Integer.class };
    public static final Class[] SCRIPT_FUNCTION_BT_ASMA_READ_PARAMS_TIMEOUT = { Integer.class };
    public static final Class[] SCRIPT_FUNCTION_BT_ASMA_CLOSE_PARAMS_TIMEOUT = {};
    
    /**
     * These are shared shapes for functions without a dedicated array. PARAM_INDEX and
     * PARAM_INTEGER hold the same single Integer class, and PARAM_NONE is an empty array like
     * BTASMACLOSE's, describing a call with zero arguments.
     */
    public static final Class[] SCRIPT_FUNCTION_PARAM_NONE = {};
    public static final Class[] SCRIPT_FUNCTION_PARAM_INDEX = { Integer.class };
    public static final Class[] SCRIPT_FUNCTION_PARAM_STRING = { String.class };
    public static final Class[] SCRIPT_FUNCTION_PARAM_INTEGER = { Integer.class };
    public static final Class[] SCRIPT_FUNCTION_PARAM_DOUBLE = { Double.class };
    public static final Class[] SCRIPT_FUNCTION_PARAM_STRING_AND_INDEX = { String.class, Integer.class };

    /**
     * The switch maps 1 to NUMERIC, 2 to TEXT, 3 to DATE, 4 to CATEGORICAL, 5 to SET, 6 to RANK, 7
     * to IMAGE, 8 to AUDIO, 9 to VIDEO and 10 to GPS. Any other value, including 0, negatives and
     * 11 upward, keeps UNKNOWN, so the result is never null; for example 4 returns CATEGORICAL and
     * 11 returns UNKNOWN.
     */
    public static String VariableTypeLabel(int type) {
        // Starting from UNKNOWN means values outside 1 to 10 need no default branch.
        String label = "UNKNOWN";

        // Each case assigns and then breaks. Without a break, control would fall through and
        // overwrite the label with the next case's, so 1 would end as TEXT.
        switch (type) {
            case 1:
                label = SCRIPT_CONSTANT_VAR_TYPE_NUMERIC;
                break;
            case 2:
                label = SCRIPT_CONSTANT_VAR_TYPE_STRING;
                break;
            case 3:
                label = SCRIPT_CONSTANT_VAR_TYPE_DATE;
                break;
            case 4:
                label = SCRIPT_CONSTANT_VAR_TYPE_CATEGORICAL;
                break;
            case 5:
                label = SCRIPT_CONSTANT_VAR_TYPE_SET;
                break;
            case 6:
                label = SCRIPT_CONSTANT_VAR_TYPE_RANK;
                break;
            case 7:
                label = SCRIPT_CONSTANT_VAR_TYPE_IMAGE;
                break;
            case 8:
                label = SCRIPT_CONSTANT_VAR_TYPE_AUDIO;
                break;
            case 9:
                label = SCRIPT_CONSTANT_VAR_TYPE_VIDEO;
                break;
            case 10:
                label = SCRIPT_CONSTANT_VAR_TYPE_GPS;
                break;
        }
        return label;
    }

}
