/*
 * Stand-in for the missing de.belrovo.polish framework: MIDP Connector. Opens file
 * connections ("file:" URLs, see FileConnection); other schemes are not served.
 */
package de.belrovo.polish.android.io;

import de.belrovo.polish.android.io.file.FileConnection;

import java.io.IOException;

public class Connector {
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	public static Connection open(String url) throws IOException {
		return open(url, READ_WRITE, false);
	}

	public static Connection open(String url, int mode) throws IOException {
		return open(url, mode, false);
	}

	/**
	 * Ignores mode and timeouts, so a READ connection can still be written, which JSR-75 would
	 * refuse.
	 */
	public static Connection open(String url, int mode, boolean timeouts) throws IOException {
		if (url.startsWith("file:")) {
			return new FileConnection(url);
		}
		throw new IOException("Unsupported connection: " + url);
	}
}
