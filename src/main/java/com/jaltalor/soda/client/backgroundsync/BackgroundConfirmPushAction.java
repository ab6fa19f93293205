package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;

/**
 * Confirms receipt of a push message to the server
 */
public class BackgroundConfirmPushAction extends BackgroundSyncAction {

	/**
	 * Holds -1 unless the constructor sets it.
	 */
	private int m_messageID=-1;

	public BackgroundConfirmPushAction( ClientContext context, int messageID ){
		super(context);
		m_messageID = messageID;
	}

	public void preOpenAction(){
		// do nothing
	}
	
	public void openFailed( Exception e ){
		// don't bother doing anything
	}

	/**
	 * Every failure is swallowed, so an unconfirmed push leaves no trace here.
	 */
	public void doAction(){

		try{

			getClientContext().getSyncManager().confirmPushMessage( m_messageID );

		}
		catch( Exception e ){
			// do nothing
		}

	}

	public void postCloseAction(){
		// do nothing
	}
		

}
