/*
 * Fluent wrapper around a single MessageItem: each add method forwards to a setter and returns the
 * builder for chaining, and build runs the item's build and returns that same instance.
 */
package com.jaltalor.soda.client.items;

import java.util.Date;

public class MessageItemBuilder
{
   private MessageItem m_item;
   public MessageItemBuilder()
   {
      m_item = new MessageItem();
   }
   public static MessageItemBuilder start()
   {
      return new MessageItemBuilder();
   }
   public MessageItemBuilder addTitle(String title)
   {
      m_item.setHeaderTitle(title);
      
      return this;
   }
   public MessageItemBuilder addDate(Date time)
   {
      m_item.setHeaderDate(time);
      
      return this;
   }
   public MessageItemBuilder addContent(String content)
   {
      m_item.setContent(content);
      
      return this;
   }
   public MessageItem build()
   {
      m_item.build();
      return m_item;
   }
}
