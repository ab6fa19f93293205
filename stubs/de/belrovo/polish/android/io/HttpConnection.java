/*
 * Stand-in for the missing de.belrovo.polish framework: the MIDP HTTP connection, with
 * the members the old transport (DefaultHTTPConnection) calls. Connector opens none.
 */
package de.belrovo.polish.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpConnection extends Connection {
	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;

	OutputStream openOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	int getResponseCode() throws IOException;

	String getResponseMessage() throws IOException;

	String getProtocol();

	String getHeaderFieldKey(int n) throws IOException;

	String getHeaderField(String name) throws IOException;

	long getLength();
}
