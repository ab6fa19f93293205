/*
 * Drives the message screens against the test server and supplies helpers that the other message
 * tests share. field reads private fields by reflection. tapCommand finds an item by its default
 * command, and waitForText runs the program until a text shows. marks tells read rows from unread
 * ones by an icon's pixel colour, and sent flattens the server's sent messages into one string for
 * a single assertion. The test is one sequence in which each step relies on the screens and server
 * state that the step before left, and it ends with a push while the activity is paused.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jaltalor.soda.client.micro.MicroFormMessageHome;
import com.jaltalor.soda.client.micro.MicroFormMessageInbox;
import com.jaltalor.soda.client.micro.MicroFormMessageNew;
import com.jaltalor.soda.client.micro.MicroFormMessageSentbox;
import com.jaltalor.soda.client.micro.MicroFormMessageView;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.server.SurveyServer;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Messages from home: a sync brings the user's two messages, marked unread; opening one marks it
 * read; a reply is sent at once; the sentbox shows it, and one sent message is deleted from its
 * row; delete and delete all; a pushed message's notification opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ServerTestBase {

	/** The colours of the placeholder icons /icon_message_read and /icon_message_unread. */
	private static final int READ = 0xffbdbdbd, UNREAD = 0xffff8f00;

	/**
	 * The field is looked up on type, not on o's class, so a field declared in a superclass such
	 * as Item can be read from any subclass; setAccessible lifts the private check.
	 */
	static Object field(Object o, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Taps the first item on the current screen whose command (what a tap does) has this label. */
	static void tapCommand(ProgramDriver program, String label) throws Exception {
		for (Item item : ProgramDriver.items(ProgramDriver.current())) {
			// defaultCommand is what a tap on the item fires; items with none are skipped, and the
			// first item whose label matches is tapped.
			Command c = (Command) field(item, Item.class, "defaultCommand");
			if (c != null && label.equals(c.getLabel())) {
				program.tap(item);
				return;
			}
		}
		throw new AssertionError("No item doing " + label + " on " + ProgramDriver.describe(ProgramDriver.current()));
	}

	/** Runs the program until the current screen shows this text; fails after 30 s. */
	static void waitForText(ProgramDriver program, String text) {
		// The text is checked before each 50 ms run, so a text that is already showing returns at
		// once; the deadline is measured in wall time.
		long end = System.currentTimeMillis() + 30000;
		while (!ProgramDriver.texts(ProgramDriver.current()).contains(text)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Waited for " + text + ", showing " + ProgramDriver.describe(ProgramDriver.current()));
			}
			program.run(50);
		}
	}

	/** The inbox rows' read/unread marks, top down, told apart by their icons' colour. */
	static List<String> marks() throws Exception {
		List<String> marks = new ArrayList<String>();
		for (Item item : ProgramDriver.items(ProgramDriver.current())) {
			// Items that are not ImageItems, or that have no image, get colour 0, which matches
			// neither constant. Only the top-left pixel is sampled, so two unread rows give
			// [unread, unread] in screen order.
			Image image = item instanceof ImageItem ? (Image) field(item, ImageItem.class, "image") : null;
			int colour = image == null ? 0 : image.getBitmap().getPixel(0, 0);
			if (colour == READ || colour == UNREAD) {
				marks.add(colour == READ ? "read" : "unread");
			}
		}
		return marks;
	}

	static String sent(SurveyServer server) {
		StringBuilder b = new StringBuilder();
		// getSentMessages yields plain objects, each cast to Message. One reply gives "admin|Re:
		// Welcome|On my way;", and further messages are appended in the server's order.
		for (Object o : server.getSentMessages()) {
			Message m = (Message) o;
			b.append(m.getRecipients()).append('|').append(m.getSubject()).append('|').append(m.getBody()).append(';');
		}
		return b.toString();
	}

	@Test
	public void receiveReadReplyDeleteAndOpenFromNotification() throws Exception {
		ProgramDriver.storeSetting("SODA-USERNAME", "worker");
		ProgramDriver.storeSetting("SODA-PASSWORD", "secret");
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		tapCommand(program, "#105");
		program.waitFor(MicroFormMessageHome.class);
		// #279 syncs; the inbox entry's count of two shows that the server's messages have
		// arrived.
		program.tap("#279");
		waitForText(program, "#106 (2)");

		tapCommand(program, "#106");
		program.waitFor(MicroFormMessageInbox.class);
		assertEquals(Arrays.asList("unread", "unread"), marks());
		program.tap("Welcome");
		program.waitFor(MicroFormMessageView.class);
		assertTrue(ProgramDriver.texts(ProgramDriver.current()).contains("Please complete the household survey this week."));
		program.tap("#111");
		program.waitFor(MicroFormMessageNew.class);
		// The reply form comes filled with recipient admin, subject "Re: Welcome" and an empty
		// body, listed in texts order between the #107 label and the #112 button.
		assertEquals(Arrays.asList("#107", "admin", "Re: Welcome", "", "#112"), ProgramDriver.texts(ProgramDriver.current()));
		program.type(2, "On my way");
		program.tap("#112");
		// With a network the reply is sent at once: the unread count drops to 1 and the server
		// already holds it.
		waitForText(program, "#106 (1)");
		assertEquals("admin|Re: Welcome|On my way;", sent(server));

		MessageOutboxTest.write(program, "Note");
		tapCommand(program, "#113");
		program.waitFor(MicroFormMessageSentbox.class);
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current()).containsAll(Arrays.asList("Re: Welcome", "Note")));
		MessageOutboxTest.rowCommand("Note", "#99");
		// The row's removal is given a fixed 500 ms, since there is no new text to wait for.
		program.run(500);
		List<String> sentbox = ProgramDriver.texts(ProgramDriver.current());
		assertTrue(sentbox.toString(), sentbox.contains("Re: Welcome") && !sentbox.contains("Note"));
		// a reply to a sent message goes to its recipients
		program.tap("Re: Welcome");
		program.waitFor(MicroFormMessageView.class);
		program.command("#111");
		program.waitFor(MicroFormMessageNew.class);
		assertEquals(Arrays.asList("#107", "admin", "Re: Welcome", "", "#112"), ProgramDriver.texts(ProgramDriver.current()));
		program.command("#83");
		program.waitFor(MicroFormMessageHome.class);
		tapCommand(program, "#106");
		program.waitFor(MicroFormMessageInbox.class);
		List<String> texts = ProgramDriver.texts(ProgramDriver.current());
		// The test does not fix the order of the inbox rows, so the expected marks follow where
		// Welcome sits against Reminder; only Welcome has been opened.
		assertEquals(texts.indexOf("Welcome") < texts.indexOf("Reminder") ? Arrays.asList("read", "unread")
				: Arrays.asList("unread", "read"), marks());

		program.tap("Welcome");
		program.waitFor(MicroFormMessageView.class);
		// #330 from the message view removes Welcome and returns to the inbox.
		program.tap("#330");
		program.waitFor(MicroFormMessageInbox.class);
		texts = ProgramDriver.texts(ProgramDriver.current());
		assertTrue(texts.toString(), texts.contains("Reminder") && !texts.contains("Welcome"));
		// #100 opens a choice, and picking item 0 removes the remaining message, Reminder.
		program.command("#100");
		program.pick(0);
		program.waitFor(MicroFormMessageInbox.class);
		assertFalse(ProgramDriver.texts(ProgramDriver.current()).contains("Reminder"));

		// A message pushed while the program is in the background is shown as a notification;
		// tapping it brings the program back with the message open, marked read.
		program.activity.pause();
		Message pushed = new Message();
		pushed.setSenderUserName("admin");
		pushed.setRecipients("worker");
		pushed.setSubject("Pushed");
		pushed.setBody("New task for you.");
		// The message is added on the server before the broadcast, and its ID is read after
		// addMessage, so the messageid extra names a message the client can fetch.
		server.addMessage("worker", pushed);
		Context app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("pushid", "7").putExtra("messageid", Integer.toString(pushed.getMessageID()));
		app.sendOrderedBroadcast(push, null);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The loop runs the program for up to 30 s until the shadow NotificationManager holds a
		// notification; if none arrives, get(0) fails.
		for (long end = System.currentTimeMillis() + 30000; shadowOf(notifications).size() == 0 && System.currentTimeMillis() < end;) {
			program.run(50);
		}
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Pushed", shadowOf(notification).getContentTitle());
		// The intent saved in the notification's PendingIntent is delivered to the paused activity
		// as a new intent, and the activity is then resumed.
		program.activity.newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
		program.waitFor(MicroFormMessageView.class);
		assertTrue(ProgramDriver.texts(ProgramDriver.current()).contains("New task for you."));
		program.tap("#92");
		program.waitFor(MicroFormMessageInbox.class);
		// Only the pushed message is left in the inbox, and opening it has marked it read.
		assertEquals(Arrays.asList("read"), marks());
	}
}
