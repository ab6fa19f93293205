/* Stand-in for the missing de.belrovo.polish framework: a properties file (UTF-8) read from the class path. */
package de.belrovo.polish.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Properties extends java.util.Properties {
	/** Loads e.g. "/brand.properties"; IOException when absent. */
	public Properties(String resourcePath) throws IOException {
		InputStream in = Properties.class.getResourceAsStream(resourcePath);
		if (in == null) {
			throw new IOException("Resource not found: " + resourcePath);
		}
		try {
			load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
	}
}
