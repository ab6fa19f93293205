/*
 * Holds a survey project's ID, name, owner, created and modified dates, external ID and an
 * optional logo file, and converts them to and from two forms: an XML element with named child
 * tags, and a binary record. In the binary record the scalar fields sit in one segment prefixed by
 * its byte length, followed by a boolean flag and, when it is set, the logo file's own record.
 * deserialize must read in exactly the order serialize writes. Neither format writes
 * projectBackcheck or headerLayoutVersion, so they live only in memory.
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
 * Class for maintaining active surveys. Encapsulates the basic 
 * information about a survey.  
 */
public class Project 
implements XmlSerializable, BinarySerializable
{
	// strings to identify the xml tags
	public static final String PROJECT = "PROJECT";
	/**
	 * Child tag names for the XML form; parse matches them case-insensitively, so lower-case tags
	 * are also accepted.
	 */
	public static final String PROJECT_ID = "PID";
	public static final String PROJECT_NAME = "NAME";
	public static final String PROJECT_OWNER_ID = "OWNERID";
	public static final String PROJECT_OWNER_USERNAME = "OWNERNAME";
	public static final String PROJECT_CREATED = "CREATED";
	public static final String PROJECT_MODIFIED = "MODIFIED";
	public static final String PROJECT_EXTERNAL_ID = "EXTERNALID";
	
	public static final short BACKCHECK_STATUS_DISABLED = 0;
	public static final short BACKCHECK_STATUS_THRESHOLD = 1;
	public static final short BACKCHECK_STATUS_CRITERIA_RULE = 2;
	public static final short BACKCHECK_STATUS_PAUSED = 9;
	
	public static final short BACKCHECK_REVIEW_AUTO_ACCEPT = 1;
	public static final short BACKCHECK_REVIEW_REQUIRES_REVIEW = 2;
	
	// fields
	private int				projectID;
	private String			projectName;
	private int				projectOwnerID;
	private String			projectOwnerUsername;
	private Date			projectCreated;
	private Date			projectModified;
	
	private String			projectExternalID;
	private ProjectFile		projectLogoFile;
	private int 			projectBackcheck;
	
	// this value is not serialized
	private Integer			headerLayoutVersion;
	
	/**
	 * Name and owner username start as null, and DataOutputStream.writeUTF throws
	 * NullPointerException on null, so both must be set before the binary serialize is called.
	 */
	public Project() { 
		projectID = 0;
		projectName = null;
		projectOwnerID = 0;
		projectOwnerUsername = null;
		projectCreated = null;
		projectModified = null;
		projectExternalID = "";
		projectLogoFile = null;
		projectBackcheck = 0;
		headerLayoutVersion = null;
	}
	
	public String getProjectExternalID() { return projectExternalID; }
	public void setProjectExternalID(String projectExternalID) { this.projectExternalID = projectExternalID; }
	
	public Date getProjectCreated() { return projectCreated; }
	public void setProjectCreated(Date projectCreated) { this.projectCreated = projectCreated; }
	
	public int getProjectID() { return projectID; }
	public void setProjectID(int projectID) { this.projectID = projectID; }
	
	public Date getProjectModified() { return projectModified; }
	public void setProjectModified(Date projectModified) { this.projectModified = projectModified; }
	
	public String getProjectName() { return projectName; }
	public void setProjectName(String projectName) { this.projectName = projectName; }
	
	public int getProjectOwnerID() { return projectOwnerID; }
	public void setProjectOwnerID(int projectOwnerID) { this.projectOwnerID = projectOwnerID; }

	public String getProjectOwnerUsername() { return projectOwnerUsername; }
	public void setProjectOwnerUsername(String projectOwnerUsername) { this.projectOwnerUsername = projectOwnerUsername; }

	public ProjectFile getProjectLogoFile() { return projectLogoFile; }
	public void setProjectLogoFile(ProjectFile projectLogoFile) { this.projectLogoFile = projectLogoFile; }

	public int getProjectBackcheck() { return projectBackcheck; }
	public void setProjectBackcheck(int projectBackcheck) { this.projectBackcheck = projectBackcheck; }
	
	public Integer getHeaderLayoutVersion() { return headerLayoutVersion; }
	public void setHeaderLayoutVersion(Integer headerLayoutVersion) { this.headerLayoutVersion = headerLayoutVersion; }
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#parse(org.xmlpull.v1.XmlPullParser)
	 */
	public void parse(XmlPullParser parser) 
		throws XmlPullParserException, IOException 
	{
		// <PROJECT><PID>0</PID><NAME></NAME></PROJECT>
		String	elementName;
		// Holds a RESOURCE element while it is parsed; if several RESOURCE elements appear, the
		// last one becomes the logo file.
		ProjectFile projectFile;
		
		// required <PROJECT> tag
		parser.require(parser.START_TAG, null, PROJECT);
		
		// the next token should be the start tag
		// format is <TAG></TAG>
		while ( parser.nextTag() == parser.START_TAG ) {
			// nextTag returns END_TAG once the children run out, which ends the loop on the
			// closing PROJECT tag; children may appear in any order.
			elementName = parser.getName();
			
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, which
			// aborts the whole parse.
			if ( elementName.equalsIgnoreCase(PROJECT_ID) )
				projectID = Integer.parseInt(parser.nextText());
			else if ( elementName.equalsIgnoreCase(PROJECT_NAME) )
				projectName = parser.nextText();
			else if ( elementName.equalsIgnoreCase(PROJECT_OWNER_USERNAME) )
				projectOwnerUsername = parser.nextText();
			else if ( elementName.equalsIgnoreCase(PROJECT_OWNER_ID) )
				projectOwnerID = Integer.parseInt(parser.nextText());
			else if ( elementName.equalsIgnoreCase(PROJECT_CREATED) )
				projectCreated = IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
			else if ( elementName.equalsIgnoreCase(PROJECT_MODIFIED) )
				projectModified = IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
			else if ( elementName.equalsIgnoreCase(PROJECT_EXTERNAL_ID) ) 
				projectExternalID = parser.nextText();
			else if ( elementName.equalsIgnoreCase("RESOURCE") ) {
				// create, parse, and add this file's meta data
				projectFile = new ProjectFile();
				projectFile.parse(parser);
				projectLogoFile = projectFile;
			}
			else 
				GeneralUtils.parserSkipTag(parser);

			// Each branch above is expected to leave the parser on this child's end tag; otherwise
			// require throws XmlPullParserException.
			parser.require(parser.END_TAG, null, elementName);
		}

		// required </PROJECT> end tag
		parser.require(parser.END_TAG, null, PROJECT);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#serialize(org.xmlpull.v1.XmlSerializer)
	 */
	public void serialize(XmlSerializer serializer) 
	throws IOException 
	{
		// <PROJECT><PID>0</PID><NAME></NAME></PROJECT>
		serializer.startTag(null, PROJECT);
		GeneralUtils.serializeTag(serializer, PROJECT_ID, projectID, 0);
		GeneralUtils.serializeCDATATag(serializer, PROJECT_NAME, projectName);
		GeneralUtils.serializeCDATATag(serializer, PROJECT_OWNER_USERNAME, projectOwnerUsername);
		GeneralUtils.serializeTag(serializer, PROJECT_OWNER_ID, projectOwnerID, 0);
		GeneralUtils.serializeTag(serializer, PROJECT_CREATED, projectCreated);
		GeneralUtils.serializeTag(serializer, PROJECT_MODIFIED, projectModified);
		GeneralUtils.serializeCDATATag(serializer, PROJECT_EXTERNAL_ID, projectExternalID);
		// The logo is written only when present, so a project without one produces no RESOURCE
		// child.
		if ( projectLogoFile != null )
			projectLogoFile.serialize(serializer);
		serializer.endTag(null, PROJECT);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.BinarySerializable#serialize(java.io.DataOutput, int)
	 */
	public void serialize(DataOutput out, int version) 
	throws IOException 
	{
		// write out the fields length in bytes followed by the 
		//  contents of the fields
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Fields go to a memory buffer first so their total byte length is known and can be
		// written ahead of them. For example, projectID takes 4 bytes and a name of "A" takes 3 (a
		// 2-byte length plus one UTF-8 byte). writeUTF throws UTFDataFormatException if a string
		// encodes to more than 65535 bytes.
		DataOutputStream dos = new DataOutputStream(baos);
		// projectID
		dos.writeInt(projectID);
		// projectName
		dos.writeUTF(projectName);
		// projectOwnerID
		dos.writeInt(projectOwnerID);
		// projectOwnerName
		dos.writeUTF(projectOwnerUsername);
		// creation Date
		GeneralUtils.serializeDate(dos, projectCreated);
		// modified Date
		GeneralUtils.serializeDate(dos, projectModified);
		// external ID
		dos.writeUTF(projectExternalID);
		
		// write out this current segment
		out.writeInt(baos.size());
		// The logo flag and the logo record are written after the segment, so the length prefix
		// does not count them.
		out.write(baos.toByteArray());
		
		// logo file
		if ( projectLogoFile != null ) {
			out.writeBoolean(true);
			projectLogoFile.serialize(out, version);
		}
		else 
			out.writeBoolean(false);
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.BinarySerializable#deserialize(java.io.DataInput)
	 */
	public void deserialize(DataInput in) throws IOException
	{
		// Reads the fields in the same order the binary serialize writes them.
		byte [] buf;
		ByteArrayInputStream bais;
		DataInputStream dis;
		int lengthInBytes;
		boolean hasLogoFile;
		
		// read in the serialized fields
		lengthInBytes = in.readInt();
		
		// read in the entire serialized project fields
		buf = readSegment(in, lengthInBytes);
		bais = new ByteArrayInputStream(buf);
		dis = new DataInputStream(bais);
		
		// Fields come from the in-memory copy, not from the stream, so any bytes left in a segment
		// after the external ID are ignored instead of being read as the logo flag.
		projectID = dis.readInt();
		projectName = dis.readUTF();
		projectOwnerID = dis.readInt();
		projectOwnerUsername = dis.readUTF();
		projectCreated = GeneralUtils.deserializeDate(dis);
		projectModified = GeneralUtils.deserializeDate(dis);
		projectExternalID = dis.readUTF();
		
		// The flag is read from the outer stream right after the segment. When it is false,
		// projectLogoFile keeps whatever value it had before; it is not set to null.
		hasLogoFile = in.readBoolean();
		if ( hasLogoFile ) {
			projectLogoFile = new ProjectFile();
			projectLogoFile.deserialize(in);
		}
	}

	/**
	 * Read a segment of the given length, growing the buffer only as data arrives
	 */
	private static byte[] readSegment(DataInput in, int length) throws IOException
	{
		// A negative length can only come from corrupt or truncated input, so it is rejected
		// before any buffer is allocated.
		if ( length < 0 )
			throw new IOException("Invalid segment length: " + length);
		// The chunk is capped at 8192 bytes so that a large stated length does not allocate its
		// full size before the data exists. For a length of 20000 the loop reads 8192, 8192 and
		// then 3616 bytes. For a length of zero the chunk is empty, the loop is skipped and an
		// empty array is returned.
		byte [] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream segment = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while ( remaining > 0 ) {
			int n = Math.min(remaining, chunk.length);
			// readFully throws EOFException if the stream ends before n bytes arrive, so a
			// truncated segment fails here and never returns partial data.
			in.readFully(chunk, 0, n);
			segment.write(chunk, 0, n);
			remaining -= n;
		}
		return segment.toByteArray();
	}
}
