/*
 * Uses CompleteResponseTest's helpers to open a response and reach the Scripts form, whose OnExit
 * script is chosen by the text typed there. The first part checks that a wrong quit password is
 * refused and that the right one opens the Quit menu. It then checks that Discard removes the
 * response. The second and third parts check that the idle timeout ends the response and sends it
 * to the server, both after going back from the selector and after picking a form in it.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.micro.MicroFormDialog;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroFormSelector;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.client.micro.MicroFormTaskResponseList;
import com.jaltalor.soda.client.micro.MicroFormTextBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A quit password set by a script guards the Quit menu; Discard asks to confirm and removes the
 * response. A timeout set by a script terminates an idle response, also after the form selector.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitMenuTest extends ServerTestBase {

	@Test
	public void quitPasswordDiscardAndTimeout() throws Exception {
		ProgramDriver program = CompleteResponseTest.startResponse(server);
		CompleteResponseTest.toScripts(program);
		program.type(0, "lock");	// OnExit: quitpassword("1234"), reload()
		CompleteResponseTest.next(program);
		program.command("#175");
		program.waitFor(MicroFormTextBox.class);
		// A wrong password must bring up a message containing #214 instead of the menu.
		program.type(0, "9");
		program.tap("#92");
		MicroFormMessage refused = program.waitFor(MicroFormMessage.class);
		assertTrue(ProgramDriver.describe(refused), ProgramDriver.texts(refused).contains("#214"));
		CompleteResponseTest.dismiss(program);
		program.waitFor(MicroFormQuestion.class);
		program.command("#175");
		program.waitFor(MicroFormTextBox.class);
		program.type(0, "1234");
		program.tap("#92");
		MicroFormDialog menu = program.waitFor(MicroFormDialog.class);
		program.pick(2);	// Discard
		// The wait is only for the menu to go, so the test assumes nothing about which form the
		// confirmation uses.
		CompleteResponseTest.waitUntil(program, () -> ProgramDriver.current() != menu);
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current()).contains("#180"));
		program.pick(1);	// confirm
		program.waitFor(MicroFormTaskList.class);
		program.tap("Household survey");
		MicroFormTaskResponseList list = program.waitFor(MicroFormTaskResponseList.class);
		// The discarded response must leave no #223 [1] entry in the list.
		assertFalse(ProgramDriver.describe(list), ProgramDriver.texts(list).contains("#223 [1]"));

		program.command("#222");
		program.waitFor(MicroFormQuestion.class);
		CompleteResponseTest.toScripts(program);
		program.type(0, "idle");	// OnExit: settimeout(3, 1, 10), reload()
		CompleteResponseTest.next(program);
		program.command("#163");
		program.waitFor(MicroFormSelector.class);
		program.command("#82");	// back from the selector
		program.waitFor(MicroFormQuestion.class);
		// The timeout fires while the question is showing and takes the client home without any
		// command from the test.
		program.waitFor(MicroFormTaskList.class);
		// The timed-out response is the only one sent so far, since the discarded one never
		// reached the server.
		CompleteResponseTest.waitUntil(program, () -> CompleteResponseTest.sent(server).size() == 1);
		assertEquals(4, CompleteResponseTest.sent(server).get(0).getState());

		// A third response repeats the timeout, this time with a form picked in the selector
		// instead of going back, and it must make the second send.
		CompleteResponseTest.createResponse(program);
		CompleteResponseTest.toScripts(program);
		program.type(0, "idle");
		CompleteResponseTest.next(program);
		CompleteResponseTest.toScripts(program);	// a form picked in the selector
		program.waitFor(MicroFormTaskList.class);
		CompleteResponseTest.waitUntil(program, () -> CompleteResponseTest.sent(server).size() == 2);
	}
}
