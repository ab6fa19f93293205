/*
 * Tests the sample task's response list and holds helpers that other tests reuse: logging in and
 * opening the task, and firing a command until the screen changes. The test creates three
 * responses, two paused and one terminated. It then checks the counts, the list of paused
 * responses and searching. It also checks sorting set on the settings screen, Remove all, and
 * Remove survey. Screens are read as flat lists of texts, so textsAfter cuts a fixed number of
 * entries after a heading for comparison.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroFormDialog;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroFormResponseListSettings;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.client.micro.MicroFormTaskResponseList;
import com.jaltalor.soda.common.ResponseQuery;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.server.SurveyServer;

import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Screen;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The task's response list: counts, paused responses sorted and searched, its settings screen,
 * remove all, and remove survey (refused while the task has responses).
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseListTest extends ServerTestBase {

	/** Logs in as the sample user from home and opens the sample task's response list. */
	static ProgramDriver logInAndOpenTask(SurveyServer server) throws Exception {
		// Credentials are typed on the login screen rather than stored, so the login and task sync
		// run through the UI.
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		program.logIn("worker", "secret");
		program.waitFor(MicroFormMessage.class);
		program.tap("#92");
		program.waitFor(MicroFormTaskList.class);
		program.tap("Household survey");
		program.waitFor(MicroFormTaskResponseList.class);
		return program;
	}

	/** Fires Next and runs until another screen shows. */
	static void next(ProgramDriver program) {
		leave(program, "#170");
	}

	/** Fires the command and runs until another screen shows. */
	static void leave(ProgramDriver program, String command) {
		// The screen object from before the command is kept, so the wait ends on any other screen
		// object, even one of the same class, and fails after 30 seconds.
		Screen before = ProgramDriver.current();
		program.command(command);
		long end = System.currentTimeMillis() + 30000;
		while (ProgramDriver.current() == before) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(command + " did nothing on " + ProgramDriver.describe(before));
			}
			program.run(50);
		}
	}

	/** Creates a response named by its text question, then leaves it by the Quit menu option. */
	private void createAndQuit(ProgramDriver program, String name, int quitOption) {
		// The name goes into the third question; the two Next steps after typing 4 pass the
		// numeric question and the slider.
		program.tap("#266");
		program.waitFor(MicroFormQuestion.class);
		program.type(0, "4");
		next(program);
		next(program);
		program.type(0, name);
		next(program);
		program.command("#175");
		program.waitFor(MicroFormDialog.class);
		// The option index is passed straight to the menu; the test uses 0 to pause and 1 to
		// terminate.
		program.pick(quitOption);
		program.waitFor(MicroFormTaskList.class);
		program.tap("Household survey");
		program.waitFor(MicroFormTaskResponseList.class);
	}

	/** The texts of the screen from the first one equal to from, count of them. */
	private static List<String> textsAfter(String from, int count) {
		List<String> texts = ProgramDriver.texts(ProgramDriver.current());
		// A missing heading fails here, and a screen with fewer than count texts from there on
		// throws from subList.
		int i = texts.indexOf(from);
		assertTrue(from + " on " + texts, i >= 0);
		return new ArrayList<String>(texts.subList(i, i + count));
	}

	/** Taps the index-th choice of the n-th choice group on the screen. */
	private static void pick(ProgramDriver program, int group, int index) {
		for (Item item : ProgramDriver.items(ProgramDriver.current())) {
			// group counts down only on choice groups, so group 0 is the first choice group on the
			// screen and other items are skipped.
			if (item instanceof ChoiceGroup && group-- == 0) {
				program.tap(((ChoiceGroup) item).getItem(index));
				return;
			}
		}
		throw new AssertionError("No choice group on " + ProgramDriver.describe(ProgramDriver.current()));
	}

	/** Taps the item whose tap fires the command with this label (an icon button). */
	private static void tapButton(ProgramDriver program, String label) throws Exception {
		// An icon button has no text to tap, so Item's private defaultCommand field is read by
		// reflection to find it.
		Field command = Item.class.getDeclaredField("defaultCommand");
		command.setAccessible(true);
		for (Item item : ProgramDriver.items(ProgramDriver.current())) {
			Command c = (Command) command.get(item);
			// Items without a default command are skipped, and the first label match is tapped.
			if (c != null && label.equals(c.getLabel())) {
				program.tap(item);
				return;
			}
		}
		throw new AssertionError("No button " + label + " on " + ProgramDriver.describe(ProgramDriver.current()));
	}

	private static void waitUntil(ProgramDriver program, String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Waited for " + what + ", showing " + ProgramDriver.describe(ProgramDriver.current()));
			}
			program.run(100);
		}
	}

	private static int responsesOnDevice(Task task) {
		try {
			// Counts the task's responses on the device in every state; an IOException becomes a
			// RuntimeException, which ends the wait with an error.
			return AndroidMidlet.getMidlet().getClientDevice().getTaskResponseCount(task, ResponseQuery.allStatesQuery());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void listSettingsAndRemoval() throws Exception {
		ProgramDriver program = logInAndOpenTask(server);
		// Both counts under #288 start at 0, and no #223 [2] heading shows before any response
		// exists.
		assertEquals(List.of("#288", "0", "0"), textsAfter("#288", 3));
		assertFalse(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current()).contains("#223 [2]"));

		createAndQuit(program, "Smith", 0);	// paused
		createAndQuit(program, "Jones", 0);
		createAndQuit(program, "Brown", 1);	// terminated
		// After the three responses both counts read 1, and the list holds Smith and Jones in
		// creation order after an empty entry.
		assertEquals(List.of("#288", "1", "1"), textsAfter("#288", 3));
		assertEquals(List.of("#223 [2]", "", "Smith", "Jones"), textsAfter("#223 [2]", 4));

		// The empty entry is the search field, which now shows jon; only Jones matches, so the
		// search ignores case.
		program.type(0, "jon");
		tapButton(program, "#229");
		assertEquals(List.of("#223 [2]", "jon", "Jones"), textsAfter("#223 [2]", 3));
		assertFalse(ProgramDriver.texts(ProgramDriver.current()).contains("Smith"));

		// Settings: sort by name, show Remove survey and Remove all
		program.command("#240");
		program.waitFor(MicroFormResponseListSettings.class);
		// pick counts only choice groups, so 1 is the second group on the screen and 2 the third;
		// tapping items 0 and 1 of group 2 sets both.
		pick(program, 1, 1);
		pick(program, 2, 0);
		pick(program, 2, 1);
		program.tap("#95");
		program.waitFor(MicroFormTaskResponseList.class);
		// Sorted by name, Jones now comes before Smith, and the search text is empty again.
		assertEquals(List.of("#223 [2]", "", "Jones", "Smith"), textsAfter("#223 [2]", 4));

		// A task with responses is not removed
		program.command("#241");
		program.waitFor(MicroFormMessage.class);
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current()).contains("#242"));
		program.tap("#92");
		program.waitFor(MicroFormTaskResponseList.class);

		// Remove all: the paused responses are closed and uploaded, and leave the device
		Task task = ((MicroFormTaskResponseList) ProgramDriver.current()).getSelectedTask();
		program.command("#225");
		program.waitFor(MicroFormDialog.class);
		program.pick(0);
		program.waitFor(MicroFormTaskList.class);
		// Three SAVERESPONSE calls are expected: the terminated response plus the two paused ones
		// that Remove all closes. The device count must also reach 0.
		waitUntil(program, "uploads", () -> Collections.frequency(server.getCalls(), "SAVERESPONSE 200") == 3 && responsesOnDevice(task) == 0);
		program.tap("Household survey");
		program.waitFor(MicroFormTaskResponseList.class);
		// The list now reports #227 0 and no names.
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current()).contains("#227 0"));
		assertFalse(ProgramDriver.texts(ProgramDriver.current()).contains("Jones"));

		// Remove survey: confirmed, the task leaves home and the server is told
		program.command("#241");
		program.waitFor(MicroFormDialog.class);
		// With no responses left, #241 asks for confirmation instead of refusing.
		program.pick(0);
		waitUntil(program, "home without the task", () -> ProgramDriver.current() instanceof MicroFormTaskList
				&& !ProgramDriver.texts(ProgramDriver.current()).contains("Household survey"));
		assertTrue(server.getCalls().toString(), server.getCalls().contains("USERCANCELTASK 200"));
	}
}
