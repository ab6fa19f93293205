package com.jaltalor.soda.common.response;

import com.jaltalor.soda.common.XmlSerializable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Represents a Quota to be acheived from a Form.
 */

public class Quota implements XmlSerializable
{
  /* Type Constants */

  /** No target has been set */
  public static final int NO_TARGET = 0;

  /* Internal Variables */

  public int 		target 		= NO_TARGET;
  /**
   * Response tests are kept in insertion order and duplicates are allowed.
   */
  Vector 		responseTests 		= new Vector();

  /**
   * Creates a blank "no target" Quota
   */

  public Quota()
  {
  }

  public int getTarget()
  {
    return target;
  }

  public void setTarget(int target)
  {
    this.target = target;
  }

  /**
   * Adds a response test to the quota
   */

  public void addResponseTest(ResponseTest test)
  {
    responseTests.addElement(test);
  }

  /**
   * Removes a response test from the quota
   */

  public void removeResponseTest(ResponseTest test)
  {
    // Removes only the first matching test.
    responseTests.removeElement(test);
  }

  /**
   * List all the response tests on this quota
   */

  public Enumeration getResponseTests()
  {
    return responseTests.elements();
  }

  /**
   * XML parsing is not supported for quotas.
   */

  public void parse(XmlPullParser parser) throws XmlPullParserException, IOException 	
  {
    // Quotas cannot be carried in XML; both directions always throw.
    throw new IOException("Not supported");
  }


  /**
   * XML serialization is not supported for quotas.
   */

  public void serialize(XmlSerializer serializer) throws IOException
  {
    throw new IOException("Not supported");
  }
}
