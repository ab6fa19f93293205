/*
 * Uploads the device info object through the sync manager and writes any failure to the device's
 * sync log instead of throwing. All four catch blocks log the same text, so a failure of any type
 * ends the action the same way and nothing is rethrown to the caller.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.common.AuthenticationException;
import com.jaltalor.soda.common.AuthorizationException;
import com.jaltalor.soda.common.DoesNotExistException;

/**
 * Synchronizes the device info object.
 */
public class BackgroundDeviceInfoAction extends BackgroundSyncAction {

	public final static String DEVICE_INFO_TYPE = "DeviceInfo";

	public BackgroundDeviceInfoAction( ClientContext context ){

		super( context );
		Type = DEVICE_INFO_TYPE;

	}

	public void doAction(){

		try{

			getClientContext().getSyncManager().uploadDeviceInfo();

		}
		catch( AuthenticationException ex ){
			getClientContext().getClientDevice().addSyncLogItem( "Failed to upload Device Info", ex );
		}
		catch( AuthorizationException ex ){
			getClientContext().getClientDevice().addSyncLogItem( "Failed to upload Device Info", ex );
		}
		catch( DoesNotExistException ex ){
			getClientContext().getClientDevice().addSyncLogItem( "Failed to upload Device Info", ex );
		}
		catch( Exception ex ){
			getClientContext().getClientDevice().addSyncLogItem( "Failed to upload Device Info", ex );
		}

	}


}
