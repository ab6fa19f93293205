/*
 * Stand-in for the missing de.belrovo.polish framework: the MIDP socket connection, with
 * the members the old transport (DefaultSocketConnection) calls. Connector opens none.
 */
package de.belrovo.polish.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SocketConnection extends Connection {
	byte KEEPALIVE = 2;

	void setSocketOption(byte option, int value) throws IOException;

	OutputStream openOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;
}
