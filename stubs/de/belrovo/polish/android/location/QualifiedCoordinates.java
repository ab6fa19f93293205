/* Stand-in for the missing de.belrovo.polish framework: JSR-179 QualifiedCoordinates of an android.location.Location. */
package de.belrovo.polish.android.location;

public class QualifiedCoordinates {
	private final android.location.Location l;

	QualifiedCoordinates(android.location.Location l) {
		this.l = l;
	}

	public double getLatitude() {
		return l.getLatitude();
	}

	public double getLongitude() {
		return l.getLongitude();
	}

	/** NaN when unknown. */
	public float getAltitude() {
		return l.hasAltitude() ? (float) l.getAltitude() : Float.NaN;
	}

	/** Metres; NaN when unknown. */
	public float getHorizontalAccuracy() {
		return l.hasAccuracy() ? l.getAccuracy() : Float.NaN;
	}

	/** Metres; NaN when unknown. */
	public float getVerticalAccuracy() {
		return l.hasVerticalAccuracy() ? l.getVerticalAccuracyMeters() : Float.NaN;
	}
}
