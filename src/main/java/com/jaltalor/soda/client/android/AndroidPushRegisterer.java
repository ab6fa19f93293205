/*
 * Background thread that registers the device for GCM push. It retries every 10 seconds, trying
 * only while the sync manager reports online, until a non-empty registration id is received and
 * stored on the device. It then waits up to an hour, or until forceRegister wakes it, and
 * registers again. The loop repeats until stop is called.
 */
package com.jaltalor.soda.client.android;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class AndroidPushRegisterer implements Runnable {

	private AndroidClientDevice m_device;
	private Context m_context;
	private Thread m_thread;
	private boolean m_quit;
	
	public AndroidPushRegisterer(AndroidClientDevice device, Context context)
	{
		m_device = device;
		m_context = context;
		m_quit = false;
		m_thread = new Thread(this, "Push Register Thread");
	}
	
	public void run() 
	{
		while(!m_quit)
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(m_context);
			String registration = "";
			
			while (registration.length() == 0) 
			{
				try 
				{
					if(AndroidMidlet.getMidlet().getSyncManager().isOnline())
					{
						String[] projectIDs = {"YOUR_GCM_SENDER_ID"};
						registration = gcm.register(projectIDs);
						
						m_device.setPushRegistrationID(registration);
					}
				}
				catch (Exception e)
				{
					
				}
				
				try
				{
					m_thread.sleep(10000);
				}
				catch (InterruptedException e)
				{
					
				}
			} 
			
			try 
			{
				// Waits on m_thread's monitor, the same one forceRegister notifies, so a forced
				// registration cuts the hour short.
				synchronized (m_thread) 
				{
					m_thread.wait(60*60*1000);
				}
			} 
			catch (InterruptedException e) 
			{	
				
			}
		}
	}

	public void forceRegister()
	{
		synchronized (m_thread) 
		{
			m_thread.notify();
		}
	}
	
	public void start()
	{
		m_quit = false;
		m_thread.start();
	}
	
	public void stop()
	{
		m_quit = true;
	}
	
}
