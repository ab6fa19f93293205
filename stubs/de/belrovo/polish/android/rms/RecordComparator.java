/* Stand-in for the missing de.belrovo.polish framework: MIDP record comparator. */
package de.belrovo.polish.android.rms;

public interface RecordComparator {
	int EQUIVALENT = 0;
	int FOLLOWS = 1;
	int PRECEDES = -1;

	/** PRECEDES when rec1 sorts before rec2. */
	int compare(byte[] rec1, byte[] rec2);
}
