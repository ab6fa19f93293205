/* Stand-in for the missing de.belrovo.polish framework: ZipHelper.crc32. */
package de.belrovo.polish.util.zip;

public class ZipHelper {
	/**
	 * Continues the standard CRC-32 (as java.util.zip.CRC32) crc over len bytes of buf
	 * from off; start with crc 0. table is the reflected 0xEDB88320 lookup table.
	 */
	public static int crc32(int[] table, int crc, byte[] buf, int off, int len) {
		int c = ~crc;
		for (int i = off; i < off + len; i++) {
			c = table[(c ^ buf[i]) & 0xff] ^ (c >>> 8);
		}
		return ~c;
	}
}
