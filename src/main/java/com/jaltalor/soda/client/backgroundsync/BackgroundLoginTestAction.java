/*
 * Reports to a SharedSemaphore whether the sync session could be opened, and does no work of its
 * own.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.RaygunUtils;

public class BackgroundLoginTestAction extends BackgroundSyncAction {

	private SharedSemaphore m_lock;
	
	public BackgroundLoginTestAction( ClientContext context, SharedSemaphore lock ){

		super( context );
		m_lock = lock;
		
	}
	
	public void preOpenAction(){

		// display the sync start
		getClientContext().getClientGUI().displaySyncStart();

	}
	
	/**
	 * On open failure the lock gets the exception and a false result before it is released.
	 */
	public void openFailed(Exception e){
		m_lock.setException(e);
		m_lock.setResult(false);
		m_lock.release();
	}

	public void doAction(){
		// do nothing
	}


	/**
	 * On success the result is set to true and the lock released, then the Raygun user is set from
	 * the context.
	 */
	public void postCloseAction(){
		m_lock.setResult(true);
		m_lock.release();

		// update raygun with the current user
		RaygunUtils.setUser( getClientContext() );
	}

}
