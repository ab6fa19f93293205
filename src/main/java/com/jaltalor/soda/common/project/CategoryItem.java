/*
 * One entry of a category list: integer fields, an alias, an image file ID and a list of language
 * labels. parse fills the fields from a CITEM element and serialize writes them back, but neither
 * touches the category ID or the order. Category.parse assigns those from the enclosing list and
 * the item's position. The binary form carries all fields in a length-prefixed block, followed by
 * a label count and each Label's own encoding.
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
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CategoryItem implements XmlSerializable, BinarySerializable
{
    public static final String CATEGORY_LIST_ITEM = "CITEM";
    public static final String CATEGORY_LIST_ITEM_ALIAS = "ALIAS";
    public static final String CATEGORY_LIST_ITEM_ANCHORED = "ANCHORED";
    public static final String CATEGORY_LIST_ITEM_EXCLUSIVE = "EXCLUSIVE";
    public static final String CATEGORY_LIST_ITEM_TEXT_ID = "TID";
    public static final String CATEGORY_LIST_ITEM_VALUE = "VALUE";
    public static final String CATEGORY_LIST_ITEM_IMAGE = "IMAGE";
    public static final String CATEGORY_LIST_ITEM_IMAGE_fileID = "fileID";
    
    /**
     * Labels are kept in insertion order, and appendLabel allows duplicates.
     */
    private Vector m_labels = new Vector();
    private int m_CID = 0;
    private int m_value = 0;
    private int m_order = 0;
    private int m_exclusive = 0;
    private int m_anchored = 0;
    private String m_alias = "";
    private int m_imageFileID = 0;
    
    public int getValue()
    {
        return m_value;
    }
    
    public void setValue(int value)
    {
        m_value = value;
    }
    
    public int getOrder()
    {
        return m_order;
    }
    
    public void setOrder(int order)
    {
        m_order = order;
    }
 
    public int getExclusive()
    {
        return m_exclusive;
    }
    
    public void setExclusive(int exclusive)
    {
        this.m_exclusive = exclusive;
    }
    
    public int getAnchored()
    {
        return m_anchored;
    }
    
    public void setAnchored(int anchored)
    {
        m_anchored = anchored;
    }
    
    public String getAlias()
    {
        return m_alias;
    }
    
    public void setAlias(String alias)
    {
        this.m_alias = alias;
    }
    
    public int getCategoryID()
    {
        return m_CID;
    }
    
    public void setCategoryID(int CID)
    {
        this.m_CID = CID;
    }
    
    public int getImageFileID()
    {
        return m_imageFileID;
    }
    
    public void setImageFileID(int fileID)
    {
        m_imageFileID = fileID;
    }
    
    public void setLabel(Label label) throws IOException
    {
        // Removes the first element equal to the label under Label.equals, then adds the label at
        // the end, so replacing a label moves it to the last position.
        removeLabel(label);
        appendLabel(label);
    }

    public void appendLabel(Label label) throws IOException
    {
        m_labels.addElement(label);
    }

    public void removeLabel(Label label) throws IOException
    {
        m_labels.removeElement(label);
    }

    public Label getLabel(String lang) throws IOException
    {
        Label label = null;
        
        // Returns the first label whose language matches ignoring case, or null when none does;
        // lang must not be null, or equalsIgnoreCase throws NullPointerException.
        for(Enumeration e = m_labels.elements(); e.hasMoreElements();)
        {
            label = (Label)e.nextElement();
            if(lang.equalsIgnoreCase(label.getLang())) return label;
        }
        
        return null;
    }
    
    public Enumeration getLabels() throws IOException
    {
        // The enumeration walks the live vector, not a snapshot.
        return m_labels.elements();
    }

    public void removeLabels() throws IOException
    {
        m_labels.removeAllElements();
    }

    public int getNumLabels()
    {
        return m_labels.size();
    }
    
    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.XmlSerializable#parse(org.xmlpull.v1.XmlPullParser)
     */
    public void parse(XmlPullParser p) throws XmlPullParserException, IOException
    {
        p.require(XmlPullParser.START_TAG, null, CATEGORY_LIST_ITEM);
        
        // Children are matched by name ignoring case, and unknown ones go to parserSkipTag;
        // require then checks that each branch stopped on that child's end tag.
        while(p.nextTag() == XmlPullParser.START_TAG)
        {
            String currentTag = p.getName();
            if(currentTag.equalsIgnoreCase(CATEGORY_LIST_ITEM_ALIAS))
                m_alias = p.nextText();
            else if(currentTag.equalsIgnoreCase(CATEGORY_LIST_ITEM_VALUE))
                m_value = Integer.parseInt(p.nextText());
            else if(currentTag.equalsIgnoreCase(CATEGORY_LIST_ITEM_EXCLUSIVE))
                m_exclusive = Integer.parseInt(p.nextText());
            else if(currentTag.equalsIgnoreCase(CATEGORY_LIST_ITEM_ANCHORED))
                m_anchored = Integer.parseInt(p.nextText());
            else if (currentTag.equalsIgnoreCase(CATEGORY_LIST_ITEM_IMAGE))
            {
                // The fileID attribute is required, since Integer.parseInt rejects a missing
                // value; next then moves to the end tag, so IMAGE must be an empty element.
                m_imageFileID = Integer.parseInt(p.getAttributeValue(null, CATEGORY_LIST_ITEM_IMAGE_fileID));
                p.next();
            }
            else if(currentTag.equalsIgnoreCase("LABEL"))
            {
                // Each LABEL child becomes a new Label appended in document order, so repeated
                // languages are all kept.
                Label l = new Label();
                l.parse(p);
                appendLabel(l);
            }
            else GeneralUtils.parserSkipTag(p);
            
            p.require(XmlPullParser.END_TAG, null, currentTag);
        }
        p.require(XmlPullParser.END_TAG, null, CATEGORY_LIST_ITEM);
    }

    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.XmlSerializable#serialize(org.xmlpull.v1.XmlSerializer)
     */
    public void serialize(XmlSerializer s) throws IOException
    {
        s.startTag(null, CATEGORY_LIST_ITEM);
        GeneralUtils.serializeTag(s, CATEGORY_LIST_ITEM_ALIAS, getAlias(), "");
        GeneralUtils.serializeTag(s, CATEGORY_LIST_ITEM_VALUE, m_value, 0);
        GeneralUtils.serializeTag(s, CATEGORY_LIST_ITEM_EXCLUSIVE, m_exclusive, 0);
        GeneralUtils.serializeTag(s, CATEGORY_LIST_ITEM_ANCHORED, m_anchored, 0);
        // The IMAGE element is written even when the file ID is 0, so parse always finds the
        // attribute it needs in items this class wrote.
        s.startTag(null, CATEGORY_LIST_ITEM_IMAGE);
        s.attribute(null, CATEGORY_LIST_ITEM_IMAGE_fileID, Integer.toString(m_imageFileID));
        s.endTag(null, CATEGORY_LIST_ITEM_IMAGE);
        
        Enumeration labels = getLabels();
        while(labels.hasMoreElements())
        {
            Label l = (Label)labels.nextElement();
            l.serialize(s);
        }
        s.endTag(null, CATEGORY_LIST_ITEM);
    }
    
    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.BinarySerializable#serialize(java.io.DataOutput, int)
     */
    public void serialize(DataOutput out, int version) throws IOException
    {
        // Coerce object to byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        dos.writeInt(m_CID);
        dos.writeInt(m_value);
        dos.writeInt(m_order);
        dos.writeUTF(m_alias);
        dos.writeInt(m_anchored);
        dos.writeInt(m_exclusive);
        dos.writeInt(m_imageFileID);
       
        // For alias "x" the block holds six ints plus a 2-byte length and 1 byte of text, 24 + 3 =
        // 27 bytes, and 27 is written ahead of it.
        out.writeInt(baos.size());
        out.write(baos.toByteArray());
        
        // Serialize label list
        out.writeInt(getNumLabels());
        Enumeration labelList = getLabels();
        
        while(labelList.hasMoreElements())
        {
            Label label = (Label) labelList.nextElement();
            label.serialize(out, version);
        }
    }

    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.BinarySerializable#deserialize(java.io.DataInput)
     */
    public void deserialize(DataInput in) throws IOException
    {
        // The whole block is read first, so trailing bytes are skipped and the label count is read
        // from the right place.
        byte[] serializedClass = readBlock(in);
        
        // Read object fields back from the byte array
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(serializedClass));
        
        m_CID = dis.readInt();
        m_value = dis.readInt();
        m_order = dis.readInt();
        m_alias = dis.readUTF();
        m_anchored = dis.readInt();
        m_exclusive = dis.readInt();
        // A block that ends after the exclusive field leaves the image file ID as it was.
        if(dis.available() > 0) m_imageFileID = dis.readInt();
        
        // Deserialize label list
        int labelListSize = in.readInt();
        
        // Labels are appended to any already present; none are cleared first.
        for(int i = 0; i < labelListSize; i++)
        {
            Label label = new Label();
            label.deserialize(in);
            appendLabel(label);
        }
    }

    private static byte[] readBlock(DataInput in) throws IOException
    {
        // Negative lengths are rejected; the block is then copied in passes of at most 8192 bytes,
        // and a length of 0 yields an empty array.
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
