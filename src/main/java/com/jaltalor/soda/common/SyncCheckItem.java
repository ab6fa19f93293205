/*
 * Carries two boolean flags, an int frequency and an update URL, exposed through getters and
 * setters. serialize writes them as a fixed binary record and deserialize reads that record back.
 */
package com.jaltalor.soda.common;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class SyncCheckItem implements BinarySerializable
{
	private boolean m_missingMessages;
	private boolean m_missingProjects;
	private int m_frequency;
	/**
	 * Starts as an empty string, so isAppUpdateURL returns false until a non-empty URL is set.
	 */
	private String m_appUpdateURL;
	
	
	public SyncCheckItem()
	{
		m_missingMessages = false;
		m_missingProjects = false;
		m_frequency = 600000; //10 minutes
		m_appUpdateURL = "";
		
	}
	
	public boolean isMissingMessages()
	{
		return m_missingMessages;
	}
	
	public void setMissingMessages(boolean missing)
	{
		m_missingMessages = missing;
	}
	
	public boolean isMissingProjects()
	{
		return m_missingProjects;
	}
	
	public void setMissingProjects(boolean missing)
	{
		m_missingProjects = missing;
	}
	
	public String getAppUpdateURL()
	{
		return m_appUpdateURL;
	}
	
	public void setAppUpdateURL(String url)
	{
		m_appUpdateURL = url;
	}
	
	public int getFrequency()
	{
		return m_frequency;
	}
	
	public void setFrequency(int frequency)
	{
		m_frequency = frequency;
	}
	
	public boolean isAppUpdateURL()
	{
		return (m_appUpdateURL != null && m_appUpdateURL.length() > 0);
	}
	
	/**
	 * True only when all three conditions hold. For example, both flags true with a URL of ""
	 * gives false.
	 */
	public boolean isAllSet()
	{
		return (m_missingMessages && m_missingProjects && isAppUpdateURL());
	}

	/**
	 * Field order must match deserialize: boolean, boolean, int, then a modified-UTF string, and
	 * the version argument does not change this layout. writeUTF needs a non-null URL.
	 */
	@Override
	public void serialize(DataOutput out, int version) throws IOException
	{
		out.writeBoolean(m_missingMessages);
		out.writeBoolean(m_missingProjects);
		out.writeInt(m_frequency);
		out.writeUTF(m_appUpdateURL);
	}

	@Override
	public void deserialize(DataInput in) throws IOException
	{
		m_missingMessages = in.readBoolean();
		m_missingProjects = in.readBoolean();
		m_frequency = in.readInt();
		m_appUpdateURL = in.readUTF();
	}

}
