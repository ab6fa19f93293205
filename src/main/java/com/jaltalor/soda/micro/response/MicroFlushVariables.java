package com.jaltalor.soda.micro.response;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.response.Response;
import com.jaltalor.soda.common.response.Variable;
import com.jaltalor.soda.common.response.Variables;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps response variables in a hash keyed by variable ID and iteration, and stores them as one
 * serialized record that is written only when something changed.
 */
public class MicroFlushVariables extends Variables
{
  /** Response variable store suffix. */
  private static final String RESPONSE_VARIABLE_STORE_SUFFIX = "-VARS2";
    
  /** Variable store name. */
  private String             m_variableStoreName;
  
  /** Variable objects that are part of this Response, keyed by ID and iteration. */
  private Hashtable          m_varHash;
  
  /** Set to true if we need to flush the hash to the record store. */
  private boolean            m_needsFlush = false;
  
  /**
   * Constructor.
   * 
   * @param response Parent response.
   */
  public MicroFlushVariables( Response response )
  {
    m_varHash = new Hashtable();
    m_variableStoreName = response.getProjectID() + "-" + response.getClientID() + RESPONSE_VARIABLE_STORE_SUFFIX;
  }
                      
  public Variable findVariable( int variableID, int iter ) throws IOException
  {
    // Returns null when no variable has this ID and iteration.
    return(Variable) m_varHash.get( new VariableKey( variableID, iter ) );
  }

  /**
   * Stores the variable under its ID and iteration, replacing any
   * existing variable with the same key.
   *
   * @param var The variable update.
   * @exception IOException if an error occurs.
   */
  public void setVariable( Variable var )
  throws IOException
  {
    m_varHash.put( new VariableKey( var.getVariableID(), var.getIndex() ), var );
    m_needsFlush = true;
  }

  /**
   * Updates the variable identified by the variable's id and iteration
   * in this variable collection with the fileID specified.
   * 
   * @param var    variable to set
   * @param fileID ID of the file
   * @throws IOException if an error occurs
   */
  public void updateFileID( Variable var, int fileID )
  throws IOException
  {
    // The variable must already be in the hash. If it is not, this throws NullPointerException.
    Variable variable = (Variable) m_varHash.get( new VariableKey( var.getVariableID(), var.getIndex() ) );
    variable.setFileID( fileID );
    setVariable( variable );
  }
  
  /**
   * Updates the variable identified by the variable's id and iteration
   * in this variable collection upload status of the variable.
   * 
   * @param var        variable to set
   * @param isUploaded true if file has been uploaded, false otherwise
   * @throws IOException if an error occurs
   */
  public void updateFileUploadStatus( Variable var, boolean isUploaded )
  throws IOException
  {
    Variable variable = (Variable) m_varHash.get( new VariableKey( var.getVariableID(), var.getIndex() ) );
    variable.setFileUploaded( isUploaded );
    
    // if the file did not upload then the file id is no longer valid
    if ( !isUploaded )
      variable.setFileID( 0 );
    
    setVariable( variable );
  }

  /**
   * Appends a variable to the variable list. This only adds the variable
   * to the in-memory hash, this method does <b>NOT</b> SAVE anything.
   *
   * @param var The variable update.
	 * @exception IOException if an error occurs.
   */
  public void appendVariable( Variable var )
  throws IOException
  {
    setVariable( var );
  }

  /**
   * Removes a variable from the variable list. This only removes
   * the variable from the in-memory hash, this method does <b>NOT</b> SAVE anything.
   *
   * @param VID ID of the variable to remove.
   * @param iter Iteration of the variable to remove.
   * @exception IOException if an error occurs.
   */
  public void removeVariable( int VID, int iter )
  throws IOException
  {
    // Removing a key that is not present still marks the hash dirty.
    m_varHash.remove( new VariableKey( VID, iter ) );
    m_needsFlush = true;
  }

  public Enumeration getVariables()
  throws IOException
  {
    return m_varHash.elements();
  }
  
  public void removeVariables()
  throws IOException
  {
    m_varHash.clear();
    m_needsFlush = true;
  }
  
  public int getNumVariables()
  throws IOException
  {
    return m_varHash.size();
  }

  /**
   * Open the variable record store and load the variable list.
   *
   * @param create If true, the record store is created if it does not exist.
	 * @exception IOException if the variable record store cannot be opened.
   */
  public void open( boolean create )
  throws IOException
  {
    try
    {
	    RecordStore varsStore = RecordStore.openRecordStore( m_variableStoreName, create );
      
	    RecordEnumeration iter = varsStore.enumerateRecords( null, null, false );
      // Unlike the form stack, an empty store does not mark this object dirty, so nothing is
      // written until something changes.
      if ( iter.hasNextElement() == true )
			  deserialize( new DataInputStream( new ByteArrayInputStream( iter.nextRecord() ) ) );
      
	    varsStore.closeRecordStore();
		}
    catch ( RecordStoreException rse )
    {
      throw new IOException( rse.getMessage() );
    }
  }

  /**
   * Closes the variable record store, saving any unsaved changes.
   *
   * @exception IOException if error occurs.
   */
  public void close()
  throws IOException
  {
    flush();
  }
  
  /**
   * Flushes all changes to variable records to the record store.
   *
   * @exception IOException if unable to flush all the changes.
   */
  public void flush()
  throws IOException
  {
    if ( m_needsFlush )
    {
      try
      {
        RecordStore varsStore = RecordStore.openRecordStore( m_variableStoreName, true );
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Serialized with version 4, the same version used by read and by the form stack.
        serialize( new DataOutputStream( baos ), 4 );
        
        RecordEnumeration iter = varsStore.enumerateRecords( null, null, false );
        if ( iter.hasNextElement() == true )
        {
        	int recordID = iter.nextRecordId();
        	varsStore.setRecord( recordID, baos.toByteArray(), 0, baos.size() );
        }
        else
        {
      	  varsStore.addRecord( baos.toByteArray(), 0, baos.size() );
        }        
        
        varsStore.closeRecordStore();
      }
      catch ( RecordStoreException rse )
      {
        throw new IOException( rse.getMessage() );
      }
      
      // The flag is cleared only after a successful write, so a failed flush is tried again later.
      m_needsFlush = false;
    }
  }
  
  /**
   * Deletes the variable record store.
   * 
   * @exception IOException if error occurs.
   */
  public void delete()
  throws IOException
  {
    MicroUtils.deleteRecordStore( m_variableStoreName );
  }
  
  /**
   * Writes the given serialized variables to the variable record store,
   * replacing the existing record if there is one.
   * 
   * @param data Serialized variable data.
   * @throws IOException if an I/O error occurs.
   */
  public void save( byte [] data )
  throws IOException
  {
    try
    {
      // open the variable store
      RecordStore varsStore = RecordStore.openRecordStore( m_variableStoreName, true );
    
      // read the variable definitions
      RecordEnumeration iter = varsStore.enumerateRecords( null, null, false );

      if ( iter.hasNextElement() )
      { 
        // The data is written directly and the in-memory hash is left as it is, so a later flush
        // can overwrite this record.
        varsStore.setRecord( iter.nextRecordId(), data, 0, data.length );
      }
      else
      {
        varsStore.addRecord( data, 0, data.length );
      }
    
      iter.destroy();
    
      // close the variable definition store
      varsStore.closeRecordStore();
    }
    catch ( Throwable ex )
    {
      throw new IOException( "Failed to save variables " + m_variableStoreName + ": " + ex.toString() );
    }
  }

  /**
   * Returns the raw variable record store contents.  
   * 
   * @return byte [] containing raw variable record store.
   * @throws IOException if the variable record store cannot be read.
   */
  public byte [] read()
  throws IOException
  {
    try
    {
      byte [] data = null;
      
      // open the variable store
      RecordStore varsStore = RecordStore.openRecordStore( m_variableStoreName, false );
    
      // read the variable definitions
      RecordEnumeration iter = varsStore.enumerateRecords( null, null, false );

      if ( iter.hasNextElement() )
      { 
        data = iter.nextRecord();
      }
      else
      {
        // An empty store gives the current in-memory variables serialized, so the caller always
        // gets bytes in the store's format.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        serialize( new DataOutputStream( baos ), 4 );
        
        data = baos.toByteArray();
      }
    
      iter.destroy();
      varsStore.closeRecordStore();
      
      return data;
    }
    catch ( Throwable ex )
    {
      throw new IOException( "Failed to read variables " + m_variableStoreName + ": " + ex.toString() );
    }
  }
  
}
