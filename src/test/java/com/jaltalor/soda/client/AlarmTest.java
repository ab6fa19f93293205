/*
 * Drives the whole app under Robolectric against the test server from ServerTestBase, with
 * ProgramDriver typing answers, issuing commands and letting work proceed through run(). The alarm
 * time typed is the current minute, so the alarm falls due without any waiting. The activity is
 * then paused so the reminder goes to the shadow AlarmManager, that wake-up is fired by hand, and
 * the notification's tap is followed back into the activity. A boot broadcast comes last. Each
 * stage relies on the state the one before leaves, so the steps cannot be reordered.
 */
package com.jaltalor.soda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.android.AndroidMidletActivity;
import com.jaltalor.soda.client.micro.MicroAlarmReceiver;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.response.Response;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A form script sets a daily alarm with a reminder: the alarm falls due at once and opens a
 * response; away from the app, the reminder's wake-up shows a notification whose tap opens a
 * response on that alarm; after a boot the app is relaunched since alarms are set.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends ServerTestBase {

	/** Runs until the open response belongs to the alarm (and reminder); fails after 30 s. */
	private static Response waitForAlarmResponse(ProgramDriver program, String alarm, String reminder) {
		// Polls instead of blocking: each round lets queued work run for 50 ms, so the alarm
		// thread's event can reach the engine.
		ClientEngine engine = AndroidMidlet.getMidlet().getClientEngine();
		long end = System.currentTimeMillis() + 30000;
		// The reminder name is compared with equals, and the plain alarm is awaited with "", so a
		// response without a reminder must report "" here.
		while (!engine.isResponseOpen() || !engine.getResponse().getAlarmName().equals(alarm)
				|| !engine.getResponse().getAlarmReminder().equals(reminder)) {
			if (System.currentTimeMillis() > end) {
				// The message names the screen being shown, to tell where the program stalled.
				throw new AssertionError("No response on alarm " + alarm + "/" + reminder + ", showing "
						+ ProgramDriver.describe(ProgramDriver.current()));
			}
			program.run(50);
		}
		return engine.getResponse();
	}

	@Test
	public void alarmOpensAResponseAndItsReminderNotificationOpensTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the device's notification sound, which the alarm plays
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo());
		ProgramDriver program = ProgramDriver.startSurvey(server, "ALARM");

		// the alarm at this minute; its script sets it on leaving the only form, which completes
		Calendar now = Calendar.getInstance();
		// Example: at 14:25 this types 14 * 60 + 25 = 865, a minute of day like the ones
		// ClientAlarmManager uses.
		program.type(0, String.valueOf(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)));
		program.command("#170");
		// An empty reminder name stands for the alarm itself.
		waitForAlarmResponse(program, "visit", "");
		program.waitFor(MicroFormQuestion.class);
		program.command("#170");

		// away from the app: the reminder, 30 minutes on, is left to Android's alarm manager
		program.activity.pause().stop();
		program.run(200);
		// The file holds the count of wake-ups and exists only when at least one was set.
		assertTrue(new File(app.getFilesDir(), "HAVEALARMS").exists());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm wakeup = null;
		// The wake-up is picked by its reminder extra; if several match, the loop keeps the last
		// one.
		for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
			if ("late".equals(shadowOf(scheduled.operation).getSavedIntent().getStringExtra(MicroAlarmReceiver.EXTRA_REMINDER))) {
				wakeup = scheduled;
			}
		}
		assertNotNull("no wake-up for the reminder", wakeup);
		// fireAlarm delivers the broadcast to MicroAlarmReceiver at once, without the clock moving
		// on 30 minutes.
		alarms.fireAlarm(wakeup);
		program.run(200);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(MicroAlarmReceiver.ALARM_ID);
		assertNotNull("no alarm notification", notification);

		// the tap brings the app back with the notification's intent
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Delivered as a new intent to the existing activity, as a tap would be while the task is
		// still alive.
		program.activity.newIntent(tap).restart().resume();
		waitForAlarmResponse(program, "visit", "late");
		program.waitFor(MicroFormQuestion.class);

		// after a boot the app is started again, as alarms are set
		program.activity.pause().stop();
		// Cleared so that only an activity started by the boot broadcast is found.
		shadowOf(app).clearNextStartedActivities();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		program.run(200);
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		assertNotNull("not relaunched after boot", relaunch);
		assertEquals(AndroidMidletActivity.class.getName(), relaunch.getComponent().getClassName());
	}
}
