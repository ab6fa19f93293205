/* Stand-in for the missing de.belrovo.polish framework: opens resources from the class path. */
package de.belrovo.polish.android.helper;

import java.io.IOException;
import java.io.InputStream;

public class ResourcesHelper {
	/** The resource name (e.g. "/brand.properties") opened through c; IOException when absent. */
	public static InputStream getResourceAsStream(Class c, String name) throws IOException {
		InputStream in = c.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("Resource not found: " + name);
		}
		return in;
	}
}
