package com.jaltalor.soda.client.micro;

import de.belrovo.polish.android.rms.InvalidRecordIDException;
import de.belrovo.polish.android.rms.RecordComparator;
import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordListener;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;
import de.belrovo.polish.android.rms.RecordStoreFullException;
import de.belrovo.polish.android.rms.RecordStoreNotFoundException;
import de.belrovo.polish.android.rms.RecordStoreNotOpenException;

/**
 * Provides a static wrapper for the <code>RecordStore</code> methods.
 */
public class MicroRecordStore
{
    /**
     * Reference of <code>RecordStore</code> instance for delegation.
     */
    private static RecordStore m_store = null;
    
    /**
     * Do not allow instantiation of this class
     */
    private MicroRecordStore()
    {
    }
    
    /**
     * delegates to <code>RecordStore.deleteRecordStore</code>
     * @param recordStoreName name of record store to be deleted
     * @throws RecordStoreException error deleting record store
     * @throws RecordStoreNotFoundException record store not found
     */
    public static void deleteRecordStore(String recordStoreName)
            throws RecordStoreException, RecordStoreNotFoundException
    {
        // Calls through m_store, which nothing here assigns; it stays null unless set elsewhere.
        m_store.deleteRecordStore(recordStoreName);
    }
    
    /**
     * delegates to <code>RecordStore.openRecordStore</code>
     * @param recordStoreName name of record store to open
     * @param createIfNecessary true if the record store should be created if it
     *  does not exist
     * @return reference to <code>RecordStore</code>
     * @throws RecordStoreException error creating record store
     * @throws RecordStoreFullException record store is full
     * @throws RecordStoreNotFoundException record store not found
     */
    public static RecordStore openRecordStore(String recordStoreName, 
            boolean createIfNecessary)
            throws RecordStoreException, RecordStoreFullException,
            RecordStoreNotFoundException
    {
        // Static openers return the platform RecordStore directly and never store it in m_store.
        return RecordStore.openRecordStore(recordStoreName,
                    createIfNecessary);
    }
    
    /**
     * delegates to <code>RecordStore.openRecordStore</code>
     * @param recordStoreName name of record store to open
     * @param createIfNecessary true if the record store should be created if it
     *  does not exist
     * @param authmode ignored
     * @param writable ignored
     * @return reference to <code>RecordStore</code>
     * @throws RecordStoreException
     * @throws RecordStoreFullException
     * @throws RecordStoreNotFoundException
     */
    public static RecordStore openRecordStore(String recordStoreName, 
            boolean createIfNecessary, int authmode,
            boolean writable)
            throws RecordStoreException, RecordStoreFullException,
            RecordStoreNotFoundException
    {
        // authmode and writable are dropped; the store opens with the platform's default access.
        return RecordStore.openRecordStore(recordStoreName,
                    createIfNecessary);
    }
    
    /**
     * delegates to <code>RecordStore.openRecordStore</code>, but creates a new
     * record store if one can not be found 
     * @param recordStoreName name of the record store to be opened
     * @param vendorName ignored
     * @param suiteName ignored 
     * @return reference to <code>RecordStore</code>
     * @throws RecordStoreException
     * @throws RecordStoreNotFoundException
     */
    public static RecordStore openRecordStore(String recordStoreName, 
            String vendorName,
            String suiteName)
            throws RecordStoreException, RecordStoreNotFoundException
    {
        // Always creates the store when absent, unlike the other openers that leave this to the
        // caller.
        return RecordStore.openRecordStore(recordStoreName, true);
    }
    
    /**
     * Does nothing; the record store is left open.
     * 
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     * @throws RecordStoreException 
     */
    public void closeRecordStore()
            throws RecordStoreNotOpenException, RecordStoreException
    {
    }
    
    /**
     * delegates to <code>RecordStore.listRecordStores</code>
     * @return list of current record stores
     */
    public static String[] listRecordStores()
    {
        return RecordStore.listRecordStores();
    }
    
    //-------------------------------------
    // non-static delegates
    //-------------------------------------
    
    /**
     * delegates to <code>RecordStore.getName</code>
     * @return record store name
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     */
    public String getName()
            throws RecordStoreNotOpenException
    {
        // Instance delegates share the single static m_store, so every instance acts on the same
        // store, whichever one it is.
        return m_store.getName();
    }
    
    /**
     * delegates to <code>RecordStore.getVersion</code>
     * 
     * @return version
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     */
    public int getVersion()
            throws RecordStoreNotOpenException
    {
        return m_store.getVersion();
    }
    
    /**
     * delegates to <code>RecordStore.getNumRecords</code>
     * @return number of records
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     */
    public int getNumRecords()
            throws RecordStoreNotOpenException
    {
        return m_store.getNumRecords();
    }
    
    /**
     * delegates to <code>RecordStore.getSize</code>
     * @return current store size
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     */
    public int getSize()
            throws RecordStoreNotOpenException
    {
        return m_store.getSize();
    }
    
    /**
     * delegates to <code>RecordStore.getSizeAvailable</code>
     * @return size available
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     */
    public int getSizeAvailable()
            throws RecordStoreNotOpenException
    {
        return m_store.getSizeAvailable();
    }
    
    /**
     * delegates to <code>RecordStore.getLastModified</code>
     * @return date last modified
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     */
    public long getLastModified()
            throws RecordStoreNotOpenException
    {
        return m_store.getLastModified();
    }
    
    /**
     * delegates to <code>RecordStore.addRecordListener</code>
     * 
     * @param listener listener to add
     */
    public void addRecordListener(RecordListener listener)
    {
        m_store.addRecordListener(listener);
    }
    
    /**
     * delegates to <code>RecordStore.removeRecordListener</code>
     * @param listener listener to remove
     */
    public void removeRecordListener(RecordListener listener)
    {
        m_store.removeRecordListener(listener);
    }
    
    /**
     * delegates to <code>RecordStore.getNextRecordID</code>
     * @return next record id to be used
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     * @throws RecordStoreException
     */
    public int getNextRecordID()
            throws RecordStoreNotOpenException, RecordStoreException
    {
        return m_store.getNextRecordID();
    }
    
    /**
     * delegates to <code>RecordStore.addRecord</code>
     * @param data raw data ty be stored in record 
     * @param offset offset from which to read data
     * @param numBytes number of bytes to copy into the record
     * @return id of record that was added to the store
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     * @throws RecordStoreException
     * @throws RecordStoreFullException the record store 
     *  is full
     */
    public int addRecord(byte[] data, int offset, int numBytes)
            throws RecordStoreNotOpenException, RecordStoreException,
            RecordStoreFullException
    {
        // Returns the new record's id; offset and numBytes select the part of data that is stored.
        return m_store.addRecord(data, offset, numBytes);
    }
    
    /**
     * delegates to <code>RecordStore.deleteRecord</code>
     * @param recordId id of the record to delete
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     * @throws InvalidRecordIDException invalid record id
     * @throws RecordStoreException
     */
    public void deleteRecord(int recordId)
            throws RecordStoreNotOpenException,
            InvalidRecordIDException,
            RecordStoreException
    {
        m_store.deleteRecord(recordId);
    }
    
    /**
     * delegates to <code>RecordStore.getRecord</code>
     * 
     * @param recordId id of record to get
     * @param buffer buffer to copy record to
     * @param offset offset to write to
     * @return bytes copied into buffer
     * 
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     * @throws InvalidRecordIDException invalid record id
     * @throws RecordStoreException
     */
    public int getRecord(int recordId, byte[] buffer,
            int offset)
            throws RecordStoreNotOpenException, InvalidRecordIDException, 
            RecordStoreException
    {
        // buffer must have room from offset for the whole record; the return value is the number
        // of bytes copied.
        return m_store.getRecord(recordId, buffer, offset);
    }
    
    /**
     * delegates to <code>RecordStore.getRecord</code>
     * 
     * @param recordId id of record to get
     * @return byte[] with data
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     * @throws InvalidRecordIDException invalid record id
     * @throws RecordStoreException
     */
    public byte[] getRecord(int recordId)
            throws RecordStoreNotOpenException, InvalidRecordIDException, 
            RecordStoreException
    {
        return m_store.getRecord(recordId);
    }
    
    /**
     * delegates to <code>RecordStore.setRecord</code>
     * @param recordId id of record to set
     * @param newData byte[] with record data
     * @param offset offset to get data from
     * @param numBytes number of bytes to copy into record
     * 
     * @throws RecordStoreNotOpenException if the record
     *  store is not open
     * @throws InvalidRecordIDException invalid record id
     * @throws RecordStoreException
     * @throws RecordStoreFullException the record store 
     *  is full
     */
    public void setRecord(int recordId, byte[] newData,
            int offset, int numBytes)
            throws RecordStoreNotOpenException, InvalidRecordIDException,
            RecordStoreException, RecordStoreFullException
    {
        m_store.setRecord(recordId, newData, offset, numBytes);
    }
    
    /**
     * delegates to <code>RecordStore.enumerateRecords</code>
     * 
     * @param filter record filter to use
     * @param comparator record comparator to use
     * @param keepUpdated boolean will keep the lookup updated
     * @return Enumeration
     * @throws RecordStoreNotOpenException
     */
    public RecordEnumeration enumerateRecords(RecordFilter filter,
            RecordComparator comparator,
            boolean keepUpdated)
            throws RecordStoreNotOpenException
    {
        
        // With keepUpdated true the enumeration follows later changes to the store, at extra cost
        // on each change.
        return m_store.enumerateRecords(filter, comparator, keepUpdated);
    }
}
