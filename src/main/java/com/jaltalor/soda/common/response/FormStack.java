package com.jaltalor.soda.common.response;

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

/**
 * Defines a generic interface for dealing with a Form Stack.  Form Stacks
 * can be manipulated in a variety of ways, and can handle special filter
 * operations if required.  It can even be a routing stack, if the application
 * logic requires.  This class is defined to provide only these higher level
 * behaviors.
 * <p>
 * Specific implementations of this class must handle addition, retrieval
 * and removal of FormStackRec's.  It must also handle reading and writing
 * to the various byte streams.
 */

public abstract class FormStack implements XmlSerializable, BinarySerializable
{
  // Serialization element and attribute tags         

  public final static String RESPONSE_STACK = "STACK";


  /**
   * Returns the total number of FormStackRec elements on the stack.
   */

  public abstract int getFormStackCount() throws IOException;


  /**
   * Gets a reference to a FormStackRec element without removing it from the
   * stack.
   */

  public abstract FormStackRec peekFormStackRec() throws IOException;


  /**
   * Pushes a FormStackRec element onto the stack.  Most implementations will
   * place the element on the <b>top</b> of the stack, but in some cases it
   * may be appropriate to take other actions, like place the element on the
   * <b>bottom</b> of the stack or in some sorted order.
   */

  public abstract void pushFormStackRec(FormStackRec  response) throws IOException;


  /**
   * Pops a FormStackRec element off the stack.
   */

  public abstract FormStackRec popFormStackRec() throws IOException;


  /**
   * Removes the specified FormStackRec element from the stack, without
   * regard to it's position.
   */

  public abstract void removeFormStackRec(FormStackRec response) throws IOException;


   /**
   * Removes all FormStackRec elements from the stack.
   */

   public abstract void removeFormStackRecs() throws IOException;


  /**
   * Returns an enumeration list of all of the FormStackRec
   * elements on the stack.
   */

  public abstract Enumeration getFormStackRecs() throws IOException;


  // Implementation of the XmlSerializable interface   

  /**
   * Populates the object based on the data contained in the parsers stream.
   */

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException
  {
    // Process the XML Declaration   

    boolean xmlHeader = (parser.getEventType() == XmlPullParser.START_DOCUMENT);

    // The XML declaration is optional; when the parser is still at the start of the document the
    // stack is treated as a whole document and must also end it.
    if (xmlHeader)
    {
      parser.require(XmlPullParser.START_DOCUMENT, null, null);
      parser.next();
    }

    // The stack element must be current on entry, either after the declaration or because a caller
    // already positioned the parser on it.
    parser.require(XmlPullParser.START_TAG, null, RESPONSE_STACK);

    // Iterate through the top level elements   

    while (parser.nextTag() == XmlPullParser.START_TAG)
    {
      // Get the element name   

      String tagName = parser.getName();


      // Parse the form stack record   

      if (tagName.equalsIgnoreCase(FormStackRec.RESPONSE_STACK_FORM))
      {
        // Each FORM element becomes a new record pushed in document order, so the final order
        // depends on where the implementation's push places elements.
        FormStackRec response = new FormStackRec();
        response.parse(parser);
        pushFormStackRec(response);
      }

      // Skip weirdo elements   

      else
        GeneralUtils.parserSkipTag(parser);
    }

    // Unknown child elements are skipped rather than rejected, so the loop only ends on the
    // closing STACK tag.
    parser.require(XmlPullParser.END_TAG, null, RESPONSE_STACK);

    // Process the XML Declaration   

    if (xmlHeader)
    {
      // Only consumed when the declaration was seen, so an embedded stack leaves the parser on its
      // own end tag for the enclosing parser.
      parser.next();
      parser.require(XmlPullParser.END_DOCUMENT, null, null);
    }
  }


  /**
   * Serializes the object to an XML document.
   */

  public void serialize(XmlSerializer serializer) throws IOException
  {
    // Records are written in enumeration order; parse pushes them back in that order, so a round
    // trip keeps the order only for implementations that push onto the enumeration's tail.
    serializer.startTag(null, RESPONSE_STACK);

    // Serialize each FormStackRec on the stack.  Note that this doesn't
    // actually remove any of the FormStackRec's.    

    Enumeration EnumResponses = getFormStackRecs();
    // An empty stack still writes an empty STACK element.
    while (EnumResponses.hasMoreElements())
    {
      FormStackRec response = (FormStackRec) EnumResponses.nextElement();
      response.serialize(serializer);
    }
    serializer.endTag(null, RESPONSE_STACK);
  }


  /**
   * Writes the object to a DataOutput stream.
   */

  public void serialize(DataOutput out, int version) throws IOException
  {
    // The count is written before the records, so it must match the number the enumeration yields
    // or deserialize will read the wrong number of records.
    int count = getFormStackCount();

    out.writeInt(count);
    Enumeration formStacks = getFormStackRecs();
    while (formStacks.hasMoreElements())
    {
      FormStackRec formStackRec = (FormStackRec)formStacks.nextElement();
      formStackRec.serialize(out, version);
    }
  }


  /**
   * Reads the object from a DataInput stream.
   */

  public void deserialize(DataInput in) throws IOException
  {
    // A zero count yields no records; existing records are not cleared first, so read records are
    // pushed on top of whatever the stack already holds.
    int count = in.readInt();

    for (int i=0; i<count; i++)
    {
      // Each record reads its own length-prefixed block, so the stream stays aligned record by
      // record.
      FormStackRec formStackRec = new FormStackRec();
      formStackRec.deserialize(in);
      pushFormStackRec(formStackRec);
    }
  }
}
