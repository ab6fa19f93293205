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
 * Class for representing an image element of the form
 */
public class ImageComponent
implements FormComponent
{
	// strings for serialization
	public static final String IMAGE_TAG = "IMAGE";
	/**
	 * Lowercase attribute name, unlike the uppercase element tag.
	 */
	public static final String IMAGE_FILEID = "fileID";
	
	// fields
	private int m_fileID = 0;

	/**
	 * Class Constructor
	 */
	public ImageComponent() {}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.project.FormComponent#getComponentType()
	 */
	public int getComponentType() { return 4; }
	
	/**
	 * Get the FileID of this component
	 * @return the file ID
	 */
	public int getFileID(){ return m_fileID; }
	/**
	 * Set the FileID of this component
	 * @param fileID the file ID
	 */
	public void setFileID(int fileID){ m_fileID = fileID; }
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#parse(org.xmlpull.v1.XmlPullParser)
	 */
	public void parse(XmlPullParser parser) 
		throws XmlPullParserException, IOException 
	{
		// <IMAGE fileID=""/>
		
		// required <IMAGE> tag
		parser.require(XmlPullParser.START_TAG, null, IMAGE_TAG);

		// A missing fileID attribute yields null and Integer.parseInt throws
		// NumberFormatException.
		m_fileID = Integer.parseInt(parser.getAttributeValue(null, IMAGE_FILEID));
		// A single next() must land on the end tag, so the element has to be empty; any text or
		// whitespace inside fails the require below.
		parser.next();
		
		// required </IMAGE> end tag
		parser.require(XmlPullParser.END_TAG, null, IMAGE_TAG);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#serialize(org.xmlpull.v1.XmlSerializer)
	 */
	public void serialize(XmlSerializer serializer) throws IOException  {
		serializer.startTag(null, IMAGE_TAG);
		serializer.attribute(null, IMAGE_FILEID, Integer.toString(getFileID()));
		serializer.endTag(null, IMAGE_TAG);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.FormComponent#serialize(java.io.DataOutput, int)
	 */
	public void serialize(DataOutput out, int version) throws IOException
	{
		// write out the fields length in bytes followed by the 
		//  contents of the fields
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Segment holds only the 4-byte file ID, so the written length is 4.
		DataOutputStream dos = new DataOutputStream(baos);
		// fileID
		dos.writeInt(m_fileID);
		
		// write out this current segment
		out.writeInt(baos.size());
		// Length prefix lets readers skip or fully read the segment as a unit.
		out.write(baos.toByteArray());
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.FormComponent#deserialize(java.io.DataInput)
	 */
	public void deserialize(DataInput in) throws IOException
	{
		byte [] serializedFields;
		ByteArrayInputStream bais;
		DataInputStream dis;
		int lengthInBytes;
		
		// read in the serialized fields
		lengthInBytes = in.readInt();
		
		// read in the entire serialized image fields
		serializedFields = readSegment(in, lengthInBytes);
		bais = new ByteArrayInputStream(serializedFields);
		// Bytes beyond the first int in the segment are ignored, so longer segments still parse.
		dis = new DataInputStream(bais);
		
		// now read in the fields
		// fileID
		m_fileID = dis.readInt();
	}

	/**
	 * Read a segment of the given length, growing the buffer only as data arrives
	 */
	private static byte[] readSegment(DataInput in, int length) throws IOException
	{
		if ( length < 0 )
			throw new IOException("Invalid segment length: " + length);
		// Chunk size capped at 8192 so allocation follows bytes actually received.
		byte [] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream segment = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while ( remaining > 0 ) {
			int n = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, n);
			segment.write(chunk, 0, n);
			remaining -= n;
		}
		return segment.toByteArray();
	}
}
