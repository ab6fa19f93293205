/* Stand-in for the missing de.belrovo.polish framework: MIDP MediaException. */
package de.belrovo.polish.android.media;

public class MediaException extends Exception {
	public MediaException(String message) {
		super(message);
	}
}
