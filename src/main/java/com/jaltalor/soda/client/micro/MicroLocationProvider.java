package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.SODALocationListener;
import com.jaltalor.soda.client.SODALocationProvider;
import com.jaltalor.soda.common.response.GPSVariable;

import de.belrovo.polish.android.location.Criteria;
import de.belrovo.polish.android.location.Location;
import de.belrovo.polish.android.location.LocationException;
import de.belrovo.polish.android.location.LocationProvider;
import de.belrovo.polish.android.location.QualifiedCoordinates;
import de.belrovo.polish.util.Locale;

/**
 * 
 * <p>
 * Title: MicroLocationProvider
 * </p>
 * 
 * <p>
 * Description: Micro edition location provider.
 * </p>
 * 
 */
public class MicroLocationProvider extends SODALocationProvider {
	/** time out in seconds for location retrieval */
	private static long timeoutMax = 300;

	/** holds the best accuracy of the location service once retrieved */
	private static float lastBestAccuracy = (float) Integer.MAX_VALUE;

	/** Threshold used to determine accuracy of location object */
	private float minThreshold;

	/** Thread the captures the GPS location */
	private MicroLocationWorker m_worker;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.SODALocationProvider#setConfiguration(float,
	 *      long)
	 */
	public void setConfiguration(float minThreshold, long timeout) {
		this.minThreshold = minThreshold;
		// Static field, so a new timeout applies to every provider instance and to workers already
		// running.
		timeoutMax = timeout;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.SODALocationProvider#captureLocation(com.jaltalor.soda.client.SODALocationListener)
	 */
	public void captureLocation(SODALocationListener listener) {
		// Each call starts a new thread and overwrites m_worker, so cancelCapture reaches only the
		// most recent worker.
		m_worker = new MicroLocationWorker(listener);
		m_worker.start();
	}

	/**
	 * 
	 * <p>
	 * Title: MicroLocationWorker
	 * </p>
	 * 
	 * <p>
	 * Description: Thread that grabs the GPS coordinates and notifies the
	 * listener
	 * </p>
	 * 
	 */
	private static class MicroLocationWorker extends Thread {
		private SODALocationListener m_listener;
		private boolean m_quit;

		/**
		 * Constructor
		 * 
		 * @param listener
		 *            listener
		 */
		public MicroLocationWorker(SODALocationListener listener) {
			m_listener = listener;
			m_quit = false;

		}

		/**
		 * Quit the worker thread
		 */
		public void quitWorker() {
			m_quit = true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			try {
				// record the start of capture
				long startTime = System.currentTimeMillis();

				// Search criteria for gps
				Criteria cr = new Criteria();
				cr.setAddressInfoRequired(false);
				cr.setAltitudeRequired(false);
				cr.setCostAllowed(true);
				cr.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);
				cr.setSpeedAndCourseRequired(false);
				cr.setVerticalAccuracy(Criteria.NO_REQUIREMENT);

				System.out.println("GPS ------- Criteria created");

				// get a provider instance
				LocationProvider provider = LocationProvider.getInstance(cr);

				// no provider was returned
				if (provider == null) {
					// Only sets the quit flag; the run still reaches the polling loop afterwards.
					m_listener.locationError("No provider available");
					m_quit = true;
				}

				System.out.println("GPS ------- Provider selected");
				// start with the max accuracy
				lastBestAccuracy = (float) Integer.MAX_VALUE;

				// start polling the location provider
				while (!m_quit) {

					// try to capture a location
					Location l = provider.getLocation((int) timeoutMax);

					// null location specified
					if (l == null) {
						m_listener
								.locationError("Location cannot be determined");
						m_quit = true;
						continue;
					}

					System.out.println("GPS ------- Location is captured");

					// get qualified coordinates
					QualifiedCoordinates qc = l.getQualifiedCoordinates();

					if (qc == null) {
						m_listener.locationError("No coordiinates");
						m_quit = true;
					} else {
						// only report the most accurate value
						if (qc.getHorizontalAccuracy() <= MicroLocationProvider.lastBestAccuracy) {
							// save the last best accuracy
							MicroLocationProvider.lastBestAccuracy = qc
									.getHorizontalAccuracy();

							GPSVariable gpsVar = new GPSVariable();
							gpsVar.setLatitude(qc.getLatitude());
							gpsVar.setLongitude(qc.getLongitude());
							gpsVar.setAccuracy((float) qc
									.getHorizontalAccuracy());

							// set the altitude if it was provided
							if (!Float.isNaN(qc.getAltitude())) {
								gpsVar.setAltitude((float) qc.getAltitude());
								gpsVar.setAltitudeAccuracy((float) qc
										.getVerticalAccuracy());
							}

							// terminal based (0x10000) or network based
							// (0x20000) location method
							if ((l.getLocationMethod() & 0x10000) == 0x10000) {
								gpsVar.setMethod(1);
							} else if ((l.getLocationMethod() & 0x20000) == 0x20000) {
								gpsVar.setMethod(2);
							}

							m_listener.locationUpdate(gpsVar);
						}
					}

					// determine if the timeout has been exceeded
					if (System.currentTimeMillis() - startTime > timeoutMax * 1000) {
						m_quit = true;
						m_listener.locationTimeout();
					}
				}
			} catch (LocationException le) {
				// Any LocationException whose message contains "time" in any case is reported as a
				// timeout rather than an error.
				if (le.getMessage().toLowerCase().indexOf("time", 0) >= 0) {
					m_listener.locationTimeout();
				} else {
					m_listener.locationError("Error capturing location "
							+ le.toString());
				}
			} catch (Exception e) {
				m_listener.locationError("Error capturing location "
						+ e.getMessage());
			}
		}
	}

	public String formatGPSStatus(GPSVariable gpsVar, boolean timeout) {
		StringBuffer buff = new StringBuffer();

		if (timeout) {
			// timeout occurred but we still have some results
			if (this.minThreshold < gpsVar.getAccuracy()) {
				buff.append(Locale.get(144));
			} else {
				buff.append(Locale.get(143));
			}
		} else {
			// Determine if the accuracy requirements were met
			if (this.minThreshold < gpsVar.getAccuracy()) {
				buff.append(Locale.get(145));
			} else {
				buff.append(Locale.get(146));
			}
		}

		return buff.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.SODALocationProvider#formatGPSCoordinate(com.jaltalor.soda.common.response.GPSVariable)
	 */
	public String formatGPSCoordinate(GPSVariable gpsVar) {
		StringBuffer buff = new StringBuffer();

		// add latitude
		buff.append(Locale.get(137) + ": ");
		// Coordinates shown to 4 decimal places; accuracy below is cut to whole units, so 12.9
		// shows as 12.
		buff.append(MicroUtils.roundNumber(gpsVar.getLatitude(), 4));
		buff.append("\n");

		// add longitude
		buff.append(Locale.get(138) + ": ");
		buff.append(MicroUtils.roundNumber(gpsVar.getLongitude(), 4));
		buff.append("\n");

		// add accuracy
		buff.append(Locale.get(134) + ": ");
		buff.append(((int) gpsVar.getAccuracy()) + " " + Locale.get(139)
				+ "\n ");

		return buff.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jaltalor.soda.client.SODALocationProvider#cancelCapture()
	 */
	public void cancelCapture() {
		// abort the GPS retrieval
		if (m_worker != null) {
			m_worker.quitWorker();
		}
	}
}
