/*
 * Holds the registered alarms in a Vector that the public methods and a background thread share,
 * all under this object's lock. Every change is written back at once through save(), and load()
 * replaces the list from the stored setting. The checking loop collects due events while holding
 * the lock and queues them to the client engine only after releasing it. It then waits until the
 * next minute, or until notifyAll() from registerAlarm() or stop() wakes it early.
 * setSystemAlarms() first cancels the previous Android wake-ups by the count kept in HAVEALARMS,
 * then numbers the new ones from 0, so the same request codes can be cancelled next time.
 */
package com.jaltalor.soda.client;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.events.AlarmExpiredEvent;
import com.jaltalor.soda.client.events.AlarmReminderEvent;
import com.jaltalor.soda.client.events.Event;
import com.jaltalor.soda.client.micro.MicroAlarmReceiver;
import com.jaltalor.soda.common.BinarySerializable;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps the alarms and reminders that task scripts register, saved as one setting so they
 * survive restarts. While started, a thread looks at them once a minute and queues an
 * AlarmReminderEvent for an alarm or reminder in its window that has not been notified today,
 * and an AlarmExpiredEvent once a notified, unacknowledged alarm is past its expiry; the engine
 * decides what to do with them. setSystemAlarms() hands the coming due times to Android's
 * AlarmManager for while the app is away.
 */
public class ClientAlarmManager implements Runnable, BinarySerializable
{
	/**
	 * Key under which the whole alarm list is stored, in the layout of serialize() and
	 * deserialize().
	 */
	private static final String SETTING = "SODA_SETTING_ALARMS";
	/** Holds the number of wake-ups set; MicroBootReceiver relaunches the app when it exists. */
	private static final String HAVEALARMS = "HAVEALARMS";

	private ClientContext m_context;
	/**
	 * Registered alarms. The checking thread walks this list while holding the lock, so a change
	 * from another thread waits until the current pass ends.
	 */
	private Vector m_alarms = new Vector();
	/**
	 * The only thread allowed to keep checking. A loop whose own thread no longer matches returns,
	 * so after stop() and a new start() the old loop exits at its next check.
	 */
	private Thread m_thread;

	public ClientAlarmManager(ClientContext context)
	{
		m_context = context;
		// Loaded here so that getters and setSystemAlarms() see the stored alarms before start().
		load();
	}

	/** Reloads the stored alarms and starts the checking thread. */
	public synchronized void start()
	{
		// Reloading discards the in-memory list and reads it again from the setting.
		load();
		if (m_thread == null)
		{
			m_thread = new Thread(this, "Alarm Thread");
			m_thread.start();
		}
	}

	public synchronized void stop()
	{
		// The field is cleared rather than the thread interrupted: the loop notices it no longer
		// owns m_thread and returns, and notifyAll() cuts its wait short.
		m_thread = null;
		notifyAll();
	}

	public void run()
	{
		Thread self = Thread.currentThread();
		while (true)
		{
			// Filled under the lock but handed to the engine after the lock is released, so the
			// engine's handling never runs inside this monitor.
			Vector due = new Vector();
			synchronized (this)
			{
				if (m_thread != self)
					return;
				Date now = new Date();
				int time = ClientUtils.minuteOfDay();
				for (Enumeration e = m_alarms.elements(); e.hasMoreElements();)
				{
					Alarm alarm = (Alarm) e.nextElement();
					// An inactive alarm, or one acknowledged today, yields nothing at all, not
					// even an expiry.
					if (!active(alarm, now) || ClientUtils.isToday(alarm.getLastAcknowledged()))
						continue;
					int at = alarm.getMinuteOfDay();
					// Example: for an alarm at minute 480 whose minutesUntilNextEventFromAlarm()
					// is 30, any pass from 480 to 509 queues it if it was not notified today. A
					// pass that misses 480 still catches it later in the window.
					if (!ClientUtils.isToday(alarm.getLastNotified()) && time >= at
							&& time < at + alarm.minutesUntilNextEventFromAlarm())
						due.addElement(new AlarmReminderEvent(alarm, null));
					for (Enumeration r = alarm.getReminders().elements(); r.hasMoreElements();)
					{
						AlarmReminder reminder = (AlarmReminder) r.nextElement();
						// A reminder falls due at the alarm minute plus its delay, e.g. 480 + 30 =
						// 510, with a window that lasts up to the next event.
						int from = at + reminder.getDelay();
						if (!ClientUtils.isToday(reminder.getLastNotified()) && time >= from
								&& time < from + alarm.minutesUntilNextEventFromReminder(reminder))
							due.addElement(new AlarmReminderEvent(alarm, reminder));
					}
					// Expiry only follows a notified alarm. With expiry 60 on an alarm at 480, the
					// event is queued on every pass from 540 onward until the alarm is
					// acknowledged today, because nothing here records that it was sent.
					if (ClientUtils.isToday(alarm.getLastNotified()) && time >= at + alarm.getExpiry())
						due.addElement(new AlarmExpiredEvent(alarm));
				}
			}
			for (int i = 0; i < due.size(); i++)
				m_context.getClientEngine().queueEvent((Event) due.elementAt(i));
			synchronized (this)
			{
				try
				{
					// wake at the first second of the next minute
					if (m_thread == self)
						wait(61000 - System.currentTimeMillis() % 60000);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	/** The task's alarm of that name, or null. */
	public synchronized Alarm getAlarm(int taskID, String name)
	{
		// Matches on both task ID and name, so different tasks may use the same alarm name.
		for (Enumeration e = m_alarms.elements(); e.hasMoreElements();)
		{
			Alarm alarm = (Alarm) e.nextElement();
			if (alarm.getTaskID() == taskID && alarm.getName().equals(name))
				return alarm;
		}
		return null;
	}

	/** The alarm's reminder of that name, or null. */
	public AlarmReminder getReminder(Alarm alarm, String name)
	{
		// Not synchronized. Within this class it is called only from registerAlarmReminder, which
		// already holds the lock.
		for (Enumeration e = alarm.getReminders().elements(); e.hasMoreElements();)
		{
			AlarmReminder reminder = (AlarmReminder) e.nextElement();
			if (reminder.getName().equals(name))
				return reminder;
		}
		return null;
	}

	/**
	 * Adds the alarm, replacing the task's alarm of the same name, and wakes the thread so that an
	 * alarm already in its window falls due at once rather than at the next minute.
	 */
	public synchronized void registerAlarm(Alarm alarm) throws IOException
	{
		// When nothing matches, getAlarm returns null and removeElement finds nothing to remove.
		// The new object is appended, so its notified and acknowledged state replaces that of the
		// old one.
		m_alarms.removeElement(getAlarm(alarm.getTaskID(), alarm.getName()));
		m_alarms.addElement(alarm);
		save();
		// Wakes the loop so it checks the new alarm at once.
		notifyAll();
	}

	public synchronized void unregisterAlarm(Alarm alarm) throws IOException
	{
		// Removal uses equals; the setting is rewritten even when the alarm was not in the list.
		m_alarms.removeElement(alarm);
		save();
	}

	public synchronized void alarmAcknowledged(Alarm alarm) throws IOException
	{
		// run() skips alarms acknowledged today, so this stops further reminders and expiry events
		// for the rest of the day.
		alarm.acknowledge();
		save();
	}

	/** Marks the reminder, or the alarm itself when reminder is null, notified today. */
	public synchronized void alarmNotified(Alarm alarm, AlarmReminder reminder) throws IOException
	{
		// This mark is what keeps run() from queueing the same event again on each pass through
		// its window.
		if (reminder == null)
			alarm.notified();
		else
			reminder.notified();
		save();
	}

	/**
	 * Adds the reminder, replacing one of the same name; reminders are kept in ascending delay
	 * order, as Alarm's timing methods expect.
	 */
	public synchronized void registerAlarmReminder(Alarm alarm, AlarmReminder reminder) throws IOException
	{
		Vector reminders = alarm.getReminders();
		reminders.removeElement(getReminder(alarm, reminder.getName()));
		int i = 0;
		// Example: with delays 10, 30 and 60 and a new 30, the loop passes 10 and the existing 30
		// (because of <=) and stops at 60. The insert goes at index 2, so equal delays keep their
		// registration order.
		while (i < reminders.size() && ((AlarmReminder) reminders.elementAt(i)).getDelay() <= reminder.getDelay())
			i++;
		reminders.insertElementAt(reminder, i);
		save();
	}

	public synchronized void unregisterReminder(Alarm alarm, AlarmReminder reminder) throws IOException
	{
		alarm.getReminders().removeElement(reminder);
		save();
	}

	public synchronized void removeTaskAlarms(int taskID) throws IOException
	{
		// Walks backwards so that removeElementAt never shifts elements not yet visited.
		for (int i = m_alarms.size() - 1; i >= 0; i--)
		{
			if (((Alarm) m_alarms.elementAt(i)).getTaskID() == taskID)
				m_alarms.removeElementAt(i);
		}
		save();
	}

	public synchronized void unregisterAllAlarms() throws IOException
	{
		m_alarms.removeAllElements();
		save();
	}

	/** Name of the alarm that falls due next, or "" when there is none. */
	public synchronized String getNextAlarmName()
	{
		Alarm alarm = nextAlarm();
		return alarm == null ? "" : alarm.getName();
	}

	/** Minute of day when the next alarm or reminder falls due, or -1 when there is none. */
	public synchronized Integer getNextAlarmTime()
	{
		Alarm alarm = nextAlarm();
		// Example: a next time of 1920 (tomorrow 08:00) gives 1920 % 1440 = 480, so callers get
		// the clock minute whatever the day.
		return new Integer(alarm == null ? -1 : nextMinute(alarm) % 1440);
	}

	/**
	 * Sets an Android wake-up for the next time each active alarm and reminder falls due, each
	 * reaching MicroAlarmReceiver, and writes or deletes the HAVEALARMS file.
	 */
	public synchronized void setSystemAlarms()
	{
		// The cast requires the context to be an AndroidMidlet.
		Context ctx = ((AndroidMidlet) m_context).getMidletBridge();
		// Earlier wake-ups are cancelled first. Numbers restart from 0, so a shorter new set would
		// otherwise leave the old higher-numbered ones in place.
		cancelWakeups(ctx);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		int n = 0;
		for (Enumeration e = m_alarms.elements(); e.hasMoreElements();)
		{
			Alarm alarm = (Alarm) e.nextElement();
			// n grows only when a wake-up is actually set, so the numbers run without gaps from 0
			// to n-1, which is what cancelWakeups relies on.
			n = wakeup(ctx, am, n, alarm, null, alarm.getLastNotified(), alarm.getMinuteOfDay());
			for (Enumeration r = alarm.getReminders().elements(); r.hasMoreElements();)
			{
				AlarmReminder reminder = (AlarmReminder) r.nextElement();
				n = wakeup(ctx, am, n, alarm, reminder, reminder.getLastNotified(), alarm.getMinuteOfDay() + reminder.getDelay());
			}
		}
		File file = new File(ctx.getFilesDir(), HAVEALARMS);
		try
		{
			// The count written here is the one the next cancelWakeups reads.
			if (n == 0)
			{
				file.delete();
			}
			else
			{
				DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
				out.writeInt(n);
				out.close();
			}
		}
		catch (IOException e)
		{
			SODALogger.logError("Failed to write " + HAVEALARMS, e);
		}
	}

	/** Removes the alarm notification MicroAlarmReceiver shows. */
	public void cancelNotifications(Context context)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MicroAlarmReceiver.ALARM_ID);
	}

	/** Cancels the wake-ups the last setSystemAlarms() set. */
	public void cancelWakeups(Context context)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		int n = 0;
		try
		{
			// A missing file raises FileNotFoundException, an IOException, which leaves n at 0.
			DataInputStream in = new DataInputStream(new FileInputStream(new File(context.getFilesDir(), HAVEALARMS)));
			n = in.readInt();
			in.close();
		}
		catch (IOException e)
		{
			// no wake-ups were set
		}
		// The PendingIntent has to match the one that was set: the same request code and an Intent
		// for the same receiver. Android ignores extras when matching, so a bare intent is enough.
		for (int i = 0; i < n; i++)
			am.cancel(PendingIntent.getBroadcast(context, i, new Intent(context, MicroAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void serialize(DataOutput out, int version) throws IOException
	{
		// Count first, then each alarm in list order; deserialize reads the same layout.
		out.writeInt(m_alarms.size());
		for (Enumeration e = m_alarms.elements(); e.hasMoreElements();)
			((Alarm) e.nextElement()).serialize(out, version);
	}

	public void deserialize(DataInput in) throws IOException
	{
		// Replaces the list rather than merging into it; a count of 0 or less gives an empty list.
		m_alarms.removeAllElements();
		for (int i = in.readInt(); i > 0; i--)
		{
			Alarm alarm = new Alarm();
			alarm.deserialize(in);
			m_alarms.addElement(alarm);
		}
	}

	private synchronized void load()
	{
		// Cleared first, so a missing setting leaves no alarms. A read error partway through keeps
		// the alarms already read.
		m_alarms.removeAllElements();
		try
		{
			if (m_context.getClientDevice().hasSetting(SETTING))
				m_context.getClientDevice().readSetting(SETTING, this);
		}
		catch (IOException e)
		{
			SODALogger.logError("Failed to read alarms", e);
		}
	}

	private void save() throws IOException
	{
		// Rewrites the whole list through serialize() on every change.
		m_context.getClientDevice().writeSetting(SETTING, this);
	}

	/** True when now lies within the alarm's start and end days, where it has them. */
	private static boolean active(Alarm alarm, Date now)
	{
		// Both bounds are inclusive: a time equal to start or end counts as active.
		return (alarm.getStart() == null || !now.before(alarm.getStart()))
				&& (alarm.getEnd() == null || !now.after(alarm.getEnd()));
	}

	/**
	 * The minute of day the alarm next falls due, counting from today's midnight: a time that has
	 * passed or everything fired or acknowledged today moves to tomorrow (plus 1440).
	 */
	private static int nextMinute(Alarm alarm)
	{
		int at = alarm.nextRelevantMinuteOfDay(new Date());
		// Integer.MAX_VALUE is taken to mean nothing is left today. Example: if the result is 510
		// but the clock is at 520, the alarm at 480 moves to 480 + 1440 = 1920.
		if (at == Integer.MAX_VALUE || at < ClientUtils.minuteOfDay() || ClientUtils.isToday(alarm.getLastAcknowledged()))
			at = alarm.getMinuteOfDay() + 1440;
		return at;
	}

	private Alarm nextAlarm()
	{
		Alarm next = null;
		Date now = new Date();
		for (Enumeration e = m_alarms.elements(); e.hasMoreElements();)
		{
			Alarm alarm = (Alarm) e.nextElement();
			// Only a strictly earlier time replaces the current pick, so ties keep the alarm that
			// comes first in the list.
			if (active(alarm, now) && (next == null || nextMinute(alarm) < nextMinute(next)))
				next = alarm;
		}
		return next;
	}

	/**
	 * Sets wake-up number n for the next time the alarm, or its reminder, is due at minute of
	 * day: today if still to come and not yet notified or acknowledged, else tomorrow, and not
	 * before the alarm's start day; none after its end. Returns the next free number.
	 */
	private static int wakeup(Context ctx, AlarmManager am, int n, Alarm alarm, AlarmReminder reminder, Date notified, int minute)
	{
		Calendar c = Calendar.getInstance();
		long now = c.getTime().getTime();
		c.setTime(ClientUtils.minuteOfDayToday(minute));
		// Example: with minute 480 at 09:00, today's 08:00 has passed, so the wake-up moves to
		// tomorrow at 08:00. Because the test is <=, a time exactly equal to now also moves.
		if (c.getTime().getTime() <= now || ClientUtils.isToday(notified) || ClientUtils.isToday(alarm.getLastAcknowledged()))
			c.add(Calendar.DAY_OF_MONTH, 1);
		// Before the start day, the time is rebuilt from the start date plus minute minutes. A
		// start at midnight plus 480 minutes gives 08:00 on the start day.
		if (alarm.getStart() != null && c.getTime().before(alarm.getStart()))
		{
			c.setTime(alarm.getStart());
			c.add(Calendar.MINUTE, minute);
		}
		// Past the end date nothing is set and n comes back unchanged.
		if (alarm.getEnd() != null && c.getTime().after(alarm.getEnd()))
			return n;

		// The extras tell MicroAlarmReceiver which alarm fired; when the reminder extra is absent,
		// the alarm itself fired.
		Intent intent = new Intent(ctx, MicroAlarmReceiver.class);
		intent.putExtra(MicroAlarmReceiver.EXTRA_TASK, alarm.getTaskID());
		intent.putExtra(MicroAlarmReceiver.EXTRA_ALARM, alarm.getName());
		intent.putExtra(MicroAlarmReceiver.EXTRA_NOTIFICATION_MESSAGE, alarm.getMessage());
		if (reminder != null)
			intent.putExtra(MicroAlarmReceiver.EXTRA_REMINDER, reminder.getName());
		// RTC_WAKEUP fires at wall-clock time even while the device sleeps. With
		// FLAG_UPDATE_CURRENT, a reused request code n carries the new alarm's extras.
		am.set(AlarmManager.RTC_WAKEUP, c.getTime().getTime(),
				PendingIntent.getBroadcast(ctx, n, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		return n + 1;
	}
}
