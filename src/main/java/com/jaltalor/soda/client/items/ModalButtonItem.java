/*
 * Lays out a row of one to three buttons in a grid container styled for modal dialogs. The
 * constructor picks column widths from the button type and adds a zero-width spacer that sets the
 * row height; addButton only queues item, command and listener, and build later wraps each queued
 * item in its own containers and inserts a vertical separator between neighbours. build must
 * therefore come after every addButton call, which ModalButtonItemBuilder arranges.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

import java.util.Enumeration;
import java.util.Vector;

public class ModalButtonItem extends BaseItem implements Buildable 
{
   public static final int TYPE_ONE_BUTTON = 0;
   public static final int TYPE_TWO_BUTTON = 1;
   public static final int TYPE_THREE_BUTTON = 2;
   
   private Container m_rootContainer = new Container(false);
   private Vector m_buttonList;
   
   public ModalButtonItem(int type)
   {
      setType(type);
      
      
      m_rootContainer.add(new Spacer(0, ItemConstants.SECTION_ITEM_HEIGHT));
      m_buttonList = new Vector();
    
   }
   
   /**
    * Copies the shared modal button style and overrides its grid settings; the column count is
    * gridColumn plus one, so the two-button type, called with 3, yields 4 columns. Paddings are
    * repeated on the focused style so the focused appearance gets the same values.
    */
   private void setTypeStyle(int gridColumn, String gridWidth, int leftPadding, int rightPadding)
   {
      // style attribute ids: 5 = column widths, 4 = columns, -7 = left padding, -8 = right padding
      Style defaultModalStyle = new Style(StyleSheet.modalbuttonitemStyle);
      defaultModalStyle.addAttribute(5, gridWidth);
      defaultModalStyle.addAttribute(4, new Integer(gridColumn + 1));
      defaultModalStyle.addAttribute(-7, new Dimension(leftPadding, false));
      defaultModalStyle.addAttribute(-8, new Dimension(rightPadding, false));
      
      m_rootContainer.setStyle(defaultModalStyle);
      m_rootContainer.getFocusedStyle().addAttribute(-7, new Dimension(leftPadding, false) );
      m_rootContainer.getFocusedStyle().addAttribute(-8, new Dimension(rightPadding, false) );

   }
   
   public void setType(int type)
   {
      // A type outside the three constants matches no case, so no grid style is applied and the
      // root keeps its initial style.
      switch(type)
      {
         case TYPE_ONE_BUTTON:
            setTypeStyle(1, ItemConstants.MODAL_BUTTON_COLUMN_WIDTH_ONE, 0, 0);
            break;
         case TYPE_TWO_BUTTON:
            setTypeStyle(3, ItemConstants.MODAL_BUTTON_COLUMN_WIDTH_TWO, 0, 0);
            break;
         case TYPE_THREE_BUTTON:
            setTypeStyle(5, ItemConstants.MODAL_BUTTON_COLUMN_WIDTH_THREE, 0, 0);
            break;
      }
   }
   
   /**
    * Holds one queued button until build; the listener may be null, which the two-argument
    * ModalButtonItemBuilder.addItem passes.
    */
   private class ModalButtonInfo
   {
      public BaseItem Item;
      public Command Command;
      public ItemCommandListener CommandListener;
      
      public ModalButtonInfo(BaseItem item, Command command, ItemCommandListener listener)
      {
         Item = item;
         Command = command;
         CommandListener = listener;
      }
   }
   
   public void addButton(BaseItem item, Command command, ItemCommandListener listener)
   {
      m_buttonList.addElement(new ModalButtonInfo(item, command, listener));
   }
   
   @Override
   public Item getRoot()
   {
      return m_rootContainer;
   }
   
   @Override
   public void build() 
   {
      boolean isFirstItem =true;
      Enumeration iter =m_buttonList.elements();
      while(iter.hasMoreElements())
      {
         // A separator goes before every button except the first, so three buttons give button,
         // separator, button, separator, button after the leading spacer.
         if(!isFirstItem)
         {
            Spacer spacer = new Spacer(ItemConstants.SEPARATOR_VERTICAL_WIDTH, ItemConstants.SEPARATOR_VERTICAL_HEIGHT);
            spacer.setStyle(StyleSheet.sectionitemverticalseparatorStyle);
            m_rootContainer.add(spacer);
         }
         isFirstItem = false;
         ModalButtonInfo buttoniItem = (ModalButtonInfo)iter.nextElement();
         Container buttonContainer =new Container(false, StyleSheet.modalbuttoncontainerStyle);
         buttonContainer.add(new Spacer(0, ItemConstants.SECTION_ITEM_HEIGHT));
         Container subButtonContainer = new Container(false, StyleSheet.modalbuttonsubcontainerStyle);
         subButtonContainer.add(buttoniItem.Item.getRoot());
         
         buttonContainer.add(subButtonContainer);
         
         // Command and listener are attached to the outer wrapping container rather than to the
         // caller's item.
         buttonContainer.setDefaultCommand(buttoniItem.Command);
         buttonContainer.setItemCommandListener(buttoniItem.CommandListener);
         
         m_rootContainer.add(buttonContainer);
      }
      
   }

}
