/*
 * Wraps one Robolectric ActivityController of AndroidMidletActivity and the polish Display
 * singleton that the client draws to. Settings are written to record stores before start, and
 * start then builds the activity. Every action (tap, type, pick, command) works on whatever
 * Display.getInstance() shows at that moment and then runs the program 100 ms so its effect can
 * settle. run moves the main looper on by the wall time passed since its last call. waitFor and
 * the static readers items, texts and describe let tests wait on screens and inspect them, and
 * describe also fills the assertion messages.
 */
package com.jaltalor.soda.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltalor.soda.client.android.AndroidMidletActivity;
import com.jaltalor.soda.client.micro.MicroFormLogin;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroFormSettingServer;
import com.jaltalor.soda.client.micro.MicroFormSettings;
import com.jaltalor.soda.client.micro.MicroFormTaskInvite;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.server.SurveyServer;

import de.belrovo.polish.android.lcdui.ViewItem;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.FramedForm;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Screen;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.UiAccess;

import de.belrovo.polish.android.rms.RecordStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the program as Android starts it, under Robolectric, and acts on its screens as a person
 * would: reads what the current screen shows, taps items, picks choices and fires commands.
 */
public class ProgramDriver {

	/**
	 * Stays null until start builds the activity; tests use it to pause, resume and send new
	 * intents.
	 */
	public ActivityController<AndroidMidletActivity> activity;
	/**
	 * With print on, a screen is printed only when current() returns a different instance from
	 * this one.
	 */
	private Displayable lastPrinted;
	private final boolean print;
	/**
	 * The wall time up to which the main looper has been idled; it starts at construction, so the
	 * first run also covers the time since the driver was made.
	 */
	private long clock = System.currentTimeMillis();

	public ProgramDriver(boolean print) {
		this.print = print;
		if (Boolean.getBoolean("program.log")) {
			// -Dprogram.log=true: the client's own log (it logs only when debuggable)
			ShadowLog.stream = System.out;
			RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		}
	}

	/** Stores a setting as the client does (name, then its value), before the program starts. */
	public static void storeSetting(String name, Object value) throws Exception {
		storeSetting("SODA-SETTINGS", name, value);
	}

	/** Stores a setting in the client's store of that name (SODA-SETTINGS, SODA-DEVICE). */
	public static void storeSetting(String storeName, String name, Object value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each record holds the name as UTF followed by the value: a 4-byte int for an Integer,
		// otherwise a UTF string. Storing 1 therefore writes the name and then four bytes; a value
		// that is neither type throws ClassCastException.
		out.writeUTF(name);
		if (value instanceof Integer) {
			out.writeInt((Integer) value);
		} else {
			out.writeUTF((String) value);
		}
		// openRecordStore with true creates the store if it is missing. Every call adds a new
		// record, so storing the same name twice leaves two records.
		RecordStore store = RecordStore.openRecordStore(storeName, true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
	}

	/** Starts the program with a language chosen and the EULA accepted, up to the home screen. */
	public ProgramDriver startHome() throws Exception {
		storeSetting("SODA_SETTING_SELECTED_LOCALE", "eng");
		storeSetting("SODA_SETTING_LICENSE_AGREEMENT", 1);
		start().waitFor(MicroFormTaskList.class);
		return this;
	}

	/** Points the client at the server on the Settings, Server screen, then goes back home. */
	public void useServer(SurveyServer server) {
		tap("#275");
		waitFor(MicroFormSettings.class);
		tap("#260");
		waitFor(MicroFormSettingServer.class);
		// Field 0 of the server screen is given the local address with the test server's port.
		type(0, "http://127.0.0.1:" + server.getPort());
		tap("#92");
		waitFor(MicroFormSettings.class);
		command("#82");
		waitFor(MicroFormTaskList.class);
	}

	/** From home, logs in on the Login screen (the login test and its sync follow). */
	public void logIn(String username, String password) {
		// #91 is tapped twice, first on home to open the Login screen, then there to submit.
		// Nothing is awaited afterwards, so callers wait for the screen they expect.
		tap("#91");
		waitFor(MicroFormLogin.class);
		type(0, username);
		type(1, password);
		tap("#91");
	}

	/** Starts up to home, points the client at the server and opens a new response by survey code. */
	public static ProgramDriver startSurvey(SurveyServer server, String code) throws Exception {
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		program.tap("#68");
		program.waitFor(MicroFormTaskInvite.class);
		program.type(0, code);
		program.tap("#67");
		program.waitFor(MicroFormQuestion.class);
		return program;
	}

	/** Launches the launcher activity (create, start, resume). */
	public ProgramDriver start() {
		// setup runs create, start and resume on a fresh activity, replacing any earlier one.
		activity = Robolectric.buildActivity(AndroidMidletActivity.class).setup();
		printIfChanged();
		return this;
	}

	public static Screen current() {
		// The display's current screen is cast to Screen; null passes through as null.
		return (Screen) Display.getInstance().getCurrent();
	}

	/**
	 * Lets the program run (its main looper and threads) for about ms milliseconds. Robolectric's
	 * clock (SystemClock) moves on with the real time that passed, as a device's does.
	 */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The do-while makes at least one pass even for run(0). Each pass idles the main looper by
		// the wall time since clock, then sleeps 20 ms so other threads can work, so run(100)
		// makes about five passes.
		do {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
			clock = now;
			printIfChanged();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the program until the current screen is of the given class; fails after 30 s. */
	public <T extends Screen> T waitFor(Class<T> type) {
		long end = System.currentTimeMillis() + 30000;
		// The screen class is checked before each 50 ms run, with a 30 s wall-time deadline whose
		// failure message shows the screen that was reached instead.
		while (!type.isInstance(current())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Waited for " + type.getSimpleName() + ", showing " + describe(current()));
			}
			run(50);
		}
		// a modal screen gets its listener just after it is shown
		run(100);
		return type.cast(current());
	}

	private void printIfChanged() {
		Screen s = current();
		if (print && s != lastPrinted) {
			lastPrinted = s;
			System.out.println(describe(s));
		}
	}

	/** Every item on the screen, depth first, frames top, centre then bottom. */
	public static List<Item> items(Screen screen) {
		List<Item> all = new ArrayList<Item>();
		if (screen instanceof FramedForm) {
			for (int frame : new int[] {16, -1, 32}) {
				collect(((FramedForm) screen).getFrame(frame), all);
			}
		} else if (screen instanceof Form) {
			Form form = (Form) screen;
			for (int i = 0; i < form.size(); i++) {
				collect(form.get(i), all);
			}
		}
		return all;
	}

	private static void collect(Item item, List<Item> all) {
		all.add(item);
		// Containers are added before their children, so nested rows come out in depth-first
		// reading order.
		if (item instanceof Container) {
			for (Item child : ((Container) item).getItems()) {
				collect(child, all);
			}
		}
	}

	/** The texts a person sees on the screen, in order. */
	public static List<String> texts(Screen screen) {
		List<String> texts = new ArrayList<String>();
		for (Item item : items(screen)) {
			// An item's label comes before its own text, and empty labels are skipped. EditText is
			// a TextView, so text fields add their current text; this is how the reply form lists
			// "admin" and an empty body.
			if (item.getLabel() != null && item.getLabel().length() > 0) {
				texts.add(item.getLabel());
			}
			if (item instanceof StringItem && ((StringItem) item).getText() != null) {
				texts.add(((StringItem) item).getText());
			} else if (item instanceof ViewItem && ((ViewItem) item).getView() instanceof TextView) {
				texts.add(((TextView) ((ViewItem) item).getView()).getText().toString());
			}
		}
		return texts;
	}

	/** Class, texts and commands of the screen. */
	public static String describe(Screen screen) {
		if (screen == null) {
			return "[no screen]";
		}
		// Gives strings such as "[MicroFormTaskList] [texts...] commands: #82"; the commands part
		// is left out when the screen has none.
		StringBuilder b = new StringBuilder("[" + screen.getClass().getSimpleName() + "] " + texts(screen));
		Command[] commands = screen.getCommands();
		if (commands != null && commands.length > 0) {
			b.append(" commands:");
			for (Command c : commands) {
				b.append(' ').append(c.getLabel());
			}
		}
		return b.toString();
	}

	/** The first item of the given class on the current screen. */
	public static <T extends Item> T find(Class<T> type) {
		for (Item item : items(current())) {
			if (type.isInstance(item)) {
				return type.cast(item);
			}
		}
		throw new AssertionError("No " + type.getSimpleName() + " on " + describe(current()));
	}

	/** Taps the item on the current screen. */
	public void tap(Item item) {
		Screen screen = current();
		// The item is focused first, and the screen then gets a press and release at (0, 0), so
		// the tap acts through focus rather than through coordinates.
		UiAccess.focus(screen, item);
		screen.pointerPressed(0, 0);
		screen.pointerReleased(0, 0);
		run(100);
	}

	/** Taps the first item on the current screen that shows this text. */
	public void tap(String text) {
		for (Item item : items(current())) {
			// Only StringItem texts are compared, not labels, and the first exact match is tapped.
			if (item instanceof StringItem && text.equals(((StringItem) item).getText())) {
				tap(item);
				return;
			}
		}
		throw new AssertionError("No " + text + " on " + describe(current()));
	}

	/** Types text into the index-th text field of the current screen, replacing what it held. */
	public void type(int index, String text) {
		int i = 0;
		for (Item item : items(current())) {
			// i++ runs only when the item is an EditText view, so index counts text fields alone
			// in items order; setText replaces whatever the field held.
			if (item instanceof ViewItem && ((ViewItem) item).getView() instanceof EditText && i++ == index) {
				((EditText) ((ViewItem) item).getView()).setText(text);
				run(100);
				return;
			}
		}
		throw new AssertionError("No text field " + index + " on " + describe(current()));
	}

	/** Picks the choice at index of the screen's first choice group. */
	public void pick(int index) {
		// A choice is tapped like any other item, through the first ChoiceGroup's item at that
		// index.
		tap(find(ChoiceGroup.class).getItem(index));
	}

	/** Fires the current screen's command with this label, as a menu pick does. */
	public void command(String label) {
		Screen screen = current();
		// A screen whose getCommands is null is treated as having no commands; the first command
		// whose label matches is fired.
		for (Command c : screen.getCommands() == null ? new Command[0] : screen.getCommands()) {
			if (label.equals(c.getLabel())) {
				UiAccess.handleCommand(screen, c);
				run(100);
				return;
			}
		}
		throw new AssertionError("No command " + label + " on " + describe(screen));
	}
}
