package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.XmlSerializable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * <p>
 * Title: MicroLocales
 * </p>
 * 
 * <p>
 * Description: Used to hold a list of language options on the handset
 * </p>
 * 
 */
public class MicroLocales implements XmlSerializable {
	/**
	 * Holds MicroLocale entries in insertion order with no two sharing an identifier, ignoring
	 * case.
	 */
	Vector m_locales = new Vector();

	/**
	 * Default constructor
	 */
	public MicroLocales() {

	}

	/**
	 * Return the locale at the given index
	 * 
	 * @param index
	 *            index of the locale
	 * @return locale
	 */
	public MicroLocale get(int index) {
		return (MicroLocale) m_locales.elementAt(index);
	}

	/**
	 * Add a locale to the collection if it is not already present
	 * 
	 * @param locale
	 *            locale
	 */
	public void addLocale(MicroLocale locale) {
		// Duplicates are found through MicroLocale.equals, so a second entry with the same
		// identifier in another case is dropped and the first kept.
		if (!contains(locale)) {
			m_locales.addElement(locale);
		}
	}

	/**
	 * Get an enumeration of all the locales
	 * 
	 * @return Enumeration locales
	 */
	public Enumeration getLocales() {
		return m_locales.elements();
	}

	/**
	 * Get the locale object for a locale
	 * 
	 * @param locale
	 *            locale identifier
	 * @return locale object
	 */
	public MicroLocale getLocale(String locale) {
		// Probe object matched by identifier only; its name and URL are placeholders that do not
		// affect the lookup.
		MicroLocale temp = new MicroLocale(locale, locale, "");
		int index = m_locales.indexOf(temp);
		return (index >= 0) ? (MicroLocale) m_locales.elementAt(index) : null;
	}

	/**
	 * Does the locales collections contain the given locale
	 * 
	 * @param locale
	 *            locale
	 * @return true if it contains the object
	 */
	public boolean contains(MicroLocale locale) {
		// Linear scan using equals, so cost grows with the number of locales.
		return m_locales.indexOf(locale) >= 0;
	}

	/**
	 * Remove the supplied locale object from the collection
	 * 
	 * @param locale
	 *            locale identifier
	 */
	public void removeLocale(MicroLocale locale) {
		m_locales.removeElement(locale);
	}

	/**
	 * Remove all the locales from the collection
	 */
	public void removeAllLocales() {
		m_locales.removeAllElements();
	}

	/**
	 * Get the size of the locale collection
	 * 
	 * @return size
	 */
	public int size() {
		return m_locales.size();
	}

	/**
	 * Populate the current instance from the supplied parser
	 * 
	 * @param parser
	 *            parser which contains the xml data, root tag name is
	 *            MICROLOCALES
	 */
	public void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {

		// Must be handed a fresh parser at document start; the root element has to follow with no
		// leading events in between.
		parser.require(XmlPullParser.START_DOCUMENT, null, null);
		parser.next();

		parser.require(XmlPullParser.START_TAG, null, "MICROLOCALES");

		String tag = "";
		// Loops over direct children of the root; unknown elements are skipped whole so their
		// contents do not end the loop early.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			tag = parser.getName();
			if (tag.equalsIgnoreCase("LOCALE")) {
				MicroLocale loc = new MicroLocale();
				loc.parse(parser);
				this.addLocale(loc);

			} else {
				GeneralUtils.parserSkipTag(parser);
			}

			// Each child handler must leave the parser on that child's own end tag.
			parser.require(XmlPullParser.END_TAG, null, tag);
		}
		parser.require(XmlPullParser.END_TAG, null, "MICROLOCALES");
	}

	/**
	 * Convert this object to an xml text representation
	 * 
	 * @param ser
	 *            output stream to write object
	 */
	public void serialize(XmlSerializer ser) throws IOException {
		ser.startDocument(null, null);

		// Root written here is LOCALES while parse requires MICROLOCALES, so this output is not
		// accepted by parse as it stands.
		ser.startTag(null, "LOCALES");

		Enumeration enu = getLocales();
		while (enu.hasMoreElements()) {
			MicroLocale loc = (MicroLocale) enu.nextElement();
			loc.serialize(ser);
		}

		ser.endTag(null, "LOCALES");

		ser.endDocument();
	}
}
