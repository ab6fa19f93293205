/*
 * Captures a device location by registering for updates from every enabled provider on a dedicated
 * Looper thread. Each reading at least as accurate as the best so far is passed to the
 * SODALocationListener as a GPSVariable. captureLocation starts a worker only if none is running.
 * The worker registers the listeners, then polls once a second until timeoutMax seconds pass,
 * cancelCapture sets _quit, or it is interrupted; on timeout it unregisters and calls
 * locationTimeout. Afterwards it quits the looper and clears both thread fields so the next
 * capture starts fresh. The class also formats status and coordinate text from localized strings.
 */
package com.jaltalor.soda.client.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.jaltalor.soda.client.SODALocationListener;
import com.jaltalor.soda.client.SODALocationProvider;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.GPSVariable;

import de.belrovo.polish.util.Locale;

import java.util.Iterator;
import java.util.List;

/**
 * Concrete location provider
 */
public class AndroidLocationProvider extends SODALocationProvider implements LocationListener, Runnable
{
	/**
	 * Replaced by every capture call, even while a worker is running, so readings go to the most
	 * recent caller.
	 */
	private SODALocationListener m_listener;
	private LocationManager m_manager;
	private Thread m_worker;
	/**
	 * Stops the worker's poll loop; set on timeout, on interrupt, or by cancelCapture.
	 */
	private boolean _quit = false;
	/**
	 * Thread whose Looper delivers the location callbacks; created by the worker and quit when it
	 * ends.
	 */
	private LooperThread m_looper = null;
	/**
	 * Accuracy limit that formatGPSStatus compares against the reported accuracy.
	 */
	private float minThreshold = 0.0f;
	/**
	 * In seconds; the default of 300 gives a five-minute capture window.
	 */
	private long timeoutMax = 300;
	private AndroidMidlet m_midlet;
	/**
	 * Smallest accuracy value accepted so far, where smaller is better; reset to Integer.MAX_VALUE
	 * when a capture finds any enabled provider.
	 */
	private float lastBestAccuracy = Integer.MAX_VALUE;
	
	public AndroidLocationProvider(AndroidMidlet _midlet)
	{
		m_midlet = _midlet;
	}
	
	/**
	 * @param minThreshold
	 * @param timeout
	 */
	public void setConfiguration(float minThreshold, long timeout)
	{
		this.minThreshold = minThreshold;
		// Read by the next run(), which multiplies it by 1000 to get milliseconds.
		timeoutMax = timeout;
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.SODALocationProvider#captureLocation(com.jaltalor.soda.client.SODALocationListener)
	 */
	public synchronized void captureLocation(SODALocationListener listener)
	{
		m_listener = listener;
		
		// If a capture is already running, only the listener changes; m_worker becomes null again
		// at the end of run().
		if (m_worker == null)
		{
			m_worker = new Thread(this, "GPS Capture Thread");
			m_worker.start();	
		}
	}
	
	public synchronized void captureLocationWithLog(SODALocationListener listener)
	{
		m_listener = listener;
		
		if (m_worker == null)
		{
			// The sync log entry is written only when a new worker is actually started.
			m_midlet.getClientDevice().addSyncLogItem("Background location capture triggered.");
			m_worker = new Thread(this, "GPS Capture Thread");
			m_worker.start();	
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		// getLooper below blocks until this thread has prepared its Looper, so registration cannot
		// start too early.
		if (m_looper == null)
		{
			m_looper = new LooperThread();
			m_looper.start();
		}
		
		try
		{
			m_manager = (LocationManager)m_midlet._getMidletBridge().getSystemService(Context.LOCATION_SERVICE);
			List<String> providerNames = m_manager.getProviders(true);
			
			// getProviders(true) lists enabled providers only; an empty list registers nothing,
			// and the loop below just waits out the timeout.
			if (providerNames == null)
			{
				m_listener.locationError("No location provider found");
				return;
			}
			
			Iterator<String> provIter = providerNames.iterator();
			
			if(providerNames.size() > 0)
				lastBestAccuracy = Integer.MAX_VALUE;
			
			while(provIter.hasNext())
			{
				String provName = provIter.next();
				// minTime 0 and minDistance 0 ask for every update, delivered on the looper thread
				// rather than on this worker.
				m_manager.requestLocationUpdates(provName, 0, 0, this, m_looper.getLooper());
			}	
		}
		catch (Exception e)
		{
			// The error is reported, but the worker still enters the wait loop below.
			m_listener.locationError("Error creating location provider " + e.getMessage());
		}
		
		// With timeoutMax 300 the deadline is 300000 ms from now; one-second polling means the
		// timeout can fire up to about a second late.
		long timeout = System.currentTimeMillis() + (timeoutMax * 1000);
		
		_quit = false;
		
		while (!_quit)
		{
			if (System.currentTimeMillis() > timeout)
			{
				m_manager.removeUpdates(this);
				
				synchronized(this)
				{
					if (m_listener != null)
						m_listener.locationTimeout();
				}
				
				_quit = true;
			}
			
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				synchronized(this)
				{
					_quit = true;
				}
			}
		}
		
		// Clearing both thread fields lets the next captureLocation create new threads.
		m_looper.quit();
		m_looper = null;
		m_worker = null;
		System.gc();
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	public synchronized void onLocationChanged(Location location)
	{
		//If Location provider is passive, do nothing.
		if(location.getProvider().equals(LocationManager.PASSIVE_PROVIDER))
			return;
		
		//This location is not as good as the previous locations, so do nothing.
		if(location.getAccuracy() > lastBestAccuracy)
			return;
		else
			lastBestAccuracy = location.getAccuracy();
		
		// With an earlier best of 20 m, a 35 m reading is dropped and a 20 m one is kept, since
		// only strictly larger values are rejected; the method code is 1 for GPS, 2 for network
		// and 3 for any other provider.
		int method = 3;
		
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
			method = 1;
		else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
			method = 2;
		
		GPSVariable var = new GPSVariable();
		
		var.setLatitude(location.getLatitude());
		var.setLongitude(location.getLongitude());
		
		if (location.hasAccuracy())
			var.setAccuracy(location.getAccuracy());
		
		if (location.hasAltitude())
		{
			var.setAltitude((float)location.getAltitude());
			var.setAltitudeAccuracy(location.getAccuracy());
		}
		
		var.setMethod(method);
		// Runs on the looper thread while holding this object's lock.
		m_listener.locationUpdate(var);
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	public synchronized void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	public synchronized void onProviderEnabled(String provider)
	{
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	public synchronized void onProviderDisabled(String provider)
	{
	}
	
	/**
	 * Looper thread to support location provider in non-UI thread
	 */
	private class LooperThread extends Thread
	{
		/**
		 * Published once the thread's Looper exists; read and written under the LooperThread's own
		 * monitor.
		 */
		private Looper m_looper = null;
		
		public void run()
		{
			// prepare must come before myLooper; loop then blocks this thread until quit is
			// called.
			Looper.prepare();
			Looper looper = Looper.myLooper();
			
			synchronized(this)
			{
				m_looper = looper;
			}
		
			Looper.loop();
		}
		
		/**
		 * Polls every 30 ms until run() has published the looper, ignoring interrupts so it never
		 * returns null.
		 */
		public Looper getLooper()
		{
			Looper looper = null;
			
			while (looper == null)
			{
				synchronized(this)
				{
					looper = m_looper;
				}
				
				try
				{
					Thread.sleep(30);
				}
				catch (InterruptedException e)
				{
					
				}
			}
			
			return looper;
		}

		/**
		 * Goes through getLooper, so it also waits if called before the thread has prepared its
		 * Looper.
		 */
		public void quit()
		{
			Looper looper = getLooper();
			looper.quit();
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.SODALocationProvider#formatGPSStatus(com.jaltalor.soda.common.response.GPSVariable, boolean)
	 */
	public String formatGPSStatus(GPSVariable gpsVar, boolean timeout)
	{
		// Picks one of four localized strings by whether the capture timed out and whether
		// accuracy is above minThreshold; with minThreshold 10, accuracy 25 and timeout true, it
		// returns Locale.get(144).
		StringBuffer buff = new StringBuffer();
		
		if (timeout)
		{
			if (minThreshold < gpsVar.getAccuracy())
				buff.append(Locale.get(144));
			else
				buff.append(Locale.get(143));
		}
		else
		{
			if (minThreshold < gpsVar.getAccuracy())
				buff.append(Locale.get(145));
			else
				buff.append(Locale.get(146));
		}
		return buff.toString();
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.SODALocationProvider#formatGPSCoordinate(com.jaltalor.soda.common.response.GPSVariable)
	 */
	public String formatGPSCoordinate(GPSVariable gpsVar)
	{
		// Latitude and longitude are rounded to four decimal places, and accuracy is truncated to
		// a whole number before the unit string.
		StringBuffer buff = new StringBuffer();
		
		buff.append(Locale.get(137) + ":  ");
		buff.append(MicroUtils.roundNumber(gpsVar.getLatitude(),4));//XX.XXXX
		buff.append("\n");
		buff.append(Locale.get(138) + ":  ");
		buff.append(MicroUtils.roundNumber(gpsVar.getLongitude(),4));//XX.XXXX
		buff.append("\n");
		buff.append(Locale.get(134) + ":  ");
		buff.append((int)gpsVar.getAccuracy()  + " " + Locale.get(139) + "\n ");
		return buff.toString();
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.SODALocationProvider#cancelCapture()
	 */
	public synchronized void cancelCapture()
	{
		// Does nothing until run() has obtained the manager; once _quit is set, the worker leaves
		// its loop within about a second.
		if (m_manager != null)
		{
			m_manager.removeUpdates(this);
			_quit = true;
		}
	}
}
