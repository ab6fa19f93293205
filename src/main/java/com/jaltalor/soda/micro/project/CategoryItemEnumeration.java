/*
 * Lazily deserializes each record of a record store into a new CategoryItem through MicroUtils,
 * reading one record per nextElement call.
 */
package com.jaltalor.soda.micro.project;

import com.jaltalor.soda.client.micro.MicroUtils;
import com.jaltalor.soda.common.project.CategoryItem;

import de.belrovo.polish.android.rms.RecordEnumeration;

import java.util.Enumeration;

public class CategoryItemEnumeration implements Enumeration
{
    RecordEnumeration m_records;

    public CategoryItemEnumeration(RecordEnumeration records)
    {
		m_records = records;
    }
    public boolean hasMoreElements()
    {
        return m_records.hasNextElement();
    }
    public Object nextElement()
    {
        // Failures are swallowed and reported as a null element, so a null does not mean the
        // enumeration is finished.
        try
        {
        	CategoryItem item = new CategoryItem();
        	MicroUtils.deserialize(item, m_records.nextRecord());
        	return item;
        }
        catch (Exception ex)
        {
        	// Nothing to do
        }
        return null;
    }
}
