/*
 * Stores the language and the EULA acceptance as settings before the program starts, so the start
 * has nothing to ask and must reach the task list that waitFor expects.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.client.micro.MicroFormTaskList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With a language stored and the EULA accepted, a start goes straight home. */
@RunWith(RobolectricTestRunner.class)
public class SecondStartTest {

	@Test
	public void goesStraightHome() throws Exception {
		ProgramDriver.storeSetting("SODA_SETTING_SELECTED_LOCALE", "eng");
		ProgramDriver.storeSetting("SODA_SETTING_LICENSE_AGREEMENT", 1);
		new ProgramDriver(false).start().waitFor(MicroFormTaskList.class);
	}
}
