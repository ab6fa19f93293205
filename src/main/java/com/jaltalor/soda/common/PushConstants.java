/*
 * Shared integer and string constants for push notifications: service types, delivery status
 * codes, message types, project update types and the parameter keys carried in a push payload.
 */
package com.jaltalor.soda.common;

public class PushConstants {
	/**
	 * Identifies which push service a registration belongs to; 0 means the service is not known.
	 */
	public static final int SERVICE_TYPE_UNKNOWN = 0;
	public static final int SERVICE_TYPE_GOOGLE = 1;
	public static final int SERVICE_TYPE_APPLE  = 2; 
	
	/**
	 * Delivery states for a push; the codes run 0 to 3, then 9 for failure.
	 */
	public static final int STATUS_UNSENT        = 0;
	public static final int STATUS_SEND_SUCCESS  = 1;
	public static final int STATUS_SEND_ERROR    = 2;
	public static final int STATUS_RECEIVED      = 3;
	public static final int STATUS_FAILED        = 9;
	
	public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	
	/**
	 * Tells the receiver which action a push requests; each type pairs with one of the PARAM_KEY
	 * entries below that carries its ID or URL.
	 */
	public static final int MESSAGE_TYPE_NEW_MESSAGE     = 1;
	public static final int MESSAGE_TYPE_REMOVE_TASK     = 2;
	public static final int MESSAGE_TYPE_UPDATE_TASK     = 3;
	public static final int MESSAGE_TYPE_REMOVE_RESPONSE = 4;
	public static final int MESSAGE_TYPE_UPDATE_RESPONSE = 5;
	public static final int MESSAGE_TYPE_APP_UPDATE      = 6;
	
	/**
	 * Codes 0 to 2 name test, live and backcheck updates, and 3 to 5 cancel each of those in the
	 * same order.
	 */
	public static final int PROJECT_UPDATE_TYPE_TEST           = 0;
	public static final int PROJECT_UPDATE_TYPE_LIVE           = 1;
	public static final int PROJECT_UPDATE_TYPE_BACKCHECK      = 2;
	public static final int PROJECT_UPDATE_TYPE_CANCEL_LIVE    = 3;
	public static final int PROJECT_UPDATE_TYPE_CANCEL_TEST    = 4;
	public static final int PROJECT_UPDATE_TYPE_CANCEL_BACKCHECK = 5;
	
	/**
	 * Keys under which values are placed in the push payload.
	 */
	public static final String PARAM_KEY_MESSAGE_ID = "messageid";
	public static final String PARAM_KEY_REMOVE_TASK_ID = "removetaskid";
	public static final String PARAM_KEY_UPDATE_TASK_ID = "updatetaskid";
	
	public static final String PARAM_KEY_APP_UPDATE_URL = "appupdateurl";
	
	public static final String PARAM_KEY_REMOVE_RESPONSE_ID = "removeresponseid";
	public static final String PARAM_KEY_UPDATE_RESPONSE_ID = "updateresponseid";
	
	public static final String PARAM_KEY_PUSH_TEST = "testmessage";
	public static final String PARAM_KEY_PUSH_ID = "pushid";
}
