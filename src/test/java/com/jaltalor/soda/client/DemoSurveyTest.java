package com.jaltalor.soda.client;

import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.server.SurveyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The demo survey from home opens its first question. */
@RunWith(RobolectricTestRunner.class)
public class DemoSurveyTest {

	private final SurveyServer server = LoginTest.startServer();

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void demoOpensTheFirstQuestion() throws Exception {
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		program.tap("#270");
		program.waitFor(MicroFormQuestion.class);
		assertTrue(server.getCalls().toString(), server.getCalls().contains("REDEEMTASKINVITE 200"));
	}
}
