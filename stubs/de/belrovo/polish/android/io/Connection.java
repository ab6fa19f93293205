/* Stand-in for the missing de.belrovo.polish framework: the generic connection Connector.open returns. */
package de.belrovo.polish.android.io;

import java.io.IOException;

public interface Connection {
	void close() throws IOException;
}
