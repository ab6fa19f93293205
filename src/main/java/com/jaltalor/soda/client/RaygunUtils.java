/*
 * Reports exceptions to the Raygun crash service. A static switch starts false and nothing in this
 * class sets it, and every public method checks it first. init must run before any report goes
 * out: it sets up the client and the exception handler and raises the ready flag that send
 * requires. The sendError overloads drop filtered exceptions, fill a custom-data map with the
 * server URL, the auto-upload state and an optional info string, then send the exception with the
 * tag "Application" and the last operation.
 */
package com.jaltalor.soda.client;

import android.content.Context;
import android.os.Build;

import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.ExpiredException;
import com.jaltalor.soda.common.OverQuotaException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;
import main.java.com.mindscapehq.android.raygun4android.messages.RaygunUserInfo;

public class RaygunUtils {

    private static boolean s_ragunSwitch = false;   //switch used to disable Raygun reporting.
    /**
     * Set only by init after the client is set up; it is volatile so senders on other threads see
     * the write, and send drops every report until it is true.
     */
    private static volatile boolean s_isRaygunReady = false;
    
    /**
     * Does nothing unless the switch is on and the device runs Gingerbread or later. Here the user
     * identifier is set only when the device's username is null or empty.
     */
    public static void init(Context context, ClientContext cc){
        if (s_ragunSwitch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            RaygunClient.Init(context);
            RaygunClient.AttachExceptionHandler();
            s_isRaygunReady = true;
            
            //set the user identifier
            if (cc.getClientDevice().getUsername() == null || cc.getClientDevice().getUsername().length() == 0){
                setUser(cc);
            }
        }
    }
    
    public static void setUser(ClientContext cc){
        if (s_ragunSwitch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            String serverUrl = cc.getClientDevice().getServiceURL();
            String username = cc.getClientDevice().getUsername();
            if (username == null) {
                username = "null";
            }
            // The identifier is "service URL | username", so a missing username gives "<url> |
            // null".
            String str = String.format("%s | %s", serverUrl, username); 
            RaygunUserInfo user = new RaygunUserInfo();
            user.Identifier = str;
            user.IsAnonymous = false;
            RaygunClient.SetUser(user);
        }
    }
    
    /**
     * A disabled switch or a filtered exception returns before any map is built.
     */
    public static void sendError(ClientContext context, String lastOp, Exception ex){
        if (s_ragunSwitch && !isFiltered(ex)) {
            Map customData = new HashMap();
            
            writeAppInfo(customData, context);
            
            send(ex, "Application", customData, lastOp);
        }       
    }
    
    /**
     * This variant has no context, so the custom-data map is sent empty.
     */
    public static void sendError(String lastOp, Exception ex){
        if (s_ragunSwitch && !isFiltered(ex)) {
            Map customData = new HashMap();
            
            send(ex, "Application", customData, lastOp);
        }       
    }
    
    /**
     * Same as the context variant, plus the info string under the "Info" key.
     */
    public static void sendError(ClientContext context, String lastOp, String info, Exception ex){
        if (s_ragunSwitch && !isFiltered(ex)) {
            Map customData = new HashMap();
            
            writeAppInfo(customData, context);
            writeInfo(customData, info);
            
            send(ex, "Application", customData, lastOp);
        }       
    }
    
    /**
     * A null exception, or a client that init has not yet set up, is dropped without notice; the
     * category becomes the only tag.
     */
    private static void send(Exception ex, final String category, Map customData, String lastOp) {      
        if (s_isRaygunReady && ex != null) {
            List tags = new ArrayList();
            tags.add(category);
            RaygunClient.Send(ex, tags, customData, lastOp);
        }
    }
    
    private static void writeInfo(Map customData, String infoVal) {
        customData.put("Info", infoVal);
    }
    
    private static void writeAppInfo(Map customData, ClientContext context) {
        int autoUpload = context.getClientDevice().getAutoSync();
        customData.put("Server URL", context.getClientDevice().getServiceURL());
        // An auto-sync value of 1 reads "On", and any other value reads "Off".
        customData.put("Auto-Upload",autoUpload == 1 ? "On" : "Off");
    }
    
    /**
     * True, meaning the error is not reported, for devices older than Gingerbread, for connection,
     * socket, SSL, security and HTTP-retry exceptions, for the listed account-state exceptions,
     * and for IOExceptions whose message contains "request timed out".
     */
    private static boolean isFiltered(Exception ex) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ||
               ex instanceof ConnectException ||
               ex instanceof SSLHandshakeException ||
               ex instanceof SocketTimeoutException ||
               ex instanceof SSLException ||
               ex instanceof SecurityException ||
               ex instanceof UnknownHostException ||
               ex instanceof SSLProtocolException ||
               ex instanceof SocketException ||
               ex instanceof HttpRetryException ||
               ex instanceof AuthenticationException ||
               ex instanceof ExpiredException ||
               ex instanceof OverQuotaException ||
               ex instanceof AuthorizationException ||
               ex instanceof DoesNotExistException ||
               ((ex instanceof IOException) && ex.getMessage() != null && ex.getMessage().contains("request timed out"));
    }
}
