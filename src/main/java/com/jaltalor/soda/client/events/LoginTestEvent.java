/*
 * Asks the engine to test a login, with a listener the engine can notify of completion or of
 * login, connection or sync errors.
 */
package com.jaltalor.soda.client.events;

import com.jaltalor.soda.client.ClientEngine;

public class LoginTestEvent implements Event {	
	
	private LoginTestListener listener;
	
	public LoginTestEvent(LoginTestListener loginListener) {
		listener = loginListener;
	} 

	public void visit(ClientEngine engine) {
		engine.visit(this);
	}

	public LoginTestListener getListener() {
		return listener;
	}
	
	public interface LoginTestListener {
		
		void onFinish();
		
		void onLoginError();
		
		void onConnectionError(Exception ex);
		
		void onSyncError(Exception ex);
	}

}
