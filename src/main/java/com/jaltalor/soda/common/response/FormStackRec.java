package com.jaltalor.soda.common.response;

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
 * Represents a ordered tuple in the FormStack, consisting of a FormID and a
 * Response Stack Index.  Tuples are ordered by the StackOrder property.  (The
 * order of elements in the stack prior to enabling of the stack).
 */

public class FormStackRec implements XmlSerializable, BinarySerializable
{
  // Serialization element and attribute tags         

  public final static String RESPONSE_STACK_FORM_GROUP_ID = "FGID";
  /**
   * Element names are matched case-insensitively when parsing.
   */
  public final static String RESPONSE_STACK_FORM_ID       = "FID";
  public final static String RESPONSE_STACK_FORM_INDEX    = "INDEX";
  public final static String RESPONSE_STACK_FORM_SEED     = "SEED";
  public final static String RESPONSE_STACK_FORM          = "FORM";

  // Internal storage variables   
  private int m_seed  = 0;
  /**
   * The order value only travels in the binary form; XML neither writes nor reads it, so it stays
   * 0 after an XML parse.
   */
  private int m_FID   = 0;
  private int m_index = 0;
  private int m_order = 0;


  /**
   * Gets the Form ID of the unit that caused this FormStackRec
   * element to be created.
   */

  public int getFormID()
  {
    return m_FID;
  }


  /**
   * Sets the Form ID of the unit that caused this FormStackRec
   * element to be created.
   */

  public void setFormID(int FID)
  {
    m_FID = FID;
  }


  /**
   *  Gets the index of the response for the Form that caused this
   * FormStackRec element to be created.
   */

  public int getIndex()
  {
    return m_index;
  }


  /**
   * Sets the index of the response for the Form that caused this
   * FormStackRec element to be created.
   */

  public void setIndex(int index)
  {
    m_index = index;
  }


  /**
   * Gets the order of this FormStackRec element in the stack.
   */

  public int getOrder()
  {
    return m_order;
  }


  /**
   * Sets the order of this FormStackRec element in the stack.
   */

  public void setOrder(int order)
  {
    m_order = order;
  }


  /**
   * Gets the random seed used to query the library for this FormStackRec
   * element.
   */

  public int getSeed()
  {
    return m_seed;
  }


  /**
   * Sets the random seed used to query the library for this FormStackRec
   * element.
   */

  public void setSeed(int seed)
  {
    m_seed = seed;
  }


  /**
   * Populates the object based on the data contained in the parsers stream.
   */

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    // Fields absent from the XML keep their current values, so reusing a record can mix old and
    // new data.
    parser.require(XmlPullParser.START_TAG, null, RESPONSE_STACK_FORM);

    // Iterate through the elements   

    while (parser.nextTag() == XmlPullParser.START_TAG)
    {
      // Get the element name   

      String tagName = parser.getName();

      // Parse the form ID   

      if (tagName.equalsIgnoreCase(RESPONSE_STACK_FORM_ID))
        m_FID = Integer.parseInt(parser.nextText());

      // Parse the index   

      else if (tagName.equalsIgnoreCase(RESPONSE_STACK_FORM_INDEX))
        m_index = Integer.parseInt(parser.nextText());

      // Parse the seed   

      else if (tagName.equalsIgnoreCase(RESPONSE_STACK_FORM_SEED))
        m_seed = Integer.parseInt(parser.nextText());

      // Skip weirdo elements   

      else
        GeneralUtils.parserSkipTag(parser);

      // Each child, known or skipped, must end on its own closing tag before the next is read.
      parser.require(XmlPullParser.END_TAG, null, tagName);
    }

    parser.require(XmlPullParser.END_TAG, null, RESPONSE_STACK_FORM);
  }


  /**
   * Serializes the object to a XML document.
   */

  public void serialize(XmlSerializer serializer) throws IOException
  {
    serializer.startTag(null, RESPONSE_STACK_FORM);
    // Order is left out of the XML form, unlike the binary form.
    GeneralUtils.serializeTag(serializer, RESPONSE_STACK_FORM_ID, m_FID);
    GeneralUtils.serializeTag(serializer, RESPONSE_STACK_FORM_INDEX, m_index);
    GeneralUtils.serializeTag(serializer, RESPONSE_STACK_FORM_SEED, m_seed);
    serializer.endTag(null, RESPONSE_STACK_FORM);
  }


  /**
   * Writes the object to a DataOutput stream.
   */

  public void serialize(DataOutput out, int version) throws IOException
  {
    // Write the object data

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Fields are buffered first so the record can be written with a byte-length prefix.
    DataOutputStream dos = new DataOutputStream(baos);

    // Field order here must match deserialize exactly: order, form ID, index, seed.
    dos.writeInt(m_order);
    dos.writeInt(m_FID);
    dos.writeInt(m_index);
    dos.writeInt(m_seed);

    // Write it to the specified stream

    out.writeInt(baos.size());
    // The prefix is always 16 here, four ints of four bytes each.
    out.write(baos.toByteArray());
  }


  /**
   * Reads the object from a DataInput stream.
   */

  public void deserialize(DataInput in) throws IOException
  {
    // Read the data   

    int nBytes = in.readInt();
    // The whole prefixed block is read even if it is longer than the four ints decoded, so any
    // extra trailing bytes are skipped rather than misread as the next record.
    byte[] bytebuffer = new byte[nBytes];
    in.readFully(bytebuffer);

    // Pass it to a data input stream for decoding   

    ByteArrayInputStream bais = new ByteArrayInputStream(bytebuffer);
    DataInputStream dis = new DataInputStream(bais);

    // A block shorter than 16 bytes makes these reads fail with an end-of-file exception.
    m_order = dis.readInt();
    m_FID = dis.readInt();
    m_index = dis.readInt();
    m_seed = dis.readInt();
  }
}
