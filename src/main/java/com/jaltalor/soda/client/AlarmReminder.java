/*
 * Represents one reminder of an alarm: a name, a delay in minutes that Alarm adds to its minute of
 * day, and the time it was last notified. notified stamps the current time and reset clears it,
 * and the pair of serialize and deserialize methods writes and reads name, delay and optional time
 * as one length-prefixed record.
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
import java.util.Date;

public class AlarmReminder implements BinarySerializable
{
	private String m_name;
	private int m_delay;
	private Date m_lastNotified;

	/**
	 * Leaves fields empty for deserialize to fill, as Alarm.deserialize does for each record.
	 */
	protected AlarmReminder()
	{
	}

	public AlarmReminder(String name, int delay)
	{
		m_name = name;
		m_delay = delay;
	}

	public int getDelay()
	{
		return m_delay;
	}

	public String getName()
	{
		return m_name;
	}

	public Date getLastNotified()
	{
		return m_lastNotified;
	}

	public void notified()
	{
		m_lastNotified = new Date();
	}

	/**
	 * Called by Alarm.acknowledge and Alarm.reset so the reminder counts as not yet notified.
	 */
	public void reset()
	{
		m_lastNotified = null;
	}

	public void serialize(DataOutput out, int version) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		dos.writeUTF(m_name);
		dos.writeInt(m_delay);
		// A boolean flag precedes the time, so a null time writes the flag alone.
		if (m_lastNotified != null)
		{
			dos.writeBoolean(true);
			dos.writeLong(m_lastNotified.getTime());
		}
		else
		{
			dos.writeBoolean(false);
		}
		dos.close();

		out.writeInt(baos.size());
		out.write(baos.toByteArray());
	}

	public void deserialize(DataInput in) throws IOException
	{
		// The length prefix lets the whole record be taken with readFully before parsing it.
		int len = in.readInt();
		byte[] record = new byte[len];
		in.readFully(record);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));

		m_name = dis.readUTF();
		m_delay = dis.readInt();
		m_lastNotified = null;
		if (dis.readBoolean())
		{
			m_lastNotified = new Date(dis.readLong());
		}
	}
}
