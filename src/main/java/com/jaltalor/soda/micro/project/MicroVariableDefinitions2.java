package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.project.VariableDefinitions;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps one task component's variable definitions in two record stores: a normal store and a raw
 * store. Each store holds at most one record, and that record is the serialized definition set.
 * Lookups go through two in-memory hashes, which are filled by deserialize through
 * appendVariableDefinition.
 */
public class MicroVariableDefinitions2 extends VariableDefinitions
{
  /** Record store suffix for raw variable definitions. */
  private static final String RAW_VAR_DEF_STORE_SUFFIX = "-VARDEFS-RAW";
	
  /** Record store suffix for run variable definitions. */
  public static final String VAR_DEF_STORE_SUFFIX = "-VARDEFS";
  
  /** Variable alias hash. */
  private Hashtable      m_varDefAliasHash;
  
  /** Variable ID hash. */
  private Hashtable      m_varDefIDHash;
    
  /** Task ID. */
  private int            m_taskID;
  
  /** Component ID. */
  private int            m_componentID;

  /** Variable store name. */
  private String         m_varDefStoreName;

  /** Raw variable store name. */
  private String         m_rawVarDefStoreName;
  
  /**
   * Constructor
   * 
   * @param taskID Task ID.
   * @param componentID Component ID.
   */
  public MicroVariableDefinitions2( int taskID, int componentID )
  {
    m_componentID = componentID;
    m_taskID = taskID;
		
    // Store names are built from the task and component IDs. For example, task 12 and component 3
    // give "12-3-VARDEFS" and "12-3-VARDEFS-RAW", so each component's stores are kept apart.
    m_varDefStoreName = m_taskID + "-" + m_componentID + VAR_DEF_STORE_SUFFIX;
    m_rawVarDefStoreName = m_taskID + "-" + m_componentID + RAW_VAR_DEF_STORE_SUFFIX;
  }

  /**
   * Opens the variable definitions record store and reads the
   * definitions.  Initialization method must be called before any
   * other method.
   *
   * @throws IOException if the variable definitions record store cannot be read.
   */
  public void open()
  throws IOException
  {
    openData( m_varDefStoreName );
  }
  
  /**
   * Opens the variable definitions raw record store and reads the
   * definitions.  Initialization method must be called before any
   * other method.
   *
   * @throws IOException if the variable definitions record store cannot be read.
   */
  public void openRaw()
  throws IOException
  {
    openData( m_rawVarDefStoreName );
  }
  
  /**
   * Opens the variable definitions record store and reads the
   * definitions.  Initialization method must be called before any
   * other method.
   *
   * @param storeName Name of record store to open.
   * @throws IOException if the variable definitions record store cannot be read.
   */
  private void openData( String storeName )
  throws IOException
  {
    try
    {
      // open the variable definition hash
      m_varDefAliasHash = new Hashtable();
      // The hashes are recreated before the store is opened, so reopening discards anything loaded
      // earlier. If the open then fails, the hashes are left empty rather than null.
      m_varDefIDHash = new Hashtable();

      // open the variable definition store
      RecordStore varDefStore = RecordStore.openRecordStore( storeName, false );

      // read the variable definitions
      RecordEnumeration iter = varDefStore.enumerateRecords( null, null, false );

      // Only the first record is read. An empty store gives empty hashes, not an error.
      if ( iter.hasNextElement() )
        deserialize( new DataInputStream( new ByteArrayInputStream( iter.nextRecord() ) ) );

      iter.destroy();

      // close the variable definition store
      varDefStore.closeRecordStore();
    }
    catch ( Throwable ex )
    {
      // Every failure is rethrown as IOException, including a missing store, since the store is
      // opened without create. The cause is reduced to its text.
      throw new IOException( "Failed to open variables " + storeName + ": " + ex.toString() );
    }
  }

  /**
   * Migrate the data from previous RMS store to new RMS store.
   * @param storeName Name of the record store to copy from.
   */
  public void migrateData( String storeName )
  {
    try
    {
      // open the variable definition store
      RecordStore copyFrom  = RecordStore.openRecordStore( storeName, false );
      // The target is created if needed. The source must already exist, or the method only logs
      // the error.
      RecordStore copyTo = RecordStore.openRecordStore( m_varDefStoreName, true );

      // read the variable definitions
      RecordEnumeration iter = copyFrom.enumerateRecords( null, null, false );

      if ( iter.hasNextElement() )
      {
        // copy the record
        byte [] data = iter.nextRecord();
        // The record is added, not replaced. If the target already holds a record, it then holds
        // two, and openData reads only whichever one the enumeration yields first.
        copyTo.addRecord( data, 0, data.length );                    
      }

      iter.destroy();
      
      // close the stores
      copyFrom.closeRecordStore();
      copyTo.closeRecordStore();
    }
    catch ( Exception ex )
    {
      // Failures are logged and swallowed, so callers cannot tell whether the migration happened.
      // A store opened before the failure is left open.
      SODALogger.logError( "Failed to migrate variable definition", ex );
    }
  }
  
  public void close()
  throws IOException
  {
    // After close the hashes are null, so lookups, appends and counts throw NullPointerException
    // until open or openRaw is called again.
    m_varDefIDHash.clear();
    m_varDefIDHash = null;
    
    m_varDefAliasHash.clear();
    m_varDefAliasHash = null;
  }
  
  /**
   * Deletes both stores. A store that is absent is skipped, so calling this twice does no harm.
   */
  public void delete()
  throws IOException
  {
    // delete the variable store
    if ( MicroUtils.hasRecordStore( m_varDefStoreName ) )
      MicroUtils.deleteRecordStore( m_varDefStoreName );

    // delete the raw variable store
    if ( MicroUtils.hasRecordStore( m_rawVarDefStoreName ) )
      MicroUtils.deleteRecordStore( m_rawVarDefStoreName );
  }

  /**
   * Deletes a variable definition record store.  
   * 
   * @param raw  Delete the raw store if true, else the normal store.
   * @throws IOException if the variable definitions record store cannot be deleted.
   */
  public void delete( boolean raw )
  throws IOException
  {
    if ( raw )
    {
      // delete the raw variable store
      if ( MicroUtils.hasRecordStore( m_rawVarDefStoreName ) )
        MicroUtils.deleteRecordStore( m_rawVarDefStoreName );
    }
    else
    {
      // delete the variable store
      if ( MicroUtils.hasRecordStore( m_varDefStoreName ) )
        MicroUtils.deleteRecordStore( m_varDefStoreName );
    }
  }

  public void setVariableDefinition( VariableDefinition varDef )
  throws IOException
  {
  }
  
  public void appendVariableDefinition( VariableDefinition varDef )
  throws IOException
  {
    // Aliases are keyed in upper case, so alias lookup ignores case. A second definition with the
    // same alias or ID replaces the first in that hash only.
    m_varDefAliasHash.put( varDef.getAlias().toUpperCase(), varDef );
    m_varDefIDHash.put( new Integer( varDef.getVariableID() ), varDef );
  }
  
  public VariableDefinition getVariableDefinition( int VID )
  throws IOException
  {
    VariableDefinition varDef = (VariableDefinition) m_varDefIDHash.get( new Integer( VID ) );
    
    if ( varDef == null )
      throw new IOException( "Variable definition " + VID + " not found" );
    
    return varDef;
  }
  
  public VariableDefinition getVariableDefinition( String alias )
  throws IOException
  {
    // The alias is upper-cased to match the keys stored by appendVariableDefinition. A null alias
    // throws NullPointerException.
    VariableDefinition varDef = (VariableDefinition) m_varDefAliasHash.get( alias.toUpperCase() );
    
    if ( varDef == null )
      throw new IOException( "Variable definition " + alias + " not found" );
    
    return varDef;
  }
  
  public void removeVariableDefinition( VariableDefinition varDef )
  throws IOException
  {
  }
  
  public Enumeration getVariableDefinitions()
  throws IOException
  {
    // Definitions cannot be enumerated here. Callers have to look them up by ID or alias.
    throw new IOException( "MicroVariableDefinitions.getVariableDefinitions not implemented in Micro Edition" );  
  }
    
  public int getVariableCount()
  throws IOException
  {
    // The count comes from the ID hash. Definitions that share an alias but have different IDs are
    // each counted.
    return m_varDefIDHash.size();
  }
    
  public int getComponentID()
  {
    return m_componentID;
  }
	
  public int getTaskID()
  {
    return m_taskID;
  }

  /**
   * Saves the variable record store.  
   * 
   * @param data    Data to save.
   * @throws IOException if the variable definitions record store cannot be written.
   */
  public void save( byte [] data )
  throws IOException
  {
    try
    {
      // open the variable store
      RecordStore varDefStore = RecordStore.openRecordStore( m_varDefStoreName, true );
    
      // read the variable definitions
      RecordEnumeration iter = varDefStore.enumerateRecords( null, null, false );

      if ( iter.hasNextElement() )
      { 
        // The existing single record is overwritten in place, which keeps the store at one record.
        varDefStore.setRecord( iter.nextRecordId(), data, 0, data.length );
      }
      else
      {
        varDefStore.addRecord( data, 0, data.length );
      }
    
      iter.destroy();
    
      // close the variable definition store
      varDefStore.closeRecordStore();
    }
    catch ( Throwable ex )
    {
      throw new IOException( "Failed to save variables " + m_varDefStoreName + ": " + ex.toString() );
    }
  }

  /**
   * Saves the raw variable record store.  
   * 
   * @param data    Data to save.
   * @throws IOException if the variable definitions record store cannot be written.
   */
  public void saveRaw( byte [] data )
  throws IOException
  {
    try
    {
      // open the variable store
      RecordStore varDefStore = RecordStore.openRecordStore( m_rawVarDefStoreName, true );
    
      // read the variable definitions
      RecordEnumeration iter = varDefStore.enumerateRecords( null, null, false );

      if ( iter.hasNextElement() )
      { 
        // Same single-record overwrite as in save, applied to the raw store.
        varDefStore.setRecord( iter.nextRecordId(), data, 0, data.length );
      }
      else
      {
        varDefStore.addRecord( data, 0, data.length );
      }
    
      iter.destroy();
    
      // close the variable definition store
      varDefStore.closeRecordStore();
    }
    catch ( Throwable ex )
    {
      throw new IOException( "Failed to save variables " + m_rawVarDefStoreName + ": " + ex.toString() );
    }
  }
  
  /**
   * Demotes the raw store.  Replaces the non-raw store with the raw store
   * data.  Deletes the raw store.
   * 
   * @throws IOException if the variable definitions raw record store cannot
   *             be demoted.
   */
  public void copyFromRaw()
  throws IOException
  {
    try
    {
      // Without a raw store there is nothing to promote. The main store is left untouched.
      if ( !rawExists() )      
        throw new IOException( "Failed to save variables " + m_varDefStoreName + ": download failed" );

      // open the variable store
      RecordStore mainStore = RecordStore.openRecordStore( m_varDefStoreName, true );

      // delete all current records.
      RecordEnumeration mainIter = mainStore.enumerateRecords( null, null, false );
      // The main store is emptied first, so it ends up with exactly the raw records and no
      // leftovers from earlier data.
      while( mainIter.hasNextElement() )
      {
        int recordID = mainIter.nextRecordId();
        mainStore.deleteRecord( recordID );
      }
      mainIter.destroy();

      // open the raw variable store
      RecordStore rawStore = RecordStore.openRecordStore( m_rawVarDefStoreName, false );

      // add all of the records
      RecordEnumeration rawIter = rawStore.enumerateRecords( null, null, false );
      while( rawIter.hasNextElement() )
      {
        byte [] rec = rawIter.nextRecord();
        mainStore.addRecord( rec, 0, rec.length );
      }
      rawIter.destroy();

      // close the stores
      mainStore.closeRecordStore();
      // Both stores are closed before the raw store is deleted. A record store cannot be deleted
      // while it is still open.
      rawStore.closeRecordStore();

      // delete the raw store
      MicroUtils.deleteRecordStore( m_rawVarDefStoreName );
    }
    catch ( Exception ex )
    {
      throw new IOException( "Failed to save variables " + m_varDefStoreName + ": " + ex.toString() );
    }
  }

  public boolean exists()
  throws IOException
  {
    if ( MicroUtils.hasRecordStore( m_varDefStoreName ) )
      return true;
    
    return false;
  }

  public boolean rawExists()
  {
    if ( MicroUtils.hasRecordStore( m_rawVarDefStoreName ) )
      return true;
    
    return false;
  }
}
