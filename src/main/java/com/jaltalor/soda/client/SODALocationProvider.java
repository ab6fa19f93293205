/*
 * Base class for GPS capture providers: subclasses set update distance and time, capture into a
 * listener, cancel, and format coordinates. The static distance method gives whole meters between
 * two points.
 */
package com.jaltalor.soda.client;

import android.location.Location;

import com.jaltalor.soda.common.response.GPSVariable;

public abstract class SODALocationProvider
{  
	public static final int DECIMAL_FORMAT = 4;
	
	public abstract void setConfiguration(float distance,long time);
	public abstract void captureLocation(SODALocationListener target);
	public abstract void cancelCapture();
	public abstract String formatGPSCoordinate(GPSVariable coordinate);
	public abstract String formatGPSStatus(GPSVariable coordinate,boolean isPrecise);

	
	public static int distance(GPSVariable coordinate1, GPSVariable coordinate2)
	{
		float[] distances = new float[1];
		Location.distanceBetween(coordinate1.getLatitude(),coordinate1.getLongitude(),
										coordinate2.getLatitude(),coordinate2.getLongitude(),distances);

		// The float result of Location.distanceBetween is truncated, so 12.9 m becomes 12.
		return (int)distances[0];
	}
	
}
