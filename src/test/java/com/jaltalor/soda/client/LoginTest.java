package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroFormLogin;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.server.SurveyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in against the server: a wrong password is refused, the right one syncs the tasks home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final SurveyServer server = startServer();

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

	private void logIn(ProgramDriver program, String password) {
		program.logIn("worker", password);
	}

	@Test
	public void wrongPasswordIsRefusedAndRightOneSyncs() throws Exception {
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		ClientDevice device = AndroidMidlet.getMidlet().getClientDevice();

		logIn(program, "wrong");
		program.waitFor(MicroFormMessage.class);
		assertTrue(server.getCalls().contains("LOGIN 401"));
		program.tap("#92");
		program.waitFor(MicroFormLogin.class);
		assertEquals("", device.getUsername());
		program.command("#83");
		program.waitFor(MicroFormTaskList.class);

		logIn(program, "secret");
		program.waitFor(MicroFormMessage.class);
		assertTrue(server.getCalls().toString(), server.getCalls().contains("TASKS 200"));
		assertEquals("worker", device.getUsername());
		program.tap("#92");
		MicroFormTaskList home = program.waitFor(MicroFormTaskList.class);
		assertTrue(ProgramDriver.describe(home), ProgramDriver.texts(home).contains("Household survey"));
	}
}
