/*
 * Keeps child items in a grid container plus a parallel Vector of their BaseItem wrappers; add and
 * remove update both, so the two stay in the same order while containment checks and range removal
 * work on the wrappers.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

import java.util.Vector;

public class MultipleCustomItem extends BaseItem 
{
   private Container m_rootContainer;
   private Vector m_itemList;
   
   public MultipleCustomItem()
   {
      this(1, "100%");
   }
   
   public MultipleCustomItem(int columns, String widthPrecent)
   {
      // style attribute ids: 4 = columns, 5 = column widths
      Style style = new Style(StyleSheet.multiplecustomitemStyle);
      style.addAttribute(4, new Integer(columns));
      style.addAttribute(5, widthPrecent);
      
      m_rootContainer = new Container(false, style);
     
      m_rootContainer.setAppearanceMode(Item.PLAIN);
      m_itemList = new Vector();
   }
   
   public void clearChildren()
   {
      m_rootContainer.clear();
      m_itemList.removeAllElements();
   }
   
   public int getChildrenCount()
   {
      return  m_rootContainer.size();
   }
   
   public void removeChild(BaseItem item)
   {
      m_rootContainer.remove(item.getRoot());
      m_itemList.removeElement(item);
   }
   
   public boolean contains(BaseItem item)
   {
      return  m_itemList.contains(item);
   }
   
   public void removeChildren(int start, int end, boolean toEnd)
   {
      
      // Removes nothing unless start is a valid index and, when toEnd is false, end is also a
      // valid index not below start.
      if( (m_itemList.size() - 1 >= start) && 
          ((toEnd == true) || (m_itemList.size() - 1 >= end) ) &&
          ((toEnd == true) || (end >= start)) 
            )
      {
         int count= 0;
         if( toEnd )
         {
            count = m_itemList.size() - start;
         }
         else
         {
            // end is exclusive: with five items, start 1 and end 3 remove the items at 1 and 2;
            // since end must be at most size minus 1, removing through the last item needs toEnd.
            count = end - start;
         }
         for(int i = 0; i < count; i++)
         {
            // Always reads index start, because each removal shifts the later items down into that
            // slot.
            BaseItem item = (BaseItem)(m_itemList.elementAt(start));
            
            removeChild(item);
         }
      }
   }
   
   public MultipleCustomItem addChild(BaseItem item)
   {
      m_rootContainer.add(item.getRoot());
      m_itemList.addElement(item);
      
      return this;
   }
   
   @Override
   public Item getRoot()
   {
      return m_rootContainer;
   }
}
