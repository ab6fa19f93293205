/*
 * Runs one worker thread that takes queued project items and copies each task's user interface,
 * categories and variable definitions from their raw downloads. It then marks the task completed
 * and saves it. For items without a semaphore, it notifies forms before and after the copy: the
 * question form when the task's response is the one on screen, or the task list forms when no
 * response is current. After every item, success or failure, it clears the current task ID and
 * screen flag and releases the item's semaphore. While the block flag is set, new work is refused.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.BlockingQueue;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientFormUpdater;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.micro.project.MicroCategories2;
import com.jaltalor.soda.micro.project.MicroUserInterface2;
import com.jaltalor.soda.micro.project.MicroVariableDefinitions2;

import java.io.IOException;
import java.util.Enumeration;

public class BackgroundProjectUpdater implements Runnable
{

  private ClientContext m_context;
  private Thread m_thread;
  private boolean m_quit;
  private BlockingQueue m_taskQueue;
  /**
   * Set only while a non-blocked item's task matches the current response; reset after each item.
   */
  private boolean m_isProjectOnTheScreen;
  private boolean m_isBlockQueue;
  /**
   * Task ID of the item being processed, -1 between items. It is volatile because
   * checkIsTaskUpdating reads it from outside the worker thread.
   */
  private volatile int m_currentUpdatingTaskID;

  public BackgroundProjectUpdater(ClientContext context)
  {
    m_context = context;
    m_thread = new Thread(this, "Background Project Update Thread");
    m_quit = false;
    m_taskQueue = new BlockingQueue();
    m_isProjectOnTheScreen = false;
    m_isBlockQueue = false;
    m_currentUpdatingTaskID = -1;
  }

  public void run()
  {
    while (!m_quit)
    {
      BackgroundProjectUpdateItem taskToUpdate = (BackgroundProjectUpdateItem) m_taskQueue.pop();
      m_currentUpdatingTaskID = taskToUpdate.getTask().getTaskID();
      try
      {
        Response currentResponse = null;
        // Items carrying a semaphore come from a waiting caller and skip all form notifications.
        if(!taskToUpdate.isBlockedProcess()){
	        currentResponse = m_context.getClientEngine().getResponseWithoutException();
	        if (currentResponse != null)
	        {        
	          if (currentResponse.getTaskID() == taskToUpdate.getTask().getTaskID())
	          {
	            m_isProjectOnTheScreen = true;  
	            m_context.getFormUpdater().notifyForm("FormQuestion", 3);  
	          }
	        }else{
	          m_context.getFormUpdater().notifyForms(new String[]{"TaskList", "MicroFormTaskResponseList"}, 
	              3, 
	              ClientFormUpdater.createParam("taskID", taskToUpdate.getTask().getTaskID()));
	        }
        }
        copyProjectFromRaw(taskToUpdate.getTask());
        taskToUpdate.getTask().setProjectDownloadStatus(Task.PROJECT_DOWNLOAD_STATUS_COMPLETED);
        //set the project status to current
        m_context.getClientDevice().saveTask(taskToUpdate.getTask());

        if(!taskToUpdate.isBlockedProcess()){
	        if (m_isProjectOnTheScreen)
	        {
	          m_context.getFormUpdater().notifyForm("FormQuestion", 4);
	        }
	        if(currentResponse == null){
	          m_context.getFormUpdater().notifyForms(new String[]{"TaskList", "MicroFormTaskResponseList"}, 
	              4, 
	              ClientFormUpdater.createParam("taskID", taskToUpdate.getTask().getTaskID()));        
	        }
        }
      } catch(Exception ex)
      {
        // Failures are logged with the project ID. The question form still gets its after-copy
        // notice if it was told about the start, but the list forms are not told.
        m_context.getClientDevice().addSyncLogItem("Failed to update project(" + taskToUpdate.getTask().getProject().getProjectID() + ")", ex);
        if (m_isProjectOnTheScreen)
        {
          m_context.getFormUpdater().notifyForm("FormQuestion", 4);
        }
        if(!m_isBlockQueue)
        {
        }
      }

      // Runs for every item, so a waiting caller is always released and the task no longer counts
      // as updating.
      m_currentUpdatingTaskID = -1;
      taskToUpdate.release();
      m_isProjectOnTheScreen = false;
    }
    try{
      m_thread.join(1);
    }catch(InterruptedException ex){
    }
  }

  /**
   * Synchronized with setBlockQueueWorks, so the block flag cannot change between the check and
   * the push.
   */
  public synchronized void addCopyProjectWork(BackgroundProjectUpdateItem taskToUpdate)
  {
    // While the queue is blocked, new work is dropped, not deferred. The dropped item's semaphore
    // is released so a blocked caller does not wait forever.
    if(!m_isBlockQueue)
	    m_taskQueue.push(taskToUpdate);
    else
      taskToUpdate.release();
  }

  public void start()
  {
    m_quit = false;
    m_thread.start();
  }

  public void stop()
  {
    // Only sets the flag. The loop checks it between items, so the current item finishes first.
    m_quit = true;
  }

  /**
   * True if the task is being processed or still queued. For example, once task 5 is popped,
   * checkIsTaskUpdating(5) is true through the current ID until that item is done.
   */
  public boolean checkIsTaskUpdating(int taskID)
  {
    if (m_currentUpdatingTaskID != taskID)
    {
      Enumeration iter = m_taskQueue.getItems().elements();
      while (iter.hasMoreElements())
      {
        BackgroundProjectUpdateItem item = (BackgroundProjectUpdateItem) iter.nextElement();
        if (item.getTask().getTaskID() == taskID)
        {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  /**
   * Drops the queued items; the item already taken by the worker keeps running.
   */
  public synchronized void clearWorks()
  {
    m_taskQueue.clear();
  }

  public synchronized void setBlockQueueWorks(boolean blockQueueAction)
  {
    m_isBlockQueue = blockQueueAction;
  }

  public boolean isCurrentOpenedProject(){
    return m_isProjectOnTheScreen;
  }
  
  /**
   * Parts go in a fixed order: user interface, categories, variable definitions. A missing raw
   * part throws before its copy. A failed copy deletes that part, ignoring errors from the delete,
   * and rethrows, so later parts are left uncopied while earlier ones stay copied.
   */
  private void copyProjectFromRaw(Task task)
    throws IOException
  {
    MicroUserInterface2 ui = (MicroUserInterface2) m_context.getClientDevice().
      getUserInterface(task);
    if (!ui.rawExists())
    {
      throw new IOException("Raw user interface is not downloaded completely.");
    }
    // restore the user interface
    try
    {
      ui.copyFromRaw();
    } catch (IOException ioe)
    {
      try
      {
        m_context.getClientDevice().deleteUserInterface(ui, false);
      } catch (Exception ex)
      {
      }
      throw ioe;
    }

    MicroCategories2 category = (MicroCategories2) m_context.getClientDevice().getCategories(
      task);
    if (!category.rawExists())
    {
      throw new IOException("Raw category is not downloaded completely.");
    }
    try
    {
      category.copyFromRaw();
    } catch (IOException ioe)
    {
      try
      {
        m_context.getClientDevice().deleteCategories(category, false);
      } catch (Exception ex)
      {
      }
      throw ioe;
    }

    MicroVariableDefinitions2 variable = (MicroVariableDefinitions2) m_context.
      getClientDevice().getVariableDefinitions(task);
    if (!variable.rawExists())
    {
      throw new IOException(
        "Raw variable definitions are not downloaded completely.");
    }
    try
    {
      variable.copyFromRaw();
    } catch (IOException ioe)
    {
      try
      {
        m_context.getClientDevice().deleteVariableDefinitions(variable, false);
      } catch (Exception ex)
      {
      }
      throw ioe;
    }
  }

}
