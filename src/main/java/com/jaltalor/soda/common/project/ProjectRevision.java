/*
 * Holds the metadata of one project revision: its number, name, creation date, owner ID and
 * username, and the IDs of its variables, categories and user-interface components. It converts
 * this to and from XML and to and from a length-prefixed binary block. XML parsing walks the child
 * elements of PROJECTREVISION, matching names without regard to case. The binary form writes the
 * fields into a buffer and puts the buffer's byte count in front, so a reader consumes exactly one
 * block. serialize(DataOutput, int) and deserialize must keep the same field order.
 */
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
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Meta-data associated with a project revision, including the IDs of the
 * project components belonging to that revision.
 */
public class ProjectRevision implements XmlSerializable, BinarySerializable
{
	/**
	 * Element names for the XML form; parse compares child names ignoring case, while serialize
	 * writes them exactly as spelled here.
	 */
	public static final String PROJECT_REVISION = "PROJECTREVISION";
	public static final String REVISION = "REVISION";
	public static final String REVISION_NAME = "REVISIONNAME";
	public static final String REVISION_CREATED = "REVISIONCREATED";
	public static final String REVISION_OWNER_ID = "REVISIONOWNERID";
	public static final String REVISION_OWNER_USERNAME = "REVISIONOWNERNAME";
	public static final String REVISION_VARIABLES = "VARIABLEID";
	public static final String REVISION_CATEGORIES = "CATEGORIESID";
	public static final String REVISION_USERINTERFACE = "USERINTERFACEID";

	private int revision		    	= 0;
	/**
	 * Stays null until it is set or read back; the binary form carries it through serializeDate
	 * and deserializeDate.
	 */
	private Date revisionCreated  	= null;
	private String revisionName = "";
	private int revisionOwnerID = 0;
	private String revisionOwnerUsername 	= "";
	
	/**
	 * Each of these three IDs is a plain int; it stays 0 unless a setter, an XML tag or the binary
	 * block gives it a value.
	 */
	private int variablesComponentID = 0;
	private int categoriesComponentID = 0;
	private int userInterfaceComponentID = 0;

	public ProjectRevision()
	{
		super();
	}

	/**
	 * @return the categoriesComponentID
	 */
	public int getCategoriesComponentID()
	{
		return categoriesComponentID;
	}

	/**
	 * @param categoriesComponentID the categoriesComponentID to set
	 */
	public void setCategoriesComponentID(int categoriesComponentID)
	{
		this.categoriesComponentID = categoriesComponentID;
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
	 * @return the revisionCreated
	 */
	public Date getRevisionCreated()
	{
		return revisionCreated;
	}

	/**
	 * @param revisionCreated the revisionCreated to set
	 */
	public void setRevisionCreated(Date revisionCreated)
	{
		this.revisionCreated = revisionCreated;
	}

	/**
	 * @return the revisionName
	 */
	public String getRevisionName()
	{
		return revisionName;
	}

	/**
	 * @param revisionName the revisionName to set
	 */
	public void setRevisionName(String revisionName)
	{
		this.revisionName = revisionName;
	}

	/**
	 * @return the revisionOwnerID
	 */
	public int getRevisionOwnerID()
	{
		return revisionOwnerID;
	}

	/**
	 * @param ownerID the revisionOwnerID to set
	 */
	public void setRevisionOwnerID(int ownerID)
	{
		revisionOwnerID = ownerID;
	}

	/**
	 * @return the revisionOwnerUsername
	 */
	public String getRevisionOwnerUsername()
	{
		return revisionOwnerUsername;
	}

	/**
	 * @param ownerUsername the revisionOwnerUsername to set
	 */
	public void setRevisionOwnerUsername(String ownerUsername)
	{
		revisionOwnerUsername = ownerUsername;
	}

	/**
	 * @return the userInterfaceComponentID
	 */
	public int getUserInterfaceComponentID()
	{
		return userInterfaceComponentID;
	}

	/**
	 * @param userInterfaceComponentID the userInterfaceComponentID to set
	 */
	public void setUserInterfaceComponentID(int userInterfaceComponentID)
	{
		this.userInterfaceComponentID = userInterfaceComponentID;
	}

	/**
	 * @return the variablesComponentID
	 */
	public int getVariablesComponentID()
	{
		return variablesComponentID;
	}

	/**
	 * @param variablesComponentID the variablesComponentID to set
	 */
	public void setVariablesComponentID(int variablesComponentID)
	{
		this.variablesComponentID = variablesComponentID;
	}

	/**
	 * The parser must sit on the PROJECTREVISION start tag, and it is left on that element's end
	 * tag. A field whose tag is absent keeps its current value, so parsing into a reused object
	 * can mix old and new data. Integer.parseInt throws NumberFormatException on text that is not
	 * a decimal integer.
	 */
	@Override
	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG,
				null,
				PROJECT_REVISION);

		// nextTag skips whitespace and returns START_TAG for each child, or END_TAG once
		// PROJECTREVISION closes, which ends the loop; any other non-whitespace content makes it
		// throw.
		while (parser.nextTag()==XmlPullParser.START_TAG)
		{
			String tagName = parser.getName();
			if (tagName.equalsIgnoreCase(REVISION))
			{
				this.revision = Integer.parseInt(parser.nextText());
			}
			else if (tagName.equalsIgnoreCase(REVISION_NAME))
			{
				this.revisionName = parser.nextText();
			}
			else if (tagName.equalsIgnoreCase(REVISION_CREATED))
			{
				// The text must be an ISO 8601 date-time, for example 2000-01-31T12:00:00Z, in the
				// form IsoDate.DATE_TIME reads.
				this.revisionCreated = IsoDate.stringToDate(parser.nextText(),IsoDate.DATE_TIME);
			}
			else if (tagName.equalsIgnoreCase(REVISION_OWNER_ID))
			{
				this.revisionOwnerID = Integer.parseInt(parser.nextText());
			}
			else if (tagName.equalsIgnoreCase(REVISION_OWNER_USERNAME))
			{
				 this.revisionOwnerUsername = parser.nextText();
			}
			else if (tagName.equalsIgnoreCase(REVISION_VARIABLES))
			{
				 this.variablesComponentID = Integer.parseInt(parser.nextText());
			}
			else if (tagName.equalsIgnoreCase(REVISION_CATEGORIES))
			{
				 this.categoriesComponentID = Integer.parseInt(parser.nextText());
			}
			else if (tagName.equalsIgnoreCase(REVISION_USERINTERFACE))
			{
				 this.userInterfaceComponentID = Integer.parseInt(parser.nextText());
			}
			else
			{
				// Unknown children are skipped, so elements this class does not know do not stop
				// the parse.
				GeneralUtils.parserSkipTag(parser);
			}
			
			// nextText and parserSkipTag both leave the parser on the child's end tag; this checks
			// that the closing tag is the same child that was opened.
			parser.require(XmlPullParser.END_TAG, null, tagName);
		}
	
	parser.require(XmlPullParser.END_TAG,
			null,
			PROJECT_REVISION);

	}
	
	/**
	 * Writes the revision number, name, owner and the three component IDs in a fixed order,
	 * although parse accepts them in any order; the creation date is carried only by the binary
	 * form.
	 */
	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, PROJECT_REVISION);
		
		GeneralUtils.serializeTag(serializer, REVISION, this.revision, 0);
		GeneralUtils.serializeCDATATag(serializer, REVISION_NAME, this.revisionName);
		GeneralUtils.serializeTag(serializer, REVISION_OWNER_ID, this.revisionOwnerID, 0);
		GeneralUtils.serializeCDATATag(serializer, REVISION_OWNER_USERNAME, this.revisionOwnerUsername);
		GeneralUtils.serializeTag(serializer, REVISION_VARIABLES, this.variablesComponentID, 0);
		GeneralUtils.serializeTag(serializer, REVISION_CATEGORIES, this.categoriesComponentID, 0);
		GeneralUtils.serializeTag(serializer, REVISION_USERINTERFACE, this.userInterfaceComponentID, 0);
	
		serializer.endTag(null, PROJECT_REVISION);
	}

    @Override
    public void serialize(DataOutput out, int version) throws IOException
    {
    	// Buffering the fields first means their total byte count is known before anything reaches
    	// out, so it can be written as the prefix.
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		dos.writeInt(this.revision);
		GeneralUtils.serializeDate(dos, this.revisionCreated);	// Revision created date
		dos.writeUTF(this.revisionName);
		dos.writeInt(this.revisionOwnerID);
		dos.writeUTF(this.revisionOwnerUsername);
		dos.writeInt(this.variablesComponentID);
		dos.writeInt(this.categoriesComponentID);
		dos.writeInt(this.userInterfaceComponentID);
		// The prefix counts only the buffered bytes, not the 4 bytes of the prefix itself.
		out.writeInt(baos.size());
		out.write(baos.toByteArray());
    }

    @Override
    public void deserialize(DataInput in) throws IOException
    {
    	// The whole block is read before any field is decoded. Bytes left at its end are ignored,
    	// and the outer stream still moves past them. A block that is too short makes a read below
    	// throw EOFException.
    	byte[] buf = readBlock(in);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
		
		this.revision = dis.readInt();
		this.revisionCreated = GeneralUtils.deserializeDate(dis);
		this.revisionName = dis.readUTF();
		this.revisionOwnerID = dis.readInt();
		this.revisionOwnerUsername = dis.readUTF();
		this.variablesComponentID = dis.readInt();
		this.categoriesComponentID = dis.readInt();
		this.userInterfaceComponentID = dis.readInt();
    }

    /**
     * Reads an int length, then exactly that many bytes, in chunks of at most 8192, so a large
     * corrupt length does not cause a large allocation up front. For example, a length of 20000 is
     * read as 8192, 8192 and 3616 bytes. A length of 0 returns an empty array, and a negative
     * length throws IOException.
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
