/* Stand-in for the missing de.belrovo.polish framework: MIDP FileSystemRegistry, the roots of java.io.File. */
package de.belrovo.polish.android.io.file;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {
	/** Root names (String), e.g. "/". */
	public static Enumeration listRoots() {
		Vector roots = new Vector();
		File[] f = File.listRoots();
		for (int i = 0; f != null && i < f.length; i++) {
			roots.addElement(f[i].getPath());
		}
		return roots.elements();
	}
}
