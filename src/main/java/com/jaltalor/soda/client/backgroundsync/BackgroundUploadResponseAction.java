package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;
import com.jaltalor.soda.micro.response.MicroFlushVariables;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Uploads one response with its media files. A SharedSemaphore, when given, is released when the
 * action ends so a waiting caller can read any exception.
 */
public class BackgroundUploadResponseAction extends BackgroundSyncAction
{
	private int m_responseID;
	private int m_clientID;
	private Response m_passedResponse;
	private SharedSemaphore m_lock;
	
	// Handle simultaneous uploading response
	public static volatile Response sCurrentUploadingResponse = null;
	public static volatile Response sCurrentCapturingResponse = null;


	/////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////

	public BackgroundUploadResponseAction(ClientContext context)
	{
		super(context);
	}

	
	/////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////

	public BackgroundUploadResponseAction(ClientContext context, int responseID, int clientID)
	{
		super(context);
		m_responseID = responseID;
		m_clientID = clientID;
		m_passedResponse = null;
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////

	public BackgroundUploadResponseAction(ClientContext context, int responseID, int clientID, SharedSemaphore semaphore)
	{
		this(context, responseID, clientID);
		m_lock = semaphore;
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////

	public BackgroundUploadResponseAction(ClientContext context, Response response)
	{
		super(context);
		m_passedResponse = response;
	}
	
		
	/////////////////////////////////////////////////////////////////////////
	// Open the background action
	/////////////////////////////////////////////////////////////////////////

	public void preOpenAction()
	{
		m_status = 2;
	}

	
	public void openFailed(Exception e)
	{
		getClientContext().getClientDevice().addSyncLogItem("Failed to upload response", e);
		m_status = 3;
		
		if (m_lock != null)
		{
			m_lock.setException(e);
			// The lock is released here because postCloseAction may not run after a failed open,
			// and the waiter would otherwise block.
			m_lock.release();
		}
	}

	
	/////////////////////////////////////////////////////////////////////////
	// Do the background action
	/////////////////////////////////////////////////////////////////////////

	public void doAction()
	{
		boolean success = true;
		Response response = null;
		
		try
		{
			if (m_passedResponse == null)
			{
				// The passed response is not set. Test to see if we need to create the response
				if( m_responseID < 10 )
				{
					response = createResponseID(m_clientID);
					if( response == null )
					{
						success = false;
					}
					else
					{
						m_responseID = response.getResponseID();
					}
				}
				else
				{
					// Fetch the device Response object by ID
					// Might return null
					try
					{
					// An IOException leaves response null and marks the action as failed, so it
					// is kept for a retry.
					response = getClientContext().getClientDevice().getResponse(m_responseID);
					}
					catch (IOException e)
					{
						getClientContext().getClientDevice().addSyncLogItem("Failed to upload response", e);
						success = false;
						if (m_lock != null)
						{
							m_lock.setException(e);
						}
					}


				}
			}
			else
			{
				// Response object is passed into the thread. Set the response
				response = m_passedResponse;
			}
			
			if (response != null)
			{
				sCurrentUploadingResponse = response;
				
				// Check again. If user opens the response now, we should stop uploading
				if (sCurrentCapturingResponse != null && 
						sCurrentCapturingResponse.getClientID() == sCurrentUploadingResponse.getClientID() && 
						sCurrentCapturingResponse.getTaskID() == sCurrentUploadingResponse.getTaskID())
				{
					throw new Exception("Response is opened. Please close and re-sync");
				}
				
				// The passed response is set. Upload the response
				try
				{
					// Upload files
					BackgroundUploadResponseFileAction responseFileUpload = new BackgroundUploadResponseFileAction(getClientContext(), response);
					responseFileUpload.doAction();
					// The file action stores its error instead of throwing. This call rethrows it,
					// so the response data is not uploaded when a media file failed.
					responseFileUpload.getException(); // Any exceptions will be raised

					Variables variables = getClientContext().getClientDevice().getVariables(response);

					getClientContext().getSyncManager().uploadResponse(response, variables);

					getClientContext().getSyncManager().checkSaveResponse(response.getResponseID());
					
					// Sync action 3 deletes the local copy after upload. Any other value marks the
					// response as completed (1) and keeps it.
					if (response.getClientSyncAction() == Response.SYNC_ACTION_UPLOAD_AND_REMOVE)
					{
						// Delete response files one by one
						ClientDataSource dataSource = getClientContext().getClientDataSource();
						
						variables = (MicroFlushVariables) getClientContext().getClientDevice().getVariables(response);
						getClientContext().getClientDevice().openVariables(variables, false);
						
						for (Enumeration varIter = variables.getVariables(); varIter.hasMoreElements();)
						{
							Variable fileVar = (Variable) varIter.nextElement();
							// Only types 7, 8 and 9 have files to delete.
							if (fileVar.getType() != 8
									&& fileVar.getType() != 7
									&& fileVar.getType() != 9)
							{
								continue;
							}
							
							// Only delete files of variables not marked missing
							if (fileVar.getMissing() == 0)
							{
								// Don't care this delete
								try
								{
									dataSource.deleteResponseFile(response, fileVar);
								}
								catch (Exception e) { }
							}
						}
						
						getClientContext().getClientDevice().closeVariables(variables);
						
						// Try to delete the entire response folder
						dataSource.deleteResponseFolder(response);
						
						// Delete response file
						getClientContext().getClientDevice().deleteResponse(response);
						getClientContext().getClientDevice().deleteVariables(variables);
						FormStack formStack = getClientContext().getClientDevice().getFormStack(response);
						getClientContext().getClientDevice().deleteFormStack(formStack);
					}
					else
					{
						// Mark the response as completed
						response.setClientSyncAction(Response.SYNC_ACTION_NONE);
						getClientContext().getClientDevice().saveResponse(response);
					}
				}
				catch (Exception ex)
				{
					sCurrentUploadingResponse = null;
					getClientContext().getClientDevice().addSyncLogItem("Failed to upload response("+ m_responseID + ")", MicroUtils.getDetailInfo(response), ex);
					success = false;
					
					if (m_lock != null)
					{
						m_lock.setException(ex);
					}
				}
				
				sCurrentUploadingResponse = null;
			}			
		}
		catch (Exception ex)
		{
			sCurrentUploadingResponse = null;
			getClientContext().getClientDevice().addSyncLogItem("Failed to upload response("+ m_responseID + ")", MicroUtils.getDetailInfo(response), ex);
			success = false;
			
			if (m_lock != null)
			{
				m_lock.setException(ex);
			}
		}
		
		// Uploading is done
		sCurrentUploadingResponse = null;

		// Mark this response as failed. Successes are removed in postCloseAction
		if (success == false)
		{
			// Status 3 keeps the action saved for a retry. On success the status stays at 2, and
			// postCloseAction removes it.
			m_status = 3;
		}
		else if (response != null)
		{
			getClientContext().getClientDevice().addSyncLogItem("Response uploaded (" + response.getResponseID() + ")", MicroUtils.getDetailInfo(response), null);
		}
	}
	

	/////////////////////////////////////////////////////////////////////////
	// Close the background action
	/////////////////////////////////////////////////////////////////////////

	public void postCloseAction()
	{
		// If the action did not fail, remove it from the saved list
		if (m_status == 2)
		{
			getClientContext().getBackgroundSyncManager().removeAction(this);
		}
		
		// Release the lock so a waiting thread can continue
		if (m_lock != null)
		{
			m_lock.release();
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Serialize routine used for persistence
	/////////////////////////////////////////////////////////////////////////

	public void serialize(DataOutput out, int version) throws IOException
	{
		// The leading 0 is the type tag and the trailing 10 is a marker. deserialize reads neither
		// tag, and it skips the marker.
		out.writeInt(0);
		out.writeInt(m_responseID);
		out.writeInt(m_clientID);
		out.writeInt(m_status);
		out.writeInt(10);
	}
	
	
	public void deserialize(DataInput in) throws IOException
	{
		m_responseID = in.readInt();
		m_clientID = in.readInt();
		m_status = in.readInt();		
		// Skip the trailing marker
		in.readInt();
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Check the status of simultaneous uploading response
	/////////////////////////////////////////////////////////////////////////
	
	public static boolean isUploadingResponse(Response response)
	{
		if (sCurrentUploadingResponse != null && 
				response.getClientID() == sCurrentUploadingResponse.getClientID() && 
				response.getTaskID() == sCurrentUploadingResponse.getTaskID())
		{
			return true;
		}
		
		sCurrentCapturingResponse = response;
		return false;
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Reset current capturing response
	/////////////////////////////////////////////////////////////////////////
	
	public static void resetCapturingResponse()
	{
		sCurrentCapturingResponse = null;
	}
}
