/*
 * Plain int, string and date constants shared for variable types, visibility, form navigation,
 * comparison operators, booleans and missing-value codes. Each group is a set of int codes
 * compared by value, so two constants with the same number cannot be told apart once stored.
 */
package com.jaltalor.soda.common;

import java.util.Date;

public class GeneralConstants
{
    public static final String DEFAULT_LANG = "eng";
    
    /**
     * Zero marks an id that is not set, so a valid id must differ from 0.
     */
    public static final int INVALID_ID = 0;
    
    public static final int DEFAULT_INDEX = 1;
    
    public static final int CONNECTION_TYPE_UNKNOWN = 0;
    
    public static final int CONNECTION_TYPE_WIFI = 1;
    
    public static final int CONNECTION_TYPE_GPRS = 2;
    
    /**
     * Variable type codes run from 1 to 10 with no gaps; none of them uses 0.
     */
    public static final int VAR_TYPE_NUMERIC = 1;

    public static final int VAR_TYPE_STRING = 2;
    
    public static final int VAR_TYPE_DATE = 3;
    
    public static final int VAR_TYPE_CATEGORICAL = 4;
    
    public static final int VAR_TYPE_SET = 5;
    
    public static final int VAR_TYPE_RANK = 6;
    
    public static final int VAR_TYPE_IMAGE = 7;
    
    public static final int VAR_TYPE_AUDIO = 8;
    
    public static final int VAR_TYPE_VIDEO = 9;
    
    public static final int VAR_TYPE_GPS = 10;
    
    /**
     * One shared mutable Date instance; calling setTime on it would change it for every user, so
     * treat it as read-only.
     */
    public static final Date INVALID_DATE = new Date(0); // unix epoch

    public static final int VAR_VISIBILITY_SHOW = 0;
    
    public static final int VAR_VISIBILITY_HIDE = 1;
    
    /**
     * Navigation codes run from 0 to 7 in order.
     */
    public static final int FORM_NAVIGATION_DIRECTION_NEXT = 0;
    
    public static final int FORM_NAVIGATION_DIRECTION_BACK = 1;
    
    public static final int FORM_NAVIGATION_DIRECTION_GOTO = 2;
    
    public static final int FORM_NAVIGATION_DIRECTION_TIMEOUT = 3;
    
    public static final int FORM_NAVIGATION_DIRECTION_RELOAD = 4;
    
    public static final int FORM_NAVIGATION_DIRECTION_CREATED = 5;
    
    public static final int FORM_NAVIGATION_DIRECTION_RESUMED = 6;
    
    public static final int FORM_NAVIGATION_DIRECTION_ALARM = 7;
    
    public static final String LAST_CONNECTION_NEVER = "never";
    
    /**
     * OPERATOR_DEFAULT and OPERATOR_EQUALS are both 0, so a stored 0 reads as either; NOT_EQUALS
     * is 1, GREATER 2 and LESS 3.
     */
    public static final int OPERATOR_DEFAULT  = 0;
    
    public static final int OPERATOR_GREATER  = 2;
    
    public static final int OPERATOR_LESS     = 3;
    
    public static final int OPERATOR_EQUALS     = 0;
    
    public static final int OPERATOR_NOT_EQUALS = 1;
    
    /**
     * Booleans as ints, 0 and 1, for places that store flags as numbers.
     */
    public static final int FALSE = 0;
    
    public static final int TRUE  = 1;
    
    /**
     * Missing-value codes are negative, from -10 to -1 with -9 and -6 unused, while 0 means
     * answered; a test such as code < 0 therefore catches every missing reason listed here.
     */
    public static final int MISSING_ERROR         = -10;
    
    public static final int MISSING_NOT_SUPPORTED = -8;
    
    public static final int MISSING_FILTERED      = -7;
    
    public static final int MISSING_REFUSED       = -5;
    
    public static final int MISSING_DONT_KNOW     = -4;
    
    public static final int MISSING_NOT_APPLICABLE= -3;
    
    public static final int MISSING_USER_SKIPPED  = -2;
    
    public static final int MISSING_NOT_ASKED     = -1;
    
    public static final int MISSING_ANSWERED      = 0;
}
