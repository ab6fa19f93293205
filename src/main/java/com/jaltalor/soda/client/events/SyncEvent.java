package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;

import java.io.IOException;

/**
 * Event that requests a synchronization with the server.
 * An event listener provided to this event will be notified on various
 * communication events.
 */
public class SyncEvent implements Event {	
	
	/**
	 * username, password and server are never set in this class, so their getters return null.
	 */
	private String username;
	private String password;
	private String server;
	private SyncListener listener;

	public static final int FULL = 0;
	public static final int LOGIN = 1;
	/**
	 * FULL unless the two-argument constructor gives another type; the value is not checked.
	 */
	private int m_syncType = FULL;
	/**
	 * Off unless setClearMessages(true) is called before the event is handled.
	 */
	private boolean m_clearMessages = false;
	
	/**
	 * Creates the sync event with the sync listener provided.
	 * 
	 * @param listener the sync event listener.
	 */
	public SyncEvent(SyncListener listener,int type) {
		this.listener = listener;
		m_syncType = type;
	}
	
	/**
	 * Defaults to a FULL sync.
	 */
	public SyncEvent(SyncListener listener) {
		this(listener,FULL);
	}

	public int getSyncType() {
		return m_syncType;
	}
	
	public void visit(ClientEngine engine) {
		engine.visit(this);
	}

	/**
	 * @return the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the server url.
	 */
	public String getServer() {
		return server;
	}

	/**
	 * @return the username.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the sync listener.
	 */
	public SyncListener getListener() {
		return listener;
	}
	
	public void setClearMessages(boolean clear) {
		m_clearMessages = clear;
	}
	
	public boolean isClearMessages() {
		return m_clearMessages;
	}
	
	/**
	 * An event listener that gets notified of certain sync communication error
	 * events.
	 */	
	public interface SyncListener {
		
		/**
		 * Called when there is a connection error.
		 */
		void onConnectionError(IOException ex);

		/**
		 * Called when synchronization has finished. This should
		 * update any user interface elements.
		 */
		void onFinish();
		
		/**
		 * Called when the login is invalid.
		 */
		void onLoginError();
		
		/**
		 * Called when a synchronization error occurs.
		 */
		void onSyncError(Exception ex);
	}
	
}
