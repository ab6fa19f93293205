/*
 * Cancels one task on the device as a background sync action that can be stored as a task ID, push
 * ID and status. If the task is the engine's current one, it gets a new completion value and is
 * saved instead of being removed. Otherwise it is taken out of the stored task list, its project
 * files and components are cleaned up, and the task-list forms are notified. In both cases a push
 * confirmation is queued and the outcome goes to the sync log. postCloseAction then drops the
 * action from the queue unless doAction marked it failed.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientFormUpdater;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BackgroundRemoveTaskAction extends BackgroundSyncAction
{
    /**
     * Both start at -1 until the full constructor or deserialize sets them: the task to cancel and
     * the push to confirm afterwards.
     */
    private int m_taskID = -1; 
    private int m_pushID = -1; 
    
    /**
     * Bare instance built by BackgroundSyncActionList.deserialize, which then fills the fields
     * through deserialize; unlike the full constructor, it leaves the open and close flags at
     * their defaults.
     */
    public BackgroundRemoveTaskAction(ClientContext context) {
        super(context);
    }
    
    public BackgroundRemoveTaskAction(ClientContext context, int taskID, int pushID) {
        super(context);
        
        setNeedClose(false);
        setNeedOpen(false);
        
        m_taskID=taskID;
        m_pushID=pushID;
    }
    
    public void preOpenAction() {
        // Marking the action in progress here lets postCloseAction remove it after a run that did
        // not fail.
        m_status=SYNC_STATUS_PROGRESS;
    }
    
    public void openFailed(Exception e) {
        getClientContext().getClientDevice().addSyncLogItem("Failed to update task("+m_taskID+")",e);
        m_status=SYNC_STATUS_FAILED;
    }
    
    public void doAction()
    {
        // Shown in the log lines when the task is not found, or when a failure happens before its
        // project name is read.
        String name="UNKNOWN";
        try {
            Task task=null;
            // An IllegalStateException from getTask is handled the same as having no current task.
            try {
                task=getClientContext().getClientEngine().getTask();
            }
            catch (IllegalStateException ex) {}
            // The task open in the engine is kept and saved with its completion value changed, not
            // deleted from the list.
            if (task!=null && task.getTaskID() == m_taskID) {
                getClientContext().getClientEngine().getTask().setCompleted(8);
                getClientContext().getClientDevice().saveTask(getClientContext().getClientEngine().getTask());
                name=task.getProject().getProjectName();
                if (task.getType() == Task.TYPE_TEST) {
                    name="Test "+name;
                }
            }
            else {
                // Not the current task, so it is looked up in the stored list; an unknown ID
                // changes nothing here, but the push is still confirmed and the cancellation still
                // logged.
                TaskList tasks=getClientContext().getClientDevice().getTasks();
                Task ctask=tasks.getTask(m_taskID);
                if (ctask!=null) {
                    name=ctask.getProject().getProjectName();
                    if (ctask.getType() == Task.TYPE_TEST) {
                        name="Test "+name;
                    }
                    // The list is written back only after both cleanups; if either throws,
                    // saveTasks is skipped and the action ends in the failure branch.
                    tasks.removeTask(ctask);
                    getClientContext().getSyncManager().cleanupProjectFiles(ctask);
                    getClientContext().getSyncManager().cleanupProjectComponents(ctask);
                    getClientContext().getClientDevice().saveTasks(tasks);
                    getClientContext().getFormUpdater().notifyForms(new String[]{"TaskList","MicroFormTaskResponseList"},5,ClientFormUpdater.createParam("taskID",ctask.getTaskID()));
                }
            }
            // Queueing the confirmation is best effort; if it fails, the cancellation is still
            // logged as done.
            try {
                getClientContext().getBackgroundSyncManager().queueAction(new BackgroundConfirmPushAction(getClientContext(),m_pushID),false);
            }
            catch (Exception pex) {} //ignore and continue
            getClientContext().getClientDevice().addSyncLogItem("Task("+name+") cancelled");
        }
        catch (IOException ex) {
            getClientContext().getClientDevice().addSyncLogItem("Failed to cancel task("+name+")",ex);
            m_status=SYNC_STATUS_FAILED;
        }
        catch (Exception e) {
            getClientContext().getClientDevice().addSyncLogItem("Failed to cancel task("+name+")",e);
            m_status=SYNC_STATUS_FAILED;            
        }
    }
    
    /**
     * Only an action still in progress is taken off the manager's queue; a failed one stays
     * queued.
     */
    public void postCloseAction() {
        if (m_status==SYNC_STATUS_PROGRESS) {
            getClientContext().getBackgroundSyncManager().removeAction(this);
        }
    }
    
    /**
     * The type code goes first so BackgroundSyncActionList can choose the class; deserialize then
     * reads the other three ints in the same order. Example: task 12, push 7 and failed status are
     * written as the ints 2, 12, 7, 3.
     */
    public void serialize(DataOutput out, int version) throws IOException
    {
        out.writeInt(SYNC_TYPE_REMOVE_TASK);
        out.writeInt(m_taskID);
        out.writeInt(m_pushID);
        out.writeInt(m_status);
    }
    
    public void deserialize(DataInput in) throws IOException
    {
        m_taskID=in.readInt();
        m_pushID=in.readInt();
        m_status=in.readInt();
    }
}
