/*
 * Wraps a record store enumeration as a java.util.Enumeration, turning each stored record into a
 * FormStackRec as it is read, in the order the given enumeration yields them.
 */
package com.jaltalor.soda.micro.response;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.FormStackRec;

import de.belrovo.polish.android.rms.RecordEnumeration;

import java.util.Enumeration;

public class FormStackEnumeration
implements Enumeration
{
  /** Record store record enumeration. */
  private RecordEnumeration m_records;
    
  /**
   * Constructor.
   * 
   * @param records RecordStore record enumeration.
   */
  public FormStackEnumeration( RecordEnumeration records )
  {  
    m_records = records;
  }
  
  public boolean hasMoreElements()
  {
    return m_records.hasNextElement();
  }
  
  public Object nextElement()
  {
    FormStackRec record;

    try
    {
      record = new FormStackRec();
      MicroUtils.deserialize( record, m_records.nextRecord() );
    }
    catch ( Exception ex )
    {
      // A record that cannot be read or deserialized comes back as null instead of throwing, so
      // callers must check each element for null.
      record = null;
    }
    
    return record;
  }
}
