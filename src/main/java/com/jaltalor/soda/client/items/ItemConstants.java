/*
 * Holds fixed layout numbers for the item classes: heights and paddings, column-width strings for
 * grid containers, and packed RGB ribbon colours. Width strings list one percentage per grid
 * column, comma-separated; ModalButtonItem, for example, picks one of the MODAL_BUTTON strings and
 * passes a column count that equals its entry count.
 */
package com.jaltalor.soda.client.items;

public class ItemConstants 
{
   public static final int CONTENT_BOTTOM_BUFFER = 25;
   
   public static final String MODAL_BUTTON_COLUMN_WIDTH_ONE = "98%";
   /**
    * One entry per column: two buttons at 47% each with a 2% column between them for the
    * separator; the three-button string follows the same pattern with five entries.
    */
   public static final String MODAL_BUTTON_COLUMN_WIDTH_TWO = "47%,2%,47%";
   public static final String MODAL_BUTTON_COLUMN_WIDTH_THREE = "27%,2%,28%,2%,27%";
   
   //used for section header
   public static final int CONTENT_SECTION_BUFFER = 6;
   public static final int SECTION_HEADER_HEIGHT = 30;
   
   public static final String MESSAGE_VIEW_HEADER_COLUMN_WIDTH = "27%,69%";
   
   public static final int SECTION_ITEM_HEIGHT = 35;
   
   public static final int SECTION_ITEM_LEFT_PADDING = 7;
   public static final int SECTION_ITEM_RIGHT_PADDING = 7;
   public static final String SECTION_ITEM_COLUMN_WIDTH_DEFAULT = "20%,3%,71%";
   public static final String SECTION_ITEM_COLUMN_WIDTH_RIGHT_ICON = "71%,3%,20%";
   public static final String SECTION_ITEM_COLUMN_WIDTH_RIGHT_INFO = "45%,3%,45%";
   public static final String SECTION_ITEM_COLUMN_WIDTH_DEFAULT_SMALL = "13%,3%,78%";
   public static final String SECTION_ITEM_COLUMN_WIDTH_SINGLE_INFO = "95%";
   
   //used for navigation bar
   public static final int NAVIGATION_BOTTOM_LINE_HEIGHT = 1;
   public static final int NAVIGATION_CONTENT_HEIGHT = 43;
   public static final int NAVIGATION_HEIGHT = 45;
   /**
    * Each navigation string begins with a 0% column, so the first grid cell takes no width.
    */
   public static final String NAVIGATION_COLUMN_WIDTH_DEFAULT = "0%,26%,2%,40%,2%,26%";
   public static final String NAVIGATION_COLUMN_WIDTH_LEFT_ONLY = "0%,25%,2%,70%";
   public static final String NAVIGATION_COLUMN_WIDTH_RIGHT_ONLY = "0%,70%,2%,25%";   
   public static final String NAVIGATION_COLUMN_WIDTH_TWO_COLUMNS = "0%,48%,2%,48%";
   public static final String NAVIGATION_COLUMN_WIDTH_DEFAULT_SMALL_CENTER = "0%,31%,2%,30%,2%,31%";
   public static final String NAVIGATION_COLUMN_WIDTH_RESPONSE_LIST = "0%,26%,2%,10%,20%,2%,36%";
  
   
   //used for separator
   public static final int SEPARATOR_HORIZONTAL_WIDTH_PERCENT = 90;
   public static final int SEPARATOR_HORIZONTAL_HEIGHT = 1;
   public static final int SEPARATOR_VERTICAL_HEIGHT = 25;
   public static final int SEPARATOR_VERTICAL_WIDTH = 1;
   
   //used for footer info bar 
   public final static int FOOTER_HEIGHT = 15;
  
   
   //Store the sections RIBBON colors         
   public static final int SECTION_RIBBON_COLOR_INFO = 87 << 16 | 160 << 8 | 255;
   /**
    * Each ribbon colour is packed as 0xRRGGBB with no alpha byte; shift binds tighter than |, so
    * 255 << 16 | 82 << 8 | 82 becomes 0xFF5252 without parentheses, and the INFO value above
    * becomes 0x57A0FF.
    */
   public static final int SECTION_RIBBON_COLOR_ERROR = 255 << 16 | 82 << 8 | 82;   
   public static final int SECTION_RIBBON_COLOR_DEFAULT = 143 << 16 | 143 << 8 | 143;
   public static final int SECTION_RIBBON_COLOR_WARNING = 255 << 16 | 244 << 8 | 92;
   
   public static final int  SECTION_RIBBON_HEIGHT=2;
}
