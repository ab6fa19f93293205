/* Stand-in for the missing de.belrovo.polish framework: MIDP record store exception. */
package de.belrovo.polish.android.rms;

public class RecordStoreException extends Exception {
	public RecordStoreException(String message) {
		super(message);
	}
}
