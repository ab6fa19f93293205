/*
 * Drives the client through two sends of the comm log and, after each send, counts the outbox
 * messages addressed to the log user. In the first pass the server fails every UI request, so the
 * sync ends in a dialog and the log is reached from that dialog. In the second pass the log is
 * reached through Settings after cellular data has been switched off. The counts build up over
 * both passes and are not reset between them.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroFormCommLog;
import com.jaltalor.soda.client.micro.MicroFormDialog;
import com.jaltalor.soda.client.micro.MicroFormMessageHome;
import com.jaltalor.soda.client.micro.MicroFormSettings;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.common.Message;

import java.util.Enumeration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The comm log, newest first, opened from the sync-error dialog and from Settings: Send puts it in
 * the outbox as messages to the log user; with cellular data switched off the client is offline
 * and Send goes on to the messages home.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsCommLogTest extends ServerTestBase {

	/**
	 * Walks the whole outbox and counts only the messages whose recipients string equals
	 * SODAMobileLog exactly, so a recipients list that merely contains that name is not counted.
	 */
	private static int logMessages(MicroClientDevice device) throws Exception {
		int count = 0;
		for (Enumeration e = device.getMessagesOutbox().getMessages(); e.hasMoreElements();) {
			if ("SODAMobileLog".equals(((Message) e.nextElement()).getRecipients())) {
				count++;
			}
		}
		return count;
	}

	/** Position of the first text on the screen containing part, or -1. */
	private static int indexOf(String part) {
		List<String> texts = ProgramDriver.texts(ProgramDriver.current());
		for (int i = 0; i < texts.size(); i++) {
			if (texts.get(i).contains(part)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void commLogIsSentToTheOutbox() throws Exception {
		ProgramDriver.storeSetting("SODA-USERNAME", "worker");
		ProgramDriver.storeSetting("SODA-PASSWORD", "secret");
		// Every UI request now answers 500, which is why the sync that follows ends in
		// MicroFormDialog instead of the task list.
		server.setFailing("UI");
		ProgramDriver program = new ProgramDriver(false).startHome();
		MicroClientDevice device = (MicroClientDevice) AndroidMidlet.getMidlet().getClientDevice();
		program.useServer(server);

		program.tap("#279");
		program.waitFor(MicroFormDialog.class);
		program.pick(1);
		program.waitFor(MicroFormCommLog.class);
		// Lets the program run so that the log form can fill its rows before its texts are read.
		program.run(500);
		int failed = indexOf("Failed to download");
		// The failure line must exist and must sit above the start entry. If the start entry is
		// missing, indexOf gives -1 and the condition fails, and the message describes the screen.
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), failed >= 0 && failed < indexOf("Application Start"));
		program.tap("#112");
		program.waitFor(MicroFormTaskList.class);
		// One send gives exactly one log message.
		assertEquals(1, logMessages(device));

		program.tap("#275");
		program.waitFor(MicroFormSettings.class);
		program.tap("#246");
		// This is checked before the second send because that send depends on the client having no
		// data connection.
		assertFalse(device.isCellularData());
		program.tap("#258");
		program.waitFor(MicroFormCommLog.class);
		program.run(500);
		program.tap("#112");
		program.waitFor(MicroFormMessageHome.class);
		// The outbox still holds the first log message, so one plus one gives two.
		assertEquals(2, logMessages(device));
	}
}
