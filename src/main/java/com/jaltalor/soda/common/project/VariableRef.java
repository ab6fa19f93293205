package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.GeneralUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 *
 * Object to hold a variable reference.
 * In XML each field is written as a child element of the VARREF tag,
 * followed by the labels.
 *
 */
public class VariableRef implements FormComponent
{
    /**
     * Tag names are written as given but matched case-insensitively when read. Changing one stops
     * stored files from loading that field.
     */
    public static final String VARIABLE_REFERENCE = "VARREF";
    public static final String VARIABLE_REFERENCE_VARAIABLE_ID = "VID";
    public static final String VARIABLE_REFERENCE_REQUIRED = "REQUIRED";
    public static final String VARIABLE_REFERENCE_MIN = "MIN";
    public static final String VARIABLE_REFERENCE_MAX = "MAX";
    public static final String VARIABLE_REFERENCE_NUMERIC_DECIMALS = "NUMERICDECIMALS";
    public static final String VARIABLE_REFERENCE_INPUT_MASK = "INPUTMASK";
    public static final String VARIABLE_REFERENCE_FILTER_VARIABLE_ID = "FILTERVID";
    public static final String VARIABLE_REFERENCE_FILTER_TYPE = "FILTERTYPE";
    public static final String VARIABLE_REFERENCE_CATEGORY_FILTER_VARIABLE_ID = "CATFILTERVID";
    public static final String VARIABLE_REFERENCE_CATEGORY_FILTER_TYPE = "CATFILTERTYPE";
    public static final String VARIABLE_REFERENCE_DISPLAY_ORDER = "DISPLAYORDER";
    public static final String VARIABLE_REFENENCE_DISPLAY_ORDER_VARIABLE_ID = "DISPLAYORDERVID";
    public static final String VARIABLE_REFERENCE_DISPLAY_STYLE ="DISPLAYSTYLE";
    public static final String VARIABLE_REFERENCE_CATEGORY_EX_FILTER = "CATEGORYEXFILTER";
    public static final String VARIABLE_REFERENCE_TEXT_ID = "TID";
    public static final String VARIABLE_REFERENCE_LEFT_IMAGE = "LEFTIMAGE";
    public static final String VARIABLE_REFERENCE_RIGHT_IMAGE = "RIGHTIMAGE";
    public static final String VARIABLE_REFERENCE_HIDDEN = "HIDDEN";
    public static final String VARIABLE_REFERENCE_MRGROUP = "MRGROUP";
    
    // Members
    private int             m_FID;
    private int             m_VID;
    private int             m_order;
    private int             m_required;
    private double          m_min;
    private double          m_max;
    private int             m_numericDecimals;
    private String          m_inputMask;
    private int             m_filterVID;
    private int             m_filterType;
    private int             m_categoryFilterVID;
    private int             m_categoryFilterType;
    private Vector          m_labels;
    private int             m_displayOrder;
    private int             m_displayOrderVID;
    private int             m_displayStyle;
    private int             m_leftImage;
    private int             m_rightImage;
    private int             m_hidden;
    private int             m_mrGroup;

    /**
     * Constructor.  This is used by the parser.
     */
    public VariableRef()
    {
        m_FID = 0;
        m_VID = 0;
        m_order = 0;
        m_required = 0;
        // Infinite bounds mean the input is unlimited on that side until MIN or MAX is set.
        m_min = Double.NEGATIVE_INFINITY;
        m_max = Double.POSITIVE_INFINITY;
        m_numericDecimals = 0;
        m_inputMask = "";
        m_filterVID = 0;
        m_filterType = 0;
        m_categoryFilterVID = 0;
        m_categoryFilterType = 0;
        m_labels = new Vector();
        m_displayOrder = 0;
        m_displayOrderVID = 0;
        m_displayStyle = 0;
        m_leftImage = 0;
        m_rightImage = 0;
        m_hidden = 0;
        m_mrGroup = 0;
    }

    /**
     * Returns the component type for this object.
     * @return the variable reference component type.
     */
    public int getComponentType()
    {
        return 2;
    }
    
    /**
     * Returns the form identifier.
     * @return the form identifier.
     */
    public int getFormID()
    {
        return m_FID;
    }
    
    /**
     * Sets the form identifier.
     * @param FID form identifier.
     */
    public void setFormID(int FID)
    {
        m_FID = FID;
    }

    /**
     * Returns the variable identifier.
     * @return the variable identifier.
     */
    public int getVariableID() {
        return m_VID;
    }

    /**
     * Sets the variable identifier.
     * @param VID variable identifier.
     */
    public void setVariableID(int VID) {
        m_VID = VID;
    }

    /**
     * Returns the variable order.
     * @return the variable order.
     */
    public int getOrder() {
        return m_order;
    }

    /**
     * Sets the variable order.
     * @param    order    variable order.
     */
    public void setOrder(int order) {
        m_order = order;
    }

    /**
     * Returns variable required?  0 means not required, any other value is required.
     * @return required value (0 or other).
     */
    public int getRequired() {
        return m_required;
    }

    /**
     * Set the required flag. 0 means not required, any other value is required.
     * @param    required    required value (0 or other).
     */
    public void setRequired(int required) {
        m_required = required;
    }

    /**
     * Returns the input minimum.
     * @return minimum variable value.
     */
    public double getMin() {
        return m_min;
    }

    /**
     * Sets the min variable input.
     * @param    min    minimum variable value.
     */
    public void setMin(double min) {
        m_min = min;
    }

    /**
     * Returns the input maximum.
     * @return maximum variable value.
     */
    public double getMax() {
        return m_max;
    }

    /**
     * Sets the max variable input.
     * @param    max    maximum variable value.
     */
    public void setMax(double max) {
        m_max = max;
    }

    /**
     * Returns the filter variable identifier.
     * @return the filter variable identifier.
     */
    public int getFilterVID() {
        return m_filterVID;
    }

    /**
     * Sets the filter variable identifier.
     * @param    filterVID    filter variable identifier.
     */
    public void setFilterVID(int filterVID) {
        m_filterVID = filterVID;
    }

    /**
     * Returns the filter type.
     * @return the filter type.
     */
    public int getFilterType() {
        return m_filterType;
    }

    /**
     * Sets the filter type.
     * @param    filterType    filter type.
     */
    public void setFilterType(int filterType) {
        m_filterType = filterType;
    }

    /**
     * Returns the category filter variable identifier.
     * @return the category filter variable identifier.
     */
    public int getCategoryFilterVID() {
        return m_categoryFilterVID;
    }

    /**
     * Sets the category filter variable identifier.
     * @param    categoryFilterVID    filter variable identifier.
     */
    public void setCategoryFilterVID(int categoryFilterVID) {
        m_categoryFilterVID = categoryFilterVID;
    }

    /**
     * Returns the category filter type.
     * @return the category filter type.
     */
    public int getCategoryFilterType() {
        return m_categoryFilterType;
    }

    /**
     * Sets the category filter type.
     * @param    filterType    category filter type.
     */
    public void setCategoryFilterType(int filterType) {
        m_categoryFilterType = filterType;
    }

    /**
     * Returns the display order.
     * @return the display order.
     */
    public int getDisplayOrder() {
        return m_displayOrder;
    }

    /**
     * Sets the display order.
     * @param    displayOrder    display order value.
     */
    public void setDisplayOrder(int displayOrder) {
        m_displayOrder = displayOrder;
    }

    /**
     * Returns the variable identifier associated with the display order.
     * @return the display order variable identifier.
     */
    public int getDisplayOrderVariableID() {
        return m_displayOrderVID;
    }

    /**
     * Sets the display order variable identifier.
     * @param   VID the display order variable identifier.
     */
    public void setDisplayOrderVariableID(int VID) {
        m_displayOrderVID = VID;
    }

    /**
     * Returns the display style.
     * @return the display style.
     */
    public int getDisplayStyle() {
        return m_displayStyle;
    }

    /**
     * Sets the display style.
     * @param    displayStyle    display style value.
     */
    public void setDisplayStyle(int displayStyle) {
        m_displayStyle = displayStyle;
    }

    /**
     * Returns the numeric decimal places.
     * @return the numeric decimal places.
     */
    public int getNumericDecimals() {
        return m_numericDecimals;
    }

    /**
     * Sets the numeric decimal places.
     * @param    numericDecimals    the numeric decimal places.
     */
    public void setNumericDecimals(int numericDecimals) {
        m_numericDecimals = numericDecimals;
    }

    /**
     * Returns the input mask for this variable.
     * @return input mask.
     */
    public String getInputMask() {
        return m_inputMask;
    }

    /**
     * Sets the input mask for this variable.
     * @param inputMask the input mask for this variable.
     */
    public void setInputMask(String inputMask) {
        m_inputMask = inputMask;
    }

    /**
     * Returns the left image file identifier.
     * @return the left image file identifier.
     */
    public int getLeftImageID() {
        return m_leftImage;
    }

    /**
     * Sets the left image file identifier.
     * @param    fileID the left image file identifier.
     */
    public void setLeftImageID(int fileID) {
        m_leftImage = fileID;
    }

    /**
     * Returns the right image file identifier.
     * @return the right image file identifier.
     */
    public int getRightImageID() {
        return m_rightImage;
    }

    /**
     * Sets the right image file identifier.
     * @param    fileID the right image file identifier.
     */
    public void setRightImageID(int fileID) {
        m_rightImage = fileID;
    }

    /**
     * returns Hidden?  0 means not hidden, any other value is hidden.
     * @return hidden value (0 or other).
     */
    public int getHidden() {
        return m_hidden;
    }

    /**
     * Set the hidden flag.  0 means not hidden, any other value is hidden.
     * @param    hidden    hidden value (0 or other).
     */
    public void setHidden(int hidden) {
        m_hidden = hidden;
    }

    /**
     * Returns the MRGroup.
     * @return MRGroup.
     */
    public int getMRGroup() {
        return m_mrGroup;
    }

    /**
     * Set the MRGroup.
     * @param    mrGroup the MRGroup.
     */
    public void setMRGroup(int mrGroup) {
        m_mrGroup = mrGroup;
    }

    /**
     * Sets the label for this variable.
     * @param    label    label for variable defintion.
     * @throws IOException
     */
    public void setLabel(Label label) throws IOException
    {
        //remove the label if it exists.
        removeLabel(label);
        appendLabel(label);
    }

    /**
     * Appends the given label.  This method doesn't remove
     * existing labels for the same language.
     * @param  label the label to add.
     * @throws IOException
     */
    public void appendLabel(Label label) throws IOException
     {
         // No check for an existing label in the same language. getLabel will return whichever was
         // added first.
         m_labels.addElement(label);
     }

    /**
     * Removes the given label.
     * @param  label the label to remove.
     * @throws IOException
     */
     public void removeLabel(Label label) throws IOException
     {
         m_labels.removeElement(label);
     }

    /**
     * Returns the label for the given language.
     * @param   lang language code.
     * @return  label or null if it doesn't exist.
     * @throws IOException
     */
    public Label getLabel(String lang) throws IOException
    {
        Label label;
        for(Enumeration labels = m_labels.elements(); labels.hasMoreElements(); ){

            label = (Label)labels.nextElement();
            // Language codes match case-insensitively and the first match wins. A null lang throws
            // NullPointerException.
            if(lang.equalsIgnoreCase(label.getLang())){
                return      label;
            }
        }

        return(null);
    }

    /**
     * Returns an enumeration containing the labels for this
     * variable reference.
     * @return  enumeration containing variable labels.
     * @throws IOException
     */
    public Enumeration getLabels() throws IOException
    {
        // The enumeration runs over the live vector, so adding or removing labels while iterating
        // changes what it yields.
        return m_labels.elements();
    }

    /**
     * Removes all the labels from the vector.
     * @throws IOException
     */
    public void removeLabels() throws IOException
    {
        m_labels.removeAllElements();
    }

    /**
    * Returns the number of labels.
    * @return int number of labels.
    */
    public int getNumLabels()
    {
        return m_labels.size();
    }

    /**
     * Parse the object from the given parser.
     * @param parser the xml pull parser to read from.
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void parse(XmlPullParser parser) throws XmlPullParserException,IOException
    {
        // Child elements may come in any order. Labels are appended, so parsing into an object
        // that already holds labels adds to them.
        parser.require( XmlPullParser.START_TAG, null, VariableRef.VARIABLE_REFERENCE );
        while(parser.nextTag() == XmlPullParser.START_TAG){

            String tag = parser.getName();
            if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_VARAIABLE_ID)){
                m_VID = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_REQUIRED)){
                m_required = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_MIN)){
                m_min = Double.parseDouble(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_MAX)){
                m_max = Double.parseDouble(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_NUMERIC_DECIMALS)){
                m_numericDecimals = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_INPUT_MASK)){
                m_inputMask = parser.nextText();
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_FILTER_VARIABLE_ID)){
                m_filterVID = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_FILTER_TYPE)){
                m_filterType = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_CATEGORY_FILTER_VARIABLE_ID)){
                m_categoryFilterVID = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_CATEGORY_FILTER_TYPE)){
                m_categoryFilterType = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_DISPLAY_ORDER)){
                m_displayOrder = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFENENCE_DISPLAY_ORDER_VARIABLE_ID)){
                m_displayOrderVID = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_DISPLAY_STYLE)){
                m_displayStyle = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_LEFT_IMAGE)){
                m_leftImage = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_RIGHT_IMAGE)){
                m_rightImage = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase("LABEL")){
                Label label = new Label();
                label.parse(parser);
                appendLabel(label);
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_HIDDEN)){
                m_hidden = Integer.parseInt(parser.nextText());
            }
            else if(tag.equalsIgnoreCase(VariableRef.VARIABLE_REFERENCE_MRGROUP)){
                m_mrGroup = Integer.parseInt(parser.nextText());
            }
            else{
                //Unknown tag.  Skip it.
                GeneralUtils.parserSkipTag(parser);
            }

            //moves the parser onto the end tag.
            parser.require(XmlPullParser.END_TAG, null, tag);
        }

        //moves the parser onto the final end tag.
        parser.require(XmlPullParser.END_TAG, null, VariableRef.VARIABLE_REFERENCE);
    }

    /**
     * Serialize the object using the serializer.
     * @param serializer the serializer to use.
     * @throws IOException
     */
    public void serialize(XmlSerializer serializer) throws IOException
    {
        serializer.startTag(null, VariableRef.VARIABLE_REFERENCE);

        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_VARAIABLE_ID, m_VID, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_REQUIRED, m_required, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_MIN, m_min, Double.MIN_VALUE);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_MAX, m_max, Double.MAX_VALUE);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_NUMERIC_DECIMALS, m_numericDecimals, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_INPUT_MASK, m_inputMask, "");
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_FILTER_VARIABLE_ID, m_filterVID, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_FILTER_TYPE, m_filterType, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_CATEGORY_FILTER_VARIABLE_ID, m_categoryFilterVID, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_CATEGORY_FILTER_TYPE, m_categoryFilterType, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_DISPLAY_ORDER, m_displayOrder, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFENENCE_DISPLAY_ORDER_VARIABLE_ID, m_displayOrderVID, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_DISPLAY_STYLE, m_displayStyle, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_LEFT_IMAGE, m_leftImage, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_RIGHT_IMAGE, m_rightImage, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_HIDDEN, m_hidden, 0);
        GeneralUtils.serializeTag(serializer, VariableRef.VARIABLE_REFERENCE_MRGROUP, m_mrGroup, 0);


        for(Enumeration labels=getLabels(); labels.hasMoreElements();){
            Label label = (Label) labels.nextElement();
            label.serialize(serializer);
        }

        serializer.endTag(null, VariableRef.VARIABLE_REFERENCE);
    }

    /**
     * Serialize the object to the given output.
     * @param out the output to write to.
     * @throws IOException
     */
    public void serialize(DataOutput out, int version) throws IOException
    {
        // The fixed fields go into one length-prefixed block. Labels follow outside the block,
        // preceded by their count, each written by Label itself.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(m_FID);
        dos.writeInt(m_VID);
        dos.writeInt(m_order);
        dos.writeInt(m_required);
        dos.writeDouble(m_min);
        dos.writeDouble(m_max);
        dos.writeInt(m_numericDecimals);
        dos.writeUTF(m_inputMask);
        dos.writeInt(m_filterVID);
        dos.writeInt(m_filterType);
        dos.writeInt(m_categoryFilterVID);
        dos.writeInt(m_categoryFilterType);
        dos.writeInt(m_displayOrder);
        dos.writeInt(m_displayOrderVID);
        dos.writeInt(m_displayStyle);
        dos.writeInt(m_leftImage);
        dos.writeInt(m_rightImage);
        // write(int) keeps only the low 8 bits. Hidden 256 is saved as 0 and 300 as 44, and
        // reading gives back 0 to 255.
        dos.write(m_hidden);   // m_hidden written out as a single byte
        dos.writeInt(m_mrGroup);
        // With an empty input mask the block is 15 ints (60 bytes), 2 doubles (16), the hidden
        // byte (1) and the UTF length (2), so 79 is written here.
        out.writeInt(baos.size());
        out.write(baos.toByteArray());

        out.writeInt(getNumLabels());
        for(Enumeration labels=getLabels(); labels.hasMoreElements();){
            Label label = (Label) labels.nextElement();
            label.serialize(out, version);
        }
    }

    /**
     * De-serialise the object to the given input.
     * @param in the input to read from.
     * @throws IOException
     */
    public void deserialize(DataInput in) throws IOException
    {
        // The block length decides how many trailing optional fields are present. Shorter blocks
        // from older data still load.
        byte[] data = readBlock(in);

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        m_FID = dis.readInt();
        m_VID = dis.readInt();
        m_order = dis.readInt();
        m_required = dis.readInt();
        m_min = dis.readDouble();
        m_max = dis.readDouble();
        m_numericDecimals = dis.readInt();
        m_inputMask = dis.readUTF();
        m_filterVID = dis.readInt();
        m_filterType = dis.readInt();
        m_categoryFilterVID = dis.readInt();
        m_categoryFilterType = dis.readInt();
        m_displayOrder = dis.readInt();
        m_displayOrderVID = dis.readInt();
        m_displayStyle = dis.readInt();
        // available() on a ByteArrayInputStream is exactly the bytes left in the block. These
        // checks therefore tell which trailing fields exist, and absent ones keep their
        // constructor defaults. New fields must be added at the end, in write order, behind the
        // same kind of check.
        if (dis.available()>0) {  // older data may end before these fields
	        m_leftImage = dis.readInt();
	        m_rightImage = dis.readInt();
        }
        // A block holding only one leftover byte yields hidden here and leaves the group at its
        // default.
        if (dis.available()>0) {  // older data may end before this field
        	m_hidden = dis.read();   // m_hidden saved as a single byte
        }
        if (dis.available()>0) {  // older data may end before this field
            m_mrGroup = dis.readInt();
        }

        // The label count is read from the outer stream, after the block, matching the write
        // order.
        int size = in.readInt();
        for (int i=0; i<size; i++) {
            Label label = new Label();
            label.deserialize(in);
            appendLabel(label);
        }
    }

    /**
     * Reads a length-prefixed block of bytes, growing the buffer only as data arrives.
     * @param in the input to read from.
     * @return the bytes of the block.
     * @throws IOException
     */
    private static byte[] readBlock(DataInput in) throws IOException
    {
        // A negative length is rejected. Reads go in chunks of at most 4096 bytes, so a false
        // large length fails in readFully rather than allocating it up front. Example: length 5000
        // reads 4096, then 904.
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
