/*
 * Holds one task and component's categories in an in-memory Vector, loaded from the device record
 * store. Two stores are named from the task and component IDs: a main store and a raw store.
 * saveRaw fills the raw store, and copyFromRaw replaces the main store's records with the raw ones
 * and then deletes the raw store. open or openRaw rebuilds the Vector by passing the first record
 * of the chosen store to deserialize. The Vector exists only after openData has run, so
 * appendCategory, getCategory, getCategories and getNumCategories need open or openRaw to be
 * called first.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.Category;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MicroCategories2 extends Categories
{
    public static final String CATEGORY_STORE_SUFFIX = "-CATS";
	private static final String RAW_CATEGORY_STORE_SUFFIX = CATEGORY_STORE_SUFFIX + "-RAW";
    
    /**
     * Null until open or openRaw runs. Each open swaps in a fresh Vector, so categories appended
     * earlier are dropped.
     */
    private Vector  m_categories = null;
    private int     m_componentID;
    private int     m_taskID;
    private String  m_categoryStoreName;
    private String  m_rawCategoryStoreName;
        
    public MicroCategories2(int taskID, int componentID)
    {
        //  store component ID
        m_componentID = componentID;
        m_taskID = taskID;
        
        //  create category store names
        m_categoryStoreName = m_taskID + "-" + m_componentID + CATEGORY_STORE_SUFFIX;
		m_rawCategoryStoreName = m_taskID + "-" + m_componentID + RAW_CATEGORY_STORE_SUFFIX;
    }
    
    public void open() throws IOException
    {
		openData(m_categoryStoreName);
	}
	
    public void openRaw() throws IOException
    {
		openData(m_rawCategoryStoreName);
	}

	private void openData(String storeName) throws IOException
    {
        try
        {
            // The new Vector is assigned before the store is opened, so a failed open leaves an
            // empty list rather than the previous contents.
            m_categories = new Vector();

            // createIfNecessary is false, so a store that does not exist makes this throw, and
            // that surfaces as the IOException below.
            RecordStore categoryStore = RecordStore.openRecordStore(storeName, false);

	        //  read category store
	        RecordEnumeration iter = categoryStore.enumerateRecords(null, null, false);
	        
	        // Only the first record the enumeration yields is read, because the whole category set
	        // is held in one record. An empty store leaves the list empty.
	        if (iter.hasNextElement())
	        	deserialize(new DataInputStream(new ByteArrayInputStream(iter.nextRecord())));
	        	
	        iter.destroy();
	        
	        categoryStore.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            // Store errors are rewrapped with the store name. IOExceptions from deserialize are
            // not caught here and pass straight out.
            throw new IOException("Failed to open categories " + storeName + ": " + ex.toString());
        }
	}

    /**
     * Copies the first record of the named store into this object's main store, creating the main
     * store if needed. Any failure is logged and swallowed instead of being thrown.
     */
    public void migrateData(String storeName)
    {
        try
        {
            RecordStore copyFrom = RecordStore.openRecordStore(storeName, false);
            RecordStore copyTo = RecordStore.openRecordStore(m_categoryStoreName, true);

	        RecordEnumeration iter = copyFrom.enumerateRecords(null, null, false);
	        
	        if (iter.hasNextElement())
			{
				byte[] data = iter.nextRecord();
				// addRecord appends, so records already in the main store stay. open then reads
				// whichever record the enumeration returns first.
				copyTo.addRecord(data, 0, data.length);
			}
				
	        iter.destroy();
	        
	        copyFrom.closeRecordStore();
	        copyTo.closeRecordStore();
        }
        catch (Exception ex)
        {
            SODALogger.logError("Failed to migrate categories", ex);
        }
    }
    
    public void close() throws IOException
    {
    }
    
    public void delete() throws IOException
    {
        // Each store is checked before deletion, so calling delete when one or both stores are
        // absent does not attempt to remove them.
        if (MicroUtils.hasRecordStore(m_categoryStoreName))
            MicroUtils.deleteRecordStore(m_categoryStoreName);
    
        if (MicroUtils.hasRecordStore(m_rawCategoryStoreName))
            MicroUtils.deleteRecordStore(m_rawCategoryStoreName);
    }
    
    public void delete(boolean raw) throws IOException
    {
		// true deletes only the raw store and false deletes only the main store. The no-argument
		// delete removes both.
		if (raw)
		{
			if (MicroUtils.hasRecordStore(m_rawCategoryStoreName))
            	MicroUtils.deleteRecordStore(m_rawCategoryStoreName);
		}
		else
		{
        	if (MicroUtils.hasRecordStore(m_categoryStoreName))
            	MicroUtils.deleteRecordStore(m_categoryStoreName);
    	}
	}
    
    public Category newCategory()
    {
        // The categories built here keep their items in memory, not in a record store.
        return new MicroCategory2();
    }
    
    public void setCategory(Category category) throws IOException
    {
    }
    
    public void appendCategory(Category category) throws IOException
    {
        m_categories.addElement(category);
    }
    
    /**
     * Scans in insertion order and returns the first category with a matching ID. A miss throws
     * instead of returning null.
     */
    public Category getCategory(int CID) throws IOException
    {
        Enumeration iter = m_categories.elements();
        
        while (iter.hasMoreElements())
        {
            Category category = (Category)iter.nextElement();
            
            if (category.getCategoryID() == CID)
                return category;
        }
        
        throw new IOException("Category " + CID + " not found");
    }
    
    public Category getCategory(String alias) throws IOException
    {
        Enumeration iter = m_categories.elements();
        
        while (iter.hasMoreElements())
        {
            Category category = (Category)iter.nextElement();
            
            // The match ignores case, so "Region" finds a category aliased "REGION". alias must be
            // non-null because equalsIgnoreCase is called on it.
            if (alias.equalsIgnoreCase(category.getAlias()))
                return category;
        }
        
        throw new IOException("Category " + alias + " not found");
    }
    
    public void removeCategory(Category category) throws IOException
    {
    }
    
    public void removeCategory(String alias) throws IOException
    {
    }
    
    public Enumeration getCategories() throws IOException
    {
        // The enumeration walks the live Vector, so later appends show up in an enumeration that
        // is still in use.
        return m_categories.elements();
    }
    
    public int getNumCategories() throws IOException
    {
        return m_categories.size();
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
     * Creates the main store if needed. It overwrites the first record the enumeration finds, or
     * adds one when the store is empty, so the store normally holds the single record that
     * openData reads.
     */
    public void save(byte[] data) throws IOException
    {
        try
        {
            RecordStore varDefStore = RecordStore.openRecordStore(m_categoryStoreName, true);
        
            //  write data, replacing the existing record if there is one
            RecordEnumeration iter = varDefStore.enumerateRecords(null, null, false);
            
            if (iter.hasNextElement())
    	        varDefStore.setRecord(iter.nextRecordId(), data, 0, data.length);
            else
    	        varDefStore.addRecord(data, 0, data.length);
            
            iter.destroy();
            
            varDefStore.closeRecordStore();
        }
        catch (Throwable ex)
        {
            // Throwable is caught, so runtime errors as well as store errors come out as
            // IOException.
            throw new IOException("Failed to save categoies " + m_categoryStoreName + ": " + ex.toString());
        }
    }

    /**
     * Same single-record overwrite as save, but it targets the raw store that copyFromRaw later
     * promotes.
     */
    public void saveRaw(byte[] data) throws IOException
    {
        try
        {
            RecordStore varDefStore = RecordStore.openRecordStore(m_rawCategoryStoreName, true);

            //  write data, replacing the existing record if there is one
            RecordEnumeration iter = varDefStore.enumerateRecords(null, null, false);
            
            if (iter.hasNextElement())
    	        varDefStore.setRecord(iter.nextRecordId(), data, 0, data.length);
            else
    	        varDefStore.addRecord(data, 0, data.length);
            
            iter.destroy();
            
            varDefStore.closeRecordStore();
        }
        catch (Throwable ex)
        {
            throw new IOException("Failed to save categoies " + m_rawCategoryStoreName + ": " + ex.toString());
        }
    }

	public void copyFromRaw() throws IOException
	{
		try
		{
            // This IOException is caught by the handler at the end of the method and wrapped
            // again, so its text appears inside the outer message.
            if (!rawExists())
           	    throw new IOException("Failed to save categories " + m_categoryStoreName + ": download failed");
 	
			RecordStore mainStore = RecordStore.openRecordStore(m_categoryStoreName, true);
			
            RecordEnumeration mainIter = mainStore.enumerateRecords(null, null, false);
            
            // Every existing main record is deleted first. The enumeration was built without
            // keepUpdated, so it walks the IDs present before the deletions started.
            while (mainIter.hasNextElement())
	    	    mainStore.deleteRecord(mainIter.nextRecordId());
            
            mainIter.destroy();

			RecordStore rawStore = RecordStore.openRecordStore(m_rawCategoryStoreName, false);

            RecordEnumeration rawIter = rawStore.enumerateRecords(null, null, false);
            
            // All raw records are copied, in enumeration order, not just the first one.
            while (rawIter.hasNextElement())
            {
				byte[] rawData = rawIter.nextRecord();

				mainStore.addRecord(rawData, 0, rawData.length);
			}

            rawIter.destroy();
        
	        mainStore.closeRecordStore();
			rawStore.closeRecordStore();

			// The raw store is deleted only after both stores are closed, since a record store
			// cannot be deleted while it is open. It also means a later rawExists returns false.
			MicroUtils.deleteRecordStore(m_rawCategoryStoreName);
		}
        catch (Exception ex)
        {
            throw new IOException("Failed to save categories " + m_categoryStoreName + ": " + ex.toString());
        }
	}

    public boolean exists()
    {
       return MicroUtils.hasRecordStore(m_categoryStoreName);
    }
    
    /**
     * copyFromRaw uses this check to refuse promotion when no raw data was saved.
     */
    public boolean rawExists()
    {
       return MicroUtils.hasRecordStore(m_rawCategoryStoreName);
    }

}
