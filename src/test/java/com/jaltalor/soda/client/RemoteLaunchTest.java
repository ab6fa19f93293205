/*
 * Simulates another app launching the client with a survey code. AndroidRemoteActivity is built
 * from the caller's intent and starts an activity for a result; the intent it started is then used
 * to build AndroidMidletActivity. Settings are stored beforehand so that the launch reaches the
 * response directly. When the response is paused, the client starts the remote activity again with
 * its data, and that activity sets the caller's result.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jaltalor.soda.client.android.AndroidMidletActivity;
import com.jaltalor.soda.client.android.AndroidRemoteActivity;
import com.jaltalor.soda.client.micro.MicroFormDialog;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Another app launches the client with a survey code, preloaded variables and the variables it
 * wants back; the response opens with the preloaded answers, and pausing it hands them back.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLaunchTest extends ServerTestBase {


	@Test
	public void surveyCodeLaunchReturnsTheSavedVariables() throws Exception {
		// These four settings let the launch skip the first-start screens and point the client at
		// the test server.
		ProgramDriver.storeSetting("SODA_SETTING_SELECTED_LOCALE", "eng");
		ProgramDriver.storeSetting("SODA_SETTING_LICENSE_AGREEMENT", 1);
		ProgramDriver.storeSetting("SODA-DEVICE", "SODA_DEVICE_V30_MIGRATION", 1);
		ProgramDriver.storeSetting("SODA-DEVICE", "SODA-SERVERURL", "http://127.0.0.1:" + server.getPort());

		Intent call = new Intent();
		call.putExtra("code", "GOOD");
		call.putExtra("Variable.QNUM", "4");
		call.putExtra("Variable.QNAME", "Ann");
		// Each Variable.<alias> extra preloads an answer, and the variables array names the
		// aliases the caller wants back.
		call.putExtra("variables", new String[] {"QNUM", "QNAME"});
		Activity caller = Robolectric.buildActivity(AndroidRemoteActivity.class, call).setup().get();
		// The intent the remote activity started for a result is the one the client is launched
		// with.
		Intent host = shadowOf(caller).getNextStartedActivityForResult().intent;

		ProgramDriver program = new ProgramDriver(false);
		program.activity = Robolectric.buildActivity(AndroidMidletActivity.class, host).setup();
		program.waitFor(MicroFormQuestion.class);
		// QNUM's preloaded 4 must show on the first question.
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current()).contains("4"));
		program.type(0, "5");
		program.command("#175");
		program.waitFor(MicroFormDialog.class);
		program.pick(0);	// pause

		// The client hands its data to the remote activity, which gives it back to the caller
		long end = System.currentTimeMillis() + 30000;
		Intent back;
		// Polls for up to 30 seconds for the client to start another activity; if none has started
		// by the deadline, back stays null and the assert below fails.
		while ((back = shadowOf(program.activity.get()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			program.run(100);
		}
		assertNotNull("The client went back to no caller", back);
		// Creating the remote activity from the client's intent is what sets the caller's result.
		Robolectric.buildActivity(AndroidRemoteActivity.class, back).create();
		assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
		Intent result = shadowOf(caller).getResultIntent();
		assertEquals("5", result.getStringExtra("Variable.QNUM"));
		assertEquals("Ann", result.getStringExtra("Variable.QNAME"));
		// QNUM comes back as the edited 5, QNAME as preloaded, and the response is still OPEN
		// because it was only paused.
		assertEquals("OPEN", result.getStringExtra("Response.State"));
		// The survey code must have been redeemed on the server as a task invite.
		assertTrue(server.getCalls().toString(), server.getCalls().contains("REDEEMTASKINVITE 200"));
	}
}
