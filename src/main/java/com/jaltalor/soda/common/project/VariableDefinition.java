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
 *
 * Object to hold a variable definition.
 * In XML each field is written as a child element of the VARDEF tag.
 *
 */
public class VariableDefinition implements XmlSerializable, BinarySerializable
{
    /**
     * Tag names are written as given but matched case-insensitively when read, so renaming one
     * stops stored files from loading that field.
     */
    public static final String VARIABLE_DEFINITION= "VARDEF";
    public static final String VARIABLE_DEFINITION_ID = "VID";
    public static final String VARIABLE_DEFINITION_ALIAS = "ALIAS";
    public static final String VARIABLE_DEFINITION_TYPE = "TYPE";
    public static final String VARIABLE_DEFINITION_CATEGORY_ID = "CID";
    public static final String VARIABLE_DEFINITION_MAX_INDEX = "MAXINDEX";

    // Members
    private int      m_VID;
    private String   m_alias;
    private int      m_type;
    private int      m_CID;
    private int      m_maxIndex;

    /**
     * Constructor.  This is used by the parser.
     */
    public VariableDefinition()
    {
        m_VID = 0;
        m_alias = "";
        m_type = 0;
        m_CID = 0;
        // A definition starts with one possible value, not zero. The XML writer is also given 1 as
        // this field's default, so keep the two in step.
        m_maxIndex = 1;
    }

    /**
     * Returns the variable identifier.
     * @return variable identifier.
     */
    public int getVariableID()
    {
        return m_VID;
    }

    /**
     * Sets the variable identifier.
     * @param   VID variable identifier.
     */
    public void setVariableID(int VID)
    {
        m_VID = VID;
    }

    /**
     * Returns the variable alias.
     * @return alias name.
     */
    public String getAlias()
    {
        return m_alias;
    }

    /**
     * Sets the alias.
     * @param alias variable alias.
     */
    public void setAlias(String alias)
    {
        m_alias = alias;
    }

    /**
     * Returns the variable type.
     * @return type.
     */
    public int getType()
    {
        return m_type;
    }

    /**
     * Sets the variable type
     * @param type  variable type.
     */
    public void setType(int type)
    {
        m_type = type;
    }

    /**
     * Returns the category identifier.
     * @return category identifier.
     */
    public int getCategoryID()
    {
        return m_CID;
    }

    /**
     * Sets the category identifier.
     * @param   CID category identifier
     */
    public void setCategoryID(int CID)
    {
        m_CID = CID;
    }

    /**
     * Returns the max index, or number of possible values.
     * @return integer max index.
     */
    public int getMaxIndex()
    {
        return m_maxIndex;
    }

    /**
     * Sets the max index
     * @param   maxIndex
     */
    public void setMaxIndex(int maxIndex)
    {
        m_maxIndex = maxIndex;
    }

    /**
     * Hashes on the variable identifier alone, which agrees with equals. Two definitions with the
     * same identifier but different alias or type collide as equal keys in hashed collections.
     */
    public int hashCode() {
        return m_VID;
    }

    /**
     * Customised equality check.
     * @return true if the given object is the same as this.
     */
    public boolean equals(Object obj) {
        // Only the variable identifier decides equality. Alias, type, category and max index are
        // ignored.
        boolean ret = true;
        if (this == obj) {
            ret = true;
        } else if (!(obj instanceof VariableDefinition)) {
            ret = false;
        } else {
            //if the ID is the same, assume the objects equal.
            VariableDefinition varDef = (VariableDefinition) obj;
            if (this.getVariableID() != varDef.getVariableID()) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Parse the object from the given parser.
     * @param parser the xml pull parser to read from.
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void parse(XmlPullParser parser) throws XmlPullParserException,IOException
    {
        // The parser must sit on the VARDEF start tag. Child elements may come in any order and
        // unknown ones are skipped, so extra elements do not stop a load.
        parser.require(XmlPullParser.START_TAG, null, VARIABLE_DEFINITION);
        while(parser.nextTag() == XmlPullParser.START_TAG){

            String varTag = parser.getName();
            if(varTag.equalsIgnoreCase(VARIABLE_DEFINITION_ID)){
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text. That
                // is not an IOException, so it reaches the caller unchecked.
                m_VID = Integer.parseInt(parser.nextText());
            }
            else if(varTag.equalsIgnoreCase(VARIABLE_DEFINITION_ALIAS)){
                m_alias = parser.nextText();
            }
            else if(varTag.equalsIgnoreCase(VARIABLE_DEFINITION_TYPE)){
                m_type = Integer.parseInt(parser.nextText());
            }
            else if(varTag.equalsIgnoreCase(VARIABLE_DEFINITION_CATEGORY_ID)){
                m_CID = Integer.parseInt(parser.nextText());;
            }
            else if(varTag.equalsIgnoreCase(VARIABLE_DEFINITION_MAX_INDEX)){
                m_maxIndex = Integer.parseInt(parser.nextText());;
            }
            else{
                GeneralUtils.parserSkipTag(parser);
            }

            //moves the parser onto the end tag.
            parser.require(XmlPullParser.END_TAG, null, varTag);
        }

        //moves the parser onto the final end tag.
        parser.require(XmlPullParser.END_TAG, null, VARIABLE_DEFINITION);
    }

    /**
     * Serialize the object using the serializer.
     * @param serializer the serializer to use.
     * @throws IOException
     */
    public void serialize(XmlSerializer serializer) throws IOException
    {
        serializer.startTag(null, VARIABLE_DEFINITION);

        GeneralUtils.serializeTag(serializer, VARIABLE_DEFINITION_ID,      m_VID, 0);
        GeneralUtils.serializeTag(serializer, VARIABLE_DEFINITION_ALIAS,   m_alias, "");
        GeneralUtils.serializeTag(serializer, VARIABLE_DEFINITION_TYPE,    m_type, 0);
        GeneralUtils.serializeTag(serializer, VARIABLE_DEFINITION_CATEGORY_ID, m_CID, 0);
        GeneralUtils.serializeTag(serializer, VARIABLE_DEFINITION_MAX_INDEX, m_maxIndex, 1);

        serializer.endTag(null, VARIABLE_DEFINITION);
    }

    /**
     * Serialize the object to the given output.
     * @param out the output to write to.
     * @throws IOException
     */
    public void serialize(DataOutput out, int version) throws IOException
    {
        // Fields go to a buffer first so their byte count can be written ahead of them as a length
        // prefix. For alias "ab": three 4-byte ints plus writeUTF's 2-byte length and 2 bytes of
        // text gives 16, so 16 is written before the block.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(m_VID);
        dos.writeInt(m_type);
        dos.writeInt(m_CID);
        // writeUTF throws UTFDataFormatException if the encoded alias exceeds 65535 bytes.
        dos.writeUTF(m_alias);

        // write out the data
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
        // The whole block is taken from the stream before any field is read, so the outer stream
        // always ends up just after this record.
        byte[] data = readBlock(in);

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        // Reads must follow the exact order of serialize. A block too short for these fields ends
        // in EOFException.
        m_VID = dis.readInt();
        m_type = dis.readInt();
        m_CID = dis.readInt();
        m_alias = dis.readUTF();
    }

    /**
     * Reads a length-prefixed block of bytes, growing the buffer only as data arrives.
     * @param in the input to read from.
     * @return the bytes of the block.
     * @throws IOException
     */
    private static byte[] readBlock(DataInput in) throws IOException
    {
        // A negative length is rejected. Bytes arrive in chunks of at most 4096, so a large
        // declared length on a short stream fails in readFully before that much memory is taken.
        // Example: length 10000 reads 4096, 4096, then 1808.
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Invalid block length: " + length);
        }
        // Initial capacity is capped at 4096, whatever the declared length.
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
