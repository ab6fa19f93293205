/*
 * Starts a separate survey server on a free loopback port for each test instance (JUnit creates
 * one per test) and stops it after each test.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.server.SurveyServer;

import org.junit.After;

/** A program run against its own survey server stand-in on a free loopback port. */
public abstract class ServerTestBase {

	protected final SurveyServer server = startServer();

	static SurveyServer startServer() {
		try {
			SurveyServer server = new SurveyServer();
			server.start(0);
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
