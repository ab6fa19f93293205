/*
 * Shared string and number constants for client-server HTTP exchanges and mobile app packaging:
 * custom header names, MIME types, URL paths, descriptor attribute keys and defaults. Many values
 * are built by concatenating earlier constants, so changing a base such as the header prefix, the
 * app name or the update context path changes every value derived from it. All fields are
 * compile-time constants, so classes that use them inline the values and must be recompiled after
 * a change.
 */
package com.jaltalor.soda.common;

public class CommsConstants
{
    public static final String CLIENT_CONNECT_PROPERTIES = "PROPERTIES";
    
    /**
     * Prefix for the custom headers below, so HEADER_SERVER_API is X-Soda-Api and HEADER_CRC32 is
     * X-Soda-Crc32.
     */
    public static final String HEADER_SODA_PREFIX = "X-Soda-";
    
    public static final String HEADER_SERVER_API = HEADER_SODA_PREFIX + "Api";
    
    public static final String HEADER_CRC32 = HEADER_SODA_PREFIX + "Crc32";
    
    public static final String HEADER_COOKIE = HEADER_SODA_PREFIX + "Cookie";
    
    public static final String HEADER_USERNAME = HEADER_SODA_PREFIX + "Username";
    
    public static final String HEADER_PASSWORD = HEADER_SODA_PREFIX + "Password";
    
    /**
     * Numeric HTTP status code in the 4xx client-error range but not one the HTTP standard
     * defines, so both sides must agree on its meaning.
     */
    public static final int RESPONSE_CODE_DEVICE_DISABLED = 465;

    public static final String MIME_TYPE_UNKNOWN = "application/octetstream";
    
    public static final String MIME_TYPE_XML = "application/xml";
    
    public static final String MIME_TYPE_TEXT = "text/plain";
    
    public static final String MIME_TYPE_JAR = "application/java-archive";
    
    public static final String MIME_TYPE_JAD = "text/vnd.sun.j2me.app-descriptor";
    
    public static final String MIME_TYPE_COD = "application/vnd.rim.cod";
    
    /**
     * Base path of the client-update area; the license path and the default locales and update
     * URLs are built on it, e.g. SODA_LICENSE_DOCUMENT_PATH becomes SODAClientUpdate/license.html,
     * with no leading slash.
     */
    public static final String SODA_CLIENT_UPDATE_CONTEXT_PATH = "SODAClientUpdate";
    
    public static final String SODA_LICENSE_DOCUMENT_PATH = SODA_CLIENT_UPDATE_CONTEXT_PATH + "/license.html";
    
    /**
     * App name from which the service URL and the jar and descriptor file names are built:
     * /SODA/WebServices, SODA.jar and SODA.jad.
     */
    public static final String SODA_MOBILE_MIDLET_NAME = "SODA";
    
    public static final String SODA_MOBILE_MIDLET_SERVICE_URL = "/" + SODA_MOBILE_MIDLET_NAME + "/WebServices";
    
    public static final String SODA_MOBILE_MIDLET_ACTION_NOTIFY_URL = "/ota.jsf";

    public static final String SODA_MOBILE_MIDLET_ACTION_NOTIFY_INSTALL = "action=I";
    
    public static final String SODA_MOBILE_MIDLET_ACTION_NOTIFY_DELETE = "action=D";
    
    public static final String SODA_MOBILE_MIDLET_JAR_FILE = SODA_MOBILE_MIDLET_NAME + ".jar";
    
    public static final String SODA_MOBILE_MIDLET_JAD_FILE = SODA_MOBILE_MIDLET_NAME + ".jad";
    
    /**
     * Custom descriptor attribute keys; they share the SODA- prefix, but it is written into each
     * literal rather than taken from a constant, so renaming the prefix means editing each one.
     */
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_SERVER_URL = "SODA-SERVERURL";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_LOCALES_URL = "SODA-SERVER-LOCALES-URL";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_UPDATE_URL = "SODA-SERVER-UPDATE-URL";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_LOCALE_LANG = "SODA-LOCALE-LANG";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_LOCALE_NAME = "SODA-LOCALE-NAME";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_LOCALE_URL = "SODA-LOCALE-URL";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PACKET_SIZE = "SODA-PACKETSIZE";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_AUTO_SYNC = "SODA-AUTOSYNC";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_USERNAME = "SODA-USERNAME";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PASSWORD = "SODA-PASSWORD";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PHONECOUNTRY = "SODA-PHONECOUNTRY";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PHONENUMBER = "SODA-PHONENUMBER";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PROXY_USERNAME = "SODA-PROXYUSERNAME";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_PROXY_PASSWORD = "SODA-PROXYPASSWORD";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_TASK_ID = "SODA-TASKID";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_SERVER_URL_DEFAULT = "https://server.example";
    
    /**
     * Built from the default server URL, giving that URL followed by
     * /SODAClientUpdate/micro_locales.xml; the update default on the next constant follows the
     * same pattern with micro_update.conf.
     */
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_LOCALES_URL_DEFAULT = SODA_MOBILE_MIDLET_JAD_PARAM_SERVER_URL_DEFAULT + "/" + SODA_CLIENT_UPDATE_CONTEXT_PATH + "/micro_locales.xml";
    
    public static final String SODA_MOBILE_MIDLET_JAD_PARAM_UPDATE_URL_DEFAULT = SODA_MOBILE_MIDLET_JAD_PARAM_SERVER_URL_DEFAULT + "/" + SODA_CLIENT_UPDATE_CONTEXT_PATH + "/micro_update.conf";
    
    /**
     * Defaults are ints while attribute values in a descriptor are text, so a reader has to parse
     * the text before using it in place of these.
     */
    public static final int SODA_MOBILE_MIDLET_JAD_PARAM_AUTO_SYNC_DEFAULT = 1;
    
    public static final int SODA_MOBILE_MIDLET_JAD_PARAM_PACKET_SIZE_DEFAULT = 20000;
    
    /**
     * Standard Java ME application descriptor and manifest attribute names, spelled exactly as the
     * platform expects, so the strings must not change.
     */
    public static final String MIDLET_ID = "MIDlet-1";
    
    public static final String MIDLET_JAR_URL = "MIDlet-Jar-URL";
    
    public static final String MIDLET_JAR_SIZE = "MIDlet-Jar-Size";
    
    public static final String MIDLET_INSTALL_URL = "MIDlet-Install-Notify";
    
    public static final String MIDLET_DELETE_URL = "MIDlet-Delete-Notify";
    
    public static final String MIDLET_NAME = "MIDlet-Name";
    
    public static final String MIDLET_PERMISSIONS = "MIDlet-Permissions";
    
    /**
     * Value for the permissions attribute, naming the platform's HTTP connection permission.
     */
    public static final String MIDLET_PERMISSIONS_VAL = "javax.microedition.io.Connector.http";
    
    public static final String MIDLET_VENDOR = "MIDlet-Vendor";
    
    public static final String MIDLET_CONFIGURATION = "MicroEdition-Configuration";
    
    public static final String MIDLET_PROFILE = "MicroEdition-Profile";
    
    public static final String MIDLET_VERSION = "MIDlet-Version";
    
    /**
     * Attribute names used with COD modules, the format whose MIME type is MIME_TYPE_COD; the
     * mixed-case field names do not affect the strings.
     */
    public static final String RIM_COD_URL = "RIM-COD-URL";
    
    public static final String RIM_COD_Module_Name = "RIM-COD-Module-Name";
    
    public static final String RIM_COD_SIZE = "RIM-COD-Size";
    
    public static final String RIM_COD_SHA1 = "RIM-COD-SHA1";
    
    public static final String RIM_COD_Module_Dependencies = "RIM-COD-Module-Dependencies";
}
