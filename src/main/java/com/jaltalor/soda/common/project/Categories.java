/*
 * Abstract container of Category lists: subclasses supply the storage through the abstract
 * accessors, and this class supplies the XML and binary encodings. XML parsing walks a whole
 * document, creates each CLIST child with newCategory, lets it parse itself and hands it to
 * appendCategory. Binary deserialization does the same from a count-prefixed sequence. Neither
 * reader clears existing categories first.
 */
package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.XmlSerializable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class Categories implements XmlSerializable, ProjectComponent, BinarySerializable
{
    public static final String CATEGORIES = "CATEGORIES";
    
    /**
     * Always throws IllegalAccessException, so no instance can be obtained through this method.
     */
    public static Categories newInstance() throws IllegalAccessException
    {
        throw new IllegalAccessException();
    }
    
    /**
     * @return the component type
     */
    public int getComponentType()
    {
        return 2;
    }
    
    abstract public Enumeration getCategories() throws IOException;
    abstract public Category getCategory(String category) throws IOException;
    abstract public Category getCategory(int index) throws IOException;
    abstract public int getNumCategories() throws IOException;
    abstract public void removeCategory(Category category) throws IOException;
    abstract public void setCategory(Category category) throws IOException;
    abstract public void appendCategory(Category category) throws IOException;
    abstract public Category newCategory();
    
    public void parse(XmlPullParser p) throws XmlPullParserException, IOException
    {
        // The parser must sit at the very start of a document; a parser already moved into the
        // content fails this check.
        p.require(XmlPullParser.START_DOCUMENT, null, null);
        p.next();
        p.require(XmlPullParser.START_TAG, null,CATEGORIES);
        
        while(p.nextTag() == XmlPullParser.START_TAG)
        {
            String currentTag = p.getName();
            // Tag names are compared ignoring case, and any other child element is passed to
            // parserSkipTag.
            if(currentTag.equalsIgnoreCase(Category.CATEGORY_LIST))
            {
                Category category = newCategory();
                category.parse(p);
                appendCategory(category);
            }
            else GeneralUtils.parserSkipTag(p);
            p.require(XmlPullParser.END_TAG, null, currentTag);
        }
        
        // Nothing but the end of the document may follow the closing CATEGORIES tag.
        p.require(XmlPullParser.END_TAG, null, CATEGORIES);
        p.next();
        p.require(XmlPullParser.END_DOCUMENT, null, null);
    }

    public void serialize(XmlSerializer s) throws IOException
    {
        s.startDocument(null, null);
        s.startTag(null, CATEGORIES);
        
        // A category with no items writes no element of its own, so the XML can hold fewer
        // categories than getNumCategories reports.
        Enumeration cList = getCategories();
        
        if (cList.hasMoreElements())
        {
            while (cList.hasMoreElements())
            {
                Category cItem = (Category) cList.nextElement();
                cItem.serialize(s);
            }
        }
        
        s.endTag(null, CATEGORIES);
        s.endDocument();
    }
    
    public void serialize(DataOutput out, int version) throws IOException
    {
        // The count is written first and deserialize reads exactly that many categories back, so
        // getCategories must yield as many elements as getNumCategories returns.
        out.writeInt(getNumCategories());
        Enumeration categoryList = getCategories();
        
        while(categoryList.hasMoreElements())
        {
            Category category = (Category) categoryList.nextElement();
            category.serialize(out, version);
        }
    }

    public void deserialize(DataInput in) throws IOException
    {
        int numCategories = in.readInt();
        
        for(int i = 0; i < numCategories; i++)
        {
            Category category = newCategory();
            category.deserialize(in);
            appendCategory(category);
        }
    }
}
