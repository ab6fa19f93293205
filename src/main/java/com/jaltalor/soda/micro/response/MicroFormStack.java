package com.jaltalor.soda.micro.response;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.FormStackRec;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.android.rms.RecordComparator;
import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Keeps each form stack record as its own store record and gives each one an order value starting
 * at 1. The top of the stack is the record whose order equals the record count.
 */
public class MicroFormStack
extends FormStack
{
  /** Response form stack store suffix. */
  private static final String RESPONSE_FORMS_STORE_SUFFIX = "-FORMSTACK";
    
  /** Form stack store name. */
  private String             m_formStackStoreName;
    
  /** Record store. */
  private RecordStore        m_formStackStore;
  
  /**
   * Constructor.
   * 
   * @param response Response associated with this form stack
   */
  public MicroFormStack( Response response )
  {
    m_formStackStoreName = response.getProjectID() + "-" + response.getClientID() + RESPONSE_FORMS_STORE_SUFFIX;
  }

  public void open( boolean create )
  throws IOException
  {
    try
    {
      m_formStackStore = RecordStore.openRecordStore( m_formStackStoreName, create );
    }
    catch ( RecordStoreException rse )
    {
      throw new IOException( rse.getMessage() );
    }
  }

  public void close()
  throws IOException
  {
    try
    {
      if ( m_formStackStore != null )
        m_formStackStore.closeRecordStore();
    }
    catch ( RecordStoreException rse )
    {
      throw new IOException( rse.getMessage() );
    }
    finally
    {
      m_formStackStore = null;
    }
  }

  public void delete()
  throws IOException
  {
    MicroUtils.deleteRecordStore( m_formStackStoreName );
  }

  public void pushFormStackRec( FormStackRec formStackRec )
  throws IOException
  {
    // set the order of the new element
    formStackRec.setOrder( getFormStackCount() + 1 );
    
    // put the form stack record in the record store
    MicroUtils.addRecord( m_formStackStore, MicroUtils.serialize( formStackRec, 4 ) );
  }
  
  public FormStackRec popFormStackRec()
  throws IOException
  {
    int count = getFormStackCount();
    
    if ( count <= 0 )
      throw new IllegalStateException( "Form stack empty" );
    
    // The top is found by its order value, not by record ID, because record IDs do not show stack
    // position.
    int index = MicroUtils.findRecord( m_formStackStore, new FormStackOrderFilter( count ) );
    
    FormStackRec rec = new FormStackRec();
    MicroUtils.deserialize( rec, MicroUtils.getRecord( m_formStackStore, index ) );
    // The record is read before it is removed, because it is returned after removal.
    MicroUtils.removeRecord( m_formStackStore, index );
    
    return rec;
  }
  
  public FormStackRec peekFormStackRec()
  throws IOException
  {
    int count = getFormStackCount();
    
    if ( count <= 0 )
      throw new IllegalStateException( "Form stack empty" );

    // create a form stack rec
    FormStackRec rec = new FormStackRec();
    
    // get the form stack
    MicroUtils.deserialize( rec, MicroUtils.getRecord( m_formStackStore, new FormStackOrderFilter( count ) ) );
    
    return rec;
  }
  
  /**
   * Removes the records whose order matches the given record's order
   * and renumbers the remaining records. If you want to remove all form
   * stack records, call removeFormStackRecs().
   *
   * @param formStackRec FormStackRec to remove from the stack.
   * @exception IOException if error occurs.
   */
  public void removeFormStackRec( FormStackRec formStackRec )
  throws IOException
  {
    // remove the records with the matching order number
    MicroUtils.removeRecords( m_formStackStore, new FormStackOrderFilter( formStackRec.getOrder() ) );
    
    // renumber the remaining records
    try
    {
      // Enumerates the records sorted by their stored order, so renumbering keeps their relative
      // positions.
      RecordEnumeration records = m_formStackStore.enumerateRecords( null, new FormStackRecComparator(), false );
      int order = 1;
      
      while ( records.hasNextElement() == true )
      {
        // get the record
        int recID = records.nextRecordId();
        
        // deserialize to a form stack object
        FormStackRec rec = new FormStackRec();
        MicroUtils.deserialize( rec, m_formStackStore.getRecord( recID ) );
      
        // set the order
        rec.setOrder( order++ );
        
        // write it back to the record store.
        MicroUtils.updateRecord( m_formStackStore, recID, MicroUtils.serialize( rec, 4 ) );
      }
    }
    catch ( RecordStoreException e )
    {
      throw new IOException( "Failed to create form stack enumeration. " + e.toString() );
    }
  }
  
  public Enumeration getFormStackRecs()
  throws IOException
  {
    try
    {
      RecordEnumeration records = m_formStackStore.enumerateRecords( null, new FormStackRecComparator(), false );
      return new FormStackEnumeration( records );
    }
    catch ( RecordStoreException rse )
    {
      throw new IOException( "Failed to create form stack enumeration. " + rse.toString() );
    }
  }
  
  public void removeFormStackRecs()
  throws IOException
  {
    MicroUtils.removeRecords( m_formStackStore, null );
  }
    
  public int getFormStackCount()
  throws IOException
  {
    return MicroUtils.getRecordCount( m_formStackStore, null );
  }

  /**
   * There is nothing to flush, because every change is written to the store straight away.
   */
  public void flush()
  throws IOException
  {
  }

  /**
   * RecordComparator for form stack records.
   */
  private class FormStackRecComparator
  implements RecordComparator
  {
    /**
     * A record that cannot be deserialized is ranked as following the other one.
     */
    public int compare( byte [] rec1, byte [] rec2 )
    {
      // 1 follows, -1 precedes, 0 equivalent
      int result = 1;
      
      try
      {
        // create a form stack
        FormStackRec stackRec1 = new FormStackRec();
        MicroUtils.deserialize( stackRec1, rec1 );

        // create a form stack
        FormStackRec stackRec2 = new FormStackRec();
        MicroUtils.deserialize( stackRec2, rec2 );
      
        // compare the order fo the records.
        if ( stackRec1.getOrder() <= stackRec2.getOrder() )
        {
          if ( stackRec1.getOrder() < stackRec2.getOrder() )
            result = -1;
          else
            result = 0;
        }
      }
      catch ( IOException ex )
      {
        // continue
      }
      
      return result;
    }
  }
  
  
  /**
   * RecordFilter for form stack order search.
   */
  private class FormStackOrderFilter
  implements RecordFilter
  {
    private int m_order;
    
    public FormStackOrderFilter( int order )
    {
      m_order = order;
    }
    
    /**
     * A record that cannot be deserialized never matches.
     */
    public boolean matches( byte [] candidate )
    {
      boolean found = false;
      
      try
      {
        FormStackRec rec = new FormStackRec();
        MicroUtils.deserialize( rec, candidate );
      
        if ( rec.getOrder() == m_order )
          found = true;
      }
      catch ( IOException ex )
      {
      }
      
      return found;
    }
  }
}
