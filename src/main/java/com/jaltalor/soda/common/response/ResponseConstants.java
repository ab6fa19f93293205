/*
 * Defines the string keys shared across the response package; every member is a public static
 * final String, so the class holds no state and nothing needs to be created or called in any
 * order.
 */
package com.jaltalor.soda.common.response;

public class ResponseConstants {

    public static final String RESPONSE_COUNT = "COUNT";

    public static final String RESPONSE_NAME = "NAME";

    public static final String RESPONSE_PROJECT_ID = "PID";

    public static final String RESPONSE_PROJECT_REVISION = "REVISION";

    public static final String RESPONSE_STACK = "STACK";

    public static final String RESPONSE_STACK_FORM_GROUP_ID = "FGID";

    public static final String RESPONSE_STACK_FORM = "FORM";

    public static final String RESPONSE_STACK_FORM_ID = "FID";

    /**
     * Holds the same "INDEX" text as RESPONSE_VARIABLE_INDEX, so code that compares the string
     * value cannot tell these two keys apart.
     */
    public static final String RESPONSE_STACK_FORM_INDEX = "INDEX";

    public static final String RESPONSE_STACK_FORM_SEED = "SEED";

    public static final String RESPONSE_ID = "RID";

    public static final String RESPONSE_EXTERNAL_ID = "EXTERNALID";

    public static final String RESPONSE_ELAPSED = "ELAPSED";

    public static final String RESPONSE = "RESPONSE";

    public static final String RESPONSE_CREATED = "CREATED";

    public static final String RESPONSE_MODIFIED = "MODIFIED";

    public static final String RESPONSE_COMMENT = "COMMENT";

    public static final String RESPONSE_STATE = "STATE";

    public static final String RESPONSE_TASK_ID = "TID";

    public static final String RESPONSE_VARIABLES = "VARIABLES";

    /**
     * Same "VAR" text as Variable.RESPONSE_VARIABLE, the element name that Variable.parse requires
     * and Variable.serialize writes; keep the two in step if either changes.
     */
    public static final String RESPONSE_VARIABLE = "VAR";

    public static final String RESPONSE_VARIABLE_ID = "VID";

    public static final String RESPONSE_VARIABLE_TYPE = "TYPE";

    public static final String RESPONSE_VARIABLE_INDEX = "INDEX";

    public static final String RESPONSE_VARIABLE_VALUE = "VALUE";

    public static final String RESPONSE_VARIABLE_MISSING = "MISSING";

    public static final String RESPONSE_VARIABLE_OFFPATH = "OFFPATH";

}
