/*
 * Stand-in for the missing de.belrovo.polish framework: MIDP record enumeration,
 * a snapshot of record ids taken when it is made; records are read when asked for.
 */
package de.belrovo.polish.android.rms;

public class RecordEnumeration {
	private final RecordStore store;
	private int[] ids;
	private int pos;

	RecordEnumeration(RecordStore store, int[] ids) {
		this.store = store;
		this.ids = ids;
	}

	public int numRecords() {
		return ids.length;
	}

	public boolean hasNextElement() {
		return pos < ids.length;
	}

	public int nextRecordId() throws InvalidRecordIDException {
		if (pos >= ids.length) {
			throw new InvalidRecordIDException("no more records");
		}
		return ids[pos++];
	}

	public byte[] nextRecord() throws RecordStoreException {
		return store.getRecord(nextRecordId());
	}

	/**
	 * Later calls see an empty enumeration here, where MIDP makes them throw
	 * IllegalStateException.
	 */
	public void destroy() {
		ids = new int[0];
	}
}
