/*
 * Abstract category list: an ID, alias, size and dynamic flag are kept here, plus an ordered set
 * of CategoryItem entries whose storage subclasses supply. Both readers push items through
 * appendCategoryItem. The XML reader builds each item with this category's ID and a running order
 * number, so the CID element must come before the first CITEM. Binary output is a length-prefixed
 * field block, then an item count, then each item's own encoding; deserialize reads them back in
 * that same order.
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class Category implements XmlSerializable, BinarySerializable
{
    public static final String CATEGORY_LIST = "CLIST";
    public static final String CATEGORY_LIST_ID = "CID";
    public static final String CATEGORY_LIST_ALIAS = "ALIAS";
    public static final String CATEGORY_LIST_SIZE = "SIZE";
    public static final String CATEGORY_LIST_DYANAMIC = "DYNAMIC";
    
    private int m_CID = 0;
    private String m_alias = "";
    private int m_size = 0;
    private boolean m_isDynamic = false;
    
    public int getCategoryID()
    {
        return m_CID;
    }
    
    public void setCategoryID(int dataTypeID)
    {
        this.m_CID = dataTypeID;
    }
    
    public String getAlias()
    {
        return m_alias;
    }
    
    public void setAlias(String alias)
    {
        this.m_alias = alias;
    }
    
    public int getSize()
    {
        return m_size;
    }
    
    public void setSize(int size)
    {
        m_size = size;
    }

    /**
     * Equality and hashCode rest on the category ID alone: two categories with ID 5 but different
     * aliases are equal and hash alike.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        else if (o instanceof Category)
        {
            Category category = (Category)o;
            if(getCategoryID() == category.getCategoryID()) return true;
        }
        
        return false;
    }

    @Override
    public int hashCode()
    {
        return m_CID;
    }
    
    public boolean isDynamic()
    {
        return m_isDynamic;
    }

    public void setIsDynamic(boolean isDynamic)
    {
        this.m_isDynamic = isDynamic;
    }
    
    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.XmlSerializable#parse(org.xmlpull.v1.XmlPullParser)
     */
    public void parse(XmlPullParser p) throws XmlPullParserException, IOException
    {
        p.require(XmlPullParser.START_TAG, null, CATEGORY_LIST);
        // Order numbers start at 1 and count only CITEM children, so the third item gets order 3
        // whatever other tags sit between the items.
        int order = 1;
        
        while(p.nextTag() == XmlPullParser.START_TAG)
        {
            String currentTag = p.getName();
            
            if(currentTag.equalsIgnoreCase(CategoryItem.CATEGORY_LIST_ITEM))
            {
                // An item parsed before any nonzero ID would carry ID 0, so it is refused with an
                // IOException; a CID element of 0 still counts as unset.
                if (getCategoryID() != 0)
                {
                    CategoryItem ci = new CategoryItem();
                    ci.setCategoryID(getCategoryID());
                    ci.setOrder(order++);
                    ci.parse(p);
                    appendCategoryItem(ci);
                }
                else throw new IOException("Orphaned category item. Ensure Category ID has been set first.");
            }
            else if(currentTag.equalsIgnoreCase(CATEGORY_LIST_ID))
                setCategoryID(Integer.parseInt(p.nextText()));
            else if(currentTag.equalsIgnoreCase(CATEGORY_LIST_ALIAS))
                setAlias(p.nextText());
            else if(currentTag.equalsIgnoreCase(CATEGORY_LIST_SIZE))
                setSize(Integer.parseInt(p.nextText()));
            else if (currentTag.equalsIgnoreCase(CATEGORY_LIST_DYANAMIC))
                setIsDynamic(GeneralUtils.stringToBoolean(p.nextText()));
            else GeneralUtils.parserSkipTag(p);
            
            // Each branch must leave the parser on the child's own end tag; nextText does so for
            // the simple text elements.
            p.require(XmlPullParser.END_TAG, null, currentTag);
        }
        p.require(XmlPullParser.END_TAG, null, CATEGORY_LIST);
    }

    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.XmlSerializable#serialize(org.xmlpull.v1.XmlSerializer)
     */
    public void serialize(XmlSerializer s) throws IOException
    {
        Enumeration cList = getCategoryItems();
        
        // With no items the method writes nothing at all, not even the ID or alias.
        if (cList.hasMoreElements())
        {
            s.startTag(null, CATEGORY_LIST);
            // The scalar fields go out before the items, matching what parse needs, since the ID
            // must be known before any CITEM is read.
            GeneralUtils.serializeTag(s, CATEGORY_LIST_ID, getCategoryID(), 0);
            GeneralUtils.serializeTag(s, CATEGORY_LIST_ALIAS, getAlias(), "");
            GeneralUtils.serializeTag(s, CATEGORY_LIST_SIZE, getSize(), 0);
            GeneralUtils.serializeTag(s, CATEGORY_LIST_DYANAMIC, isDynamic(), false);            
            
            while (cList.hasMoreElements())
            {
                CategoryItem cItem = (CategoryItem) cList.nextElement();
                cItem.serialize(s);
            }
            
            s.endTag(null, CATEGORY_LIST);
        }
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
        dos.writeUTF(m_alias);
        dos.writeInt(m_size);
        dos.writeBoolean(m_isDynamic);
       
        // The field block for alias "ab" holds 4 + (2 + 2) + 4 + 1 = 13 bytes, so 13 is written
        // ahead of it.
        out.writeInt(baos.size());
        out.write(baos.toByteArray());
        
        // Serialize category item list
        out.writeInt(getNumCategoryItems());
        Enumeration itemList = getCategoryItems();
        
        while(itemList.hasMoreElements())
        {
            CategoryItem item = (CategoryItem) itemList.nextElement();
            item.serialize(out, version);
        }
    }

    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.BinarySerializable#deserialize(java.io.DataInput)
     */
    public void deserialize(DataInput in) throws IOException
    {
        // Reading the whole block first means any extra bytes at its end are skipped, and the item
        // count is read from the right place in the outer stream.
        byte[] serializedClass = readBlock(in);
        
        // Read object fields back from the byte array
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(serializedClass));
        
        m_CID = dis.readInt();
        m_alias = dis.readUTF();
        m_size = dis.readInt();
        // A block that ends after the size field leaves the dynamic flag as it was.
        if(dis.available() > 0) m_isDynamic = dis.readBoolean();
        
        // Deserialize category item list
        int itemListSize = in.readInt();
        
        for(int i = 0; i < itemListSize; i++)
        {
            // Items keep the category ID and order stored with them in the stream; neither value
            // is copied from this category here.
            CategoryItem item = new CategoryItem();
            item.deserialize(in);
            appendCategoryItem(item);
        }
    }

    private static byte[] readBlock(DataInput in) throws IOException
    {
        // Negative lengths are rejected, and the block is copied in passes of at most 8192 bytes;
        // readFully throws EOFException if the stream ends early.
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
    
    /**
     * Enumerations from getCategoryItems must hold CategoryItem objects, since both serializers
     * cast each element to that type.
     */
    abstract public Enumeration getCategoryItems() throws IOException;
    abstract public CategoryItem getCategoryItem(String name) throws IOException;
    abstract public CategoryItem getCategoryItem(int index) throws IOException;
    abstract public int getNumCategoryItems() throws IOException;
    abstract public void removeCategoryItem(CategoryItem item) throws IOException;
    abstract public void removeCategoryItems() throws IOException;
    abstract public void setCategoryItem(CategoryItem item) throws IOException;
    abstract public void appendCategoryItem(CategoryItem item) throws IOException;
}
