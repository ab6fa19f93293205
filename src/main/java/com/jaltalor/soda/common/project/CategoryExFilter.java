/*
 * Implements XmlSerializable with empty bodies: parse reads nothing from the parser and serialize
 * writes nothing. As a result the object leaves no trace in XML. The m_itemFilters vector is
 * package-visible and untyped.
 */
package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.XmlSerializable;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CategoryExFilter implements XmlSerializable
{
    Vector m_itemFilters;
    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.XmlSerializable#parse(org.xmlpull.v1.XmlPullParser)
     */
    public void parse(XmlPullParser p) throws XmlPullParserException, IOException
    {
    }

    /* (non-Javadoc)
     * @see com.jaltalor.soda.common.XmlSerializable#serialize(org.xmlpull.v1.XmlSerializer)
     */
    public void serialize(XmlSerializer s) throws IOException
    {
    }

}
