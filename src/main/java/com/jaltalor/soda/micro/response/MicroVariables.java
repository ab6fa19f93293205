/*
 * Implements the Variables operations over one record store per response, where each record holds
 * one serialized Variable. Lookups, overwrites and removals find their records through a
 * VariableFilter, which deserializes each candidate and compares its ID and iteration. open() must
 * run before any read or write, because every method uses m_varsStore; close() drops it again.
 * RecordStoreExceptions come out as IOExceptions that carry only their message.
 */
package com.jaltalor.soda.micro.response;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The older variable store that MicroFlushVariables replaces: each variable is its own store
 * record, written straight away. Kept only so old responses can be migrated.
 */
public class MicroVariables extends Variables
{
  /** Response variable store suffix. */
  private static final String RESPONSE_VARIABLE_STORE_SUFFIX = "-VARS";

  /** Variable store name. */
  private String             m_variableStoreName;

  /** Record store. */
  private RecordStore        m_varsStore;

  /**
   * Constructor.
   *
   * @param response Parent response.
   */
  public MicroVariables( Response response )
  {
    // The store name joins the project ID, the client ID and the suffix, so each response has its
    // own store.
    m_variableStoreName = response.getProjectID() + "-" + response.getClientID() + RESPONSE_VARIABLE_STORE_SUFFIX;
  }

  /** True if the old store exists for this response. */
  public boolean exists()
  {
    // Checked by name without opening the store.
    return MicroUtils.hasRecordStore( m_variableStoreName );
  }

  public void open( boolean create )
  throws IOException
  {
    try
    {
      // create decides whether a missing store is made; any failure surfaces as an IOException.
      m_varsStore = RecordStore.openRecordStore( m_variableStoreName, create );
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
      if ( m_varsStore != null )
        m_varsStore.closeRecordStore();
    }
    catch ( RecordStoreException rse )
    {
      throw new IOException( rse.getMessage() );
    }
    finally
    {
      // Cleared in finally, so even a failed close leaves the object closed, and a second close()
      // does nothing.
      m_varsStore = null;
    }
  }

  public void delete()
  throws IOException
  {
    MicroUtils.deleteRecordStore( m_variableStoreName );
  }

  public Variable findVariable( int VID, int iter )
  throws IOException
  {
    // A negative index means no record matched.
    int index = MicroUtils.findRecord( m_varsStore, new VariableFilter( VID, iter ) );
    if ( index < 0 )
      return null;

    Variable var = new Variable();
    MicroUtils.deserialize( var, MicroUtils.getRecord( m_varsStore, index ) );
    return var;
  }

  public void setVariable( Variable var )
  throws IOException
  {
    // The filter selects the record holding this variable's ID and index, which is then written
    // with var.
    MicroUtils.setRecord( m_varsStore, new VariableFilter( var.getVariableID(), var.getIndex() ), var );
  }

  public void appendVariable( Variable var )
  throws IOException
  {
    // Adds a new record without looking for one with the same key, unlike setVariable.
    MicroUtils.addRecord( m_varsStore, var );
  }

  public void removeVariable( int VID, int iter )
  throws IOException
  {
    MicroUtils.removeRecords( m_varsStore, new VariableFilter( VID, iter ) );
  }

  public void removeVariables()
  throws IOException
  {
    MicroUtils.removeRecords( m_varsStore, null );
  }

  public int getNumVariables()
  throws IOException
  {
    return MicroUtils.getRecordCount( m_varsStore, null );
  }

  /** Reads every record into a new Variable. */
  public Enumeration getVariables()
  throws IOException
  {
    Vector vars = new Vector();
    try
    {
      // No filter, no comparator and no live updates: every record is read into memory before the
      // enumeration is returned.
      RecordEnumeration records = m_varsStore.enumerateRecords( null, null, false );
      while ( records.hasNextElement() )
      {
        Variable var = new Variable();
        MicroUtils.deserialize( var, records.nextRecord() );
        vars.addElement( var );
      }
      records.destroy();
    }
    catch ( RecordStoreException rse )
    {
      throw new IOException( rse.getMessage() );
    }
    return vars.elements();
  }

  /**
   * RecordFilter for a variable ID and iteration; a record that cannot be read never matches.
   */
  private class VariableFilter
  implements RecordFilter
  {
    /**
     * Comparison goes through VariableKey.equals, so both the ID and the iteration must match.
     */
    private VariableKey m_key;

    public VariableFilter( int VID, int iter )
    {
      m_key = new VariableKey( VID, iter );
    }

    public boolean matches( byte [] candidate )
    {
      try
      {
        Variable var = new Variable();
        MicroUtils.deserialize( var, candidate );
        // Example: a filter for (7, 2) matches a stored variable with ID 7 and index 2, but not
        // one with ID 7 and index 3.
        return m_key.equals( new VariableKey( var.getVariableID(), var.getIndex() ) );
      }
      catch ( IOException ex )
      {
        return false;
      }
    }
  }
}
