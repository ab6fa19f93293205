/* Stand-in for the missing de.belrovo.polish framework: MIDP media Manager, making Players on android.media.MediaPlayer. */
package de.belrovo.polish.android.media;

import java.io.IOException;
import java.io.InputStream;

public class Manager {
	/**
	 * Ignores type, which MMAPI uses to choose the player.
	 */
	public static Player createPlayer(InputStream in, String type) throws IOException, MediaException {
		return new Player(in);
	}

	/** Android's player takes any type from a file. */
	public static String[] getSupportedProtocols(String type) {
		return new String[] { "file" };
	}
}
