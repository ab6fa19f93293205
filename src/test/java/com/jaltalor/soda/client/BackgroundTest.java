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
import com.jaltalor.soda.client.micro.MicroFormMessageView;
import com.jaltalor.soda.common.Message;
import com.jaltalor.soda.common.SyncCheckItem;

import de.belrovo.polish.android.rms.RecordStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Background work of a logged-in managed user: GPS capture stores a position, the sync check
 * fetches the new message it reports and shows it, or notifies it while the screen is locked.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends ServerTestBase {

	/** What the server answers a sync check: every second, messages waiting or not. */
	private static SyncCheckItem syncCheck(boolean missingMessages) {
		SyncCheckItem item = new SyncCheckItem();
		item.setFrequency(1);
		item.setMissingMessages(missingMessages);
		return item;
	}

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
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		ProgramDriver.storeSetting("SODA-USERNAME", "worker");
		ProgramDriver.storeSetting("SODA-PASSWORD", "secret");
		ProgramDriver.storeSetting("SODA-SERVERURL", "http://127.0.0.1:" + server.getPort());
		ProgramDriver.storeSetting("SODA_SETTINGS_IS_MANAGED", 1);
		// the last sync check, as the device keeps it: the server asked for one every second
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("SODA_SETTING_LAST_SYNC_CHECK_ITEM");
		syncCheck(false).serialize(out, 0);
		RecordStore store = RecordStore.openRecordStore("SODA-SETTINGS", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		server.setSyncCheck(syncCheck(false));
		ProgramDriver program = new ProgramDriver(false).startHome();

		// battery above half and no capture yet: the position is asked for and stored
		ClientDevice device = AndroidMidlet.getMidlet().getClientDevice();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(51.5);
		location.setLongitude(-0.12);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < 100 && device.getLastGPSCapturedLocation().length() == 0; i++) {
			shadowOf(locations).simulateLocation(location);
			program.run(100);
		}
		assertEquals("51.5;-0.12", device.getLastGPSCapturedLocation());

		// a new message: the next sync check reports it, and it is fetched and shown
		server.addMessage("worker", message("Fresh"));
		server.setSyncCheck(syncCheck(true));
		MicroFormMessageView view = program.waitFor(MicroFormMessageView.class);
		assertTrue(ProgramDriver.describe(view), ProgramDriver.texts(view).contains("Fresh body"));

		// with the screen locked, the next new message comes as a notification
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		program.run(100);
		Message locked = message("Locked");
		server.addMessage("worker", locked);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 300 && shadowOf(notifications).getNotification(locked.getMessageID()) == null; i++) {
			program.run(100);
		}
		assertNotNull("no notification of the message", shadowOf(notifications).getNotification(locked.getMessageID()));
		assertTrue(ProgramDriver.texts(ProgramDriver.current()).contains("Fresh body"));
	}
}
