/* Stand-in for the missing de.belrovo.polish framework: JSR-179 LocationException. */
package de.belrovo.polish.android.location;

public class LocationException extends Exception {
	public LocationException(String message) {
		super(message);
	}
}
