/*
 * Checks when completed responses reach the test server, and holds static helpers that other tests
 * reuse. startResponse stores the login, syncs with #279 and creates a response; dismiss,
 * toScripts and next each step one screen. Every wait goes through waitUntil, which runs the
 * program in 50 ms slices for up to 30 s. Received responses are filtered to task 1 by sent and
 * decoded by answers. The first saved response must arrive on its own; after #245, a second one
 * must not arrive until #279 is tapped again.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroFormSelector;
import com.jaltalor.soda.client.micro.MicroFormSettings;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.client.micro.MicroFormTaskResponseList;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.server.SurveyServer;

import de.belrovo.polish.ui.Screen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A completed response goes to the server at once with auto-upload on, and waits for the next
 * full sync with it off. The Scripts form's OnEnter, text piping and filter run on the way, and
 * its OnExit saves the response (exit code 6).
 */
@RunWith(RobolectricTestRunner.class)
public class CompleteResponseTest extends ServerTestBase {

	@Test
	public void completedResponsesUploadAtOnceOrAtTheNextSync() throws Exception {
		ProgramDriver program = startResponse(server);
		// The typed 3 is the answer the Scripts form pipes into its text.
		program.type(0, "3");
		toScripts(program);
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current())
				.containsAll(Arrays.asList("Thank you . 3 people live in your household.", "Note for ")));
		program.type(0, "city");	// OnExit looks the city of code QNUM up in codes.txt, then reloads
		next(program);
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current()).contains("London"));
		program.type(0, "done");	// OnExit: save()
		next(program);
		program.waitFor(MicroFormTaskList.class);
		// Upload is asynchronous, so the test waits until exactly one response of task 1 has
		// arrived instead of checking at once.
		waitUntil(program, () -> sent(server).size() == 1);
		Response sent = sent(server).get(0);
		assertEquals(2, sent.getState());
		Map<String, String> answers = answers(server, sent);
		// Keys are the variable ID and index: variable 1 holds the typed 3 and variable 19 the
		// last text typed.
		assertEquals("3", answers.get("1[1]"));
		assertEquals("done", answers.get("19[1]"));

		// #275 opens the settings, and #82 leads back to the task list after the change.
		program.tap("#275");
		program.waitFor(MicroFormSettings.class);
		program.tap("#245");	// auto-upload off
		program.command("#82");
		program.waitFor(MicroFormTaskList.class);
		createResponse(program);
		toScripts(program);
		program.type(0, "done");
		next(program);
		program.waitFor(MicroFormTaskList.class);
		// Three seconds of running give an immediate upload time to happen, so the unchanged count
		// of 1 shows the saved response was held back.
		program.run(3000);
		assertEquals(1, sent(server).size());
		// #279 starts the full sync, which carries the held response up.
		program.tap("#279");
		waitUntil(program, () -> sent(server).size() == 2);
	}

	/** Starts with the sample user's login stored, syncs the task home and creates a response. */
	static ProgramDriver startResponse(SurveyServer server) throws Exception {
		// The login is stored before start, so the program starts with it already in place.
		ProgramDriver.storeSetting("SODA-USERNAME", "worker");
		ProgramDriver.storeSetting("SODA-PASSWORD", "secret");
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		// This run gives the app's startup time to finish before the first tap.
		program.run(1000);
		program.tap("#279");
		// The sync ends with a message that must be closed before home lists the task.
		dismiss(program);
		program.waitFor(MicroFormTaskList.class);
		createResponse(program);
		return program;
	}

	/** Closes the message shown next with OK, tapping again if the tap came before its listener. */
	static void dismiss(ProgramDriver program) {
		Screen message = program.waitFor(MicroFormMessage.class);
		waitUntil(program, () -> {
			// The tap happens only while the message is still current, so a second OK never
			// reaches the next screen.
			if (ProgramDriver.current() == message) {
				program.tap("#92");
			}
			return ProgramDriver.current() != message;
		});
	}

	/** From home: the task's response list, then Create; up to the first question. */
	static void createResponse(ProgramDriver program) {
		// The task's name shows only once the synced list is drawn, so the tap waits for it.
		waitUntil(program, () -> ProgramDriver.texts(ProgramDriver.current()).contains("Household survey"));
		program.tap("Household survey");
		program.waitFor(MicroFormTaskResponseList.class);
		program.command("#222");
		program.waitFor(MicroFormQuestion.class);
	}

	/** Goes by the form selector to the Scripts form. */
	static void toScripts(ProgramDriver program) {
		program.command("#163");
		program.waitFor(MicroFormSelector.class);
		program.tap("Scripts");
		program.waitFor(MicroFormQuestion.class);
	}

	/** Next, then waits for the next screen (a reloaded form is a new screen too). */
	static void next(ProgramDriver program) {
		Screen before = ProgramDriver.current();
		program.command("#170");
		waitUntil(program, () -> ProgramDriver.current() != before);
	}

	/** Runs the program until the condition holds; fails after 30 s. */
	static void waitUntil(ProgramDriver program, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			// The condition is tested before the clock, so a condition that already holds returns
			// at once without running the program.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Waited in vain, showing " + ProgramDriver.describe(ProgramDriver.current()));
			}
			program.run(50);
		}
	}

	/** The responses the server received for the household survey's task. */
	static List<Response> sent(SurveyServer server) {
		List<Response> sent = new ArrayList<Response>();
		for (Object response : server.getResponses()) {
			// The server's list is untyped, so each element is cast; task 1 is the household
			// survey's task.
			if (((Response) response).getTaskID() == 1) {
				sent.add((Response) response);
			}
		}
		return sent;
	}

	/** The answers the server received with a response, as "VID[index]" to value. */
	static Map<String, String> answers(SurveyServer server, Response response) throws Exception {
		// The data is an int count followed by that many serialized Variable records. A key looks
		// like "1[1]", and a later record with the same key overwrites an earlier one.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(server.getVariables(response.getResponseID())));
		Map<String, String> answers = new HashMap<String, String>();
		for (int n = in.readInt(); n > 0; n--) {
			Variable var = new Variable();
			var.deserialize(in);
			answers.put(var.getVariableID() + "[" + var.getIndex() + "]", var.asString());
		}
		return answers;
	}
}
