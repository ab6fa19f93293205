/* Stand-in for the missing de.belrovo.polish framework: MIDP record store exception. */
package de.belrovo.polish.android.rms;

public class RecordStoreNotFoundException extends RecordStoreException {
	public RecordStoreNotFoundException(String message) {
		super(message);
	}
}
