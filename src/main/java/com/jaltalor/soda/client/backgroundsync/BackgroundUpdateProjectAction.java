package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.Task;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Downloads a pushed task, updates its project, then queues a confirmation for the push. Uses
 * status 2 while in progress and status 3 on failure.
 */
public class BackgroundUpdateProjectAction extends BackgroundSyncAction
{
	/**
	 * A value of -1 means the action was created without IDs, as happens before deserialize fills
	 * them in.
	 */
	private int m_taskID = -1;
	private int m_pushID = -1;


	/////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////

	public BackgroundUpdateProjectAction(ClientContext context)
	{
		super(context);
	}
	
	
	public BackgroundUpdateProjectAction(ClientContext context, int taskID, int pushID)
	{
		super(context);
		m_taskID = taskID;
		m_pushID = pushID;
	}


	/////////////////////////////////////////////////////////////////////////
	// Download the task and update the project
	/////////////////////////////////////////////////////////////////////////

	public void preOpenAction()
	{
		// Hide the project sync dialog
		getClientContext().getSyncManager().setProjectSyncDialogVisiblity(false);

		// Mark as posting in case we are interrupted
		m_status = 2;
	}

	
	public void openFailed(Exception e)
	{
		// Mark this item as failed
		getClientContext().getClientDevice().addSyncLogItem("Failed to update task("+ m_taskID + ")", e);
		// Status 3 keeps the action in the saved list, because postCloseAction only removes
		// actions still at status 2.
		m_status = 3;
	}
	
	
	/**
	 * An IOException sets status 3 so the action stays in the saved list; other failures are only
	 * logged and the status is left at 2, so postCloseAction removes the failed update.
	 */
	public void doAction()
	{
		try
		{
			// Download and sync the new project definition
			Task updatedTask = getClientContext().getSyncManager().downloadTask(m_taskID);
			getClientContext().getSyncManager().syncProject(updatedTask);

			// Set the project download status and save the task
			updatedTask.setProjectDownloadStatus(Task.PROJECT_DOWNLOAD_STATUS_DOWNLOADED);
			boolean newTask = getClientContext().getClientDevice().saveTask(updatedTask);
			
			// Add the new project to the update list
			getClientContext().getBackgroundProjectUpdater().addCopyProjectWork(new BackgroundProjectUpdateItem(updatedTask));
			
			// Log the update
			if (newTask)
			{
				getClientContext().getClientDevice().addSystemMessage(2, updatedTask.getProject().getProjectName());
			}
			else
			{
				getClientContext().getClientDevice().addSystemMessage(1, updatedTask.getProject().getProjectName());
			}
			
			// Queue the confirm push operation since the download was good
			try
			{
				// The confirmation is queued before responses are downloaded, so a later failure
				// in downloadResponses does not undo it.
				getClientContext().getBackgroundSyncManager().queueAction(new BackgroundConfirmPushAction(getClientContext(), m_pushID), false);
			}
			catch (Exception ex) 
			{
				// Ignore failures to queue the confirmation
			}
			
			// Download and sync the responses
			getClientContext().getSyncManager().downloadResponses(updatedTask);
		}
		catch (IOException ex)
		{
			getClientContext().getClientDevice().addSyncLogItem("Failed to update task("+ m_taskID + ")", ex);
			m_status = 3;
		}
		catch (AuthenticationException ex)
		{
			getClientContext().getClientDevice().addSyncLogItem("Failed to update task("+ m_taskID + ")", ex);
		}
		catch (AuthorizationException ex)
		{
			getClientContext().getClientDevice().addSyncLogItem("Failed to update task("+ m_taskID + ")", ex);
		}
		catch (DoesNotExistException ex)
		{
			getClientContext().getClientDevice().addSyncLogItem("Failed to update task("+ m_taskID + ")", ex);
		}
		catch (Exception ex)
		{
			getClientContext().getClientDevice().addSyncLogItem("Failed to update task("+ m_taskID + ")", ex);
		}
	}
	
	
	public void postCloseAction()
	{
		// Show the project sync dialog
		getClientContext().getSyncManager().setProjectSyncDialogVisiblity(true);
				
		// If the action did not fail, remove it from the saved list
		if (m_status == 2)
		{
			getClientContext().getBackgroundSyncManager().removeAction(this);
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Serialize routine used for persistence
	/////////////////////////////////////////////////////////////////////////

	public void serialize(DataOutput out, int version) throws IOException
	{
		// The leading 3 is the type tag for this action and is not read back by deserialize. The
		// field order must match deserialize.
		out.writeInt(3);
		out.writeInt(m_taskID);
		out.writeInt(m_pushID);
		out.writeInt(m_status);
	}
	
	
	public void deserialize(DataInput in) throws IOException
	{
		m_taskID = in.readInt();
		m_pushID = in.readInt();
		m_status = in.readInt();
	}
}
