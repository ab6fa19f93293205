package com.jaltalor.soda.client.android;

import com.jaltalor.soda.client.SODALocationListener;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.common.response.GPSVariable;

import java.io.IOException;

/**
 * Polls every minute and asks for a location fix when the user is managed, a recapture is due and
 * background GPS is enabled.
 */
public class BackgroundGPSCapture implements Runnable, SODALocationListener {
	private AndroidMidlet m_midlet;

	private boolean m_quit = false;
	private boolean m_pause = false;

	private Thread m_backgroundGPSCaptureThread;
	private static final long _60MIN = 1000 * 60 * 60;
	private static final long _30MIN = 1000 * 60 * 30;
	private static final long _10MIN = 1000 * 60 * 10;

	private AndroidLocationProvider m_locationProvider;

	public BackgroundGPSCapture(AndroidMidlet midlet) {
		m_midlet = midlet;

        m_backgroundGPSCaptureThread = new Thread(this, "Background GPS Capture Thread");
        
        m_locationProvider = new AndroidLocationProvider(midlet);
        // set the minimum distance movement and
		// time interval for location update
        m_locationProvider.setConfiguration(50.f, 300);
	}

	public void start() {
		// Does nothing when the app was launched remotely. The thread is created once in the
		// constructor, so a second call to start would throw.
		if (!AndroidRemoteProperties.getInstance().IsLaunchedRemotely) {
			m_quit = false;
			m_pause = false;
			m_backgroundGPSCaptureThread.start();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run() */
	public void run() {
		while (!m_quit) {
				// do GPS capture
				if (!m_pause) {
					if (m_midlet.getClientDevice().isManagedUser()
							&& checkNeedRecapture()) {

						if (m_midlet.getClientDevice().isBackgroundGPSEnabled())
							m_locationProvider.captureLocation(this);
					}
				}
			
			try {
				// check for action every min
				Thread.sleep(1000 * 60);
			} catch (InterruptedException e) {
			}
		}

		try {
			// The thread joins itself here with a 1 ms timeout, which only waits and returns.
			m_backgroundGPSCaptureThread.join(1);
		} catch (InterruptedException e) {
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// P U B L I C M E T H O D S
	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * When pause GPS capture, also need to cancel if there is an outstanding
	 * capture request
	 */
	public void pause() {
		// Also cancels any capture still pending, so no fix arrives while paused.
		m_pause = true;
		m_locationProvider.cancelCapture();
		System.gc();
	}

	public void resume() {
		m_pause = false;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// P R I V A T E M E T H O D S
	// //////////////////////////////////////////////////////////////////////////////

	/**
	 * Check if a GPS recapture is required according to the battery level and
	 * the time since the last capture
	 * 
	 * @return true if a recapture is required
	 */
	private boolean checkNeedRecapture() {
		boolean need_recapture = false;

		// determine whether recapture is needed based on the last capture time,
		// current time and battery life

		long currentTime = System.currentTimeMillis();
		long lastGPSCapturedTime = m_midlet.getClientDevice()
				.getLastGPSCapturedTime().getTime();
		int battery_level = m_midlet.getClientDevice().getBatteryLevel();

		// battery larger than 50% and greater than 30 mins since last capture
		if (battery_level > 50) {
			if ((currentTime - lastGPSCapturedTime) >= _30MIN) {
				need_recapture = true;
			}
		} else if (battery_level > 25) {
			if ((currentTime - lastGPSCapturedTime) >= _60MIN) {
				need_recapture = true;
			}
		}
		return need_recapture;
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.SODALocationListener#locationUpdate(com.jaltalor.soda.common.response.GPSVariable) */
	public void locationUpdate(GPSVariable gpsVar) {
		// The time and the position are saved separately, so a failure on one does not stop the
		// other.
		try {
			m_midlet.getClientDevice()
					.setLastGPSCapturedTime(System.currentTimeMillis());
		} catch (IOException e) {
			SODALogger.logError("Failed to set last GPS captured time", e);
		}

		try {
			m_midlet.getClientDevice().setLastGPSCapturedLocation(
					gpsVar.getLatitude(), gpsVar.getLongitude());
		} catch (IOException e) {
			SODALogger.logError("Failed to set last GPS captured position", e);
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.SODALocationListener#locationTimeout() */
	public void locationTimeout() {
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.client.SODALocationListener#locationError(java.lang.String) */
	public void locationError(String locationMethod) {
	}
}
