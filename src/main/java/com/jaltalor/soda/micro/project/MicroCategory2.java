/*
 * Keeps a category's items only in memory, in a Vector in insertion order, with nothing written to
 * a record store. Lookups scan linearly and return the first match. A miss throws IOException
 * rather than returning null.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.CategoryItem;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MicroCategory2 extends Category
{
    private Vector m_items = new Vector();
    
    public void setCategoryItem(CategoryItem item) throws IOException
    {
    }
    
    public void appendCategoryItem(CategoryItem item) throws IOException
    {
        m_items.addElement(item);
    }
    
    /**
     * The alias comparison ignores case, and alias must be non-null.
     */
    public CategoryItem getCategoryItem(String alias) throws IOException
    {
        Enumeration items = m_items.elements();
        
        while (items.hasMoreElements())
        {
            CategoryItem item = (CategoryItem)items.nextElement();
            
            if (alias.equalsIgnoreCase(item.getAlias()))
                return(item);
        }
        
        throw new IOException("Category Item " + alias + " not found.");
    }
    
    public CategoryItem getCategoryItem(int value) throws IOException
    {
        Enumeration items = m_items.elements();
        
        while (items.hasMoreElements())
        {
            CategoryItem item = (CategoryItem)items.nextElement();
            
            if (item.getValue() == value)
                return(item);
        }
        
        throw new IOException("Category Item value " + Integer.toString(value) + " not found.");
    }
    
    public Enumeration getCategoryItems() throws IOException
    {
        return(m_items.elements());
    }
    
    public void removeCategoryItem(CategoryItem item) throws IOException
    {
        // removeElement removes only the first element equal to item by equals. It does nothing if
        // there is no such element.
        m_items.removeElement(item);
    }
    
    public void removeCategoryItems() throws IOException
    {
        m_items.removeAllElements();
    }
    
    public int getNumCategoryItems() throws IOException
    {
        // The count always matches the Vector, so it changes with each append or removal.
        return(m_items.size());
    }
}
