/*
 * Declares connect, readTest and close, each able to throw IOException.
 */
package com.jaltalor.soda.client;

import java.io.IOException;

public interface AsmaReader
{
	void close() throws IOException;

	void connect(int mins) throws IOException;

	String readTest(int maxLen) throws IOException;
}
