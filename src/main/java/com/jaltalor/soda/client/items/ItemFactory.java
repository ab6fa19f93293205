/*
 * Static factory methods that build the item types used by screens. Most methods forward straight
 * to one constructor; the shorter overloads fill in fixed default arguments, such as zero sizes,
 * alignment 1 or a false separator flag, and delegate to a longer overload. The factory keeps no
 * state, so every call returns a new instance. Two methods do extra work after construction: the
 * coloured string item gets its text colour set and the footer bar gets its item attached.
 */
package com.jaltalor.soda.client.items;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ResponseHistory;
import com.jaltalor.soda.client.android.AndroidWebViewItem;
import com.jaltalor.soda.common.Task;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.Spacer;

public class ItemFactory
{
   public static Spacer createEmptySpacer()
   {
      // Zero width and height; createEmptyItem below uses the same defaults for EmptyItem.
      return createEmptySpacer(0, 0);
   }
   public static Spacer createEmptySpacer(int width, int height)
   {
      return new Spacer(width, height);
   }
   public static EmptyItem createEmptyItem()
   {
      return createEmptyItem(0, 0);
   }
   public static EmptyItem createEmptyItem(int width, int height)
   {
      return new EmptyItem(width, height);
   }
   public static EmptyBottomBufferItem createEmptyBottomBufferItem()
   {
      return new EmptyBottomBufferItem();
   }   
   public static SingleIconItem createSingleIconItem(String text, String iconName)
   {
      // Defaults the alignment argument to 1, the same value the plain string factory uses.
      return createSingleIconItem(text, iconName, 1);
   }
   public static SingleIconItem createSingleIconItem(String text, String iconName, int alignment)
   {
      return new SingleIconItem(text, iconName, alignment);
   }
   
   public static SingleStringItem createSingleStringItemWithColor(String value, int color)
   {
	  // Built with alignment 1, then coloured through setTextColor, so the colour is in place
	  // before the item is returned.
	  SingleStringItem item = new SingleStringItem(value, 1);
	  item.setTextColor(color);
	  
	  return item;
   }
   
   public static SingleStringItem createSingleStringItem(String value)
   {
      return createSingleStringItem(value, 1);
   }
   
   public static SingleStringItem createSingleStringItemLogError(String value)
   {
	   // Differs from createSingleStringItem only in passing 5 instead of 1 as the alignment
	   // argument.
	   return createSingleStringItem(value, 5);

   }
   
   public static SingleStringItem createSingleStringItemCenter(String value)
   {
	   // Uses the three-argument constructor: alignment 1 plus 51 as the separate text alignment
	   // argument.
	   return createSingleStringItem(value, 1, 51);
   }
   public static SingleStringItem createSingleStringItem(String value, int alignment)
   {
      return new SingleStringItem(value, alignment);
   }
   
   public static SingleStringItem createSingleStringItem(String value, int alignment, int textAlignment)
   {
	   return new SingleStringItem(value, alignment, textAlignment);
   }
   
   public static MultipleStringItem createMultipleStringItem(String header)
   {
      return new MultipleStringItem(header);
   }
   public static MultipleStringItem createMultipleStringItem(String header, String subheader, String annotation)
   {
      return new MultipleStringItem(header, subheader, annotation);
   }
   public static HomeTaskItem createHomeTaskItem(Task task, Command command, ItemCommandListener listener, ClientDataSource dataSource, ResponseHistory history)
   {
      return new HomeTaskItem(task, command, listener, dataSource, history);
   }
   public static SingleImageItem createSingleImageItem(String flag)
   {
      return new SingleImageItem(flag);
   }
   public static SingleImageItem createSingleImageItem(Image image, int alignment)
   {
      // The constructor takes the alignment first and the image second, the reverse of this
      // method's parameter order.
      return new SingleImageItem(alignment, image);
   }
   
   public static SingleImageItem createSingleImageItem(Image image, int alignment, Command command, ItemCommandListener listener)
   {
	  return new SingleImageItem(alignment, image, command, listener);
   }
   
   public static SingleImageItem createSingleImageItemCenter(String flag)
   {
      // Center and Right pass 1 and 2 as the leading alignment argument of the flag constructor;
      // the plain flag overload below lets the caller choose it.
      return new SingleImageItem(1, flag);
   }
   public static SingleImageItem createSingleImageItemRight(String flag)
   {
      return new SingleImageItem(2, flag);
   }
   public static SingleImageItem createSingleImageItem(String flag, int alignment)
   {
      return new SingleImageItem(alignment, flag);
   }
   public static SectionCheckBoxItem createSectionCheckBoxItem(String value, boolean hasIconSeperator, boolean checked, Command command)
   {
	   return new SectionCheckBoxItem(value, hasIconSeperator, checked, command);
   }
   
   public static SectionCheckBoxItem createSectionCheckBoxItem(String value, boolean checked, Command command)
   {
	   // Same as the four-argument overload with the separator flag set to false.
	   return new SectionCheckBoxItem(value, false, checked, command);
   }
   public static SingleCustomItem createSingleCustomItemPlain(Item item)
   {
      // Plain variants add a trailing true flag; Center here passes 2, whereas
      // createSingleImageItemCenter passes 1 to its own constructor, so check the target
      // constructor before reusing a number.
      return new SingleCustomItem(item, true);
   }
   
   public static SingleCustomItem createSingleCustomItem(Item item)
   {
      return new SingleCustomItem(item);
   }
   public static SingleCustomItem createSingleCustomItemCenter(Item item)
   {
      return new SingleCustomItem(item, 2);
   }
   public static SingleCustomItem createSingleCustomDefaultItem(Item item)
   {
      return new SingleCustomItem(item, 0);
   }
   public static SingleCustomItem createSingleCustomDefaultItemPlain(Item item)
   {
      return new SingleCustomItem(item, 0, true);
   }   
   public static MultipleCustomItem createMultipleCustomItem()
   {
      return new MultipleCustomItem();
   }
   public static MultipleCustomItem createMultipleCustomItem(int columns, String columnWidth)
   {
      return new MultipleCustomItem(columns, columnWidth);
   }
   public static HomeMessageItem createHomeMessageItem(int fragmentType)
   {
      return new HomeMessageItem(fragmentType);
   }
   public static SectionSearchItem createSearchItem(Command searchCommand)
   {
      return new SectionSearchItem(searchCommand);
   }
   public static SectionSearchItem createSearchItem(Command searchCommand, ItemCommandListener listener)
   {
      return new SectionSearchItem(searchCommand, listener);
   }

   public static RichTextLabelItem createRichTextLabelItem(String text)
   {
      return new RichTextLabelItem(text);
   }
   
   public static SingleSliderItem createSingleSliderItem(int sliderType, int minSlider, int maxSlider, int initialValue)
   {
      return new SingleSliderItem(sliderType, minSlider, maxSlider, initialValue);
   }
   
   public static SingleSliderItem createSingleSliderItem(int minSlider, int maxSlider, int initialValue)
   {
      // Fixes the slider type to 0 and forwards the range and initial value unchanged, as the
      // four-argument overload does.
      return new SingleSliderItem(0, minSlider, maxSlider, initialValue);
   }
   
   public static AndroidWebViewItem createWebViewItem(ClientContext context)
   {
	   AndroidWebViewItem item = new AndroidWebViewItem(context);
	   
	   return item;
   }
   
   public static FooterBar createFooterBar(BaseItem item)
   {
      // The footer is created empty and then given the item through setItem.
      FooterBar footer = new FooterBar();
      footer.setItem(item);
      return footer;
      
   }
}
