package com.jaltalor.soda.common;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implementations read themselves from a pull parser and write themselves to an XmlSerializer, so
 * the two forms must match each other.
 */
public interface XmlSerializable {
	/**
	 * This method is a interface to those which extend this allowing by them to
	 * load Objects from XMLPullParser
	 * @param parser - XMLPullParser to get the Object from
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException;

	/**
	 * This method is a interface to those extend this allow by them to
	 * serialize themselves into XML
	 * @param out - XMLSerializer to load the data into.
	 * @throws IOException
	 */
	public void serialize(XmlSerializer out) throws IOException;
}
