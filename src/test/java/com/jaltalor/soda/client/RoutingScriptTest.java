/*
 * Drives one response through the Scripts form, whose scripts react to the text typed into it, and
 * checks each kind of routing they do. Going back to the numeric question and forward again
 * re-runs OnShow with a new household size. Discarding must leave both the device list and the
 * server without the response.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.client.micro.MicroFormTaskResponseList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Scripts form's scripts route the response: OnShow hides the comment for a big household, a
 * failing OnExit shows its message, OnExit goes to another form, loops the form with the next
 * index, and discards the response.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingScriptTest extends ServerTestBase {

	private static List<String> shown() {
		return ProgramDriver.texts(ProgramDriver.current());
	}

	@Test
	public void scriptsRouteTheResponse() throws Exception {
		ProgramDriver program = CompleteResponseTest.startResponse(server);
		program.type(0, "12");
		CompleteResponseTest.toScripts(program);
		assertFalse(shown().toString(), shown().contains("Comment"));	// OnShow: QNUM > 10 hides it
		program.command("#160");
		CompleteResponseTest.waitUntil(program, () -> shown().contains("How many people live in your household?"));
		// With 3 entered and the form shown again, Comment reappears, since OnShow runs each time
		// the form is shown.
		program.type(0, "3");
		CompleteResponseTest.toScripts(program);
		assertTrue(shown().toString(), shown().contains("Comment"));

		program.type(0, "oops");	// OnExit calls a function that does not exist
		CompleteResponseTest.next(program);
		MicroFormMessage error = program.waitFor(MicroFormMessage.class);
		// The message's first text must name the missing function.
		assertTrue(ProgramDriver.describe(error), ProgramDriver.texts(error).get(0).contains("NOSUCHFUNCTION"));
		CompleteResponseTest.dismiss(program);
		program.waitFor(MicroFormQuestion.class);
		program.command("#160");
		CompleteResponseTest.waitUntil(program, () -> shown().contains("oops"));

		program.type(0, "restart");	// OnExit: numeric.goto()
		CompleteResponseTest.next(program);
		// restart must land on the numeric question as soon as next returns.
		assertTrue(shown().toString(), shown().contains("How many people live in your household?"));
		CompleteResponseTest.toScripts(program);
		program.type(0, "again");	// OnExit: scripts.loop(2)
		CompleteResponseTest.next(program);
		assertTrue(shown().toString(), shown().contains("Note for "));	// OnEnter filled index 2
		program.type(0, "drop");	// OnExit: discard()
		CompleteResponseTest.next(program);
		program.waitFor(MicroFormTaskList.class);
		program.tap("Household survey");
		MicroFormTaskResponseList list = program.waitFor(MicroFormTaskResponseList.class);
		// Discard sends nothing: there is no paused entry in the list, and the server received no
		// response.
		assertFalse(ProgramDriver.describe(list), ProgramDriver.texts(list).contains("#223 [1]"));
		assertTrue(CompleteResponseTest.sent(server).isEmpty());
	}
}
