/*
 * Walks a new response of the sample task through every question form and then checks what each
 * answer stored. Answers are entered the way a user enters them. Next and Back come from
 * ResponseListTest's helpers, which wait for the screen to change. Date and time are answered in
 * Android picker dialogs, and the auto-advancing choice is polled for because no command fires
 * there. The final asserts read the open response's variables by alias through the client engine.
 */
package com.jaltalor.soda.client;

import static com.jaltalor.soda.client.ResponseListTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroFormCategorical;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.ui.MicroNumGauge;
import com.jaltalor.soda.common.response.Variable;

import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.UiAccess;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new response from the response list: each question type of the sample project answered on its
 * form with Next and Back, the answers landing in the response's variables, and an empty required
 * question refused on Next.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionFormTest extends ServerTestBase {

	/** The open response's variable with this alias. */
	private static Variable variable(String alias) throws Exception {
		ClientEngine engine = AndroidMidlet.getMidlet().getClientEngine();
		// The alias is resolved to its definition in the project variables, and that definition's
		// variable is then read from the engine's open response.
		return engine.getVariables().getVariable(engine.getProjectVariables().getVariableDefinition(alias), 1);
	}

	private static String value(String alias) throws Exception {
		return variable(alias).asString();
	}

	private static List<String> texts() {
		return ProgramDriver.texts(ProgramDriver.current());
	}

	private static void assertShows(String text) {
		// The failure message describes the whole screen, so a missing text shows what was there
		// instead.
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), texts().contains(text));
	}

	private static void pickInDialog(ProgramDriver program, String text) {
		program.tap(text);
		// The tap must open a dialog; anything that is not a date picker is cast to a time picker,
		// so a tap that opens neither fails here.
		DialogInterface dialog = (DialogInterface) ShadowDialog.getLatestDialog();
		if (dialog instanceof DatePickerDialog) {
			((DatePickerDialog) dialog).updateDate(2024, Calendar.MARCH, 15);
			((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			((TimePickerDialog) dialog).updateTime(9, 30);
			((TimePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// This gives the client 100 ms to put the chosen value back onto the form.
		program.run(100);
	}

	@Test
	public void answerEveryTypeWithNextAndBack() throws Exception {
		ProgramDriver program = ResponseListTest.logInAndOpenTask(server);
		program.tap("#266");
		program.waitFor(MicroFormQuestion.class);

		// numeric text field; Back shows the answer again
		program.type(0, "4");
		next(program);
		assertShows("How satisfied are you, from 0 to 10?");
		// leave waits for the screen to change, so the numeric form must come back with 4 still
		// shown.
		ResponseListTest.leave(program, "#160");
		assertShows("4");
		next(program);

		// slider: the number key 7
		UiAccess.handleKeyPressed(ProgramDriver.find(MicroNumGauge.class), '7', 0);
		next(program);

		program.type(0, "Smith");
		next(program);

		// date and time through the Android pickers
		pickInDialog(program, "#132");
		pickInDialog(program, "#210");
		next(program);

		// single choice inline: the form advances by itself (AUTOADVANCE)
		program.pick(1);
		long end = System.currentTimeMillis() + 10000;
		while (!texts().contains("Which fruit do you eat most?") && System.currentTimeMillis() < end) {
			program.run(100);
		}
		assertShows("Which fruit do you eat most?");

		// popup
		program.tap("#207");
		program.waitFor(MicroFormCategorical.class);
		program.pick(1);
		program.command("#92");
		program.waitFor(MicroFormQuestion.class);
		assertShows("Banana");
		next(program);

		// grid: Good for the first row, Poor for the second
		int row = 0;
		for (Item item : ProgramDriver.items(ProgramDriver.current())) {
			if (item instanceof ChoiceGroup) {
				program.tap(((ChoiceGroup) item).getItem(row++ == 0 ? 2 : 0));
			}
		}
		next(program);

		// multiple choice
		program.pick(0);
		program.pick(2);
		next(program);

		// ranking: Cherry first, then Apple
		program.pick(2);
		program.pick(0);
		next(program);

		// GPS shows its item; the media and barcode forms are passed by
		assertShows("Location");
		// Five Next steps pass the GPS form and the media and barcode forms without answering any
		// of them.
		for (int i = 0; i < 5; i++) {
			next(program);
		}

		// rich text: the tags are read, not shown
		assertShows("rich");
		// No '<' anywhere in the screen's texts shows that the markup was read rather than
		// printed.
		assertFalse(ProgramDriver.describe(ProgramDriver.current()), texts().toString().contains("<"));
		next(program);

		// the required question left empty is refused with its message
		assertShows("Your email address (required).");
		// #170 is fired directly rather than through next, so the refusal message can be awaited
		// as its own screen before returning to the same question.
		program.command("#170");
		program.waitFor(MicroFormMessage.class);
		program.tap("#92");
		program.waitFor(MicroFormQuestion.class);
		assertShows("Your email address (required).");
		program.type(0, "ann@example.org");
		next(program);
		// With a valid address Next leaves the question, so its text is gone.
		assertFalse(texts().contains("Your email address (required)."));

		// Choice answers are stored as 1-based codes of the picked items; for example, index 1 on
		// the inline and popup questions gives 2.
		assertEquals("4", value("QNUM"));
		assertEquals("7", value("QSLIDER"));
		assertEquals("Smith", value("QNAME"));
		Calendar date = Calendar.getInstance();
		date.setTime(variable("QDATE").asDate());
		// Only year, month and day are compared, not the time part of the stored Date.
		assertEquals(List.of(2024, Calendar.MARCH, 15), List.of(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)));
		date.setTime(variable("QTIME").asDate());
		// Only hour and minute of the stored time are compared.
		assertEquals(List.of(9, 30), List.of(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE)));
		assertEquals("2", value("QCOLOUR"));
		assertEquals("2", value("QFRUIT"));
		assertEquals("3", value("QGRIDA"));
		assertEquals("1", value("QGRIDB"));
		assertEquals("{1,3}", value("QSPORT"));
		assertEquals("{3,1}", value("QRANK"));
		assertEquals("ann@example.org", value("QEMAIL"));
	}
}
