/* Stand-in for the missing de.belrovo.polish framework: MIDP record listener. */
package de.belrovo.polish.android.rms;

public interface RecordListener {
	void recordAdded(RecordStore store, int recordId);

	void recordChanged(RecordStore store, int recordId);

	void recordDeleted(RecordStore store, int recordId);
}
