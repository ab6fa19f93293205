/* Stand-in for the missing de.belrovo.polish framework: MIDP record store exception. */
package de.belrovo.polish.android.rms;

public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException(String message) {
		super(message);
	}
}
