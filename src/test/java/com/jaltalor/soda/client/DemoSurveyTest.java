/*
 * Starts at home with no login, points the program at the test server and taps #270. The first
 * question must open, and the server must have logged a REDEEMTASKINVITE call answered 200.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.micro.MicroFormQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The demo survey from home opens its first question. */
@RunWith(RobolectricTestRunner.class)
public class DemoSurveyTest extends ServerTestBase {

	@Test
	public void demoOpensTheFirstQuestion() throws Exception {
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		program.tap("#270");
		program.waitFor(MicroFormQuestion.class);
		assertTrue(server.getCalls().toString(), server.getCalls().contains("REDEEMTASKINVITE 200"));
	}
}
