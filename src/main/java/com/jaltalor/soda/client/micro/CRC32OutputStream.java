/*
 * Wraps another output stream and keeps a running CRC-32 of every byte written through it,
 * computed by ZipHelper with the table held by CRC32InputStream. Read getCRC32 after writing; the
 * value starts at 0 and is never reset.
 */
package com.jaltalor.soda.client.micro;

import de.belrovo.polish.util.zip.ZipHelper;

import java.io.IOException;
import java.io.OutputStream;

public class CRC32OutputStream extends OutputStream {
	
	private OutputStream out;
	private int crc;

	public CRC32OutputStream(OutputStream out) {
		
		this.out = out;
		crc = 0;
		
	}
	
	@Override
	public void close() throws IOException {

		out.close();

	}

	public int getCRC32() {
		
		return crc;
		
	}

	@Override
	public void write(int b) throws IOException {
		
		// A single byte goes through the same array-based CRC routine as a one-element array. The
		// checksum is updated before forwarding, so it already covers bytes whose write then
		// throws.
		crc = ZipHelper.crc32(CRC32InputStream.crcTable, crc, new byte[] {(byte) b}, 0, 1);
		
		out.write(b);

	}

	@Override
	public void write(byte[] buff, int off, int len) throws IOException {

		crc = ZipHelper.crc32(CRC32InputStream.crcTable, crc, buff, off, len);

		out.write(buff, off, len);
		
	}

	@Override
	public void flush() throws IOException {

		out.flush();

	}

}
