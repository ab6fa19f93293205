/*
 * Callbacks for location results: a GPS reading, an error message, or a timeout.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.response.GPSVariable;

public interface SODALocationListener {

	public void locationUpdate(GPSVariable loc);

	public void locationError(String msg);

	public void locationTimeout();
}
