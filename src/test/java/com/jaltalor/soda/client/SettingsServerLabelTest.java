/*
 * Builds its own two servers instead of extending ServerTestBase, so that a change of server
 * between syncs shows up in each server's separate call log. The label and an empty server entry
 * are set in Settings first. The test then syncs with the first server and reads the DEVICEINFO it
 * received. Next it switches to the second server and checks that this server both issued a
 * certificate and answered TASKS. The first server's single TASKS call shows that the second sync
 * did not go back to it.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormSettingLabel;
import com.jaltalor.soda.client.micro.MicroFormSettingServer;
import com.jaltalor.soda.client.micro.MicroFormSettings;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.server.SurveyServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings, Device label and Server: the label goes up with the device info, an empty server
 * entry restores the default, and a new server (with a new device certificate) serves the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsServerLabelTest {

	/**
	 * Both servers are created per test instance and stopped after each test.
	 */
	private final SurveyServer first = ServerTestBase.startServer();
	private final SurveyServer second = ServerTestBase.startServer();

	@After
	public void stopServers() {
		first.stop();
		second.stop();
	}

	@Test
	public void labelAndServerAreUsedByTheNextSync() throws Exception {
		ProgramDriver.storeSetting("SODA-USERNAME", "worker");
		ProgramDriver.storeSetting("SODA-PASSWORD", "secret");
		ProgramDriver program = new ProgramDriver(false).startHome();
		ClientDevice device = AndroidMidlet.getMidlet().getClientDevice();

		program.tap("#275");
		program.waitFor(MicroFormSettings.class);
		program.tap("#249");
		program.waitFor(MicroFormSettingLabel.class);
		program.type(0, "Tablet 7");
		program.tap("#92");
		assertTrue(ProgramDriver.texts(program.waitFor(MicroFormSettings.class)).contains("Tablet 7"));
		program.tap("#260");
		program.waitFor(MicroFormSettingServer.class);
		program.type(0, "");
		program.tap("#92");
		program.waitFor(MicroFormSettings.class);
		assertEquals("https://server.example", device.getServiceURL());
		program.command("#82");
		program.waitFor(MicroFormTaskList.class);

		program.useServer(first);
		program.tap("#279");
		program.waitFor(MicroFormMessage.class);
		program.tap("#92");
		program.waitFor(MicroFormTaskList.class);
		// The server stores DEVICEINFO headers under their lower-cased names with X-Soda- removed,
		// so the label arrives as dl.
		assertEquals("Tablet 7", first.getDeviceInfo().get("dl"));

		program.useServer(second);
		// After the switch, no certificate is left, so the next sync has to ask the second server
		// for one.
		assertNull(device.getDeviceCertificate());
		program.tap("#279");
		// Polls up to 300 rounds until the second server has answered TASKS, then reports its
		// whole call log if it did not.
		for (int i = 0; i < 300 && !second.getCalls().contains("TASKS 200"); i++) {
			program.run(100);
		}
		assertTrue(second.getCalls().toString(), second.getCalls().contains("CREATEDEVICECERTIFICATE 200") && second.getCalls().contains("TASKS 200"));
		// One TASKS call means the first server was not asked for tasks again after the switch.
		assertEquals(1, Collections.frequency(first.getCalls(), "TASKS 200"));
	}
}
