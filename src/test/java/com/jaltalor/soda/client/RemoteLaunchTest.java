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
 * wants back; the response opens with the preloaded answers, and pausing it hands them back, at
 * each launch.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLaunchTest extends ServerTestBase {


	@Test
	public void surveyCodeLaunchReturnsTheSavedVariables() throws Exception {
		ProgramDriver.storeSetting("SODA_SETTING_SELECTED_LOCALE", "eng");
		ProgramDriver.storeSetting("SODA_SETTING_LICENSE_AGREEMENT", 1);
		ProgramDriver.storeSetting("SODA-DEVICE", "SODA_DEVICE_V30_MIGRATION", 1);
		ProgramDriver.storeSetting("SODA-DEVICE", "SODA-SERVERURL", "http://127.0.0.1:" + server.getPort());

		Intent call = new Intent();
		call.putExtra("code", "GOOD");
		call.putExtra("Variable.QNUM", "4");
		call.putExtra("Variable.QNAME", "Ann");
		call.putExtra("variables", new String[] {"QNUM", "QNAME"});
		ProgramDriver program = new ProgramDriver(false);
		Activity caller = launchAndPause(program, call, "5");
		Intent result = shadowOf(caller).getResultIntent();
		assertEquals("5", result.getStringExtra("Variable.QNUM"));
		assertEquals("Ann", result.getStringExtra("Variable.QNAME"));
		assertEquals("OPEN", result.getStringExtra("Response.State"));
		assertTrue(server.getCalls().toString(), server.getCalls().contains("REDEEMTASKINVITE 200"));

		// A later launch, after that session has ended, runs a session of its own and hands it back too
		caller = launchAndPause(program, call, "7");
		assertEquals("7", shadowOf(caller).getResultIntent().getStringExtra("Variable.QNUM"));
	}

	/** Launches the client from a caller, answers the first question and pauses the response. */
	private static Activity launchAndPause(ProgramDriver program, Intent call, String number) {
		Activity caller = Robolectric.buildActivity(AndroidRemoteActivity.class, call).setup().get();
		Intent host = shadowOf(caller).getNextStartedActivityForResult().intent;

		program.activity = Robolectric.buildActivity(AndroidMidletActivity.class, host).setup();
		program.waitFor(MicroFormQuestion.class);
		assertTrue(ProgramDriver.describe(ProgramDriver.current()), ProgramDriver.texts(ProgramDriver.current()).contains("4"));
		program.type(0, number);
		program.command("#175");
		program.waitFor(MicroFormDialog.class);
		program.pick(0);	// pause

		// The client hands its data to the remote activity, which gives it back to the caller
		long end = System.currentTimeMillis() + 30000;
		Intent back = null;
		while (back == null && System.currentTimeMillis() < end) {
			Intent started = shadowOf(program.activity.get()).getNextStartedActivity();
			if (started == null) {
				program.run(100);
			} else if (started.getComponent().getClassName().equals(AndroidRemoteActivity.class.getName())) {
				back = started;
			}
		}
		assertNotNull("The client went back to no caller", back);
		Robolectric.buildActivity(AndroidRemoteActivity.class, back).create();
		assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
		return caller;
	}
}
