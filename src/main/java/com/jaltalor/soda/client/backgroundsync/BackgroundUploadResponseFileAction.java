/*
 * Uploads the media files attached to one response's variables, one variable at a time, and stores
 * each returned file ID back into the variables. The response is either passed in, with failures
 * kept in m_error for getException to rethrow, or loaded or created from saved IDs when the action
 * runs from the saved list. The static fields sCurrentUploadingVar and sCurrentCapturingVar are
 * shared with capture code through isUploadingVar and resetCapturingVar, so a file is not uploaded
 * while it is being captured. Status goes to 2 in preOpenAction and to 3 on failure, and
 * postCloseAction removes the action from the saved list only when status is still 2 and no
 * response was passed in.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;
import com.jaltalor.soda.micro.response.MicroFlushVariables;
import com.jaltalor.soda.common.Task;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;

public class BackgroundUploadResponseFileAction extends BackgroundSyncAction
{
	/**
	 * Replaced by the created response's ID when the stored value is below 10.
	 */
	private int m_responseID;
	private int m_clientID;
	private Response m_passedResponse = null;
	/**
	 * Holds the exception from the last failed doAction until getException rethrows and clears it.
	 */
	private Exception m_error = null;

	// Handle simultaneous uploading variable
	public static volatile Variable sCurrentUploadingVar = null;
	/**
	 * Set by isUploadingVar when capture goes ahead; the upload loop skips a variable with the
	 * same ID and index, but only when no response was passed in.
	 */
	public static volatile Variable sCurrentCapturingVar = null;
	
	
	/////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////

	public BackgroundUploadResponseFileAction(ClientContext context)
	{
		super(context);
	}

	
	public BackgroundUploadResponseFileAction(ClientContext context, int responseID, int clientID)
	{
		super(context);
		m_responseID = responseID;
		m_clientID = clientID;
		m_passedResponse = null;
	}
	
	
	/**
	 * With a passed response, failures leave m_status alone and postCloseAction never removes the
	 * action, because the calling action reads the result through getException.
	 */
	public BackgroundUploadResponseFileAction(ClientContext context, Response response)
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
		getClientContext().getClientDevice().addSyncLogItem("Failed to upload captured media files", e);
		m_status = 3;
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
				if (m_responseID < 10)
				{
					// A null result marks the action as failed without throwing, so m_error stays
					// null and only the status records the failure.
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
					response = getClientContext().getClientDevice().getResponse(m_responseID);
				}
			}
			else
			{
				// Response object is passed into the thread. Set the response
				response = m_passedResponse;
			}
			
			if (response != null)
			{
				ClientDataSource dataSource = getClientContext().getClientDataSource();				
				// Files are uploaded only when this device setting is 1; with any other value
				// doAction ends successfully without touching the variables.
				if (getClientContext().getClientDevice().getUploadResponseFiles() == 1)
				{
					Variables variables = getClientContext().getClientDevice().getVariables(response);
					getClientContext().getClientDevice().openVariables(variables, false);

					for(Enumeration varIter = variables.getVariables(); varIter.hasMoreElements();)
					{
						Variable var = (Variable) varIter.nextElement();
					
						// Only variables of type 8, 7 or 9 go on, and of those only ones whose
						// getMissing() is 0.
						if (var.getType() == 8
								|| var.getType() == 7
								|| var.getType() == 9)
						{
							if (var.getMissing() != 0)
							{
								continue;
							}
						}
						else
						{
							continue;
						}
						
						// Set before the capture check so that isUploadingVar on another thread
						// already sees this variable as busy; each skip path below clears it
						// again.
						sCurrentUploadingVar = var;
						
						// Skip the variable that is currently being captured
						if (m_passedResponse == null && sCurrentCapturingVar != null &&
								sCurrentCapturingVar.getVariableID() == sCurrentUploadingVar.getVariableID() &&
									sCurrentCapturingVar.getIndex() == sCurrentUploadingVar.getIndex() )
						{
							sCurrentUploadingVar = null;
							continue;
						}

						// A variable that already has a positive file ID is uploaded again only
						// for a backcheck task whose local file still exists; all other such
						// variables are skipped.
						if (var.getFileID() > 0)
						{
							// The file ID is already set; only local prior responses are checked further
							if (response.getTaskType() != Task.TYPE_BACKCHECK)
							{
								sCurrentUploadingVar = null;
								continue;
							}
							else if (dataSource.hasResponseFile(response, var) == false)
							{
								sCurrentUploadingVar = null;
								continue;
							}
						}
						
						if (dataSource.hasResponseFile(response, var))
						{
							try
							{
								// Upload the file to the server
								int fileID = getClientContext().getSyncManager().uploadResponseFile(response, var);

								// Check if the file has been saved
								ClientFileConnection file = dataSource.openResponseFile(response, var, false);
								// The local file size is read after the upload and sent with the
								// new file ID to checkSaveResponseFile.
								int fileDataLength = (int)file.fileSize();
								file.close();									
								getClientContext().getSyncManager().checkSaveResponseFile(response.getResponseID(), fileID, fileDataLength);

								// Update the open response's variables if it is the one being uploaded
								if (getClientContext().getClientEngine().isResponseOpen() &&
										getClientContext().getClientEngine().getResponse().getResponseID() == response.getResponseID())
								{
									((MicroFlushVariables)getClientContext().getClientEngine().getVariables()).updateFileUploadStatus(var, true);
									((MicroFlushVariables)getClientContext().getClientEngine().getVariables()).updateFileID(var, fileID);
								}
								else
								{
									// The response is not open in the engine, so the stored
									// variables are opened, updated and closed here instead of
									// updating the engine's copy.
									MicroFlushVariables storedVariables = (MicroFlushVariables) getClientContext().getClientDevice().getVariables(response);
									getClientContext().getClientDevice().openVariables(storedVariables, false);
									storedVariables.updateFileUploadStatus(var, true);
									storedVariables.updateFileID(var, fileID);
									getClientContext().getClientDevice().closeVariables(storedVariables);
								}
								
								getClientContext().getClientDevice().addSyncLogItem(
										"Response file uploaded (ResponseID=" + response.getResponseID()
										+ ", VariableID=" + var.getVariableID()
										+ ", FileID=" + fileID + ")", MicroUtils.getDetailInfo(response, var, getClientContext()), null);
							}
							catch (Exception e)
							{
								sCurrentUploadingVar = null;
								getClientContext().getClientDevice().addSyncLogItem("Failed to upload response file("+ response.getResponseID() + " - " + var.getVariableID() + ")", MicroUtils.getDetailInfo(response, var), e);
								// Rethrowing ends the loop, so later variables are not uploaded in
								// this run and the outer catch records the error.
								throw e;
							}
						}
						else
						{
							// With no local file, a non-backcheck response logs the missing media
							// for variables that are not off path and stores file ID -1; backcheck
							// responses are left unchanged.
							if (response.getTaskType() != Task.TYPE_BACKCHECK)
							{
								if (var.getOffpath() == false)
								{
									getClientContext().getClientDevice().addSyncLogUploadingMedia(response, var);
								}

								// Mark the missing file with file ID -1
								MicroFlushVariables storedVariables = (MicroFlushVariables) getClientContext().getClientDevice().getVariables(response);
								getClientContext().getClientDevice().openVariables(storedVariables, false);
								storedVariables.updateFileID(var, -1);
								getClientContext().getClientDevice().closeVariables(storedVariables);
								sCurrentUploadingVar = null;
							}
							continue;
						}
						
						// Uploading is done
						sCurrentUploadingVar = null;
					}
				}
			}
		}
		catch (Exception ex)
		{
			if (response == null)
			{
				getClientContext().getClientDevice().addSyncLogItem("Failed to upload response files("+ m_responseID + ")", ex);
			}
			else
			{
				getClientContext().getClientDevice().addSyncLogItem("Failed to upload response files("+ response.getResponseID() + ")", ex);
			}

			success = false;
			
			// Kept so a caller holding the passed response can rethrow it through getException.
			m_error = ex;
		}
		
		// Mark this action as failed when it was not triggered by a response upload
		if (success == false && m_passedResponse == null)
		{
			// A passed-in response leaves the status alone, so failures reach the caller only
			// through getException.
			m_status = 3;
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Throw the error that has occured (during background processing)
	/////////////////////////////////////////////////////////////////////////

	public void getException() throws Exception
	{
		if (m_error != null)
		{
			// The error is cleared before it is thrown, so a second call does not throw the same
			// exception again.
			Exception ex = m_error;
			m_error = null;
			throw ex;
		}
	}

	
	/////////////////////////////////////////////////////////////////////////
	// Close the background action
	/////////////////////////////////////////////////////////////////////////

	public void postCloseAction()
	{
		// If the action did not fail and was not triggered by a response upload, remove it from the saved list
		if (m_status == 2 && isTriggeredByResponse() == false)
		{
			getClientContext().getBackgroundSyncManager().removeAction(this);
		}
	}
	
	
	public boolean isTriggeredByResponse()
	{
		return (m_passedResponse != null);
	}

	
	/////////////////////////////////////////////////////////////////////////
	// Serialize routine used for persistence
	/////////////////////////////////////////////////////////////////////////

	public void serialize(DataOutput out, int version) throws IOException
	{
		// Record layout is tag 1, response ID, client ID, status and a trailing 10; deserialize
		// reads the middle three and skips the last, so the leading tag is not read by it.
		out.writeInt(1);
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
	// Check the status of simultaneous uploading variable
	/////////////////////////////////////////////////////////////////////////
	
	public static boolean isUploadingVar(Variable variable)
	{
		// Returns true when the variable's ID and index match the one being uploaded; otherwise
		// the variable is recorded as being captured until resetCapturingVar clears it.
		if (sCurrentUploadingVar != null && 
				variable.getVariableID() == sCurrentUploadingVar.getVariableID() && 
				variable.getIndex() == sCurrentUploadingVar.getIndex())
		{
			return true;
		}
		
		sCurrentCapturingVar = variable;
		return false;
	}
	
	public static void resetCapturingVar()
	{
	 	sCurrentCapturingVar = null;
	}
}
