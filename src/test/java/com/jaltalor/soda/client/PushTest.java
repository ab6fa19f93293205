/*
 * Exercises the client's push handling end to end against the server held by ServerTestBase. The
 * test stores credentials, starts home, waits until the device has a push registration ID, and
 * then checks that the server received that ID in the device info. The push helper delivers each
 * push as a broadcast. waitUntil then steps the program until the push's effect shows on screen,
 * in the device store or on the server. Pushes 1 to 7 run in order, and the server must report
 * them confirmed in that same order.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroFormDialog;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormMessageView;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.client.micro.MicroFormTaskList;
import com.jaltalor.soda.client.micro.MicroFormTaskResponseList;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variables;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push notifications: the client signs up for pushes and sends its registration with the device
 * info; each push kind, delivered as GCM does, does its work against the server and is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTestBase {

	/** Delivers a push as GCM does: the ordered RECEIVE broadcast with the push's data as extras. */
	private static void push(ProgramDriver program, int pushID, String key, String value) {
		// The GCM receive action; pushid carries the push's ID as a decimal string beside the one
		// data key and value each push has.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("pushid", "" + pushID);
		intent.putExtra(key, value);
		// No receiver permission is required; running 100 ms afterwards lets the client begin
		// handling the push before the caller waits on its effect.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
		program.run(100);
	}

	private void waitUntil(ProgramDriver program, String what, BooleanSupplier condition) {
		// Allows 30 seconds of wall time; on timeout the error names the current screen and the
		// server's call log, to show how far the client got.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Waited for " + what + ", showing " + ProgramDriver.describe(ProgramDriver.current()) + ", server calls " + server.getCalls());
			}
			program.run(100);
		}
	}

	/** The device's copy of the response with this server ID, or null (the store throws for none). */
	private static Response onDevice(int responseID) {
		// An IOException is read as the response being absent, so the waits can poll for it to
		// appear or disappear.
		try {
			return AndroidMidlet.getMidlet().getClientDevice().getResponse(responseID);
		} catch (IOException e) {
			return null;
		}
	}

	/** The response of the sample task the server received, or null. */
	private Response uploaded() {
		for (Object response : server.getResponses()) {
			// Only task 1 counts, and the first matching response received wins.
			if (((Response) response).getTaskID() == 1) {
				return (Response) response;
			}
		}
		return null;
	}

	/** Whether home is on screen, showing the text or not. */
	private static boolean homeShows(String text, boolean shown) {
		// This is false while any other screen shows, so a wait keeps running until home is back
		// and the text's presence matches.
		return ProgramDriver.current() instanceof MicroFormTaskList && ProgramDriver.texts(ProgramDriver.current()).contains(text) == shown;
	}

	@Test
	public void eachPushDoesItsWork() throws Exception {
		ProgramDriver.storeSetting("SODA-USERNAME", "worker");
		ProgramDriver.storeSetting("SODA-PASSWORD", "secret");
		ProgramDriver program = new ProgramDriver(false).startHome();
		program.useServer(server);
		ClientDevice device = AndroidMidlet.getMidlet().getClientDevice();
		// The registration ID must exist before #279 is tapped, because the device info the server
		// holds afterwards must carry it as prid.
		waitUntil(program, "the push registration", () -> device.getPushRegistrationID() != null);
		program.tap("#279");
		program.waitFor(MicroFormMessage.class);
		program.tap("#92");
		program.waitFor(MicroFormTaskList.class);
		assertEquals(device.getPushRegistrationID(), server.getDeviceInfo().get("prid"));

		// A response the server holds: answered 7, terminated and uploaded, so it leaves the device
		program.tap("Household survey");
		program.waitFor(MicroFormTaskResponseList.class);
		program.command("#222");
		program.waitFor(MicroFormQuestion.class);
		program.type(0, "7");
		program.command("#175");
		program.waitFor(MicroFormDialog.class);
		program.pick(1);
		program.waitFor(MicroFormTaskList.class);
		waitUntil(program, "the upload", () -> uploaded() != null);
		// This is the server-side ID, used from here on both for the device store and for pushes 2
		// and 3.
		int responseID = uploaded().getResponseID();
		// The terminated response leaves the device once uploaded; waiting for that lets push 2's
		// download be seen as the response reappearing.
		waitUntil(program, "the upload to end", () -> onDevice(responseID) == null);

		// Push 1 names this message by its ID as messageid, and the client must open it in a
		// message view showing the subject.
		Message message = new Message();
		message.setSubject("Pushed");
		server.addMessage("worker", message);
		push(program, 1, "messageid", "" + message.getMessageID());
		program.waitFor(MicroFormMessageView.class);
		assertTrue(ProgramDriver.texts(ProgramDriver.current()).contains("Pushed"));
		program.tap("#92");
		program.waitFor(MicroFormTaskList.class);

		// Push 2 brings the response back from the server; its variables are then read to check
		// that the 7 typed earlier survived the round trip.
		push(program, 2, "updateresponseid", "" + responseID);
		waitUntil(program, "the response downloaded", () -> onDevice(responseID) != null);
		Variables variables = device.getVariables(onDevice(responseID));
		// The variables are opened before findVariable(1, 1) reads the answer typed on the
		// question form.
		device.openVariables(variables, false);
		assertEquals("7", variables.findVariable(1, 1).asString());
		// Push 3 removes the same response again, so the device ends with no copy of it.
		push(program, 3, "removeresponseid", "" + responseID);
		waitUntil(program, "the response removed", () -> onDevice(responseID) == null);

		// Push 4 removes task 1 and push 5 restores it. Each is seen only as the task's name
		// leaving or returning on home.
		push(program, 4, "removetaskid", "1");
		waitUntil(program, "the task removed", () -> homeShows("Household survey", false));
		push(program, 5, "updatetaskid", "1");
		waitUntil(program, "the task back", () -> homeShows("Household survey", true));
		// a task newly assigned, sorting after the one listed (both show their project's name):
		// home lists it at once
		server.assignTask("worker", 2);
		push(program, 6, "updatetaskid", "2");
		waitUntil(program, "the new task", () -> ProgramDriver.current() instanceof MicroFormTaskList
				&& Collections.frequency(ProgramDriver.texts(ProgramDriver.current()), "Household survey") == 2);

		// Push 7 is checked only by the device storing this exact URL.
		String url = "http://127.0.0.1:" + server.getPort() + "/soda.apk";
		push(program, 7, "appupdateurl", url);
		waitUntil(program, "the update URL", () -> url.equals(device.getAppUpdateURL()));
		// Confirmations arrive asynchronously, so the count is awaited before the order is
		// asserted.
		waitUntil(program, "every push confirmed", () -> server.getPushesReceived().size() == 7);
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), server.getPushesReceived());

		// Push 8 is sent after the confirmations are checked, and it is judged only by the
		// notification it posts with ID -10.
		push(program, 8, "testmessage", "test");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(-10));
	}
}
