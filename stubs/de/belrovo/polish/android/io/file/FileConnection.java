/*
 * Stand-in for the missing de.belrovo.polish framework: MIDP FileConnection over
 * java.io.File. "file:" followed by any number of slashes and a path names the
 * absolute path, so "file:/" + "/data/x", "file:///data/x" and "file://data/x" all
 * mean /data/x. The path need not exist; directory names from list() end with '/'.
 */
package de.belrovo.polish.android.io.file;

import de.belrovo.polish.android.io.Connection;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

public class FileConnection implements Connection {
	private File file;

	public FileConnection(String url) {
		String path = url.substring(5);
		int i = 0;
		while (i < path.length() && path.charAt(i) == '/') {
			i++;
		}
		file = new File("/" + path.substring(i));
	}

	public boolean exists() {
		return file.exists();
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	/** -1 when the file does not exist. */
	public long fileSize() throws IOException {
		return file.exists() ? file.length() : -1;
	}

	public void create() throws IOException {
		if (!file.createNewFile()) {
			throw new IOException("Cannot create " + file);
		}
	}

	public void mkdir() throws IOException {
		if (!file.mkdirs()) {
			throw new IOException("Cannot create directory " + file);
		}
	}

	/** Deletes the file, or the directory with all it holds. */
	public void delete() throws IOException {
		// Unlike JSR-75, which refuses to delete a directory that is not empty, this removes the
		// whole tree below it.
		if (!file.exists() || !delete(file)) {
			throw new IOException("Cannot delete " + file);
		}
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		return f.delete();
	}

	/** Renames the file within its directory. */
	public void rename(String newName) throws IOException {
		File to = new File(file.getParentFile(), newName);
		if (!file.renameTo(to)) {
			throw new IOException("Cannot rename " + file + " to " + newName);
		}
		file = to;
	}

	public Enumeration list() throws IOException {
		return list("*", false);
	}

	/** The names in this directory matching filter ('*' is a wildcard). */
	public Enumeration list(String filter, boolean includeHidden) throws IOException {
		File[] files = file.listFiles();
		if (files == null) {
			throw new IOException("Not a directory: " + file);
		}
		Pattern p = Pattern.compile(("\\Q" + filter + "\\E").replace("*", "\\E.*\\Q"));
		Vector names = new Vector();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			if ((includeHidden || !files[i].isHidden()) && p.matcher(name).matches()) {
				names.addElement(files[i].isDirectory() ? name + "/" : name);
			}
		}
		return names.elements();
	}

	public InputStream openInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public OutputStream openOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	/** "file://" + the absolute path, with '/' after a directory. */
	public String getURL() {
		return "file://" + getPath();
	}

	/** The absolute path, with '/' after a directory. */
	public String getPath() {
		return file.getPath() + (file.isDirectory() ? "/" : "");
	}

	/**
	 * Empty here, so the connection keeps working, whereas in JSR-75 a closed connection rejects
	 * later calls.
	 */
	public void close() throws IOException {
	}
}
