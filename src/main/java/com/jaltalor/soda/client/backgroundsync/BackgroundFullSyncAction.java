/*
 * Runs a whole sync in one action: it blocks queueing, empties the background queue and action
 * list, uploads stored responses, syncs projects, optionally wipes the local message lists, syncs
 * messages and device info, and ends with a sync check. Each nested action is run by calling its
 * doAction directly, one after another, so their own open and close hooks do not run here.
 * postCloseAction unblocks queueing and releases m_lock; openFailed only stores the exception on
 * it.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDevice;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.common.MessageList;
import com.jaltalor.soda.common.MessageQuery;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.ResponseList;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Synchronizes the entire device: clears the queue, uploads existing responses, then syncs projects, messages and device info.
 */
public class BackgroundFullSyncAction extends BackgroundSyncAction {
	
	public final static String FULL_SYNC_TYPE = "DeviceInfo";
	
	private boolean m_clearMessages = false;
	private SharedSemaphore m_lock;
	
	public BackgroundFullSyncAction( ClientContext context, SharedSemaphore lock, boolean clearMessages ){
		
		super(context);
		m_lock = lock;
		m_clearMessages = clearMessages;
		Type = FULL_SYNC_TYPE;
		
	}
	
	public void openFailed(Exception e){
		m_lock.setException(e);
	}
	

	public void doAction(){
		
		// Queueing stays blocked until postCloseAction turns it off again.
		getClientContext().getBackgroundSyncManager().setBlockQueueAction( true );
		
		// drop any queued and pending actions
		getClientContext().getBackgroundSyncManager().clearQueue();
		getClientContext().getBackgroundSyncManager().clearActions();
		
		// upload existing responses first
		ResponseQuery query = new ResponseQuery();
		// All four state flags and both upload sync-action flags are set, so the query selects
		// responses in any of those states that are marked for upload.
		query.setOpen(true);
		query.setComplete(true);
		query.setDisqualified(true);
		query.setTerminated(true);
		query.setSyncActionUploadAndKeep( true );
		query.setSyncActionUploadAndRemove( true );
		
		ResponseList responseList = null;
		
		try{
			responseList = getClientContext().getClientDevice().getResponses( query );
		}
		catch( Exception ex ){
			getClientContext().getClientDevice().addSyncLogItem( "Failed to retrieve responses during full sync", ex );
		}
		
		if( responseList != null ){
			
			BackgroundUploadResponseAction responseUploadAction;
			
			Enumeration responseIter = responseList.getResponses();
			while( responseIter.hasMoreElements() ){
				
				Response response = (Response)responseIter.nextElement();
				
				try{
					
					// check if this is an old response with id < 10, if so recreate it with the proper id
					if( response.getResponseID() < 10 ){
						// Responses with an ID below 10 are rebuilt by createResponseID before
						// upload: ID 7 is replaced, while ID 10 is uploaded as is.
						response = createResponseID( response );						
					}
					
					responseUploadAction = new BackgroundUploadResponseAction( getClientContext(), response );
					// Run inline instead of queued; a failure is logged and the loop moves on to
					// the next response.
					responseUploadAction.doAction();				
					
				}
				catch( Exception e ){
					getClientContext().getClientDevice().addSyncLogItem( "Failed to upload response", e );
				}
			}
			
		}

		BackgroundProjectSyncAction projectAction = new BackgroundProjectSyncAction( getClientContext(), m_lock, false );
		projectAction.doAction();

		// Runs after the project sync and before the message sync, so the message sync starts from
		// empty lists, a system message counter of -1 and a last message ID of 0.
		if( m_clearMessages ){

			// clear out all messages in existing message lists
			try{

				ClientDevice clientDevice = getClientContext().getClientDevice();

				clientDevice.saveMessagesInbox( new MessageList() );
				clientDevice.saveMessagesOutbox( new MessageList() );
				clientDevice.saveMessagesSentbox( new MessageList() );
				clientDevice.saveMessagesSystem( new MessageList() );

				clientDevice.setSystemMessageIDCounter(-1);

				MessageQuery messageQuery = clientDevice.getMessageQuery();
				messageQuery.setLastMessageID( 0 );
				clientDevice.saveMessageQuery( messageQuery );

			}
			catch( IOException ex ){
				SODALogger.logError( "Failed to clear messages after finished full sync", ex );
			}

		}
		
		BackgroundMessageAction messageAction = new BackgroundMessageAction( getClientContext(), m_lock);
		messageAction.doAction();

		BackgroundDeviceInfoAction deviceAction = new BackgroundDeviceInfoAction( getClientContext() );
		deviceAction.doAction();
		
		// do another sync check to see if there might have been something final added while we were working
		BackgroundSyncCheck syncCheck = new BackgroundSyncCheck( getClientContext(), false );
		syncCheck.doAction();

	}


	public void postCloseAction(){
		getClientContext().getBackgroundSyncManager().setBlockQueueAction( false );
		m_lock.release();
	}

}
