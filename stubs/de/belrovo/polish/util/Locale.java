/*
 * Stand-in for the missing de.belrovo.polish framework: the numeric translation table.
 * A .loc file of this stand-in is UTF-8 text with one "key=text" line per entry
 * ('#' starts a comment line); "{0}" in a text takes the parameter. A key absent from
 * the table gives the neutral marker "#key" (with " " + parameter for get(int, String)).
 */
package de.belrovo.polish.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class Locale {
	public static final char DECIMAL_SEPARATOR = '.';
	public static final char MINUS_SIGN = '-';

	private static Hashtable table = new Hashtable();

	public static String get(int key) {
		String text = (String) table.get(Integer.valueOf(key));
		return text == null ? "#" + key : text;
	}

	public static String get(int key, String param) {
		String text = (String) table.get(Integer.valueOf(key));
		return text == null ? "#" + key + " " + param : text.replace("{0}", String.valueOf(param));
	}

	/** Replaces the table with the class path resource path, e.g. "/eng.loc". */
	public static void loadTranslations(String path) throws IOException {
		InputStream in = Locale.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("Translations not found: " + path);
		}
		Hashtable t = new Hashtable();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			for (String line; (line = r.readLine()) != null;) {
				int eq = line.indexOf('=');
				if (eq > 0 && !line.startsWith("#")) {
					t.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1));
				}
			}
		} catch (NumberFormatException e) {
			throw new IOException("Bad key in " + path);
		} finally {
			r.close();
		}
		table = t;
	}
}
