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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Class for maintaining a multi-language label.  
 * Includes the language, the label text, whether the text is HTML, 
 * and the Horizons language ID.  
 */
public class Label 
implements XmlSerializable, BinarySerializable
{
	// serialization strings
	public static final String LABEL = "LABEL";
	public static final String ALIAS = "ALIAS";
	
	public static final String LABEL_LANG = "lang";
	public static final String LABEL_HTML = "html";
	public static final String LANGUAGE_HORIZONS_ID = "horizonsid";
	
	// fields
	private String		m_lang;
	private String		m_text;
	private boolean 	m_HTML;
	private int			m_horizonsLangID;
	
	/**
	 * Class Constructor
	 */
	public Label() { 
		// Defaults match the XML form, where a missing lang attribute means "eng".
		m_lang = "eng";
		m_text = "";
		m_HTML = false;
		m_horizonsLangID = 0;
	}
	
	/**
	 * Class Constructor initializing class with arguments
	 * @param lang the language
	 * @param text the text
	 */
	public Label(String lang, String text) { 
		// This constructor leaves m_HTML false and the language ID 0 by Java defaults.
		setText(text);
		setLang(lang);
	}
	
	/**
	 * Get the language of this label
	 * @return the language string representation
	 */
	public String getLang() { return m_lang; }
	/**
	 * Set the language of this label
	 * @param lang the language
	 */
	public void setLang(String lang) { m_lang = lang; }
	
	/**
	 * Get the text of this label
	 * @return the label text
	 */
	public String getText() { return m_text; }
	/**
	 * Set the text of this label
	 * @param text the text
	 */
	public void setText(String text) { m_text = text; }
	
	/**
	 * Get whether or not the label is HTML
	 * @return the HTML state
	 */
	public boolean isHTML() { return m_HTML; }
	/**
	 * Set whether or not the label is HTML
	 */
	public void setHTML(boolean HTML) { m_HTML = HTML; }
	
	/**
	 * Get the Horizons language ID for this Label
	 * @return the Horizons language ID
	 */
	public int getHorizonsLangID() { return m_horizonsLangID; }
	/**
	 * Set the Horizons language ID for this Label
	 * @param horizonsLangID the Horizons language ID
	 */
	public void setHorizonsLangID(int horizonsLangID) { m_horizonsLangID = horizonsLangID; }
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#parse(org.xmlpull.v1.XmlPullParser)
	 */
	public void parse(XmlPullParser parser) 
		throws XmlPullParserException, IOException 
	{
		// <LABEL lang="" html="" horizonsid=""></LABEL>
		String lang, HTML, horizonsLangID;
		
		// required <LABEL> tag
		parser.require(XmlPullParser.START_TAG, null, LABEL);
		
		// the lang is an attribute for this tag
		lang = parser.getAttributeValue(null, LABEL_LANG);
		// Absent attributes keep the current field values rather than resetting them.
		if ( lang != null )
			m_lang = lang;
		
		// HTML can be specified here as an attribute for this tag
		HTML = parser.getAttributeValue(null, LABEL_HTML);
		if ( HTML != null )
			m_HTML = GeneralUtils.stringToBoolean(HTML);
		
		// horizons ID can be specified here
		horizonsLangID = parser.getAttributeValue(null, LANGUAGE_HORIZONS_ID);
		// A non-numeric horizonsid throws NumberFormatException.
		if ( horizonsLangID != null )
			setHorizonsLangID(Integer.parseInt(horizonsLangID));
	
		// get the text
		m_text = parser.nextText();
		
		// required </LABEL> end tag
		parser.require(XmlPullParser.END_TAG, null, LABEL);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#serialize(org.xmlpull.v1.XmlSerializer)
	 */
	public void serialize(XmlSerializer serializer) throws IOException 
	{
		// <LABEL lang="" html="" horizonsid=""></LABEL>
		serializer.startTag(null, LABEL);
		// for space's sake, don't store lang id of default language 'eng'
		if ( !getLang().equalsIgnoreCase("eng") )
			serializer.attribute(null, LABEL_LANG, m_lang);
		// html is written only when true; parse treats a missing attribute as leaving the field
		// unchanged.
		if ( m_HTML ) serializer.attribute(null, LABEL_HTML, "true");
		// Horizons ID is written in XML but never in the binary form.
		serializer.attribute(null, LANGUAGE_HORIZONS_ID, Integer.toString(getHorizonsLangID()));
		// Text is written as CDATA; nextText in parse reads it back as plain text.
		serializer.cdsect(m_text);
		serializer.endTag(null, LABEL);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.BinarySerializable#serialize(java.io.DataOutput, int)
	 */
	public void serialize(DataOutput out, int version) 
	throws IOException 
	{
		// write out the fields length in bytes followed by the 
		//  contents of the fields
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// stripping HTML below changes only the written copy, not this label's fields.
		DataOutputStream dos = new DataOutputStream(baos);

		// lang
		dos.writeUTF(m_lang);
		
		// versions before 3 do not support HTML tagged text, so strip HTML and go to plain text
		//	RIGHT-TO-LEFT languages are filtered down to plaintext as well
		String text = m_text;
		boolean html = m_HTML;
		if ( version < 3 || GeneralUtils.isLanguageRightToLeft(m_lang) ) {
			// strip the HTML
			text = GeneralUtils.stripHTML(text);
			// not HTML anymore
			html = false;
		}
		// text
		dos.writeUTF(text);
		// HTML
		dos.writeBoolean(html);

		// write out this current segment
		out.writeInt(baos.size());
		// Segment is lang, text, boolean; total length prefixed so readers can take it whole.
		out.write(baos.toByteArray());
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.BinarySerializable#deserialize(java.io.DataInput)
	 */
	public void deserialize(DataInput in) throws IOException
	{
		byte [] serializedFields;
		ByteArrayInputStream bais;
		DataInputStream dis;
		// The HTML flag is optional so shorter segments with only lang and text still load; m_HTML
		// then keeps its prior value.
		int lengthInBytes;
		
		// read in the serialized fields
		lengthInBytes = in.readInt();
		
		// read in the entire serialized label fields
		serializedFields = readSegment(in, lengthInBytes);
		// The segment is fully in memory, so available() below counts exactly the bytes left.
		bais = new ByteArrayInputStream(serializedFields);
		dis = new DataInputStream(bais);
		
		// lang
		m_lang = dis.readUTF();
		// text
		m_text = dis.readUTF();
		
		// if there are HTML fields available, read them in now
		if ( dis.available() > 0 ) {
			// HTML
			m_HTML = dis.readBoolean();
		}
	}

	/**
	 * Read a segment of the given length, growing the buffer only as data arrives
	 */
	private static byte[] readSegment(DataInput in, int length) throws IOException
	{
		if ( length < 0 )
			throw new IOException("Invalid segment length: " + length);
		// Capped at 8192 so a large claimed length allocates only as data arrives.
		byte [] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream segment = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while ( remaining > 0 ) {
			int n = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, n);
			segment.write(chunk, 0, n);
			remaining -= n;
		}
		return segment.toByteArray();
	}
}
