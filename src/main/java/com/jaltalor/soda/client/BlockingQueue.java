/*
 * First-in first-out queue whose pop blocks on the Vector's monitor until push adds an item or
 * release is called. release makes one pop return null once the queue is empty, then clears the
 * flag.
 */
package com.jaltalor.soda.client;

import java.util.Vector;

public class BlockingQueue
{
	private boolean m_quit = false;
	private final Vector m_queue = new Vector();
	/**
	 * clear takes only this lock; push and pop also hold it, so clear cannot empty the Vector
	 * partway through their work.
	 */
	private final Object m_clearBlock = new Object();

	public BlockingQueue()
	{
		m_quit = false;
	}

	public void push(Object object)
	{
		synchronized (m_queue)
		{
			synchronized (m_clearBlock)
			{
				m_queue.addElement(object);
				// notify wakes one waiting pop at most.
				m_queue.notify();
			}
		}
	}

	public Vector getItems()
	{
		return m_queue;
	}

	public Object pop()
	{
		// Waits until an item is available, or returns null once release() has been called
		for (; ;)
		{
			synchronized (m_queue)
			{
				synchronized (m_clearBlock)
				{
					if (m_queue.size() > 0)
					{
						Object object = m_queue.elementAt(0);
						m_queue.removeElementAt(0);
						return object;
					}
					else if (m_quit)
					{
						// Clearing the flag means a single release ends a single pop; items still
						// queued come out before the null.
						m_quit = false;
						return null;
					}
				}
				try
				{
					// wait gives up the lock while blocked; an interrupt is ignored and the loop
					// checks again.
					m_queue.wait();
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	public int size()
	{
		synchronized (m_queue)
		{
			return m_queue.size();
		}
	}

	public void clear()
	{
		synchronized (m_clearBlock)
		{
			m_queue.removeAllElements();
		}
	}

	public void release()
	{
		synchronized (m_queue)
		{
			m_quit = true;
			m_queue.notify();
		}
	}
}
