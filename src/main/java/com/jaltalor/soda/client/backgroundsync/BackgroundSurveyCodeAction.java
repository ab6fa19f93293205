/*
 * Redeems a survey code for a task, first creating an anonymous user when the device has no
 * username. It then downloads the project at once by running a BackgroundProjectSyncAction inline.
 * The new task ID goes to the event's listener and into the shared semaphore as its parameter. The
 * semaphore is released from openFailed when opening fails, or from postCloseAction after the
 * work.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.RaygunUtils;
import com.jaltalor.soda.client.events.SurveyCodeEvent;

public class BackgroundSurveyCodeAction extends BackgroundSyncAction
{
    private SurveyCodeEvent m_event;
    private SharedSemaphore m_lock;
    
    public BackgroundSurveyCodeAction(ClientContext context, SurveyCodeEvent event,SharedSemaphore lock) {
        super(context);
        m_event=event;
        m_lock=lock;
        // Login is skipped because doAction may first have to create the anonymous user.
        setNeedLogin(false);
    }
    
    public void openFailed(Exception e) {
        m_lock.setException(e);
        m_lock.setResult(false);
        m_lock.release();
    }
    
    public void doAction() {
        try {
            if (getClientContext().getClientDevice().getUsername()==null || getClientContext().getClientDevice().getUsername().length()==0) {
                getClientContext().getSyncManager().createAnonUser();
                getClientContext().getClientDevice().setAnonUser(true);
                RaygunUtils.setUser(getClientContext());
            }
            
            // If redemption throws, the listener call and the project download are both skipped.
            int taskID=getClientContext().getSyncManager().redeemTaskInvite(m_event.getSurveyCode());
            m_event.getSurveyCodeListener().onTaskCreated(taskID);
            m_lock.setParam(new Integer(taskID));
            
            //force project download
            BackgroundProjectSyncAction pAction=new BackgroundProjectSyncAction(getClientContext(),m_lock,false);
            // This gets the same semaphore and runs on this thread, so it finishes before
            // postCloseAction releases the lock.
            pAction.doAction();
        }
        catch (Exception e) {
            m_lock.setException(e);
            m_lock.setResult(false);
        }
    }

    
    public void postCloseAction() {
        m_lock.release();
    }
    
}
