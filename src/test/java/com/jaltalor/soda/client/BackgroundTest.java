/*
 * Drives the client end to end against the test server that ServerTestBase provides, and checks
 * the work the app does on its own while a response is open. A sticky battery broadcast and a
 * one-second sync check are set before login, so both are already in place when background work
 * starts. The test feeds simulated GPS fixes until the device stores a position. It then adds
 * messages and a task on the server and runs the program in 100 ms slices until each outcome
 * shows: the fetched message view, the device-info upload, a notification while the screen is off,
 * and the task notice.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.micro.MicroFormMessage;
import com.jaltalor.soda.client.micro.MicroFormMessageView;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.Message;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Background work of a managed user, as the server marks the sample user at login: GPS capture
 * stores a position while a response is open and DEVICEINFO reports it; the sync check fetches the
 * new message the server holds and shows it, or notifies it while the screen is locked, and tells
 * of a newly assigned task.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends ServerTestBase {

	/**
	 * Builds a server-side message from admin whose body is the subject followed by " body", so
	 * assertions can find it on screen by that text.
	 */
	private static Message message(String subject) {
		Message message = new Message();
		message.setSenderUserName("admin");
		message.setSubject(subject);
		message.setBody(subject + " body");
		message.setCreated(new Date());
		return message;
	}

	@Test
	public void gpsIsCapturedAndSyncCheckFetchesNewMessages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Level 80 of scale 100 is 80 percent, above the half that capture needs. Because the
		// broadcast is sticky, receivers the app registers later still get it.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		server.setSyncCheck(1, "");	// the server asks for a sync check every second
		// The helper from ResponseListTest returns a driver with the task's response list open.
		// The #222 command then opens a response at its first question, which keeps a response
		// open for the capture.
		ProgramDriver program = ResponseListTest.logInAndOpenTask(server);
		program.command("#222");
		program.waitFor(MicroFormQuestion.class);

		// battery above half and no capture yet: the position is asked for and stored (the
		// capture thread looks once a minute)
		ClientDevice device = AndroidMidlet.getMidlet().getClientDevice();
		// The latitude 51.5 and longitude -0.12 come back below as the string "51.5;-0.12":
		// latitude, a semicolon, then longitude.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(51.5);
		location.setLongitude(-0.12);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// This allows up to 90 s, more than the capture thread's one-minute period. The fix is
		// simulated again before every 100 ms run until the device's last capture is no longer
		// empty.
		long end = System.currentTimeMillis() + 90000;
		while (device.getLastGPSCapturedLocation().length() == 0 && System.currentTimeMillis() < end) {
			shadowOf(locations).simulateLocation(location);
			program.run(100);
		}
		assertEquals("51.5;-0.12", device.getLastGPSCapturedLocation());

		// a new message: the next sync check reports it, and it is fetched and shown; the device
		// info sent after that carries the position
		server.addMessage("worker", message("Fresh"));
		// The view appears only after the next sync check, which the server asks for each second,
		// reports the message and the client fetches it.
		MicroFormMessageView view = program.waitFor(MicroFormMessageView.class);
		assertTrue(ProgramDriver.describe(view), ProgramDriver.texts(view).contains("Fresh body"));
		// Up to 100 runs of 100 ms, about 10 s, waiting for a device-info call whose gps entry
		// matches the capture. The assertion after the loop reports a timeout.
		for (int i = 0; i < 100 && !"51.5;-0.12".equals(server.getDeviceInfo().get("gps")); i++) {
			program.run(100);
		}
		assertEquals("51.5;-0.12", server.getDeviceInfo().get("gps"));

		// with the screen locked, the next new message comes as a notification
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// This run lets the app handle the screen-off broadcast before the message is added, so
		// the sync check that finds the message already sees the screen as locked.
		program.run(100);
		Message locked = message("Locked");
		server.addMessage("worker", locked);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the message's ID. The loop allows up to 300 runs of 100
		// ms, about 30 s.
		for (int i = 0; i < 300 && shadowOf(notifications).getNotification(locked.getMessageID()) == null; i++) {
			program.run(100);
		}
		assertNotNull("no notification of the message", shadowOf(notifications).getNotification(locked.getMessageID()));
		// While the screen is locked the new message is not shown: the earlier Fresh view is still
		// the current screen.
		assertTrue(ProgramDriver.texts(ProgramDriver.current()).contains("Fresh body"));

		// unlocked, a task the server assigns: the next sync check tells of it
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// #92 closes the Fresh view so the task notice can take the screen.
		program.tap("#92");
		server.assignTask("worker", 2);
		// The server assigns task 2 to worker; the notice that follows is a message screen whose
		// texts include #123.
		MicroFormMessage notice = program.waitFor(MicroFormMessage.class);
		assertTrue(ProgramDriver.describe(notice), ProgramDriver.texts(notice).contains("#123"));
	}
}
