/*
 * Signs in a stored user and syncs so that one task is on the device, then walks through Settings.
 * It compares the shown version with the package's versionName, waits for the terms text, checks
 * that one entry starts an https VIEW intent, and picks the second language. Finally it answers
 * two confirmation dialogs and polls until the purge has emptied the tasks. The task count is read
 * through the device before and after the purge, so the purge is judged by its effect and not by
 * the screen.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroFormDialog;
import com.jaltalor.soda.client.micro.MicroFormLanguage;
import com.jaltalor.soda.client.micro.MicroFormLicense;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormSettings;
import com.jaltalor.soda.client.micro.MicroFormTaskList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings shows the version, terms and privacy notice; Language changes the app language; Purge,
 * after its two confirmations, deletes the local data and keeps the language and EULA acceptance.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPurgeTest extends ServerTestBase {

	@Test
	public void languageChangeAndPurge() throws Exception {
		ProgramDriver.storeSetting("SODA-USERNAME", "worker");
		ProgramDriver.storeSetting("SODA-PASSWORD", "secret");
		ProgramDriver program = new ProgramDriver(false).startHome();
		ClientDevice device = AndroidMidlet.getMidlet().getClientDevice();
		program.useServer(server);
		program.tap("#279");
		program.waitFor(MicroFormMessage.class);
		program.tap("#92");
		program.waitFor(MicroFormTaskList.class);
		// A non-zero count here is what gives the zero-count check after the purge its meaning.
		assertEquals(1, device.getTasks().getNumTasks());

		program.tap("#275");
		MicroFormSettings settings = program.waitFor(MicroFormSettings.class);
		// The version is read from the package manager rather than written into the test, so the
		// check follows whatever versionName the build sets.
		String version = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
		assertTrue(ProgramDriver.describe(settings), ProgramDriver.texts(settings).contains(version));

		program.tap("#244");
		program.waitFor(MicroFormLicense.class);
		// The terms text arrives after the form opens, so the loop polls up to 100 rounds. If the
		// text never comes, the assert after the loop reports the screen.
		for (int i = 0; i < 100 && !ProgramDriver.texts(ProgramDriver.current()).toString().contains("terms of use"); i++) {
			program.run(100);
		}
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current()).toString().contains("terms of use"));
		program.tap("#335");
		program.waitFor(MicroFormSettings.class);

		program.tap("#256");
		// Robolectric records started activities instead of launching them, so the intent fired by
		// the tap is read back here.
		Intent browser = shadowOf(program.activity.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https", browser.getData().getScheme());

		program.tap("#252");
		program.waitFor(MicroFormLanguage.class);
		program.pick(1);
		program.waitFor(MicroFormSettings.class);
		// Picking the second entry must leave the application language at fre, which is checked
		// again after the purge.
		assertEquals("fre", device.getApplicationLang());

		program.tap("#257");
		program.waitFor(MicroFormDialog.class);
		// Both confirmation dialogs are answered with their first choice before the purge starts.
		program.pick(0);
		program.waitFor(MicroFormDialog.class);
		program.pick(0);
		// The purge finishes some time after the second confirmation, so the loop polls up to 300
		// rounds while tasks remain.
		for (int i = 0; i < 300 && device.getTasks().getNumTasks() > 0; i++) {
			program.run(100);
		}
		program.waitFor(MicroFormSettings.class);
		assertEquals(0, device.getTasks().getNumTasks());
		// The stored username must be gone along with the tasks.
		assertNull(device.getUsername());
		assertEquals("fre", device.getApplicationLang());
		assertTrue(device.hasAcceptedLicense());
	}
}
