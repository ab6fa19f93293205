/*
 * Stores the application update URL from a push on the client device, adds a sync log entry and
 * asks the TaskList, FormQuestion and MicroFormTaskResponseList forms to refresh, then queues a
 * confirmation of the push ID.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;

import java.io.IOException;

public class BackgroundAppUpdateAction extends BackgroundSyncAction {

    private String m_updateURL;
    private int m_pushID;

    public BackgroundAppUpdateAction( ClientContext context, String updateURL, int pushID ){

        super( context );

        setNeedClose( false );
        setNeedOpen( false );

        m_updateURL = updateURL;
        m_pushID = pushID;

    }

    public void doAction(){

        try{
            getClientContext().getClientDevice().setAppUpdateURL(m_updateURL);
            getClientContext().getClientDevice().addSyncLogItem( "Application update request received" );
            getClientContext().getFormUpdater().notifyForms(  new String[]{"TaskList", "FormQuestion", "MicroFormTaskResponseList"}, 1 );
        }
        catch( IOException ex ){

            SODALogger.logError( "Failed to process app update", ex );

        }

        // confirm the push message
        try{
            // The confirmation is queued even when the update step above failed, and any error
            // while queuing it is ignored.
            getClientContext().getBackgroundSyncManager().queueAction( new BackgroundConfirmPushAction( getClientContext(), m_pushID ), false );
        }
        catch( Exception ex ){
        }

    }

}
