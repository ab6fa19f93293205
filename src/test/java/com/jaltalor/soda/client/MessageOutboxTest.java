/*
 * Checks that messages written while offline are kept in an outbox and sent on the next sync. Both
 * mobile and Wi-Fi are disconnected through the ConnectivityManager shadow, two messages are
 * written, and one is removed and the other edited from their rows. The saved NetworkInfo objects
 * are then put back, and #279 syncs with the test server. write and rowCommand are static and act
 * on ProgramDriver.current(), so MessagesTest reuses them on its own screens.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltalor.soda.client.micro.MicroFormMessageEdit;
import com.jaltalor.soda.client.micro.MicroFormMessageHome;
import com.jaltalor.soda.client.micro.MicroFormMessageNew;
import com.jaltalor.soda.client.micro.MicroFormMessageOutbox;
import com.jaltalor.soda.client.micro.MicroFormMessageSentbox;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.UiAccess;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Messages written with no network wait in the outbox, where one is deleted and one edited; back
 * online, the message sync sends the edited one (and brings the user's two messages).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageOutboxTest extends ServerTestBase {

	/**
	 * From the message home screen this opens #107, fills text fields 0 to 2 with recipient,
	 * subject and body, and taps #112. It returns once MicroFormMessageHome shows again; offline
	 * the message is found in the outbox, online MessagesTest finds it in the sentbox.
	 */
	static void write(ProgramDriver program, String subject) throws Exception {
		MessagesTest.tapCommand(program, "#107");
		program.waitFor(MicroFormMessageNew.class);
		program.type(0, "admin");
		program.type(1, subject);
		program.type(2, "Sent from the field.");
		program.tap("#112");
		program.waitFor(MicroFormMessageHome.class);
	}

	/** Picks the command with this label from the menu of the row showing the text (its long press). */
	static void rowCommand(String text, String label) throws Exception {
		// Any Container counts as a row. Its commands, the ones its long press menu offers, are
		// read from Item's commands field by reflection. The first row showing the text that also
		// has the label gets that command through UiAccess.handleCommand.
		for (Item item : ProgramDriver.items(ProgramDriver.current())) {
			if (item instanceof Container && shows((Container) item, text)) {
				for (Object c : (Vector) MessagesTest.field(item, Item.class, "commands")) {
					if (label.equals(((Command) c).getLabel())) {
						UiAccess.handleCommand(item, (Command) c);
						return;
					}
				}
			}
		}
		throw new AssertionError("No row " + text + " with " + label + " on " + ProgramDriver.describe(ProgramDriver.current()));
	}

	private static boolean shows(Container row, String text) {
		for (Item child : row.getItems()) {
			// Nested containers are searched recursively; only a StringItem whose text equals text
			// exactly counts as a match.
			if (child instanceof Container ? shows((Container) child, text)
					: child instanceof StringItem && text.equals(((StringItem) child).getText())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void writtenOfflineThenSentOnSync() throws Exception {
		ProgramDriver.storeSetting("SODA-USERNAME", "worker");
		ProgramDriver.storeSetting("SODA-PASSWORD", "secret");
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		MessagesTest.tapCommand(program, "#105");
		program.waitFor(MicroFormMessageHome.class);

		// The original NetworkInfo objects are kept so that going back online restores exactly
		// what the device had.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
		}
		write(program, "Draft one");
		write(program, "Draft two");
		MessagesTest.tapCommand(program, "#109");
		program.waitFor(MicroFormMessageOutbox.class);
		// #99 on the first draft's row removes it. waitForText then lets the screen rebuild until
		// the other draft shows.
		rowCommand("Draft one", "#99");
		MessagesTest.waitForText(program, "Draft two");
		assertFalse(ProgramDriver.texts(ProgramDriver.current()).contains("Draft one"));
		program.tap("Draft two");
		program.waitFor(MicroFormMessageEdit.class);
		// Field 1 is the subject, and type replaces its old text.
		program.type(1, "Draft two, edited");
		program.tap("#112");
		program.waitFor(MicroFormMessageHome.class);
		// The home screen now counts one message under #109, and the server has received nothing
		// yet.
		assertTrue(ProgramDriver.texts(ProgramDriver.current()).contains("#109 (1)"));
		assertEquals(0, server.getSentMessages().size());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		program.tap("#279");
		// The sync has finished once the inbox count shows the server's two messages.
		MessagesTest.waitForText(program, "#106 (2)");
		// Only the edited draft reaches the server, in MessagesTest.sent's recipients|subject|body
		// format; the removed draft is never sent.
		assertEquals("admin|Draft two, edited|Sent from the field.;", MessagesTest.sent(server));
		assertFalse(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current()).contains("#109 (1)"));
		MessagesTest.tapCommand(program, "#113");
		program.waitFor(MicroFormMessageSentbox.class);
		assertTrue(ProgramDriver.texts(ProgramDriver.current()).contains("Draft two, edited"));
	}
}
