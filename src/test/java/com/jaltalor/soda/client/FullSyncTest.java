/*
 * With the worker login stored, taps #279 against the test server and closes the resulting message
 * with #92. Home must then list Household survey, and the server must have logged a SYNCCHECK call
 * answered 200.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormTaskList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A full sync from home brings the tasks and their projects, and sends device info. */
@RunWith(RobolectricTestRunner.class)
public class FullSyncTest extends ServerTestBase {

	@Test
	public void syncBringsTheTaskHome() throws Exception {
		ProgramDriver.storeSetting("SODA-USERNAME", "worker");
		ProgramDriver.storeSetting("SODA-PASSWORD", "secret");
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		// This run lets startup finish before the sync tap.
		program.run(1000);
		program.tap("#279");
		program.waitFor(MicroFormMessage.class);
		program.tap("#92");
		MicroFormTaskList home = program.waitFor(MicroFormTaskList.class);
		assertTrue(ProgramDriver.describe(home), ProgramDriver.texts(home).contains("Household survey"));
		assertTrue(server.getCalls().toString(), server.getCalls().contains("SYNCCHECK 200"));
	}
}
