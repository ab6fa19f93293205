package com.jaltalor.soda.common.project;

import com.jaltalor.soda.common.GeneralUtils;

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

/**
 * Class for representing text elements (Header, Footer, etc.) of the form
 */
public class FormText
implements FormComponent
{
	// strings for serialization
	public static final String FORM_TEXT = "TEXT";
	public static final String FORM_TEXT_ALIAS = "ALIAS";
	
	// fields
	private int m_FID = 0; 
	private String m_alias = "";
	/**
	 * Labels kept in insertion order; getLabel returns the first whose language matches, so
	 * duplicates by language can coexist if added with appendLabel.
	 */
	Vector m_labels;
	
	public FormText() {
		m_labels = new Vector(); 
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.project.FormComponent#getComponentType()
	 */
	public int getComponentType() { return 1; }
	
	/**
	 * Get the FID of this component
	 * @return the FID
	 */
	public int getFormID(){ return m_FID; }
	/**
	 * Set the FID of this component
	 * @param FID the FID
	 */
	public void setFormID(int FID){ m_FID = FID; }
	
	/**
	 * Get the Alias (name) of this text type 
	 * @return the Alias
	 */
	public String getAlias(){ return m_alias; }
	/**
	 * Set the Alias (name) of this text type
	 * @param alias the alias
	 */
	public void setAlias(String alias){ m_alias = alias; }
	
	/**
	 * Set the label for a particular language for this text component 
	 * @param label the Label to set
	 * @throws IOException
	 */
	public void setLabel(Label label) throws IOException {
		// see if we're overwriting
		removeLabel(label);

		// go ahead and do the actual append...
		appendLabel(label);
	}
	
	/**
	 * Append a label to this text component
	 * @param label the Label to append
	 * @throws IOException
	 */
	public void appendLabel(Label label) throws IOException {
		// just add it to the end of the labels
		m_labels.addElement(label);
	}
	
	/**
	 * Remove a label for a particular language from this text component 
	 * @param label the Label to remove
	 * @throws IOException 
	 */
	public void removeLabel(Label label) throws IOException {
		// Vector.removeElement uses Label.equals, which Label does not override here, so only the
		// same object is removed, not another label of the same language.
		m_labels.removeElement(label);
	}
	
	/**
	 * Get the Label for this component by the language
	 * @param lang the language to get the label for
	 * @throws IOException
	 */
	public Label getLabel(String lang) throws IOException {
		Label label;

		// go through the labels and return the one that matches
		for ( Enumeration labels = m_labels.elements(); labels.hasMoreElements(); ) {
			label = (Label)labels.nextElement();
			// Language match ignores case; a null lang argument throws NullPointerException.
			if ( lang.equalsIgnoreCase(label.getLang()) ) 
				return label;
		}
		
		// couldn't find the label by this language
		return null;
	}
	
	/**
	 * Get the labels for this component 
	 * @return the labels
	 * @throws IOException 
	 */
	public Enumeration getLabels() throws IOException {
		// The enumeration walks the live Vector, so changing labels while iterating affects what
		// it returns.
		return m_labels.elements();
	}
	
	/**
	 * Remove the labels from this form text component 
	 * throws IOException
	 */
	public void removeLabels() throws IOException {
		m_labels.removeAllElements();
	}
	
	/**
	 * Get the number of labels for this form text component 
	 * @return the number of labels
	 */
	public int getNumLabels() { 
		return m_labels.size(); 
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#parse(org.xmlpull.v1.XmlPullParser)
	 */
	public void parse(XmlPullParser parser) 
	throws XmlPullParserException, IOException 
	{
		// <TEXT>
		//  <ALIAS></ALIAS>
		//  <LABEL></LABEL>
		// </TEXT>
		Label label;
		String	elementName;

		// required <TEXT> tag
		parser.require(XmlPullParser.START_TAG, null, FORM_TEXT);
		
		// the next token should be the start tag
		// format is <TAG></TAG>
		while ( parser.nextTag() == XmlPullParser.START_TAG ) {
			// Each child element must be fully consumed, ending on its own end tag, before the
			// require check below.
			elementName = parser.getName();

			// Tag names match case-insensitively, while the require calls around them match
			// exactly.
			if ( elementName.equalsIgnoreCase(FORM_TEXT_ALIAS) )
				setAlias(parser.nextText());
			else if ( elementName.equalsIgnoreCase(Label.LABEL) ) {
				label = new Label();
				label.parse(parser);
				// Parsed labels are appended, not merged, so parsing into an existing instance
				// keeps its older labels.
				appendLabel(label);
			}
			else
				GeneralUtils.parserSkipTag(parser);
			
			// Every branch must leave the parser on this child's end tag or parsing fails here.
			parser.require(XmlPullParser.END_TAG, null, elementName);
		}
		
		// required </TEXT> end tag
		parser.require(XmlPullParser.END_TAG, null, FORM_TEXT);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.XmlSerializable#serialize(org.xmlpull.v1.XmlSerializer)
	 */
	public void serialize(XmlSerializer serializer) 
	throws IOException  {
		Label label;
		Enumeration labels;
		
		serializer.startTag(null, FORM_TEXT);
		// The empty string is passed as the default value for the alias tag.
		GeneralUtils.serializeTag(serializer, FORM_TEXT_ALIAS, getAlias(), "");
		for ( labels = getLabels(); labels.hasMoreElements(); ) {
			label = (Label)labels.nextElement();
			label.serialize(serializer);
		}
		serializer.endTag(null, FORM_TEXT);
	}
	
	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.FormComponent#serialize(java.io.DataOutput, int)
	 */
	public void serialize(DataOutput out, int version) throws IOException
	{
		// write out the fields length in bytes followed by the 
		//  contents of the fields, then the labels

		int numLabels;
		// Fields are buffered first so their byte length can be written ahead of them, letting a
		// reader take the whole segment at once.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		Label label;
		Enumeration labels;

		// serialize this form text component
		dos.writeInt(m_FID);
		// writeUTF throws UTFDataFormatException if the alias encodes to more than 65535 bytes.
		dos.writeUTF(m_alias);
		
		// write out this current segment
		out.writeInt(baos.size());
		// Labels follow outside the length-prefixed segment, each with its own length prefix.
		out.write(baos.toByteArray());
		
		// write out the number of labels
		numLabels = getNumLabels();
		// The count is written before the labels; deserialize reads exactly this many.
		out.writeInt(numLabels);
		for ( labels = getLabels(); labels.hasMoreElements(); ) {
			label = (Label)labels.nextElement();
			label.serialize(out, version);
		}
	}

	/* (non-Javadoc)
	 * @see com.jaltalor.soda.common.FormComponent#deserialize(java.io.DataInput)
	 */
	public void deserialize(DataInput in) throws IOException
	{
		byte [] serializedFields;
		Label label;
		ByteArrayInputStream bais;
		DataInputStream dis;
		// Layout read here: int length, that many bytes holding FID and alias, int label count,
		// then each label.
		int i, lengthInBytes, numLabels;
		
		// read in the serialized fields
		lengthInBytes = in.readInt();
		
		// read in the entire serialized form text fields
		serializedFields = readSegment(in, lengthInBytes);
		bais = new ByteArrayInputStream(serializedFields);
		dis = new DataInputStream(bais);
		
		// now read in the fields
		m_FID = dis.readInt();
		// Any bytes left in the segment after the alias are ignored.
		m_alias = dis.readUTF();
		
		// read in the number of labels
		numLabels = in.readInt();
		
		// read in all the labels
		for ( i = 0; i < numLabels; i++ ) {
			label = new Label();
			label.deserialize(in);
			// Labels are appended to any already present rather than replacing them.
			appendLabel(label);
		}
	}

	/**
	 * Read a segment of the given length, growing the buffer only as data arrives
	 */
	private static byte[] readSegment(DataInput in, int length) throws IOException
	{
		// A negative length from the stream is rejected before any allocation.
		if ( length < 0 )
			throw new IOException("Invalid segment length: " + length);
		// The buffer is capped at 8192 bytes, so a large bogus length costs memory only as real
		// bytes arrive; e.g. 20000 reads as 8192, 8192, 3616.
		byte [] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream segment = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while ( remaining > 0 ) {
			int n = Math.min(remaining, chunk.length);
			// readFully throws EOFException if the stream ends before n bytes.
			in.readFully(chunk, 0, n);
			segment.write(chunk, 0, n);
			remaining -= n;
		}
		return segment.toByteArray();
	}
}
