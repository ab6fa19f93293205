/*
 * Starts the program in Robolectric, walks it home through any first-start screens, then logs in
 * against a local survey server and idles there before stopping the server. The loop runs the
 * program in 200 ms slices and acts only on the first-start screens, so it works whether or not a
 * language and the EULA are already stored.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.client.micro.MicroFormLanguage;
import com.jaltalor.soda.client.micro.MicroFormLicense;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormTaskList;

import com.jaltalor.soda.server.SurveyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the program as Android does and prints each screen it
 * shows (class, texts, commands). On a first start it picks English and accepts the EULA, as a
 * person would. Then it starts the survey server stand-in, points the client at it on the
 * Settings, Server screen, logs in as the sample user (which syncs the tasks) and stops at home.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramRun {

	@Test
	public void run() {
		ProgramDriver program = new ProgramDriver(true).start();
		// Only the task list ends the loop; any other screen is just run until it changes, so a
		// start that never reaches home keeps the test running.
		while (!(ProgramDriver.current() instanceof MicroFormTaskList)) {
			// The language screen is picked from only once its texts have appeared; until then the
			// loop keeps running it.
			if (ProgramDriver.current() instanceof MicroFormLanguage && !ProgramDriver.texts(ProgramDriver.current()).isEmpty()) {
				program.pick(0);
			} else if (ProgramDriver.current() instanceof MicroFormLicense) {
				program.tap("#69");
			}
			program.run(200);
		}
		SurveyServer server = ServerTestBase.startServer();
		System.out.println("Survey server stand-in: http://127.0.0.1:" + server.getPort() + " (user worker, password secret)");
		program.useServer(server);
		program.logIn("worker", "secret");
		// Logging in ends on a message screen, which #92 dismisses to get back home.
		program.waitFor(MicroFormMessage.class);
		program.tap("#92");
		program.waitFor(MicroFormTaskList.class);
		program.run(1000);
		server.stop();
	}
}
