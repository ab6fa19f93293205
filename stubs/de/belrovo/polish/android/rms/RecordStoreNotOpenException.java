/* Stand-in for the missing de.belrovo.polish framework: MIDP record store exception. */
package de.belrovo.polish.android.rms;

public class RecordStoreNotOpenException extends RecordStoreException {
	public RecordStoreNotOpenException(String message) {
		super(message);
	}
}
