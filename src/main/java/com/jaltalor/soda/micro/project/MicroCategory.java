/*
 * Represents one category whose items are stored as serialized records in a record store obtained
 * from the owning MicroCategories. The category's own header (ID, alias and size) is converted
 * separately by microSerialize and microDeserialize. Item records are located by private filters.
 * Each filter skips a leading int, reads the category ID, and for value or alias lookups also
 * reads the item value, another int and the UTF alias. When isLargeCategory is false, enumeration
 * and bulk removal filter by category ID. When it is true, they take every record in the store.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.CategoryItem;

import de.belrovo.polish.android.rms.RecordEnumeration;
import de.belrovo.polish.android.rms.RecordFilter;
import de.belrovo.polish.android.rms.RecordStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class MicroCategory extends Category
{
    /**
     * Supplies the item store and its name for this category. Every store access goes through it.
     */
    MicroCategories m_categories;
    
    public MicroCategory(MicroCategories categories)
    {
        m_categories = categories;
    }
    
    public void delete() throws IOException
    {
        // Deletes the entire store named for this category, not just the records whose category ID
        // matches.
        MicroUtils.deleteRecordStore(m_categories.getCategoryItemStoreName(this));
    }
    
    public void setCategoryItem(CategoryItem item) throws IOException
    {
        // Replacement is remove-then-append by value, so the replaced item ends up as a new record
        // with a new record ID.
        removeCategoryItem(item);
        appendCategoryItem(item);
    }
    
    public void appendCategoryItem(CategoryItem item) throws IOException
    {
        // Duplicates are not checked. Appending the same value twice leaves two records, and one
        // removeCategoryItem call then removes only the single record ID it finds.
        MicroUtils.addRecord(m_categories.getCategoryItemStore(this), MicroUtils.serialize(item, 4));
    }
    
    public int getNumCategoryItems() throws IOException
    {
        // The count is the stored size from the header, not a count of records. No method here
        // updates it when items are appended or removed.
        return getSize();
    }
    
    public void removeCategoryItem(CategoryItem item) throws IOException
    {
        int recordID = MicroUtils.findRecord(m_categories.getCategoryItemStore(this), 
                                          new ItemValueFilter(getCategoryID(), item.getValue())); 
    
        // A negative ID means no record matched, and the call then does nothing rather than
        // failing.
        if (recordID >= 0)
        {
            MicroUtils.removeRecord(m_categories.getCategoryItemStore(this), recordID);
        }
    }
    
    public void removeCategoryItems() throws IOException
    {
        RecordFilter filter = null;
        
        // With a null filter, removeRecords is given no filter, so every record in the category's
        // store is cleared.
        if (!isLargeCategory())
            filter = new ItemCIDFilter(getCategoryID());
        
        MicroUtils.removeRecords(m_categories.getCategoryItemStore(this), filter);
    }
    
    public boolean isLargeCategory()
    {
        // A size of 0 gives false, so item access is filtered by category ID. A size of 5 gives
        // true, so item access uses the whole store.
        return getSize() >= 1;
    }
    
    public CategoryItem getCategoryItem(String alias) throws IOException
    {
        CategoryItem item = new CategoryItem();
        MicroUtils.deserialize(item, 
            MicroUtils.getRecord(m_categories.getCategoryItemStore(this),
                              new ItemAliasFilter(getCategoryID(), alias)));

        return(item);
    }
    
    public CategoryItem getCategoryItem(int value) throws IOException
    {
        CategoryItem item = new CategoryItem();
        MicroUtils.deserialize(item,
            MicroUtils.getRecord(m_categories.getCategoryItemStore(this),
                              new ItemValueFilter(getCategoryID(), value)));
        
        return(item);
    }
    
    public Enumeration getCategoryItems() throws IOException
    {
        RecordFilter filter = null;
        
        try
        {
            // The filter choice matches removeCategoryItems, so enumeration and bulk removal cover
            // the same records.
            if (!isLargeCategory())
                filter = new ItemCIDFilter(getCategoryID());
            
            RecordEnumeration items = 
                m_categories.getCategoryItemStore(this).enumerateRecords(filter, null, false);
            
            return(new CategoryItemEnumeration(items));
        }
        catch (RecordStoreException rse)
        {
            throw new IOException("Error getting category items for "
                                  + getAlias() + " reason: " + rse.toString());
        }
    }
    
    public byte[] microSerialize() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // The field order must match microDeserialize. For ID 12, alias "Area" and size 3 this
        // writes 4 + (2 + 4) + 4 = 14 bytes. getAlias must be non-null, because writeUTF cannot
        // write null.
        dos.writeInt(getCategoryID());
        dos.writeUTF(getAlias());
        
        dos.writeInt(getSize());
        
        return(baos.toByteArray());
    }
    
    public void microDeserialize(byte[] record) throws IOException
    {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
        
        setCategoryID(dis.readInt());
        setAlias(dis.readUTF());
        
        setSize(dis.readInt());
    }
    
    /**
     * Matches an item record when its second int equals the category ID. A record shorter than 8
     * bytes hits end of stream and is treated as a non-match.
     */
    private class ItemCIDFilter implements RecordFilter
    {
        private int m_CID;
        
        public ItemCIDFilter(int CID)
        {
            m_CID = CID;
        }
        
        public boolean matches(byte[] candidate)
        {
            boolean matches = false;
            
            try
            {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
                
                dis.readInt();  //size
                
                int categoryID = dis.readInt(); //CID
                
                if (categoryID == m_CID)
                    matches = true;
            }
            catch (IOException ex)
            {
                matches = false;
            }
            
            return(matches);
        }
    }
    
    /**
     * Matches when both the category ID and the alias match, ignoring case. The alias is read
     * after the three ints that follow the leading int. Truncated records count as non-matches.
     */
    private class ItemAliasFilter implements RecordFilter
    {
        private int m_CID;
        private String m_alias;
        
        public ItemAliasFilter(int CID, String alias)
        {
            m_CID = CID;
            m_alias = alias;
        }
        
        public boolean matches(byte[] candidate)
        {
            boolean matches = false;
            
            try
            {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
                
                dis.readInt();  //size
                
                int categoryID = dis.readInt(); //CID
                
                dis.readInt(); //value
                
                dis.readInt(); //data 1
                
                String alias = dis.readUTF();
                
                if (categoryID == m_CID && alias.equalsIgnoreCase(m_alias))
                    matches = true;
            }
            catch (IOException ex)
            {
                matches = false;
            }
            
            return(matches);
        }
    }
    
    /**
     * Matches on the category ID and the item value, which are the second and third ints, at bytes
     * 4 to 7 and 8 to 11.
     */
    private class ItemValueFilter implements RecordFilter
    {
        private int m_CID;
        private int m_value;
        
        public ItemValueFilter(int CID, int value)
        {
            m_CID = CID;
            m_value = value;
        }
        
        public boolean matches(byte[] candidate)
        {
            boolean matches = false;
            
            try
            {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
                
                dis.readInt();  //size
                
                int CID = dis.readInt(); //CID
                
                int value = dis.readInt(); //item value
                
                if (CID == m_CID && value == m_value)
                    matches = true;
            }
            catch (IOException ex)
            {
                matches = false;
            }
            
            return(matches);
        }
    }
}
