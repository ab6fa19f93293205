/*
 * Fluent wrapper that creates a ModalButtonItem of the given type, queues buttons through addItem,
 * where the two-argument form passes a null listener, and runs the item's build once when build is
 * called, returning that item.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.ItemCommandListener;

public class ModalButtonItemBuilder 
{
   private ModalButtonItem m_item;
   public ModalButtonItemBuilder(int type)
   {
      m_item = new ModalButtonItem(type);
   }
   
   public static ModalButtonItemBuilder start(int type)
   {
      return new ModalButtonItemBuilder(type);
   }
   
   public ModalButtonItemBuilder addItem(BaseItem item, Command command)
   {
      m_item.addButton(item, command, null);
      
      return this;
   }
   
   public ModalButtonItemBuilder addItem(BaseItem item, Command command, ItemCommandListener listener)
   {
      m_item.addButton(item, command, listener);
      
      return this;
   }
   
   public ModalButtonItem build()
   {
      m_item.build();
      
      return m_item;
   }

}
