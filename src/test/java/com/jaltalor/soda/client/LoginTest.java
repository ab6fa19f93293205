/*
 * Logs in twice from home against the test server. The wrong password draws LOGIN 401 and a
 * message; back at the login form the username is still empty, and #83 returns home. The right
 * password draws a TASKS call answered 200 and stores the username. After the message closes, home
 * lists Household survey.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroFormLogin;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormTaskList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in against the server: a wrong password is refused, the right one syncs the tasks home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

	@Test
	public void wrongPasswordIsRefusedAndRightOneSyncs() throws Exception {
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		ClientDevice device = AndroidMidlet.getMidlet().getClientDevice();

		program.logIn("worker", "wrong");
		program.waitFor(MicroFormMessage.class);
		assertTrue(server.getCalls().contains("LOGIN 401"));
		program.tap("#92");
		program.waitFor(MicroFormLogin.class);
		// A refused login leaves the device's username empty.
		assertEquals("", device.getUsername());
		program.command("#83");
		program.waitFor(MicroFormTaskList.class);

		program.logIn("worker", "secret");
		program.waitFor(MicroFormMessage.class);
		assertTrue(server.getCalls().toString(), server.getCalls().contains("TASKS 200"));
		assertEquals("worker", device.getUsername());
		program.tap("#92");
		MicroFormTaskList home = program.waitFor(MicroFormTaskList.class);
		assertTrue(ProgramDriver.describe(home), ProgramDriver.texts(home).contains("Household survey"));
	}
}
