/*
 * Computes a CRC-32 over the bytes as they pass through reads. Each read hands its byte or its
 * filled chunk, together with the shared table and the running value, to ZipHelper.crc32.
 * getCRC32() can be called at any point and covers exactly the bytes callers have received.
 */
package com.jaltalor.soda.client.micro;

import de.belrovo.polish.util.zip.ZipHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps another stream and keeps a running CRC-32 of every byte read through it; its table is
 * shared with CRC32OutputStream.
 */
public class CRC32InputStream extends InputStream {

	/** The standard CRC-32 table (reflected polynomial 0xEDB88320). */
	public static int[] crcTable = new int[256];

	static {
		// Built once when the class loads: for each byte value, eight shift steps, with the
		// polynomial XORed in whenever the low bit is 1.
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			crcTable[n] = c;
		}
	}

	private InputStream in;
	private int crc;

	public CRC32InputStream(InputStream in) {
		this.in = in;
		// 0 is the value passed to the first crc32 call.
		crc = 0;
	}

	/**
	 * Returns the CRC of all bytes read so far; 0 for an empty stream.
	 */
	public int getCRC32() {
		return crc;
	}

	public int read() throws IOException {
		int b = in.read();
		// The -1 returned at end of stream is not counted.
		if (b >= 0) {
			crc = ZipHelper.crc32(crcTable, crc, new byte[] {(byte) b}, 0, 1);
		}
		return b;
	}

	/**
	 * InputStream's default skip() also reads through this method, so skipped bytes count toward
	 * the CRC too.
	 */
	public int read(byte[] buff, int off, int len) throws IOException {
		int n = in.read(buff, off, len);
		// Only the n bytes actually filled are counted, not len; an n of 0 or -1 adds nothing.
		if (n > 0) {
			crc = ZipHelper.crc32(crcTable, crc, buff, off, n);
		}
		return n;
	}

	public void close() throws IOException {
		in.close();
	}
}
