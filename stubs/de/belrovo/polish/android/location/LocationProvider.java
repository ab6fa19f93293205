/*
 * Stand-in for the missing de.belrovo.polish framework: JSR-179 LocationProvider
 * handing on to Android's LocationManager (context: MidletBridge.instance).
 */
package de.belrovo.polish.android.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.HandlerThread;

import de.belrovo.polish.android.midlet.MidletBridge;

public class LocationProvider {
	private final LocationManager manager;
	private final String provider;

	private LocationProvider(LocationManager manager, String provider) {
		this.manager = manager;
		this.provider = provider;
	}

	/** The best enabled provider for the criteria, or null when there is none. */
	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		LocationManager m = (LocationManager) MidletBridge.instance.getSystemService(Context.LOCATION_SERVICE);
		String p = m == null ? null : m.getBestProvider(criteria, true);
		return p == null ? null : new LocationProvider(m, p);
	}

	/** Waits up to timeout seconds for a fix; LocationException "timeout" when none comes. */
	public Location getLocation(int timeout) throws LocationException, InterruptedException {
		final android.location.Location[] fix = new android.location.Location[1];
		LocationListener listener = new LocationListener() {
			public void onLocationChanged(android.location.Location l) {
				synchronized (fix) {
					fix[0] = l;
					fix.notifyAll();
				}
			}
		};
		HandlerThread thread = new HandlerThread("location");
		thread.start();
		try {
			synchronized (fix) {
				manager.requestLocationUpdates(provider, 0, 0, listener, thread.getLooper());
				long end = System.currentTimeMillis() + timeout * 1000L;
				for (long now; fix[0] == null && (now = System.currentTimeMillis()) < end;) {
					fix.wait(end - now);
				}
			}
		} catch (SecurityException e) {
			throw new LocationException(e.toString());
		} finally {
			manager.removeUpdates(listener);
			thread.quit();
		}
		if (fix[0] == null) {
			throw new LocationException("timeout");
		}
		return new Location(fix[0]);
	}
}
