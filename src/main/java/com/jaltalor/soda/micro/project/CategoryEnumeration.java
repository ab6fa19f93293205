/*
 * Lazily turns each record of a category record store into a MicroCategory bound to the owning
 * MicroCategories, reading one record per nextElement call.
 */
package com.jaltalor.soda.micro.project;

import de.belrovo.polish.android.rms.RecordEnumeration;

import java.util.Enumeration;

public class CategoryEnumeration implements Enumeration
{
    private RecordEnumeration m_records;
    private MicroCategories m_categories;

    public CategoryEnumeration(RecordEnumeration records, MicroCategories categories)
    {
		m_records = records;
		m_categories = categories;
    }
    public boolean hasMoreElements()
    {
        return m_records.hasNextElement();
    }
    public Object nextElement()
    {
        // Any read or deserialization failure yields null instead of an exception, so callers must
        // check each element for null.
        try
        {
	    	MicroCategory category = new MicroCategory(m_categories);
	    	category.microDeserialize(m_records.nextRecord());
	    	return category;
        }
        catch (Exception ex)
        {
        	// Nothing to do
        }
        return null;
    }
}
