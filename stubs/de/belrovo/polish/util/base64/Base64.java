/* Stand-in for the missing de.belrovo.polish framework: Base64 of a string's UTF-8 bytes. */
package de.belrovo.polish.util.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {
	public static String encode(String text) {
		return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
	}
}
