/*
 * Downloads one response by ID and, when its task exists locally, fetches its components and adds
 * a system message naming the task's project. It notifies MicroFormTaskResponseList with code 3
 * before the component download and code 4 afterwards, and the code-4 notice is also sent when the
 * download fails or no task matches. Status and persistence follow the message download pattern:
 * only an action still at 2 is removed from the queue in postCloseAction.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientFormUpdater;
import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.DoesNotExistException;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.response.Response;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Handles downloading responses from the server
 */
public class BackgroundDownloadResponseAction extends BackgroundSyncAction {

	private int m_responseID=-1;
	private int m_pushID=-1;

	public BackgroundDownloadResponseAction( ClientContext context ){
		super(context);
	}


	/**
	 *
	 * @param context client context
	 * @param responseID response to download
	 * @param pushID push message to confirm
	 */
	public BackgroundDownloadResponseAction( ClientContext context, int responseID, int pushID ){

		super(context);

		m_responseID = responseID;
		m_pushID = pushID;

	}

	public void preOpenAction(){
		m_status = 2;
	}

	public void openFailed( Exception e ){
		getClientContext().getClientDevice().addSyncLogItem( "Failed to download response(" + m_responseID + ")", e );
		m_status = 3;
	}


	public void doAction(){

		// Stays -1 when no local task matches, and is then sent as -1 in the final notice.
		int taskID = -1;
		boolean success = false;

		try{

			Response downloadedResponse = getClientContext().getSyncManager().downloadResponse( m_responseID );
			Task task = getClientContext().getClientDevice().getTasks().getTask( downloadedResponse.getTaskID() );

			// With no matching task nothing is stored, yet the push is still confirmed and the
			// download is logged as done.
			if( task != null ){

				taskID = task.getTaskID();
				getClientContext().getFormUpdater().notifyForm( "MicroFormTaskResponseList", 3, ClientFormUpdater.createParam("taskID", taskID) );

				getClientContext().getSyncManager().downloadResponseComponents( task, downloadedResponse );
				success = true;
				getClientContext().getFormUpdater().notifyForm( "MicroFormTaskResponseList", 4, ClientFormUpdater.createParam("taskID", taskID) );

				getClientContext().getClientDevice().addSystemMessage( 0, task.getProject().getProjectName() );

			}

			// confirm the push message
			try{
				// Queued whether or not a task matched; errors while queuing are ignored.
				getClientContext().getBackgroundSyncManager().queueAction( new BackgroundConfirmPushAction( getClientContext(), m_pushID ), false );
			}
			catch( Exception ex ){
			}

			getClientContext().getClientDevice().addSyncLogItem( "Response(" + m_responseID + ") downloaded" );

		}
		catch( IOException e ){
			getClientContext().getClientDevice().addSyncLogItem( "Failed to download response(" + m_responseID + ")", e );
			m_status = 3;
		}
		catch( AuthenticationException e ){
			getClientContext().getClientDevice().addSyncLogItem( "Failed to download response(" + m_responseID + ")", e );
			m_status = 3;
		}
		catch( AuthorizationException e ){
			getClientContext().getClientDevice().addSyncLogItem( "Failed to download response(" + m_responseID + ")", e );
			m_status = 3;
		}
		catch( DoesNotExistException e ){
			getClientContext().getClientDevice().addSyncLogItem( "Failed to download response(" + m_responseID + ")", e );
			m_status = 3;
		}
		catch( Exception e ){
			getClientContext().getClientDevice().addSyncLogItem( "Failed to download response(" + m_responseID + ")", e );
			m_status = 3;
		}

		// success turns true only after the component download, so a failure before or during it,
		// or a missing task, sends the code-4 notice here.
		if( success == false ){
			getClientContext().getFormUpdater().notifyForm( "MicroFormTaskResponseList", 4, ClientFormUpdater.createParam("taskID", taskID) );
		}

	}

	public void postCloseAction(){

		if( m_status == 2 ){
			getClientContext().getBackgroundSyncManager().removeAction( this );
		}

	}

	public void serialize( DataOutput out, int version ) throws java.io.IOException{

		// Writes 5 ahead of the fields; deserialize starts reading at the response ID.
		out.writeInt(5);

		// write the responseID
		out.writeInt( m_responseID );
		out.writeInt( m_pushID );
		out.writeInt( m_status );

	}

	public void deserialize( DataInput in ) throws IOException{

		m_responseID = in.readInt();
		m_pushID = in.readInt();
		m_status = in.readInt();

	}

}
