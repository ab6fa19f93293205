package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.common.XmlSerializable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * <p>
 * Title: MicroLocale
 * </p>
 * 
 * <p>
 * Description: Used to store languages on handset
 * </p>
 * 
 */
public class MicroLocale implements XmlSerializable {
	/**
	 * Identity of the locale: equals and hashCode use only this field, so it must be non-null
	 * before either is called.
	 */
	private String m_lang;
	private String m_name;
	private String m_url;

	/**
	 * Default constructor
	 */
	public MicroLocale() {

	}

	/**
	 * Constructor
	 * 
	 * @param lang
	 *            language identifier
	 * @param name
	 *            name associated with language
	 * @param url
	 *            url of the online language
	 */
	public MicroLocale(String lang, String name, String url) {
		m_lang = lang;
		m_name = name;
		m_url = url;
	}

	/**
	 * Get the language name
	 * 
	 * @return language name
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Set the language name
	 * 
	 * @param name
	 *            language name
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Get the language identifier
	 * 
	 * @return tag identifying the language
	 */
	public String getLang() {
		return m_lang;
	}

	/**
	 * Set the language for the mobile handset
	 * 
	 * @param lang
	 *            language identifier
	 */
	public void setLang(String lang) {
		m_lang = lang;
	}

	/**
	 * Get the url of the language download
	 * 
	 * @return url of the language pack
	 */
	public String getURL() {
		return m_url;
	}

	public void setURL(String url) {
		m_url = url;
	}

	/**
	 * Comparison by language identifier, ignoring case
	 */
	public boolean equals(Object o) {
		// Two locales are equal when their identifiers match ignoring case; name and URL play no
		// part.
		if (this == o) {
			return true;
		}

		if (!(o instanceof MicroLocale)) {
			return false;
		}

		MicroLocale loc = (MicroLocale) o;
		return m_lang.equalsIgnoreCase(loc.getLang());
	}

	public int hashCode() {
		// Case-sensitive hash paired with case-insensitive equals: "EN" and "en" are equal but may
		// hash differently, so hashed lookups can miss.
		return m_lang.hashCode();
	}

	public void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// Expects the parser on a LOCALE start tag; attributes absent from the element leave the
		// matching field null.
		parser.require(XmlPullParser.START_TAG, null, "LOCALE");

		setLang(parser.getAttributeValue(null, "locale"));
		setName(parser.getAttributeValue(null, "name"));
		setURL(parser.getAttributeValue(null, "url"));

		// Advances exactly one event, so the element must be empty, as in <LOCALE .../>; any text
		// or child makes the END_TAG check fail.
		parser.next();

		parser.require(XmlPullParser.END_TAG, null, "LOCALE");
	}

	public void serialize(XmlSerializer ser) throws IOException {
		ser.startTag(null, "LOCALE");

		// Writes the same attribute names that parse reads, so output round-trips through parse.
		ser.attribute(null, "locale", getLang());
		ser.attribute(null, "name", getName());
		ser.attribute(null, "url", getURL());

		ser.endTag(null, "LOCALE");
	}
}
