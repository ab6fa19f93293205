/* Stand-in for the missing de.belrovo.polish framework: MIDP record store exception. */
package de.belrovo.polish.android.rms;

public class RecordStoreFullException extends RecordStoreException {
	public RecordStoreFullException(String message) {
		super(message);
	}
}
