/* Stand-in for the missing de.belrovo.polish framework: MIDP record filter. */
package de.belrovo.polish.android.rms;

public interface RecordFilter {
	boolean matches(byte[] candidate);
}
