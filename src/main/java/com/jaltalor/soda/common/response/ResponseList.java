/*
 * Keeps an ordered collection of Response objects, finds them by ID or position, and frames them
 * for storage: in XML as children of a RESPONSELIST element, and in binary as a count followed by
 * one record per entry. Each entry reads and writes its own content, so this class only decides
 * where entries start and end. parse and deserialize append to what is already held, so clear the
 * list first to load a fresh copy.
 */
package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.BinarySerializable;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.XmlSerializable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ResponseList implements XmlSerializable, BinarySerializable {

    final public static String RESPONSE_LIST = "RESPONSELIST";

    /**
     * Insertion order is the order of enumeration, index lookup and both serialized forms, until a
     * sorted getResponses call reorders it.
     */
    Vector m_responses = new Vector();

    public void addResponse(Response response) {
        m_responses.addElement(response);
    }

    public Enumeration getResponses() {
        return m_responses.elements();
    }

    public Enumeration getResponses(GeneralUtils.Comparator comparator) {
        // The stored vector itself is passed to the sort with bounds 0 and size-1, so whatever
        // order it leaves persists for later getResponses calls; with no responses the upper bound
        // passed is -1.
        GeneralUtils.quicksort2(m_responses, comparator, 0, m_responses.size() - 1);
        return m_responses.elements();
    }

    public Response getResponse(int responseID) {
        Response response;
        for (Enumeration iter = m_responses.elements();
             iter.hasMoreElements();) {
            response = (Response) iter.nextElement();
            if (response.getResponseID() == responseID) {
                return response;
            }
        }
        return null;
    }

    public void removeResponse(Response response) {
        int index = m_responses.indexOf(response);
        if (index >= 0) {
            m_responses.removeElementAt(index);
        }
    }

    public void removeAllResponses() {
        m_responses.removeAllElements();
    }

    public int getNumResponses() {
        return m_responses.size();
    }

    public Response getResponseAtIndex(int index) {
        return (Response) m_responses.elementAt(index);
    }

    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Works on a whole document, or when the parser already sits on the RESPONSELIST start tag
        // inside a larger one; the document end is checked only in the first case.
        boolean xmlHeader = (parser.getEventType() == XmlPullParser.START_DOCUMENT);
        if (xmlHeader) {
            parser.require(XmlPullParser.START_DOCUMENT, null, null);
            parser.next();
        }
        parser.require(XmlPullParser.START_TAG, null, RESPONSE_LIST);
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();
            if (tagName.equalsIgnoreCase(ResponseConstants.RESPONSE)) {
                Response response = new Response();
                response.parse(parser);
                this.addResponse(response);
            } else {
                GeneralUtils.parserSkipTag(parser);
            }
            // Each child handler must leave the parser on its own end tag, or this check throws.
            parser.require(XmlPullParser.END_TAG, null, tagName);
        }
        parser.require(XmlPullParser.END_TAG, null, RESPONSE_LIST);
        if (xmlHeader) {
            parser.next();
            parser.require(XmlPullParser.END_DOCUMENT, null, null);
        }
    }

    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, RESPONSE_LIST);
        for (Enumeration iter = getResponses(); iter.hasMoreElements();) {
            Response response = (Response) iter.nextElement();
            response.serialize(serializer);
        }
        serializer.endTag(null, RESPONSE_LIST);
    }

    public void serialize(DataOutput output, int version) throws IOException {
        // The count comes first so deserialize knows how many records follow.
        output.writeInt(getNumResponses());
        for (Enumeration iter = getResponses(); iter.hasMoreElements();) {
            Response response = (Response) iter.nextElement();
            response.serialize(output, version);
        }
    }

    public void deserialize(DataInput input) throws IOException {
        int numResponses = input.readInt();
        for (int i = 0; i < numResponses; i++) {
            Response response = new Response();
            response.deserialize(input);
            addResponse(response);
        }
    }
}
