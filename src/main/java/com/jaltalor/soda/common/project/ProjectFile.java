package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.XmlSerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A project resource file identified by database file ID and revision, readable and writable both
 * as a RESOURCE XML element and as a length-prefixed binary block.
 */
public class ProjectFile implements XmlSerializable, BinarySerializable
{
	public static final String PROJECT_RESOURCE = "RESOURCE";
	public static final String PROJECT_RESOURCE_NAME = "NAME";
	public static final String PROJECT_RESOURCE_fileID		= "fileID";
	public static final String PROJECT_RESOURCE_name		= "name";
	public static final String PROJECT_RESOURCE_dynamic		= "dynamic";
	public static final String PROJECT_RESOURCE_revision	= "rev";
	public static final String PROJECT_RESOURCE_size		= "size";

	private int fileID			= 0;		//	Database file identification number
	private int revision		= 0;		//	Revision of this file.
	private String filename		= "";		//	File name (not including path) of the resource file
	private int size			= 0;		//	size of the file in bytes
	private boolean dynamic		= false;	//	Whether this file is updated dynamically

	public ProjectFile()
	{
		super();
	}

	/**
	 * @param file the file ID
	 * @param project unused
	 * @param revision the revision
	 * @param fileName the file name
	 */
	public ProjectFile(int file, int project, int revision, String fileName)
	{
		super();
		this.fileID = file;
		this.revision = revision;
		this.filename = fileName;
	}

	/**
	 * @return the fileID
	 */
	public int getFileID()
	{
		return fileID;
	}

	/**
	 * @param fileID the fileID to set
	 */
	public void setFileID(int fileID)
	{
		this.fileID = fileID;
	}

	/**
	 * @return the filename
	 */
	public String getFilename()
	{
		return filename;
	}

	/**
	 * @param filename the filename to set
	 */
	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	/**
	 * @return the size
	 */
	public int getSize()
	{
		return size;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(int size)
	{
		this.size = size;
	}

	/**
	 * @return the revision
	 */
	public int getRevision()
	{
		return revision;
	}

	/**
	 * @param revision the revision to set
	 */
	public void setRevision(int revision)
	{
		this.revision = revision;
	}

	/**
	 * @return whether this file is updated dynamically
	 */
	public boolean isDynamic()
	{
		return dynamic;
	}

	/**
	 * @param dynamic whether this file is updated dynamically
	 */
	public void setDynamic(boolean dynamic)
	{
		this.dynamic = dynamic;
	}

	/**
	 * Two files are equal when fileID and revision match; name, size and dynamic flag are not
	 * compared, so hashCode must use the same two fields.
	 */
	@Override
	public boolean equals(Object other)
	{
		boolean result = false;
		if (other instanceof ProjectFile)
		{
			ProjectFile otherFile = (ProjectFile)other;
			if ((otherFile.getFileID()==this.getFileID()) &&
				(otherFile.getRevision()==this.getRevision()))
				result = true;
		}
		return result;
	}
	
	@Override
	public int hashCode()
	{
		// Consistent with equals, since only fileID and revision are mixed in. For example, file 5
		// revision 3 hashes to 6, as does file 3 revision 5.
		return getFileID() ^ getRevision();
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#parse(org.xmlpull.v1.XmlPullParser)
	 */
	@Override
	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG,
				null,
				PROJECT_RESOURCE);
	
			// fileID, rev and size are required; a missing or non-numeric attribute throws
			// NumberFormatException from parseInt.
			this.fileID = Integer.parseInt(parser.getAttributeValue(null, PROJECT_RESOURCE_fileID));
			this.revision = Integer.parseInt(parser.getAttributeValue(null, PROJECT_RESOURCE_revision));
			this.size = Integer.parseInt(parser.getAttributeValue(null, PROJECT_RESOURCE_size));
			this.filename = parser.getAttributeValue(null, PROJECT_RESOURCE_name);
			// The dynamic attribute is optional and is only written when true, so absence means
			// false.
			String attr = parser.getAttributeValue(null, PROJECT_RESOURCE_dynamic);
			if (attr!=null)
				this.dynamic = GeneralUtils.stringToBoolean(attr);
			else
				this.dynamic = false;
		
			// Tags within the resources tag
			while (parser.nextTag()==XmlPullParser.START_TAG)
			{
				String tagName = parser.getName();
				if (tagName.equalsIgnoreCase(PROJECT_RESOURCE_NAME))
				{
					filename = parser.nextText();
				}
				else
				{
					GeneralUtils.parserSkipTag(parser);
				}
				
				// Each child must be fully consumed up to its own end tag before the next nextTag
				// call.
				parser.require(XmlPullParser.END_TAG, null, tagName);
			}
		
		parser.require(XmlPullParser.END_TAG,
				null,
				PROJECT_RESOURCE);
	
	}
	
	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, PROJECT_RESOURCE);
		serializer.attribute(null, PROJECT_RESOURCE_fileID, Integer.toString(this.fileID));
		serializer.attribute(null, PROJECT_RESOURCE_revision, Integer.toString(this.revision));
		serializer.attribute(null, PROJECT_RESOURCE_size, Integer.toString(this.size));
		// The attribute must be written before the NAME child is started, or the serializer
		// rejects it.
		if (this.dynamic == true)
		{
			serializer.attribute(null, PROJECT_RESOURCE_dynamic, GeneralUtils.booleanToString(this.dynamic));
		}
		GeneralUtils.serializeCDATATag(serializer, PROJECT_RESOURCE_NAME, this.filename);
		serializer.endTag(null, PROJECT_RESOURCE);
	}

    /**
     * The record is buffered first so its byte length can be written ahead of it, letting readers
     * skip or bound it. Version 1 adds two null date placeholders.
     */
    @Override
    public void serialize(DataOutput out, int version) throws IOException
    {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		dos.writeInt(this.fileID);
		// A zero keeps the slot of the obsolete project ID so the field offsets stay unchanged.
		dos.writeInt(0);	// Obsolete - project ID
		dos.writeInt(this.revision);
		dos.writeUTF(this.filename);
		if (version==1)
		{
			GeneralUtils.serializeDate(dos, null);				// Creation date
			GeneralUtils.serializeDate(dos, null);				// Start date
		}
    	dos.writeInt(this.size);
    	dos.writeBoolean(this.dynamic);
		
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
    }

    @Override
    public void deserialize(DataInput in) throws IOException
    {
    	// Reading works on a copy of exactly one block, so trailing optional fields can be
    	// detected with available() without consuming the next record.
    	byte[] buf = readBlock(in);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
		
		this.fileID = dis.readInt();
		dis.readInt();	// Read past obsolete "projectID" property
    	this.revision = dis.readInt();
		this.filename = dis.readUTF();
		// Version 1 blocks hold two date placeholders (9 bytes each) before the size and flag.
		if (dis.available()>5)
		{
			GeneralUtils.deserializeDate(dis);
			GeneralUtils.deserializeDate(dis);
		}
		// Older blocks may end after the name, leaving size and dynamic at their current values.
		if (dis.available()>0)
			this.size = dis.readInt();
		if (dis.available()>0)
			this.dynamic = dis.readBoolean();
    }

    /**
     * Reads an int length and then that many bytes. A negative length is rejected, and the buffer
     * grows in 8 KB chunks so a corrupt large length fails at end of stream without allocating the
     * whole amount up front.
     */
    private static byte[] readBlock(DataInput in) throws IOException
    {
    	int length = in.readInt();
    	if (length<0)
    		throw new IOException("Invalid block length: " + length);
    	byte[] chunk = new byte[Math.min(length, 8192)];
    	ByteArrayOutputStream baos = new ByteArrayOutputStream(chunk.length);
    	int remaining = length;
    	while (remaining>0)
    	{
    		int n = Math.min(remaining, chunk.length);
    		in.readFully(chunk, 0, n);
    		baos.write(chunk, 0, n);
    		remaining -= n;
    	}
    	return baos.toByteArray();
    }
}
