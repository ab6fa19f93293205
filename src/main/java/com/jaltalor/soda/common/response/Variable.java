/*
 * Stores one variable's identifier, index, missing code, type, off-path flag, upload flag, file ID
 * and a value kept as a string. Typed getters parse that string on each call and typed setters
 * format it, so the stored text is the only copy of the value. The object reads and writes itself
 * as a VAR element and as a length-prefixed binary record, and the binary reader tolerates records
 * that lack the trailing upload flag and file ID. isAnswered combines the missing code and the
 * off-path flag.
 */
package com.jaltalor.soda.common.response;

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

public class Variable implements XmlSerializable, BinarySerializable {

    public final static String RESPONSE_VARIABLE = "VAR";

    public final static String RESPONSE_VARIABLE_ATTRIBUTE_ID = "id";

    public final static String RESPONSE_VARIABLE_ATTRIBUTE_INDEX = "idx";

    public final static String RESPONSE_VARIABLE_ATTRIBUTE_MISSING =
            "mis";

    public final static String RESPONSE_VARIABLE_ATTRIBUTE_OFFPATH =
            "offpath";

    public final static String RESPONSE_VARIABLE_ATTRIBUTE_TYPE = "t";

    public final static String RESPONSE_VARIABLE_ATTRIBUTE_FID = "fid";

    public final static String RESPONSE_VARIABLE_ID = "VID";

    public final static String RESPONSE_VARIABLE_TYPE = "TYPE";

    public final static String RESPONSE_VARIABLE_INDEX = "INDEX";

    public final static String RESPONSE_VARIABLE_VALUE = "VALUE";

    public final static String RESPONSE_VARIABLE_MISSING = "MISSING";

    public final static String RESPONSE_VARIABLE_OFFPATH = "OFFPATH";

    private int m_VID = 0;

    /**
     * Defaults to 1, and serialize leaves out the idx attribute while it holds that value.
     */
    private int m_index = 1;

    /**
     * Starts at -1, which isAnswered treats as unanswered because it requires exactly 0; the mis
     * attribute is written only when the code differs from -1.
     */
    private int m_missing = -1;

    /**
     * Type 2 changes how the value is laid out in XML: a nested CDATA VALUE element instead of
     * plain text.
     */
    private int m_type = 0;

    private boolean m_offpath = false;

    private String m_value = "";

    /**
     * Carried only in the binary record; the XML form neither writes nor reads it.
     */
    private boolean m_isFileUploaded = false;

    private int m_fID = 0;

    public Variable() {
    }

    public int getVariableID() {
        return m_VID;
    }

    public void setVariableID(int VID) {
        m_VID = VID;
    }

    public int getType() {
        return m_type;
    }

    public void setType(int type) {
        m_type = type;
    }

    public int getIndex() {
        return m_index;
    }

    public void setIndex(int index) {
        m_index = index;
    }

    public boolean isFileUploaded() {
        return m_isFileUploaded;
    }

    public void setFileUploaded(boolean isUploaded) {
        m_isFileUploaded = isUploaded;
    }

    public int getFileID() {
        return m_fID;
    }

    public void setFileID(int m_fID) {
        this.m_fID = m_fID;
    }

    public String asString() {
        return m_value;
    }

    /**
     * An empty value reads as 0; any other non-numeric text throws NumberFormatException.
     */
    public int asInt() throws NumberFormatException {
        return (m_value.length() == 0) ? 0 : Integer.parseInt(m_value);
    }

    /**
     * Empty text and a lone minus sign both read as 0. Commas become dots before parsing, so "3,5"
     * gives 3.5, while "1,234,5" becomes "1.234.5" and throws.
     */
    public double asDouble() throws NumberFormatException {
        return (m_value.length() == 0 || (m_value.length() == 1 && m_value.charAt(0) == '-')) ?
                0d : Double.parseDouble(m_value.replace(',','.'));
    }

    public long asLong() throws NumberFormatException {
        return (m_value.length() == 0) ? 0 : Long.parseLong(m_value);
    }

    public SetVariable asSetVariable() throws SetFormatException, NumberFormatException {
        return SetVariable.parseSet(m_value);
    }

    public RankVariable asRankVariable() throws SetFormatException, NumberFormatException {
        return RankVariable.parseRank(m_value);
    }

    public GPSVariable asGPSVariable() throws NumberFormatException {
        return GPSVariable.parseGPS(m_value);
    }

    /**
     * An empty value yields a fixed Date built from a constant millisecond count instead of null;
     * other text is parsed in the same IsoDate DATE_TIME form that setValue(Date) writes.
     */
    public Date asDate() {
        return (m_value.length() == 0) ? new Date(353614784L) : IsoDate.stringToDate(
                m_value, IsoDate.DATE_TIME);
    }

    public void setValue(String value) {
        m_value = value;
    }

    public void setValue(int value) {
        m_value = Integer.toString(value);
    }

    /**
     * Double.toString always uses a dot, which asDouble reads back unchanged.
     */
    public void setValue(double value) {
        m_value = Double.toString(value);
    }

    public void setValue(long value) {
        m_value = Long.toString(value);
    }

    /**
     * The object-typed setters reject null with IllegalArgumentException and leave the current
     * value unchanged.
     */
    public void setValue(SetVariable setVar) throws IllegalArgumentException {
        if (setVar == null) {
            throw new IllegalArgumentException(
                    "Variable.setValue() SetVariable cannot be null");
        }
        m_value = setVar.toString();
    }

    public void setValue(RankVariable rankVar) throws IllegalArgumentException {
        if (rankVar == null) {
            throw new IllegalArgumentException(
                    "Variable.setValue() RankVariable cannot be null");
        }
        m_value = rankVar.toString();
    }

    public void setValue(GPSVariable gpsVar) throws IllegalArgumentException {
        if (gpsVar == null) {
            throw new IllegalArgumentException(
                    "Variable.setValue() GPSVariable cannot be null");
        }
        m_value = gpsVar.toString();
    }

    public void setValue(Date date) throws IllegalArgumentException {
        if (date == null) {
            throw new IllegalArgumentException(
                    "Variable.setValue() Date cannot be null");
        }
        m_value = IsoDate.dateToString(date, IsoDate.DATE_TIME);
    }

    public boolean isAnswered() {
        return ((getMissing() == 0) && !getOffpath());
    }

    public int getMissing() {
        return m_missing;
    }

    public void setMissing(int missing) {
        m_missing = missing;
    }

    public boolean getOffpath() {
        return m_offpath;
    }

    public void setOffpath(boolean offpath) {
        m_offpath = offpath;
    }

    /**
     * Optional attributes that are absent leave their fields untouched rather than reset, so
     * parsing into a reused object keeps its earlier missing code, index, off-path flag and file
     * ID.
     */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, RESPONSE_VARIABLE);
        // The id and t attributes are required: when either is absent, getAttributeValue returns
        // null and Integer.parseInt throws NumberFormatException.
        m_VID = Integer.parseInt(parser.getAttributeValue(
                null, RESPONSE_VARIABLE_ATTRIBUTE_ID));
        m_type = Integer.parseInt(parser.getAttributeValue(
                null, RESPONSE_VARIABLE_ATTRIBUTE_TYPE));
        String missingStr = parser.getAttributeValue(
                null, RESPONSE_VARIABLE_ATTRIBUTE_MISSING);
        if (missingStr != null) {
            m_missing = Integer.parseInt(missingStr);
        }
        String indexStr = parser.getAttributeValue(null,
                RESPONSE_VARIABLE_ATTRIBUTE_INDEX);
        if (indexStr != null) {
            m_index = Integer.parseInt(indexStr);
        }
        String offpathStr = parser.getAttributeValue(null,
                RESPONSE_VARIABLE_ATTRIBUTE_OFFPATH);
        if (offpathStr != null) {
            m_offpath = GeneralUtils.stringToBoolean(offpathStr);
        }
        String uploadedFileId = parser.getAttributeValue(
                null, RESPONSE_VARIABLE_ATTRIBUTE_FID);
        if (uploadedFileId != null) {
            m_fID = Integer.parseInt(uploadedFileId);
        }
        if (m_type == 2) {
            // Type 2 values may arrive in a nested VALUE tag, as serialize writes them
            int eventType = parser.next();
            // A nested element must be VALUE; nextText stops on its end tag, and nextTag then
            // moves to the VAR end tag checked below.
            if (eventType == XmlPullParser.START_TAG) {
                parser.require(XmlPullParser.START_TAG, null, RESPONSE_VARIABLE_VALUE);
                m_value = parser.nextText();
                parser.nextTag();
            } else if (eventType == XmlPullParser.TEXT) {
                // Bare text is taken as is, and next should then land on the VAR end tag.
                m_value = parser.getText();
                parser.next();
            } else {
                // An element with no content gives an empty value.
                m_value = "";
            }
        } else {
            // For other types, nextText requires text-only content and leaves the parser on the
            // VAR end tag.
            m_value = parser.nextText();
        }
        parser.require(XmlPullParser.END_TAG, null, RESPONSE_VARIABLE);
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        // Since defaults are omitted, parsing this output into a fresh object restores the same
        // field values except the upload flag.
        serializer.startTag(null, RESPONSE_VARIABLE);
        serializer.attribute(null, RESPONSE_VARIABLE_ATTRIBUTE_ID,
                String.valueOf(m_VID));
        serializer.attribute(null, RESPONSE_VARIABLE_ATTRIBUTE_TYPE,
                String.valueOf(m_type));
        // Attributes still at their defaults are left out
        if (m_missing != -1) {
            serializer.attribute(null, RESPONSE_VARIABLE_ATTRIBUTE_MISSING,
                    String.valueOf(m_missing));
        }
        if (m_index != 1) {
            serializer.attribute(null, RESPONSE_VARIABLE_ATTRIBUTE_INDEX,
                    String.valueOf(m_index));
        }
        if (m_offpath) {
            serializer.attribute(null, RESPONSE_VARIABLE_ATTRIBUTE_OFFPATH,
                    GeneralUtils.booleanToString(m_offpath));
        }
        if (m_fID != 0) {
            serializer.attribute(null, RESPONSE_VARIABLE_ATTRIBUTE_FID,
                    String.valueOf(m_fID));
        }
        // Type 2 values are written as a CDATA value tag
        if (m_type == 2) {
            GeneralUtils.serializeCDATATagValue(serializer,
                    RESPONSE_VARIABLE_VALUE, m_value);
        } else {
            serializer.text(m_value);
        }
        serializer.endTag(null, RESPONSE_VARIABLE);
    }

    public void serialize(DataOutput output, int version) throws IOException {
        /* Write the fields into a byte array first, so that the
           record can be prefixed with its length */
        ByteArrayOutputStream byteOutstr =
                new ByteArrayOutputStream();
        DataOutputStream outData =
                new DataOutputStream(byteOutstr);
        // Fields go out in a fixed order that deserialize reads back: four ints, the off-path
        // boolean, the value as modified UTF-8, the upload flag and the file ID. With the value
        // "ab" the block is 16 + 1 + 4 + 1 + 4 = 26 bytes, so 26 is written before it.
        outData.writeInt(m_VID);
        outData.writeInt(m_index);
        outData.writeInt(m_missing);
        outData.writeInt(m_type);
        outData.writeBoolean(m_offpath);
        // writeUTF throws UTFDataFormatException when the encoded value exceeds 65535 bytes.
        outData.writeUTF(m_value);
        outData.writeBoolean(m_isFileUploaded);
        outData.writeInt(m_fID);
        // Save the number of bytes we had to write out
        output.writeInt(byteOutstr.size());
        // Write out our data
        output.write(byteOutstr.toByteArray());
    }

    /**
     * Deserializes object but is version independent
     *
     * @param input source of the length-prefixed record
     * @throws IOException
     */
    public void deserialize(DataInput input) throws IOException {
        /* The record is length-prefixed, so trailing fields
           missing from shorter records are left at their defaults */
        // Read the number of bytes that needs to be extracted
        int bytesToRead = input.readInt();
        // The whole block is read before parsing, so bytes after the known fields are consumed and
        // ignored and the stream stays aligned for the next record; a block too short for the
        // first six fields throws EOFException.
        byte[] dest = new byte[bytesToRead];
        // read bytes to data array
        input.readFully(dest);
        // Create ByteArray streams, so that we can parse the data
        DataInputStream inData = new DataInputStream(
                new ByteArrayInputStream(dest));
        m_VID = inData.readInt();
        m_index = inData.readInt();
        m_missing = inData.readInt();
        m_type = inData.readInt();
        m_offpath = inData.readBoolean();
        m_value = inData.readUTF();
        // On a reused object, a missing upload flag or file ID keeps the value held before the
        // call, not the class default.
        if (inData.available() > 0) {
            m_isFileUploaded = inData.readBoolean();
        }
        if (inData.available() > 0) {
            m_fID = inData.readInt();
        }
    }
}
