/*
 * Follows a first start with no server: the language list, then the licence, then home. Picking
 * entry 1 sets the device language to "fre". The licence is unaccepted until #69 is tapped, after
 * which home offers #291 instead of tasks.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroFormLanguage;
import com.jaltalor.soda.client.micro.MicroFormLicense;
import com.jaltalor.soda.client.micro.MicroFormTaskList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A first start: the app language, then the EULA, then home. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void languageThenLicenseThenHome() throws Exception {
		ProgramDriver program = new ProgramDriver(false).start();
		program.waitFor(MicroFormLanguage.class);
		assertTrue(ProgramDriver.texts(ProgramDriver.current()).contains("French"));

		program.pick(1);
		program.waitFor(MicroFormLicense.class);
		MicroClientDevice device = (MicroClientDevice) AndroidMidlet.getMidlet().getClientDevice();
		assertEquals("fre", device.getApplicationLang());
		// Checking the flag before the tap proves that the tap is what accepts the licence.
		assertTrue(!device.hasAcceptedLicense());

		program.tap("#69");
		MicroFormTaskList home = program.waitFor(MicroFormTaskList.class);
		assertTrue(device.hasAcceptedLicense());
		// logged out: the home screen asks to log in instead of listing tasks
		assertTrue(ProgramDriver.describe(home), ProgramDriver.texts(home).contains("#291"));
	}
}
