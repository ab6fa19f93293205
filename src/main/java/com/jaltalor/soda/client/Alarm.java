/*
 * Models a daily alarm for a task: a minute of the day, an optional date range widened to whole
 * days, an expiry, a message, and a list of reminders, with times of the last notification,
 * delivery and acknowledgement. The scheduling methods add reminder delays to the alarm's minute,
 * treating list order as firing order, to find the next event. acknowledge and reset clear the
 * notification state on the alarm and every reminder so the cycle starts again. serialize writes
 * the alarm's own fields as one length-prefixed record, then a reminder count and each reminder's
 * own record, and deserialize reads back exactly that order.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.BinarySerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class Alarm implements BinarySerializable
{
	private String m_name;
	private int m_taskID;
	private int m_minuteOfDay;
	private Date m_start = null;
	private Date m_end = null;
	private int m_expiry;
	private String m_message = "";
	private Date m_lastNotified = null;
	private Date m_lastAcknowledged = null;
	private Date m_lastDelivered = null;
	/**
	 * Holds AlarmReminder objects; getReminders hands out this same Vector, so callers that change
	 * it change the alarm's schedule and its serialized form.
	 */
	private Vector m_reminders = new Vector();
	/**
	 * Only setAckedForExpiryPeriod sets this and nothing in this class clears it; serialize does
	 * not write it, so a freshly deserialized alarm starts with false.
	 */
	private boolean m_ackedForExpiryPeriod = false;

	/**
	 * Leaves every field at its default so deserialize can fill the object from a stream.
	 */
	protected Alarm()
	{
	}

	/**
	 * Start and end stay null here, and serialize then writes false flags for both.
	 */
	public Alarm(int taskID, String name, int minuteOfDay, int expiry, String message)
	{
		m_name = name;
		m_taskID = taskID;
		m_start = null;
		m_end = null;
		m_minuteOfDay = minuteOfDay;
		m_expiry = expiry;
		m_message = message;
	}

	/**
	 * Widens the range to cover whole days: a start of 14:30 on some day becomes 00:00:00 that
	 * day, and an end at 09:10 becomes 23:59:59 on its day.
	 */
	public Alarm(int taskID, String name, Date start, Date end, int minuteOfDay, int expiry, String message)
	{
		m_name = name;
		m_taskID = taskID;
		m_minuteOfDay = minuteOfDay;
		m_expiry = expiry;
		m_message = message;

		// Calendar.getInstance uses the default time zone, so the day boundaries are local ones.
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		m_start = c.getTime();

		c.setTime(end);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		m_end = c.getTime();
	}

	public Date getEnd()
	{
		return m_end;
	}

	public int getExpiry()
	{
		return m_expiry;
	}

	public Date getLastAcknowledged()
	{
		return m_lastAcknowledged;
	}

	/**
	 * Besides stamping the acknowledgement, clearing notified and delivered and resetting each
	 * reminder makes nextRelevantMinuteOfDay return the alarm's own minute again.
	 */
	public void acknowledge()
	{
		m_lastAcknowledged = new Date();
		m_lastDelivered = null;
		m_lastNotified = null;

		for (Enumeration iter = m_reminders.elements(); iter.hasMoreElements();)
		{
			AlarmReminder reminder = (AlarmReminder) iter.nextElement();
			reminder.reset();
		}
	}
	
	public Date getLastDelivered()
	{
		return m_lastDelivered;
	}

	public void delivered()
	{
		m_lastDelivered = new Date();
	}

	public Date getLastNotified()
	{
		return m_lastNotified;
	}

	public void notified()
	{
		m_lastNotified = new Date();
	}

	public String getMessage()
	{
		return m_message;
	}

	public int getMinuteOfDay()
	{
		return m_minuteOfDay;
	}

	public String getName()
	{
		return m_name;
	}

	public Date getStart()
	{
		return m_start;
	}

	public int getTaskID()
	{
		return m_taskID;
	}

	public boolean ackedForExpiryPeriod()
	{
		return m_ackedForExpiryPeriod;
	}

	public void setAckedForExpiryPeriod()
	{
		m_ackedForExpiryPeriod = true;
	}

	public Vector getReminders()
	{
		return m_reminders;
	}

	public boolean hasReminders()
	{
		return m_reminders.size() > 0;
	}

	/**
	 * Returns true at the first reminder whose last notification ClientUtils.isToday rejects, and
	 * false when the list is empty.
	 */
	public boolean hasUndeliveredReminders()
	{
		boolean hasUndelivered = false;

		if (m_reminders.size() != 0)
		{
			for (Enumeration iter = m_reminders.elements(); iter.hasMoreElements();)
			{
				AlarmReminder reminder = (AlarmReminder) iter.nextElement();
				if (!ClientUtils.isToday(reminder.getLastNotified()))
				{
					hasUndelivered = true;
					break;
				}
			}
		}

		return hasUndelivered;
	}

	/**
	 * Worked case: minute 540 with reminders of delay 15 and 30; once the alarm and the first
	 * reminder are notified on today, the result is 540 + 30 = 570. When every reminder is
	 * notified too, Integer.MAX_VALUE signals nothing is left that day.
	 */
	public int nextRelevantMinuteOfDay(Date today)
	{
		if (ClientUtils.fakeIsToday(today, getLastNotified()))
		{
			for (Enumeration iter = m_reminders.elements(); iter.hasMoreElements();)
			{
				AlarmReminder reminder = (AlarmReminder) iter.nextElement();
				if (!ClientUtils.fakeIsToday(today, reminder.getLastNotified()))
				{
					return getMinuteOfDay() + reminder.getDelay();
				}
			}
			return Integer.MAX_VALUE;
		}
		else
		{
			return getMinuteOfDay();
		}
	}

	/**
	 * Unlike acknowledge, this keeps the last acknowledged and last delivered times and only
	 * clears notification state.
	 */
	public void reset()
	{
		m_lastNotified = null;

		for (Enumeration iter = m_reminders.elements(); iter.hasMoreElements();)
		{
			AlarmReminder reminder = (AlarmReminder) iter.nextElement();
			reminder.reset();
		}
	}

	/**
	 * With expiry 60 and reminder delays 15 and 30, the gap is 15; with no reminders it is the
	 * whole expiry, 60.
	 */
	public int minutesUntilNextEventFromAlarm()
	{
		if (getReminders().size() == 0)
		{
			return getExpiry();
		}
		else
		{
			AlarmReminder firstReminder = (AlarmReminder) getReminders().elementAt(0);
			return firstReminder.getDelay();
		}
	}

	/**
	 * Matches by equal delay, not by object, so the first entry with that delay wins. With delays
	 * 15 and 30 and expiry 60, the gap from 15 is 30 - 15 = 15 and from 30 is 60 - 30 = 30.
	 */
	public int minutesUntilNextEventFromReminder(AlarmReminder reminder)
	{
		int numReminders = getReminders().size();
		for (int i = 0; i < numReminders; i++)
		{
			AlarmReminder fromList = (AlarmReminder) getReminders().elementAt(i);
			if (fromList.getDelay() == reminder.getDelay())
			{
				if (i + 1 == numReminders)
				{
					return getExpiry() - reminder.getDelay();
				}
				else
				{
					AlarmReminder nextFromList = (AlarmReminder) getReminders().elementAt(i + 1);
					return nextFromList.getDelay() - reminder.getDelay();
				}
			}
		}

		// not found
		return 0;
	}

	/**
	 * The alarm's fields go into a buffer first so they can be written with their byte length
	 * ahead of them; the name and message must not be null, since writeUTF needs a string.
	 */
	public void serialize(DataOutput out, int version) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		dos.writeInt(m_taskID);
		dos.writeUTF(m_name);

		// Each optional date is a boolean flag followed, only when true, by its time in
		// milliseconds.
		if (m_start != null)
		{
			dos.writeBoolean(true);
			dos.writeLong(m_start.getTime());
		}
		else
		{
			dos.writeBoolean(false);
		}
		
		if (m_end != null)
		{
			dos.writeBoolean(true);
			dos.writeLong(m_end.getTime());
		}
		else
		{
			dos.writeBoolean(false);
		}
		
		dos.writeInt(m_minuteOfDay);
		dos.writeInt(m_expiry);
		dos.writeUTF(m_message);

		if (m_lastAcknowledged != null)
		{
			dos.writeBoolean(true);
			dos.writeLong(m_lastAcknowledged.getTime());
		}
		else
		{
			dos.writeBoolean(false);
		}
		if (m_lastNotified != null)
		{
			dos.writeBoolean(true);
			dos.writeLong(m_lastNotified.getTime());
		}
		else
		{
			dos.writeBoolean(false);
		}
		if (m_lastDelivered != null)
		{
			dos.writeBoolean(true);
			dos.writeLong(m_lastDelivered.getTime());
		}
		else
		{
			dos.writeBoolean(false);
		}
		// Closing flushes the data stream into the buffer before its size is taken.
		dos.close();

		out.writeInt(baos.size());
		out.write(baos.toByteArray());

		// The reminder count and records sit outside the length-prefixed block, so deserialize
		// reads them from the outer stream.
		out.writeInt(m_reminders.size());
		for (Enumeration iter = m_reminders.elements(); iter.hasMoreElements();)
		{
			AlarmReminder reminder = (AlarmReminder) iter.nextElement();
			reminder.serialize(out, version);
		}
	}

	/**
	 * Reads the length, then exactly that many bytes with readFully, and parses the fields from
	 * that buffer in the order serialize wrote them.
	 */
	public void deserialize(DataInput in) throws IOException
	{
		int len = in.readInt();
		byte[] record = new byte[len];
		in.readFully(record);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));

		m_taskID = dis.readInt();
		m_name = dis.readUTF();

		m_start = null;
		if (dis.readBoolean())
		{
			m_start = new Date(dis.readLong());
		}

		m_end = null;
		if (dis.readBoolean())
		{
			m_end = new Date(dis.readLong());
		}

		m_minuteOfDay = dis.readInt();
		m_expiry = dis.readInt();
		m_message = dis.readUTF();

		m_lastAcknowledged = null;
		if (dis.readBoolean())
		{
			m_lastAcknowledged = new Date(dis.readLong());
		}
		m_lastNotified = null;
		if (dis.readBoolean())
		{
			m_lastNotified = new Date(dis.readLong());
		}
		if (dis.readBoolean())
		{
			m_lastDelivered = new Date(dis.readLong());
		}

		int reminderCount = in.readInt();
		// Emptying the list first makes deserialize replace the reminders rather than append to
		// them.
		m_reminders.removeAllElements();
		for (int i = 0; i < reminderCount; i++)
		{
			AlarmReminder reminder = new AlarmReminder();
			reminder.deserialize(in);
			m_reminders.addElement(reminder);
		}
	}
}
