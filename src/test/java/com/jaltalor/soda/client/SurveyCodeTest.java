/*
 * Enters an unknown code and expects an error message and a 404 from REDEEMTASKINVITE, then
 * dismisses the message back to the invite form. It then enters a good code and expects the
 * question form, which needs the variable definitions fetched.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroFormTaskInvite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Joining by survey code: an unknown code shows its error, a good one opens a new response. */
@RunWith(RobolectricTestRunner.class)
public class SurveyCodeTest extends ServerTestBase {

	@Test
	public void unknownCodeIsRefusedAndGoodCodeOpensAResponse() throws Exception {
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		program.tap("#68");
		program.waitFor(MicroFormTaskInvite.class);
		program.type(0, "NOPE");
		program.tap("#67");
		program.waitFor(MicroFormMessage.class);
		// The server looks codes up in upper case, and a code missing from its table answers 404.
		assertTrue(server.getCalls().toString(), server.getCalls().contains("REDEEMTASKINVITE 404"));
		program.tap("#92");

		program.waitFor(MicroFormTaskInvite.class);
		program.type(0, "GOOD");
		program.tap("#67");
		program.waitFor(MicroFormQuestion.class);
		assertTrue(server.getCalls().toString(), server.getCalls().contains("VARDEFS 200"));
	}
}
