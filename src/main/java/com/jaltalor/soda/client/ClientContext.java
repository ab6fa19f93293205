/*
 * Gives the app's components one place to find each other, from the GUI and engine to the sync,
 * alarm, modal, data, form and multimedia managers, and to quit the app. ClientContextAware stores
 * one of these for its subclasses.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.client.backgroundsync.BackgroundProjectUpdater;
import com.jaltalor.soda.client.backgroundsync.BackgroundSyncManager;

public interface ClientContext
{
	/**
	 * Ends the application rather than returning a component.
	 */
	public void quitApp();

	public ClientGUI getClientGUI();

	public ClientEngine getClientEngine();

	public ClientDevice getClientDevice();

	public ClientSyncManager getSyncManager();

	public BackgroundSyncManager getBackgroundSyncManager();

	public BackgroundProjectUpdater getBackgroundProjectUpdater();

	public ClientModalManager getModalManager();

	public ClientAlarmManager getAlarmManager();

	public ClientDataSource getClientDataSource();

	public ClientFormUpdater getFormUpdater();

    public MultiMediaManager getMultiMediaManager();

	public ClientFormRefresher getFormRefresher();
}
