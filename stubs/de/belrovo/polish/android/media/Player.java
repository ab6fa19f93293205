/*
 * Stand-in for the missing de.belrovo.polish framework: MIDP Player handing on to
 * android.media.MediaPlayer; the stream is copied to a temporary file first.
 */
package de.belrovo.polish.android.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Player {
	private final File file;
	private final MediaPlayer player = new MediaPlayer();

	Player(InputStream in) throws IOException {
		file = File.createTempFile("media", null);
		file.deleteOnExit();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}

	public void realize() throws MediaException {
		try {
			player.setDataSource(file.getPath());
		} catch (Exception e) {
			throw new MediaException(e.toString());
		}
	}

	public void prefetch() throws MediaException {
		try {
			player.prepare();
		} catch (Exception e) {
			throw new MediaException(e.toString());
		}
	}

	/**
	 * Needs realize and prefetch first, else MediaException, whereas MMAPI start does those steps
	 * itself.
	 */
	public void start() throws MediaException {
		try {
			player.start();
		} catch (IllegalStateException e) {
			throw new MediaException(e.toString());
		}
	}

	/** Pauses playback. */
	public void stop() throws MediaException {
		try {
			if (player.isPlaying()) {
				player.pause();
			}
		} catch (IllegalStateException e) {
			throw new MediaException(e.toString());
		}
	}
}
