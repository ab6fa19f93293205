/*
 * Builds a message view from an optional title, date and body: the setters only store values, and
 * build turns them into plain styled StringItems inside a root container. The header row is added
 * when title or date is set, and the body only when content is set, so an item with nothing set
 * builds an empty container.
 */
package com.jaltalor.soda.client.items;

import com.jaltalor.soda.client.micro.MicroUtils;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;

import java.util.Date;

public class MessageItem extends BaseItem implements Buildable
{
   private Container m_rootContainer = new Container(false);
   private Container m_headerContainer = new Container(false, StyleSheet.messagelistheaderitemStyle);
   private String m_headerTitle;
   private String m_headerDate;
   private String m_content;
   
   public MessageItem()
   {
      m_headerContainer.setAppearanceMode(Item.PLAIN);
   }
   
   public void setHeaderTitle(String title)
   {
      m_headerTitle = title;
   }
   
   public void setHeaderDate(Date date)
   {
      // The date is formatted when set and kept as text, so build never sees the Date object.
      m_headerDate = MicroUtils.formatDateTime(date);
   }
   
   public void setContent(String content)
   {
      m_content = content;
   }
   
   @Override
   public Item getRoot()
   {
      return m_rootContainer;
   }
   @Override
   public void build()
   {
      if((m_headerTitle != null) || (m_headerDate != null))
      {
         // Both header strings are added even when only one was set, so a missing title or date
         // goes in as null text.
         StringItem headerTitle = new StringItem(null, m_headerTitle, StyleSheet.messagelistheadertitleitemStyle);
         headerTitle.setAppearanceMode(Item.PLAIN);
         m_headerContainer.add(headerTitle);
       
         StringItem headerDate = new StringItem(null, m_headerDate, StyleSheet.messagelistheaderdateitemStyle);
         headerDate.setAppearanceMode(Item.PLAIN);
         m_headerContainer.add(headerDate);
         
         m_rootContainer.add(m_headerContainer);
      }
      
      if(m_content != null)
      {
         StringItem content = new StringItem(null, m_content, StyleSheet.messagelistcontentitemStyle);
         content.setAppearanceMode(Item.PLAIN);
         m_rootContainer.add(content);
      }
   }
}
