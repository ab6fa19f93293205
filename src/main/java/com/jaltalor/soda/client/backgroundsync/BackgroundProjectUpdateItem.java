/*
 * Pairs a task with an optional semaphore: an item that has one stands for a caller waiting on it,
 * and release wakes that caller, doing nothing when there is none.
 */
package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.common.Task;

public class BackgroundProjectUpdateItem
{

  private Task m_task;
  private SharedSemaphore m_semaphore;

  public BackgroundProjectUpdateItem(Task task)
  {
    m_task = task;
  }

  public BackgroundProjectUpdateItem(Task task, SharedSemaphore semaphore)
  {
    m_task = task;
    m_semaphore = semaphore;
  }

  public Task getTask()
  {
    return m_task;
  }
  
  public boolean isBlockedProcess(){
    return m_semaphore != null;
  }
  
  public void release(){
    if(m_semaphore != null) 
      m_semaphore.release();
  }
}
