package com.jaltalor.soda.common.project;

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
 *
 * Object to hold video file component information.
 * The following is the XML schema definition for this object:
 *
 *  <xs:complexType name="VideoComponent">
 *      <xs:complexContent>
 *        <xs:extension base="FormComponent">
 *           <xs:element name="VIDEO" type="None"/>
 *           <xs:attribute name="fileID" type="xs:integer"/>
 *        </xs:extension>
 *      </xs:complexContent>
 *  </xs:complexType>
 *
 */
public class VideoComponent implements FormComponent
{
	public static final String VIDEO_TAG = "VIDEO";
	public static final String VIDEO_FILEID = "fileID";

	private int	  m_fileID;		// video file identifier

	/**
	 * Constructor.  This is used by the parser.
	 */
	public VideoComponent()
	{
	    m_fileID = 0;
	}

    /**
     * Returns the component type for this object.
     * @return the video component type.
     */
	public int getComponentType()
	{
		// Component type 5 marks video components and must differ from the other component types.
		return 5;
	}

	/*
	 * Returns the video file identifier.
	 * @return the video file identifier
	 */
	public int getFileID()
	{
		return m_fileID;
	}

	/**
	 * Sets the video file identifier
	 * @param fileID  video file identifier
	 */
	public void setFileID(int fileID)
	{
		m_fileID = fileID;
	}

    /**
     * Parse the object from the given parser.
     * @param parser the xml pull parser to read from.
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void parse(XmlPullParser parser) throws XmlPullParserException,IOException
    {
    	parser.require( XmlPullParser.START_TAG, null, VIDEO_TAG );

    	// load the file id attribute
        m_fileID = Integer.parseInt(parser.getAttributeValue(null, VIDEO_FILEID));

		// VIDEO must be an empty element. Any text, whitespace or child before the end tag makes
		// the require below fail.
		parser.next();		// eat away the end tag...
        parser.require( XmlPullParser.END_TAG, null, VIDEO_TAG );
    }

    /**
     * Serialize the object using the serializer.
     * @param serializer the serializer to use.
     * @throws IOException
     */
    public void serialize(XmlSerializer serializer) throws IOException
    {
    	serializer.startTag(null, VIDEO_TAG );
    	serializer.attribute(null, VIDEO_FILEID, Integer.toString(m_fileID) );
    	serializer.endTag(null, VIDEO_TAG );
    }

    /**
     * Serialize the object to the given output.
     * @param out the output to write to.
     * @throws IOException
     */
    public void serialize(DataOutput out, int version) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // The block is one 4-byte int, so the record is 8 bytes: length 4, then the identifier.
        dos.writeInt(m_fileID);
        out.writeInt(baos.size());
        out.write(baos.toByteArray());
    }

    /**
     * De-serialise the object to the given input.
     * @param in the input to read from.
     * @throws IOException
     */
    public void deserialize(DataInput in) throws IOException
    {
        // The whole block is consumed, so bytes beyond the first four are skipped and the stream
        // stays aligned on the next record.
        byte[] data = readBlock(in);

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        m_fileID = dis.readInt();
    }

    /**
     * Reads a length-prefixed block of bytes, growing the buffer only as data arrives.
     * @param in the input to read from.
     * @return the bytes of the block.
     * @throws IOException
     */
    private static byte[] readBlock(DataInput in) throws IOException
    {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Invalid block length: " + length);
        }
        ByteArrayOutputStream block = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] buffer = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            int count = Math.min(remaining, buffer.length);
            in.readFully(buffer, 0, count);
            block.write(buffer, 0, count);
            remaining -= count;
        }
        return block.toByteArray();
    }
}
