package com.jaltalor.soda.client.backgroundsync;

import com.jaltalor.soda.client.BlockingQueue;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientContextAware;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.android.AndroidRemoteProperties;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Runs queued sync actions one at a time on its own thread. Queued actions are kept in memory, and
 * m_actionList is the saved copy used to requeue them after a restart.
 */
public class BackgroundSyncManager extends ClientContextAware implements Runnable
{
	private boolean m_blockQueueAction = false;
	private volatile boolean m_isReset = false;
	private volatile boolean m_isSyncing = false;
	private BackgroundSyncActionList m_actionList;
	/**
	 * Created once with the manager, so startBackgroundWorker can only be called once per
	 * instance; a second Thread.start throws IllegalThreadStateException.
	 */
	private Thread m_thread = new Thread(this, "Background Sync Thread");
	private BlockingQueue m_queue = new BlockingQueue();
	private BackgroundSyncCheckThread m_syncCheckThread;
	private BackgroundSyncCheckNotificationThread m_syncCheckNotificationThread;
	private boolean m_quit = false;

	
	/////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////

	public BackgroundSyncManager(ClientContext context)
	{
		super(context);
		m_actionList = new BackgroundSyncActionList(context);
		m_syncCheckThread = new BackgroundSyncCheckThread(context);
		m_syncCheckNotificationThread = new BackgroundSyncCheckNotificationThread(context);
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Start the background worker
	/////////////////////////////////////////////////////////////////////////

	public void startBackgroundWorker()
	{
		m_quit = false;
		
		m_thread.start();
		
		// The sync check threads only run when not launched remotely
		if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely == false)
		{
			m_syncCheckThread.start();
			m_syncCheckNotificationThread.start();
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Stop the background worker
	/////////////////////////////////////////////////////////////////////////

	public void stopBackgroundWorker()
	{
		// Release the queue so a thread blocked on it can see the quit flag
		m_quit = true;
		m_queue.release();
		
		if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely == false)
		{
			m_syncCheckThread.stop();
			m_syncCheckNotificationThread.stop();
		}
	}

	
	public void pauseSyncCheck()
	{
		m_syncCheckThread.pause();
	}
	
	
	public void resumeSyncCheck()
	{
		m_syncCheckThread.resume();
	}
		
	
	/////////////////////////////////////////////////////////////////////////
	// Add an item to the background processing queue
	/////////////////////////////////////////////////////////////////////////

	public synchronized void queueAction(BackgroundSyncAction action, boolean forceOverrideBlockQueue)
	{
		// Status 1 marks the action as pending, which is the state requeueSyncAcions looks for on
		// restart.
		action.setStatus(1);
		
		if (forceOverrideBlockQueue)
		{
			// A forced action bypasses the queue block. A DeleteAll queued while
			// offline clears the pending actions and puts the queue into reset state
			if (action.Type.equals("DeleteAll") && 
					getClientContext().getSyncManager().isOnline() == false)
			{
				// Clearing before the push leaves the DeleteAll as the only queued item, so
				// nothing queued earlier runs after it.
				m_queue.clear();
				// While reset is set, the worker loop runs actions even when offline, so the
				// DeleteAll is not held back waiting for a connection.
				m_isReset = true;
			}
			
			m_queue.push(action);
		}
		else if (m_blockQueueAction == false)
		{
			m_queue.push(action);
		}
	}

	
	/**
	 * Each change to the saved list is written to the device straight away. A failed save is only
	 * logged, so the in-memory list and the stored copy can differ until the next successful save.
	 */
	public synchronized void addAction(BackgroundSyncAction action)
	{
		// Add an item to the saved action list
		m_actionList.addAction(action);
		try
		{
			getClientContext().getClientDevice().saveSyncActionList(m_actionList);
		}
		catch (Exception ex)
		{
			SODALogger.logError("Failed to add saved sync action list", ex);
		}
	}
	
	
	public synchronized void removeAction(BackgroundSyncAction action)
	{
		// Remove an item from the saved action list
		m_actionList.removeAction(action);
		try
		{
			getClientContext().getClientDevice().saveSyncActionList(m_actionList);
		}
		catch (Exception ex)
		{
			SODALogger.logError("Failed to remove saved sync action list", ex);
		}
	}

	
	public synchronized void clearActions()
	{
		m_actionList.clearActions();
		try
		{
			getClientContext().getClientDevice().saveSyncActionList(m_actionList);
		}
		catch (Exception ex)
		{
			SODALogger.logError("Failed to clear saved sync action list", ex);
		}
	}
	
	
	/**
	 * Returns the live list, not a copy, so callers see later additions and removals.
	 */
	public synchronized BackgroundSyncActionList getActionList()
	{
		return m_actionList;
	}

	
	/**
	 * This only empties the in-memory queue. Saved actions stay in m_actionList and can be
	 * requeued later.
	 */
	public void clearQueue()
	{
		m_queue.clear();
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Queue Action blocks all actions queueing except force queuing
	/////////////////////////////////////////////////////////////////////////

	public void setBlockQueueAction(boolean blockQueueAction)
	{
		// While blocked, non-forced queueAction calls are dropped, not deferred. This includes the
		// requeue of actions popped while offline and the follow-up DeviceInfo action.
		m_blockQueueAction = blockQueueAction;
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Notify the sync check notification thread
	/////////////////////////////////////////////////////////////////////////

	public void notifySyncCheck()
	{
		m_syncCheckNotificationThread.notifySyncCheck();
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Background sync thread. Runs until stopBackgroundWorker is called
	/////////////////////////////////////////////////////////////////////////

	public void run()
	{
		// Pull an item from the queue. This code block will block until an item is added.
		// When that item is returned we execute it. If there are no more items we wait
		// for additional items to be added
		while (m_quit == false)
		{
			// When offline and not in reset state, the loop polls every 10 seconds instead of
			// blocking on the queue.
			if (getClientContext().getSyncManager().isOnline() || m_isReset)
			{
				// The connection time is only refreshed here once it has been set at least once;
				// the first value is set after an action completes.
				if (getClientContext().getClientDevice().getLastConnectionTime() != null)
				{
					try
					{
						getClientContext().getClientDevice().setLastConnectionTime(System.currentTimeMillis());
					}
					catch(IOException ex)
					{
						SODALogger.logError("Failed to set last connection time", ex);
					}
				}
				
				getClientContext().getFormUpdater().notifyForm("TaskList", 0);
				
				// pop blocks until an item arrives or the queue is released. A null result loops
				// back so the quit flag is checked again.
				BackgroundSyncAction action = (BackgroundSyncAction) m_queue.pop();
				if (action == null)
				{
					continue;
				}
				
				// The connection can drop while pop is blocked. The action is then pushed back
				// through the non-forced path, which appends it to the tail, so queue order can
				// change. DeviceInfo actions are dropped instead of requeued.
				if ((getClientContext().getSyncManager().isOnline() == false) && m_isReset == false)
				{
					//return the action to the queue
					if(action.Type.equals("DeviceInfo") == false)
						queueAction(action, false);
					continue;
				}

				// A DeleteAll action ends the reset state
				if (action.Type.equals("DeleteAll"))
				{
					m_isReset = false;
				}
				
				m_isSyncing = true;
				
				getClientContext().getFormUpdater().notifyForm("TaskList", 0);
				
				action.preOpenAction();
				// doAction and close run only if open succeeds, but preOpenAction and
				// postCloseAction always run as a pair.
				if (action.open())
				{
					// Do the background action
					action.doAction();
					action.close();
				}
				action.postCloseAction();
				
				if (getClientContext().getClientDevice().getLastConnectionTime() == null)
				{
					try
					{
						getClientContext().getClientDevice().setLastConnectionTime(System.currentTimeMillis());
					}
					catch(IOException ex)
					{
						SODALogger.logError("Failed to set last connection time", ex);
					}
				}

				// Queue a device info action once the queue has been drained
				if (m_queue.size() == 0)
				{
					// When the queue has just been drained after any action other than DeviceInfo
					// or DeleteAll, one DeviceInfo action is queued. Skipping those two types
					// stops DeviceInfo from queueing itself forever.
					if (action.Type.equals("DeviceInfo") == false
							&& action.Type.equals("DeviceInfo") == false
							&& action.Type.equals("DeleteAll") == false
							&& action.Type.equals("DeviceInfo") == false)
					{
						queueAction(new BackgroundDeviceInfoAction(getClientContext()), false);
					}
				}
				
				m_isSyncing = false;
			}
			else
			{
				// Offline: wait before checking the connection again
				try
				{
					m_isSyncing = false;
					getClientContext().getFormUpdater().notifyForm("TaskList", 0);
					Thread.sleep(10000L);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		
		try
		{
			// Only join when another thread is running this method; a thread cannot wait on itself.
			if (Thread.currentThread() != m_thread)
				m_thread.join();
		}
		catch (InterruptedException e)
		{
			// Don't care
		}
	}

	
	/////////////////////////////////////////////////////////////////////////
	// Restart interrupted background sync tasks since the BlockingQueue is not persistent
	/////////////////////////////////////////////////////////////////////////
	
	public void requeueSyncAcions()
	{
		// Only actions still at status 1 (pending) are requeued. They go through the non-forced
		// path, so nothing is queued while blocking is on.
		Enumeration iter = m_actionList.getList().elements();
		while (iter.hasMoreElements())
		{
			BackgroundSyncAction action = (BackgroundSyncAction) iter.nextElement();
			if (action.getStatus() == 1)
				queueAction(action, false);
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Return the time of last successful connection
	/////////////////////////////////////////////////////////////////////////
	
	public Date getLastSyncTime()
	{
		return getClientContext().getClientDevice().getLastConnectionTime();
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	// Return whether the background sync thread is busy or not
	/////////////////////////////////////////////////////////////////////////
	
	public boolean isSyncing()
	{
		return m_isSyncing;
	}
}
