/*
 * Holds one audio file reference as a form component and converts it to and from XML and a binary
 * stream. In XML it is a single empty AUDIO element whose fileID attribute carries the number. In
 * binary it is a length-prefixed block. readBlock reads that block back in full before the field
 * is decoded, so the outer stream stays aligned with whatever record follows.
 */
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

public class AudioComponent implements FormComponent
{
    public static final String AUDIO_TAG = "AUDIO";
    public static final String AUDIO_FILEID = "fileID";
    
    private int m_fileID = 0;
    
    /**
     * @return the component type
     */
    public int getComponentType()
    {
        return FormComponent.COMPONENT_TYPE_AUDIO;
    }
    
    public int getFileID()
    {
        return m_fileID;
    }
   
    public void setFileID(int fileID)
    {
        m_fileID = fileID;
    }
    
    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.XmlSerializable#parse(org.xmlpull.v1.XmlPullParser)
     */
    public void parse(XmlPullParser p) throws XmlPullParserException, IOException
    {
        p.require(XmlPullParser.START_TAG, null, AUDIO_TAG);
        // Integer.parseInt throws NumberFormatException when the attribute is absent or is not a
        // decimal integer, such as "abc".
        m_fileID = Integer.parseInt(p.getAttributeValue(null, AUDIO_FILEID));
        // Moves straight to the closing tag, so the element must be empty; any text or whitespace
        // between the tags makes the following require fail.
        p.next();
        p.require(XmlPullParser.END_TAG, null, AUDIO_TAG);
    }

    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.XmlSerializable#serialize(org.xmlpull.v1.XmlSerializer)
     */
    public void serialize(XmlSerializer s) throws IOException
    {
        s.startTag(null, AUDIO_TAG);
        s.attribute(null, AUDIO_FILEID, Integer.toString(m_fileID));
        s.endTag(null, AUDIO_TAG);
    }

    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.BinarySerializable#serialize(java.io.DataOutput, int)
     */
    public void serialize(DataOutput out, int version) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(m_fileID);
       
        // The field is written to a side buffer first so its size is known up front: for fileID 7
        // the output is the length 4 followed by the bytes 00 00 00 07.
        out.writeInt(baos.size());
        out.write(baos.toByteArray());
        
    }

    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.BinarySerializable#deserialize(java.io.DataInput)
     */
    public void deserialize(DataInput in) throws IOException
    {
        // Size-prefixed block holding the component fields
        byte[] componentBytes = readBlock(in);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(componentBytes));
        
        // Any bytes in the block after the first int are ignored; a block shorter than four bytes
        // makes readInt throw EOFException.
        m_fileID = dis.readInt();
    }

    private static byte[] readBlock(DataInput in) throws IOException
    {
        // Rejects negative lengths, then copies at most 8192 bytes per pass, so memory grows only
        // as data actually arrives. A length of 20000 is read as 8192, 8192 and 3616; a length of
        // 0 returns an empty array. readFully throws EOFException if the stream ends early.
        int length = in.readInt();
        if (length < 0) throw new IOException("Invalid block length: " + length);
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0)
        {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }
}
