/*
 * Removes a stored response and its form stack when the stack holds no forms, then queues a push
 * confirmation for the push ID and logs the cancellation. The action keeps its state in m_status:
 * preOpenAction sets 2, and failures set 3. postCloseAction removes the action from the sync
 * manager only when the status is still 2. The response ID, push ID and status are written and
 * read back as three ints, with a type tag written first.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientFormUpdater;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.Response;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BackgroundRemoveResponseAction extends BackgroundSyncAction
{
  private int m_responseID = -1;
  private int m_pushID = -1;
  
  public BackgroundRemoveResponseAction(ClientContext clientContext)
  {
    super(clientContext);
  }

  /**
   * This variant sets both the need-open and need-close flags to false.
   */
  public BackgroundRemoveResponseAction(ClientContext clientContext, int responseID, int pushID)
  {
    super(clientContext);
    setNeedClose(false);
    setNeedOpen(false);
    m_responseID = responseID;
    m_pushID = pushID;
  }

  public void preOpenAction()
  {
    m_status = 2;
  }
  
  public void openFailed(Exception ex)
  {
    getClientContext().getClientDevice().addSyncLogItem("Failed to remove response(" + m_responseID + ")", ex);
    m_status = 3;
  }

  public void doAction()
  {
    boolean succeeded = false;    
    int taskID = -1;
    try
    {
      Response response = getClientContext().getClientDevice().getResponse(m_responseID);
      if(response != null)
      {
        FormStack formStack = getClientContext().getClientDevice().getFormStack(response);
        try
        {
          // Opening may fail on broken archives; the count check below still runs on the stack as
          // loaded.
          getClientContext().getClientDevice().openFormStack(formStack, true);
        }
        catch (IOException ioe)
        {
          // form stack archives may be broken
        }
        
        // A response is removed only if it has no form stack or an empty one. Otherwise nothing is
        // deleted and succeeded stays false.
        if( (formStack == null) || (formStack.getFormStackCount() == 0))
        {
          taskID = response.getTaskID();
          getClientContext().getFormUpdater().notifyForm("MicroFormTaskResponseList", 3,
              ClientFormUpdater.createParam("taskID", response.getTaskID()));

          getClientContext().getClientDevice().deleteResponse(response);
          if(formStack != null)
          {
            try
            {
              getClientContext().getClientDevice().deleteFormStack(formStack);
            }
            catch (IOException ioe)
            {
              // form stacks archives are broken ...
            }
          }
          succeeded = true;
          getClientContext().getClientDevice().addSyncLogItem("Response removed(" + m_responseID + ")");
          getClientContext().getFormUpdater().notifyForm("MicroFormTaskResponseList", 4,
              ClientFormUpdater.createParam("taskID", response.getTaskID()));
          }
      } 
      try
      {
        // Queued whether or not the response existed or was removed, and a failure to queue is
        // ignored.
        getClientContext().getBackgroundSyncManager().queueAction( new BackgroundConfirmPushAction(getClientContext(), m_pushID), false );
      } catch (Exception ex)
      {
      }      
      getClientContext().getClientDevice().addSyncLogItem("Response(" + m_responseID + ") cancelled");
    }
    catch (IOException ioe)
    {
      getClientContext().getClientDevice().addSyncLogItem("Failed to download response(" + m_responseID + ")", ioe);
      m_status = 3;
    }
    catch (Exception e)
    {
      getClientContext().getClientDevice().addSyncLogItem("Failed to download response(" + m_responseID + ")", e);
      m_status = 3;
    }
    // Sends the closing list notice when removal did not happen. taskID is -1 when the response
    // was missing or its stack held forms, and is the response's task if a delete threw.
    if(!succeeded){
      getClientContext().getFormUpdater().notifyForm("MicroFormTaskResponseList", 4,
          ClientFormUpdater.createParam("taskID", taskID));      
    }
  }

  public void postCloseAction()
  {
    if(m_status == 2)
    {
      getClientContext().getBackgroundSyncManager().removeAction(this);
    }
  }

  public void serialize(DataOutput output, int classVersion)
    throws IOException
  {
    // The type tag is written first but is not read back by deserialize, so the caller must
    // consume it before deserialize is called.
    output.writeInt(SYNC_TYPE_REMOVE_RESPONSE);
    // Order must match deserialize: response ID, push ID, then status.
    output.writeInt(m_responseID);
    output.writeInt(m_pushID);
    output.writeInt(m_status);
  }

  public void deserialize(DataInput input)
    throws IOException
  {
    m_responseID = input.readInt();
    m_pushID = input.readInt();
    m_status = input.readInt();
  }
  
}
