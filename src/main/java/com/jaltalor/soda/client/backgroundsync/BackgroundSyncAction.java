/*
 * Base for background sync work. Subclasses supply doAction and may override preOpenAction,
 * openFailed, postCloseAction and the serialization pair, which do nothing here. open connects the
 * sync manager, makes sure the device has a certificate and logs in; the need-open and need-login
 * flags can switch these steps off. close disconnects only when need-close is set. getResponse and
 * the two createResponseID methods find a stored response by client ID and get a server response
 * ID for it when it has none.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientContextAware;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;

public abstract class BackgroundSyncAction extends ClientContextAware implements BinarySerializable
{
    /**
     * Stored as the first int of each serialized action and switched on in
     * BackgroundSyncActionList.deserialize, so the values must not change once written.
     */
    public static final int SYNC_TYPE_UPLOAD_RESPONSE=0;
    public static final int SYNC_TYPE_UPLOAD_RESPONSE_FILE=1;
    public static final int SYNC_TYPE_REMOVE_TASK=2;
    public static final int SYNC_TYPE_UPDATE_TASK=3;
    public static final int SYNC_TYPE_DOWNLOAD_MESSAGE=4;
    public static final int SYNC_TYPE_DOWNLOAD_RESPONSE=5;
    public static final int SYNC_TYPE_REMOVE_RESPONSE=6;
    
    /**
     * Values held in m_status; subclasses set PROGRESS and FAILED themselves, and some of them
     * serialize the value.
     */
    public static final int SYNC_STATUS_READY=0;
    public static final int SYNC_STATUS_IN_QUEUE=1;
    public static final int SYNC_STATUS_PROGRESS=2;
    public static final int SYNC_STATUS_FAILED=3;
    
    /**
     * Label that some subclasses set, for example "DeleteAll" or "DeviceInfo"; it stays empty
     * unless a subclass sets it.
     */
    public String Type="";
    
    private boolean m_isNeedLogin=true;
    private boolean m_isNeedOpen=true;
    private boolean m_isNeedClose=true;
    protected int m_status=SYNC_STATUS_READY;
    
    public BackgroundSyncAction(ClientContext context)
    {
        super(context);
    }
    
    public void preOpenAction()
    {
    }
    
    /**
     * Returns false without calling openFailed when login is required but no username or password
     * is stored. Any exception from connecting, creating the certificate or logging in goes to
     * openFailed and also returns false. With need-open off it returns true without touching the
     * sync manager, and need-login is then ignored.
     */
    public boolean open()
    {
    	boolean success=false;
    	try {
            if (m_isNeedOpen) {
               getClientContext().getSyncManager().open();
               String deviceCertificate=getClientContext().getClientDevice().getDeviceCertificate();
               // A missing certificate is requested from the sync manager and stored on the device
               // before any login is tried.
               if (deviceCertificate==null) {
		   deviceCertificate=getClientContext().getSyncManager().createDeviceCertificate();
		   getClientContext().getClientDevice().setDeviceCertificate(deviceCertificate);
               }
                if (m_isNeedLogin) {
                    if (!isLoggedIn()) {
                        return success;
                    }
                    getClientContext().getSyncManager().login();
                }
            }
            success=true;
        }
        catch (Exception e) {
            openFailed(e);
        }
        return success;
    }
    
    public void openFailed(Exception e)
    {
    }
    
    /**
     * An IOException from closing is logged, not thrown.
     */
    public void close()
    {
        try {
            if (m_isNeedClose) {
                getClientContext().getSyncManager().close();
            }
        }
        catch (IOException e) {
            SODALogger.logError("Failed to close sync action",e);
        }
    }
    
    public int getStatus()
    {
        return m_status;
    }
    
    public void setStatus(int status)
    {
        m_status=status;
    }
    
    public void postCloseAction()
    {
    }
    
    protected void setNeedLogin(boolean isNeedLogin)
    {
        m_isNeedLogin=isNeedLogin;
    }
    
    protected void setNeedClose(boolean isNeedClose)
    {
        m_isNeedClose=isNeedClose;
    }

    protected void setNeedOpen(boolean isNeedOpen)
    {
        m_isNeedOpen=isNeedOpen;
    }
    
    /**
     * Both username and password must be non-null and non-empty.
     */
    private boolean isLoggedIn()
    {
        return getClientContext().getClientDevice().getUsername()!=null && getClientContext().getClientDevice().getPassword()!=null && 
            getClientContext().getClientDevice().getUsername().length()>0 && getClientContext().getClientDevice().getPassword().length()>0; 
    }
    
    public abstract void doAction();
    
    public void serialize(DataOutput out, int version) throws IOException
    {
    }
    
    public void deserialize(DataInput in) throws IOException
    {
    }
    
    /**
     * Complete, disqualified, terminated and open are all turned on, so responses in each of these
     * states are searched. The first response with the matching client ID is returned; null comes
     * back when none matches or reading fails.
     */
    protected Response getResponse(int responseClientID)
    {
        try {
            ResponseQuery query=new ResponseQuery();
            query.setComplete(true);
            query.setDisqualified(true);
            query.setTerminated(true);
            query.setOpen(true);
            ResponseList responses=getClientContext().getClientDevice().getResponses(query);
            Enumeration responseIter = responses.getResponses();
            while (responseIter.hasMoreElements()) {
                Response response = (Response)responseIter.nextElement();
                if (response.getClientID() == responseClientID) { 
                    return response;
                }
	    }
        }
        catch (IOException e) {
            SODALogger.logError("Failed to get response during sync",e);
        }
        return null;
    }
    
    /**
     * Only a non-null response whose ID is zero or negative gets a new one: the ID is fetched,
     * checked, set, saved and then logged. Any failure is logged and rethrown; a response that
     * already has a positive ID is returned unchanged.
     */
    protected Response createResponseID(Response response) throws Exception {
        if (response!=null && response.getResponseID()<=0) {
            try {
                int responseID = getClientContext().getSyncManager().createResponseID();
                getClientContext().getSyncManager().checkCreateResponseID(responseID);
                response.setResponseID(responseID);
                getClientContext().getClientDevice().saveResponse(response);
                getClientContext().getClientDevice().addSyncLogItem("ResponseID received (" + responseID + ")");
            }
            catch (Exception e) {
                   getClientContext().getClientDevice().addSyncLogItem("Failed to create response ID",e);
                throw e;
            }
        }
        return response;
    }
    
    /**
     * Same steps for a response found by client ID, plus asking the engine to reload its current
     * response for that client ID. Returns null when no stored response matches.
     */
    protected Response createResponseID(int responseClientID) throws Exception 
    {
        Response response=getResponse(responseClientID);
        if (response!=null && response.getResponseID()<=0) {
            try {
                int newResponseID = getClientContext().getSyncManager().createResponseID();
                getClientContext().getSyncManager().checkCreateResponseID(newResponseID);
                response.setResponseID(newResponseID);
                getClientContext().getClientDevice().saveResponse(response);
                getClientContext().getClientEngine().reloadCurrentResponse(responseClientID);
                getClientContext().getClientDevice().addSyncLogItem("ResponseID received (" + newResponseID + ")");
            }
            catch (Exception e) {
                    getClientContext().getClientDevice().addSyncLogItem("Failed to create response ID",e);
                throw e;
            }            
        }
        return response;
    }
    
}
