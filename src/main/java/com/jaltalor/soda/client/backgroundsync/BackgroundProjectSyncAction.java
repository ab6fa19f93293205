/*
 * Downloads the task list and syncs its projects, then hands each updated project to the project
 * updater for copying and waits for each copy in turn. After that it downloads the responses. The
 * outcome goes to the shared semaphore as a result flag plus any exception. The semaphore is
 * released after close or on open failure, and only when the constructor asked for it.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.TaskQuery;

import java.util.Enumeration;

public class BackgroundProjectSyncAction extends BackgroundSyncAction
{
  private SharedSemaphore m_lock;
  private boolean m_doReleaseLock = true;

  public BackgroundProjectSyncAction(ClientContext clientContext, SharedSemaphore lock, boolean isReleaseLock)
  {
    super(clientContext);
    m_lock = lock;
    m_doReleaseLock = isReleaseLock;
  }

  public void openFailed(Exception exception)
  {
    m_lock.setException(exception);
    m_lock.setResult(false);
    if (m_doReleaseLock)
    {
      m_lock.release();
    }
  }

  public void doAction()
  {
    boolean isSuceeded;
    try
    {
      isSuceeded = true;
      getClientContext().getClientGUI().displayDownloadingTasks();
      
      TaskQuery taskQuery = getClientContext().getClientDevice().getTaskQuery();
      TaskList taskList = getClientContext().getSyncManager().downloadTaskList(taskQuery);

      //Now download the projects
      TaskList updatedTasks = getClientContext().getSyncManager().syncProjects(taskList);

      // start the copy from the raw for each download project
      for (Enumeration e = updatedTasks.getTasks(); e.hasMoreElements();)
      {
        Task task = (Task)e.nextElement();
        //set the project status to download from recv
        task.setProjectDownloadStatus(Task.PROJECT_DOWNLOAD_STATUS_DOWNLOADED);
        getClientContext().getClientDevice().saveTask(task);
        // A fresh semaphore per task: lock() blocks until the updater calls release on this item.
        // The updater does so after the copy succeeds or fails, or at once if its queue is
        // blocked, so tasks are copied one at a time.
        SharedSemaphore lock = new SharedSemaphore();
        getClientContext().getBackgroundProjectUpdater().addCopyProjectWork(new BackgroundProjectUpdateItem(task, lock));

        // waiting until the project will be copied from raw
        lock.lock();
      }
      //Now download the responses for the downloaded tasks
      getClientContext().getSyncManager().downloadResponses(taskList);
    }
    catch (Exception ex)
    {
      m_lock.setException(ex);
      isSuceeded = false;
    }
    // Always reached, so the result is false after any exception and true otherwise.
    m_lock.setResult(isSuceeded);
  }

  public void postCloseAction()
  {
    if (m_doReleaseLock)
    {
      m_lock.release();
    }
  }
  
}
