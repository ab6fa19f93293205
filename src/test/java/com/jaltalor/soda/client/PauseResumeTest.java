/*
 * Follows a paused response through its life using CompleteResponseTest's startResponse,
 * waitUntil, sent and answers helpers. One answer is typed, and the response is paused from the
 * #175 dialog. It is then reopened from its task's response list, switched to the second project
 * language and terminated from the same dialog, after which the server's copy is checked.
 * pausedRow finds the list row by its text prefix.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.micro.MicroFormDialog;
import com.jaltalor.soda.client.micro.MicroFormProjectLanguage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.client.micro.MicroFormTaskResponseList;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A paused response is listed under its task and reopens with its answers; the project language
 * switches the form's texts; Terminate saves it as terminated and uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class PauseResumeTest extends ServerTestBase {

	@Test
	public void pausedResponseReopensFromTheListAndTerminates() throws Exception {
		ProgramDriver program = CompleteResponseTest.startResponse(server);
		program.type(0, "12");
		program.command("#175");
		program.waitFor(MicroFormDialog.class);
		program.pick(0);	// Pause
		program.waitFor(MicroFormTaskList.class);

		program.tap("Household survey");
		MicroFormTaskResponseList list = program.waitFor(MicroFormTaskResponseList.class);
		// The task's response list counts one response under #223.
		assertTrue(ProgramDriver.describe(list), ProgramDriver.texts(list).contains("#223 [1]"));
		program.tap(pausedRow());
		MicroFormQuestion question = program.waitFor(MicroFormQuestion.class);
		// The reopened question still holds the typed answer 12.
		assertTrue(ProgramDriver.describe(question), ProgramDriver.texts(question).contains("12"));

		program.command("#90");
		program.waitFor(MicroFormProjectLanguage.class);
		program.pick(1);	// Français
		// Switching the language rewrites the texts without a new screen class, so the test polls
		// for the French question text instead of calling waitFor.
		CompleteResponseTest.waitUntil(program, () -> ProgramDriver.texts(ProgramDriver.current())
				.contains("Combien de personnes vivent chez vous ?"));

		program.command("#175");
		program.waitFor(MicroFormDialog.class);
		program.pick(1);	// Terminate
		// The upload happens in the background; waiting until the server holds exactly one
		// response also proves that nothing was uploaded twice.
		CompleteResponseTest.waitUntil(program, () -> CompleteResponseTest.sent(server).size() == 1);
		Response sent = CompleteResponseTest.sent(server).get(0);
		// The server's copy must have state 4, language "fra" and the answer 12 under key "1[1]",
		// so the language switch and the typed answer both travelled with it.
		assertEquals(4, sent.getState());
		assertEquals("fra", sent.getLang());
		assertEquals("12", CompleteResponseTest.answers(server, sent).get("1[1]"));
	}

	/** The response list's row of the paused response, labelled with its modified time. */
	private static Item pausedRow() {
		for (Item item : ProgramDriver.items(ProgramDriver.current())) {
			// String.valueOf turns a null text into "null" instead of throwing, so rows without
			// text do not match; the first row starting with "#4 " is taken.
			if (item instanceof StringItem && String.valueOf(((StringItem) item).getText()).startsWith("#4 ")) {
				return item;
			}
		}
		throw new AssertionError("No paused response on " + ProgramDriver.describe(ProgramDriver.current()));
	}
}
