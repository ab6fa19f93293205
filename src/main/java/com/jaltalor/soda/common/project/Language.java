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
 * Class for maintaining a language of a survey. Encapsulates the basic 
 * information about a language  
 */
public class Language 
implements XmlSerializable, BinarySerializable
{
	// strings to identify the xml tags
	public static final String LANGUAGE = "LANGUAGE";
	/**
	 * Attribute name constants, lowercase, unlike the element tag.
	 */
	public static final String LANGUAGE_LANG = "lang";
	public static final String LANGUAGE_NAME = "label";
	public static final String LANGUAGE_DEFAULT = "default";
	public static final String LANGUAGE_HORIZONS_ID = "horizonsid";
	
	// fields
	private String	m_lang;
	private String	m_name;
	private boolean	m_default;
	private int 	m_horizonsLangID;
	
	/**
	 * Class constructor
	 */
	public Language() { 
		// Empty defaults so equals and hashCode work before lang is set.
		m_lang = ""; 
		m_name = ""; 
		m_default = false; 
		m_horizonsLangID = 0;
	}

	/**
	 * Gets the name of this language (i.e., English)
	 */
	public String getName() { return m_name; }
	/**
	 * Sets the name of this language
	 * @param name the name
	 */
	public void setName(String name) { m_name = name; }
	
	/**
	 * Gets the language of this survey language (i.e., eng)
	 */
	public String getLang() { return m_lang; }
	/**
	 * Sets the language of this language
	 * @param lang the language
	 */
	public void setLang(String lang) { m_lang = lang; }

	/**
	 * Get whether or not this language is set as the default for this project
	 * @return the default state
	 */
	public boolean isDefault() { return m_default; }
	
	/**
	 * Set whether or not this language is the default for this project
	 * @param def set to true to make this language the default
	 */
	public void setDefault(boolean def) { m_default = def; }
	
	/**
	 * Get the Horizons language ID for this language
	 * @return the Horizons language ID for this language
	 */
	public int getHorizonsLangID() { return m_horizonsLangID; }
	
	/**
	 * Set the Horizons language ID for this language
	 * @param horizonsLangID the Horizons language ID for this language
	 */
	public void setHorizonsLangID(int horizonsLangID) { m_horizonsLangID = horizonsLangID; }
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if ( this == obj ) return true;
		if ( !(obj instanceof Language) ) return false;
		Language lang = (Language)obj;
		// Equality and hash use only the lang code, case-sensitively; name, default flag and ID
		// are ignored.
		return lang.getLang().equals(m_lang);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// A null m_lang, possible after parse with no lang attribute, throws NullPointerException
		// here.
		return m_lang.hashCode();
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#parse(org.xmlpull.v1.XmlPullParser)
	 */
	public void parse(XmlPullParser parser) 
		throws XmlPullParserException, IOException 
	{
		// <LANGUAGE lang="id" label="Name" default="" horizonsid="">
		String name, def, horizonsLangID;
		
		// required <LANGUAGE> tag
		parser.require(parser.START_TAG, null, LANGUAGE);
		
		// parse the language and label attributes 
		setLang(parser.getAttributeValue(null, LANGUAGE_LANG));
		// lang is set even when absent, leaving m_lang null; name keeps its value when absent.
		name = parser.getAttributeValue(null, LANGUAGE_NAME);
		if ( name != null )
			setName(name);
		
		// optional attribute is whether or not default lang
		def = parser.getAttributeValue(null, LANGUAGE_DEFAULT);
		if ( def != null )
			m_default = GeneralUtils.stringToBoolean(def);
	
		// horizons ID can be specified here
		horizonsLangID = parser.getAttributeValue(null, LANGUAGE_HORIZONS_ID);
		// A non-numeric horizonsid throws NumberFormatException.
		if ( horizonsLangID != null )
			setHorizonsLangID(Integer.parseInt(horizonsLangID));
		
		// move to the end...so we can eat the end tag
		parser.next();
		
		// required </LANGUAGE> end tag
		parser.require(parser.END_TAG, null, LANGUAGE);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#serialize(org.xmlpull.v1.XmlSerializer)
	 */
	public void serialize(XmlSerializer serializer) 
	throws IOException 
	{
		// <LANGUAGE lang="id" label="Name" default="" horizonsid="">
		serializer.startTag(null, LANGUAGE);
		
		// copy over the language and name
		serializer.attribute(null, LANGUAGE_LANG, getLang());
		// attribute with a null name may fail; setName(null) is not guarded.
		serializer.attribute(null, LANGUAGE_NAME, getName());
		// default is written only when true; a missing attribute reads back as false on a fresh
		// instance.
		if ( m_default )
			serializer.attribute(null, LANGUAGE_DEFAULT, GeneralUtils.booleanToString(m_default));
		
		// horizons lang ID
		serializer.attribute(null, LANGUAGE_HORIZONS_ID, Integer.toString(getHorizonsLangID()));
		
		// Horizons ID is XML-only; the binary segment below does not include it.
		serializer.endTag(null, LANGUAGE);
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
		// writeUTF fails on a null lang or name and on strings over 65535 encoded bytes.
		DataOutputStream dos = new DataOutputStream(baos);
		// lang ID
		dos.writeUTF(m_lang);
		// language name
		dos.writeUTF(m_name);
		// is default
		dos.writeBoolean(m_default);
		
		// write out this current segment
		out.writeInt(baos.size());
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
		int lengthInBytes;
		
		// read in the serialized fields
		lengthInBytes = in.readInt();
		
		// read in the entire serialized language fields
		serializedFields = readSegment(in, lengthInBytes);
		bais = new ByteArrayInputStream(serializedFields);
		// Reads the same three fields in write order; extra trailing bytes are ignored.
		dis = new DataInputStream(bais);
		
		// lang ID
		m_lang = dis.readUTF();
		// language name
		m_name = dis.readUTF();
		// is default
		m_default = dis.readBoolean();
	}

	/**
	 * Read a segment of the given length, growing the buffer only as data arrives
	 */
	private static byte[] readSegment(DataInput in, int length) throws IOException
	{
		if ( length < 0 )
			throw new IOException("Invalid segment length: " + length);
		// Capped at 8192 so allocation follows actual input.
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
