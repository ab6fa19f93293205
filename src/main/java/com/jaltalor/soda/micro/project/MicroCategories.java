/*
 * Keeps a component's categories in a device record store and each category's items in a separate
 * store, optionally mirroring the category list in a Vector. open must run before any lookup or
 * change, because it opens the category store and, when the in-memory setting is 1 or absent,
 * loads every record into m_categories. While that Vector exists, lookups scan it and every change
 * updates both the Vector and the store; without it, lookups go to the store through the ID and
 * alias record filters. Only one item store is kept open at a time, and close releases both stores
 * and the cache.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroClientDevice;
import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.Categories;
import com.jaltalor.soda.common.project.Category;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MicroCategories extends Categories
{
    /**
     * Null when categories are not held in memory, and again after close; whether it is null
     * decides between Vector lookups and record-store lookups.
     */
    private Vector m_categories;
    private int m_componentID;
    private String m_categoryStoreName;
    private MicroClientDevice m_clientDevice;
    private RecordStore m_categoryStore;
    private RecordStore m_categoryItemStore;

    private static final String CATEGORY_STORE_SUFFIX="-CLIST";
    private static final String CATEGORY_ITEMS_STORE_SUFFIX="-CITEMS";
    
    public MicroCategories(int componentID, MicroClientDevice clientDevice)
    {
		  m_categories = null;
		  m_componentID = componentID;
		  m_categoryStoreName = m_componentID + CATEGORY_STORE_SUFFIX;
          m_clientDevice = clientDevice;      
    }
    
    public String getCategoryItemStoreName(MicroCategory category)
    {
    	// The suffix already begins with a dash, so component 7 and category 3 give the name
    	// "7-3--CITEMS".
    	return (m_componentID + "-" + category.getCategoryID() + "-" + CATEGORY_ITEMS_STORE_SUFFIX);    
    }
    /**
     * Get the category item store for the given category. Any store that is open
     * for another category is closed first.
     * @param category The category whose store you require
     * @return The category item store
     */
    public RecordStore getCategoryItemStore(MicroCategory category) throws IOException
    {
    	try
    	{
    		// Reuses the open store when it belongs to the same category; otherwise it closes that
    		// store before opening the requested one, creating it if absent, so callers should not
    		// keep a store returned by an earlier call.
    		if (m_categoryItemStore != null)
    		{
    			if (m_categoryItemStore.getName().equals(getCategoryItemStoreName(category)))
    				return m_categoryItemStore;
    			else
    				m_categoryItemStore.closeRecordStore();
    		}				  
    		m_categoryItemStore = RecordStore.openRecordStore(getCategoryItemStoreName(category), true);  		
    		return m_categoryItemStore;
    	}
    	catch (Throwable rse)
    	{
    		// Any failure, including errors that are not exceptions, is rethrown as an IOException
    		// carrying the original text.
    		throw new IOException("Error creating new category record store " + rse.toString());    		
    	} 
    }
    
    public void open() throws IOException
    {  
    	try
    	{
    		m_categoryStore = RecordStore.openRecordStore(m_categoryStoreName, true);
    		// If running in memory, load categories into memory 
    		if (m_clientDevice.getSetting("APP-SETTING-CATEGORIES-INMEMORY", 1) == 1)
    		{
    			m_categories = new Vector();
    			// Records are enumerated with no filter or comparator, and the enumeration is
    			// destroyed after loading to release it.
    			RecordEnumeration iter = m_categoryStore.enumerateRecords(null, null, false);
    			while (iter.hasNextElement())
    			{
    				MicroCategory category = new MicroCategory(this);
    				category.microDeserialize(iter.nextRecord());
    				m_categories.addElement(category);
    			}
    			iter.destroy(); 		
    		}
    	}
    	catch (RecordStoreException ex)
    	{
    		throw new IOException("Failed to open categories " + m_categoryStoreName + ": " + ex.toString());
    	}  
    }
    
    public void close() throws IOException
    {
    	try
    	{
    		if (m_categoryStore != null) 
    		{
    			m_categoryStore.closeRecordStore();
    		}
    		if (m_categoryItemStore != null) 
    		{
    			m_categoryItemStore.closeRecordStore();
    			m_categoryItemStore = null;
    		}    		
    		if (m_categories != null) 
    		{
    			m_categories.removeAllElements();
    			m_categories = null;
    		}
    	}
    	catch (RecordStoreException ex)
    	{
    		throw new IOException("Failed to close categories component " + m_categoryStoreName + ": " + ex.toString());
    	}      
    }
    
    public void delete() throws IOException
    {
    	// Opening first makes the category store available for listing, so every category's item
    	// store can be deleted before the category store itself; a missing item store is skipped.
    	open();
    	Enumeration categories = getCategories();
    	while (categories.hasMoreElements())
    	{
    		MicroCategory category = (MicroCategory)categories.nextElement(); 
    		// Just try and delete, if not found then continue the loop
    		try
    		{
    			MicroUtils.deleteRecordStore(getCategoryItemStoreName(category));
    		}
    		catch (Exception ex){} 
    	}
    	close();
    	MicroUtils.deleteRecordStore(m_categoryStoreName);
    }

    public Category newCategory()
    {
      return new MicroCategory(this);
    }
    
    public int getTaskID()
    {
        return 0;
    }
    
    public void setCategory(Category category) throws IOException
    {
  		// Replacement is a remove followed by an append, so the category moves to the end of both
  		// the store and the in-memory list, and removeCategory first clears the passed category's
  		// items.
  		removeCategory(category);
  		appendCategory(category);
    }
    
    public void appendCategory(Category category) throws IOException
    {
		// No check is made for an existing category with the same ID; setCategory removes any such
		// category first.
		MicroUtils.addRecord(m_categoryStore, ((MicroCategory)category).microSerialize());
		if (m_categories != null)
			m_categories.addElement(category);
    }
    
    public Category getCategory(int CID) throws IOException
    {
    	if (m_categories != null)
    	{
    		Enumeration iter = m_categories.elements();
    		while (iter.hasMoreElements())
    		{
    			Category category = (Category)iter.nextElement();
    			if (category.getCategoryID() == CID)
    				return category;
    		}
    		// In in-memory mode an absent ID raises an IOException, while the store path relies on
    		// MicroUtils.getRecord with the ID filter.
    		throw new IOException("Category " + CID + " not found");
    	}
    	else
    	{    			
    		MicroCategory category = new MicroCategory(this);
    		category.microDeserialize(MicroUtils.getRecord(m_categoryStore, new CategoryIDFilter(CID)));
    		return category;
    	}	
    }

    public Category getCategory(String alias) throws IOException
    {
    	if (m_categories != null)
    	{
    		Enumeration iter = m_categories.elements();
    		while (iter.hasMoreElements())
    		{
    			Category category = (Category)iter.nextElement();
    			// Aliases match case-insensitively, both in this in-memory scan and in
    			// CategoryAliasFilter.
    			if (alias.equalsIgnoreCase(category.getAlias()))
    				return category;
    		}
    		throw new IOException("Category " + alias + " not found");
    	}
    	else
    	{    			
    		MicroCategory category = new MicroCategory(this);
    		category.microDeserialize(MicroUtils.getRecord(m_categoryStore, new CategoryAliasFilter(alias)));
    		return category;
    	}
    } 
    
    public void removeCategory(Category category) throws IOException
    {
  		category.removeCategoryItems();
		MicroUtils.removeRecords(m_categoryStore, new CategoryIDFilter(category.getCategoryID()));  	
		if (m_categories != null)
		{
			// Walks backwards so that removeElementAt does not shift elements not yet visited, and
			// removes every entry with that ID, not only the first.
			for (int i = m_categories.size() - 1; i >= 0; i--)
				if (((Category)m_categories.elementAt(i)).getCategoryID() == category.getCategoryID())
					m_categories.removeElementAt(i);
		}
    }

    public void removeCategory(String alias) throws IOException
    {
 		int recordID = MicroUtils.findRecord(m_categoryStore, new CategoryAliasFilter(alias));
 		// A negative record ID from findRecord means no category has that alias, and nothing is
 		// removed.
 		if (recordID >= 0)
 		{
 			MicroCategory category = new MicroCategory(this);
 			category.microDeserialize(MicroUtils.getRecord(m_categoryStore, recordID));
 			removeCategory(category);
 		}
    }

    public Enumeration getCategories() throws IOException
    {
        // Returns the cached Vector's elements when the categories are loaded; otherwise a
        // CategoryEnumeration reads records lazily, and records that fail to load show up as null
        // elements.
        if (m_categories != null)
        {
          return m_categories.elements();
        }

        try
        {
    	    RecordEnumeration records = m_categoryStore.enumerateRecords(null, null, false);
            return new CategoryEnumeration(records, this);
        }
        catch (RecordStoreException rse)
        {
          throw new IOException(rse.getMessage());
        }
    }

    public int getNumCategories() throws IOException
    {
      // Counts from the same source the lookups use: the Vector in in-memory mode, or the store's
      // records otherwise.
      return (m_categories != null) ? m_categories.size() : MicroUtils.getRecordCount(m_categoryStore, null);
    }  

    public int getComponentID()
    {
    	return m_componentID;
    }
    public boolean exists() throws IOException
    {
    	return MicroUtils.hasRecordStore(m_categoryStoreName);
    }
    
    /**
	 * Filter to find categories with a given category ID
	 */
	private class CategoryIDFilter implements RecordFilter
	{
		private int m_ID;
		public CategoryIDFilter(int ID)
		{
			m_ID = ID;
		}
	
		public boolean matches(byte[] candidate) 
		{
			try
			{
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
				// Relies on each serialized category beginning with its category ID as an int; a
				// record too short to hold one never matches.
				int CID = dis.readInt();
				if (CID == m_ID)
				{
					return true;
				}
			}
			catch (IOException ex) 
			{ 
				// Ignore
			}
			return false;
		}
	}
	
	/**
	 * Filter to find categories with a given alias
	 */
	private class CategoryAliasFilter implements RecordFilter
	{
		private String m_alias;
		public CategoryAliasFilter(String alias)
		{
			m_alias = alias;
		}
	
		public boolean matches(byte[] candidate) 
		{
			try
			{
				// Each candidate is fully deserialized to read its alias, so this filter costs
				// more per record than the ID filter; records that cannot be decoded never match.
				MicroCategory category = new MicroCategory(MicroCategories.this);
				category.microDeserialize(candidate);
				if (category.getAlias().equalsIgnoreCase(m_alias))
				{
					return true;
				}
			}
			catch (IOException ex) 
			{ 
				// Ignore
			}
			return false;
		}
	}
}
