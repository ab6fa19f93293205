/*
 * Groups BaseItem children into a styled block. m_itemList holds the children in order. build lays
 * their roots out in m_itemContainer with a horizontal separator Spacer between neighbours. It
 * then wraps that container in m_rootContainer after an optional header or ribbon and before an
 * optional shadow. Header, ribbon, shadow and separator settings take effect only on the next
 * build. The add and remove methods either touch only the list or, when asked to act immediately,
 * also patch the built container in place, using container index 2*i for list index i; hideChild
 * and showChild patch the container directly.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.backgrounds.SimpleBackground;

import java.util.Enumeration;
import java.util.Vector;

public class Section extends BaseItem implements Buildable
{
	public static final int RIBBON_TYPE_DEFAULT		= 0;
	public static final int RIBBON_TYPE_ERROR		= 1;
	public static final int RIBBON_TYPE_WARNING		= 2;

	private StringItem m_header;
	private boolean m_showRibbon						= false;
	private int m_ribbonColor							= 0x8F8F8F;
	private boolean m_showShadow						= true;
	private boolean m_showSeparator						= true;

	/**
	 * Non-null only for modal sections; build gives it the ribbon colour as background, so the
	 * whole root container takes that colour.
	 */
	private Style m_modalRootStyle						= null;
	/**
	 * Ordered child list that build reads; m_itemContainer can lag behind it until the next build
	 * or an immediate add or remove.
	 */
	private Vector m_itemList							= new Vector();
	private Container m_rootContainer;
	private Container m_itemContainer;

	/**
	 * A modal section gets its own new Style instance built from the shared root style, which
	 * build later changes for the ribbon.
	 */
	public Section(boolean modal)
	{
		// Initialize the containers
		if (modal)
		{
			m_modalRootStyle = new Style(StyleSheet.sectionrootcontainerStyle);
			m_rootContainer = new Container(false, m_modalRootStyle);
		} else
		{
			m_rootContainer = new Container(false, StyleSheet.sectionrootcontainerStyle);
		}

		// Initialize the item container
		m_itemContainer = new Container(false, StyleSheet.sectioncontainerStyle);
	}

	public Section()
	{
		this(false);
	}

	public void setHeader(String text)
	{
		// Each call makes a new StringItem; it is placed in the root only by the next build, where
		// it takes the place of the ribbon.
		Style style = new Style(StyleSheet.sectionheaderStyle);
		style.addAttribute(227, new Dimension(30, false));
		this.m_header = new StringItem(null, text, style);
	}

	public void setShadow(boolean show)
	{
		this.m_showShadow = show;
	}

	public void setSeparator(boolean show)
	{
		this.m_showSeparator = show;
	}

	public void setRibbon(boolean show)
	{
		this.m_showRibbon = show;
	}

	public void setRibbonColor(int color)
	{
		this.m_ribbonColor = color;
	}

	public int getChildrenCount()
	{
		return this.m_itemList.size();
	}

	// ------------------------------------------------------------------------------------------------
	// Add Remove Replace Hide Item
	//

	public void clearChildren()
	{
		// Clears the list and the laid-out items, but leaves header, ribbon and shadow in the root
		// container until the next build.
		this.m_itemList.removeAllElements();
		this.m_itemContainer.clear();
	}

	public boolean contains(BaseItem item)
	{
		return this.m_itemList.contains(item);
	}

	public void removeChild(BaseItem item)
	{
		this.removeChild(item, false);
	}

	public void removeChild(BaseItem item, boolean immediately)
	{
		// Maps the list position to the container position under the item, separator, item layout;
		// a missing item gives -1 * 2 = -2, which fails the check below.
		int index = this.m_itemList.indexOf(item) * 2;
		if (index > -1)
		{
			this.m_itemList.removeElement(item);

			if (immediately)
			{
				// Remove separator
				if (this.m_showSeparator)
				{
					// Example with separators on: removing list index 2 gives container index 4,
					// so the separator at 3 is removed first, shifting the item to 3, and the item
					// is then removed by reference. For index 0 the separator after it, at 1, goes
					// instead.
					if (index == 0)
					{
						// Remove the separator after this index
						if (this.m_itemContainer.size() > 1)
						{
							this.m_itemContainer.remove(1);
						}
					} else
					{
						// Remove the separator before this index
						if (this.m_itemContainer.getItems().length - 1 >= index - 1)
						{
							this.m_itemContainer.remove(index - 1);
						}
					}
				}

				// Remove the item itself
				this.m_itemContainer.remove(item.getRoot());
			}
		}
	}

	public void removeChildren(int startIndex, int endIndex, boolean toEnd, boolean immediately)
	{
		// Does nothing when startIndex is past the last child or, without toEnd, when endIndex is
		// at or past the last index or below startIndex.
		if ((this.m_itemList.size() - 1 < startIndex)
			|| (!toEnd && this.m_itemList.size() - 1 <= endIndex)
			|| (!toEnd && endIndex < startIndex))
		{
			// invalid range
		} else
		{
			// endIndex is exclusive: startIndex 1 and endIndex 3 removes two children. Each pass
			// takes the element at startIndex because the list shifts down after every removal.
			int itemCountToRemove = toEnd ? this.m_itemList.size() - startIndex : endIndex - startIndex; 

			for (int i = 0; i < itemCountToRemove; i++)
			{
				BaseItem item = (BaseItem)this.m_itemList.elementAt(startIndex);
				this.removeChild(item, immediately);
			}
		}
	}

	public void replaceChild(BaseItem old, BaseItem newItem)
	{
		// The list and the container are checked separately, so a child found in only one of them
		// is replaced there alone.
		int indexFromList = this.m_itemList.indexOf(old); 
		if (indexFromList > -1)
		{
			this.m_itemList.setElementAt(newItem, indexFromList);
		}

		int indexFromRoot = this.m_itemContainer.indexOf(old.getRoot());
		if (indexFromRoot > -1)
		{
			this.m_itemContainer.set(indexFromRoot, newItem.getRoot());
		}
	}

	public void hideChild(BaseItem item)
	{
		int index = this.m_itemContainer.indexOf(item.getRoot()); 
		if (index > -1)
		{
			// The child stays in the container with only its visibility changed; the separator
			// after it is taken out unless it is the last entry.
			item.setVisibility(1);
			if (this.m_showSeparator && index + 1 < this.m_itemContainer.size())
			{
				// Removes the separator following the hidden item; the last item has none.
				this.m_itemContainer.remove(index + 1);
			}
		}
	}

	public void showChild(BaseItem item)
	{
		int index = this.m_itemContainer.indexOf(item.getRoot()); 
		if (index > -1)
		{
			item.setVisibility(0);
			// The new separator comes right after the shown child; addHorizontalSeparator adds
			// nothing when separators are off.
			this.addHorizontalSeparator(index + 1);
		}
	}

	public int indexOf(BaseItem item)
	{
		return this.m_itemList.indexOf(item);
	}

	public void addChild(BaseItem item)
	{
		// Only records the child and links it back to this section; it appears on screen after the
		// next build.
		this.m_itemList.addElement(item);
		item.setParentSection(this);
	}

	public void addChild(BaseItem item, boolean immediately)
	{
		this.m_itemList.addElement(item);

		if (immediately)
		{
			// Check if we need to add separator
			if (this.m_itemContainer.size() != 0)
			{
				// The separator goes before the new item, so separators stay between items.
				this.addHorizontalSeparator();
			}

			this.m_itemContainer.add(item.getRoot());
		}
	}

	public void addChild(BaseItem item, int index, boolean immediately)
	{
		// Example with separators on and container A, separator, B: inserting at index 1 gives
		// containerIndex 2; the separator goes in at 2, then the item at 2, giving A, separator,
		// X, separator, B. At index 2, min caps the separator at 3 and the item lands at 4.
		int containerIndex = index * 2;
		this.m_itemList.insertElementAt(item, index);

		if (immediately)
		{
			// Check if we need to add separator
			if (this.m_itemContainer.size() != 0)
			{
				this.addHorizontalSeparator(Math.min(containerIndex, this.m_itemContainer.size()));
			}

			this.m_itemContainer.add(containerIndex, item.getRoot());
		}
	}

	// ------------------------------------------------------------------------------------------------
	// Build and display section
	//

	public Item getRoot()
	{
		return this.m_rootContainer;
	}

	public void setVisibility(int visibility)
	{
		if (visibility == 0)
		{
			// Rebuilds only when coming back from 1, the value hideChild uses, so repeated calls
			// with 0 do not rebuild.
			if (this.getVisibility() == 1)
			{
				this.build();
				super.setVisibility(visibility);
			}
		}

		if (visibility == 1)
		{
			// Clearing the root drops header, items and shadow from the display; a later change
			// back to 0 rebuilds them.
			this.m_rootContainer.clear();
			super.setVisibility(visibility);
		}
	}

	/**
	 * Create the item to display
	 */
	public void build()
	{
		// With no children, build leaves both containers as they were.
		if (this.m_itemList.size() > 0)
		{
			this.m_rootContainer.clear();
			this.m_itemContainer.clear();

			if (this.m_header != null)
			{
				this.m_rootContainer.add(this.m_header);
			} else
			{
				// The ribbon is drawn only when there is no header; for modal sections the root
				// background also takes the ribbon colour.
				if (this.m_showRibbon)
				{
					if (this.m_modalRootStyle != null)
					{
						this.m_modalRootStyle.background = new SimpleBackground(this.m_ribbonColor);
					}
					Style ribbonStyle = new Style(StyleSheet.sectionribbonStyle);
					ribbonStyle.background = new SimpleBackground(this.m_ribbonColor);
					Spacer ribbon = new Spacer(0, 2);
					ribbon.setStyle(ribbonStyle);

					this.m_rootContainer.add(ribbon);
				}
			}

			Enumeration itemIter = this.m_itemList.elements();
			while (itemIter.hasMoreElements())
			{
				BaseItem item = (BaseItem)itemIter.nextElement();

				// The first item gets no separator and each later one is preceded by one, giving
				// the item, separator, item order that removeChild and addChild count on.
				if (this.m_itemContainer.size() != 0)
				{
					this.addHorizontalSeparator();
				}

				this.m_itemContainer.add(item.getRoot());
			}

			// Root order is header or ribbon, then the item container, then a fresh ShadowItem on
			// each build.
			this.m_rootContainer.add(this.m_itemContainer);

			if (this.m_showShadow)
			{
				this.m_rootContainer.add(new ShadowItem().getRoot());
			}
		}
	}

	/**
	 * Appends a new separator at the end of m_itemContainer, or nothing when separators are turned
	 * off.
	 */
	private void addHorizontalSeparator()
	{
		if (this.m_showSeparator)
		{
			Spacer separator = new Spacer(0, 1);
			Style style = new Style(StyleSheet.sectionhorizontalseparatorStyle);
			style.addAttribute(226, new Dimension(90, true));
			separator.setStyle(style);
			this.m_itemContainer.add(separator);
		}
	}

	private void addHorizontalSeparator(int index)
	{
		if (this.m_showSeparator)
		{
			Spacer separator = new Spacer(0, 1);
			Style style = new Style(StyleSheet.sectionhorizontalseparatorStyle);
			style.addAttribute(226, new Dimension(90, true));
			separator.setStyle(style);
			this.m_itemContainer.add(index, separator);
		}
	}

	public boolean isEmpty()
	{
		return this.m_itemList.size() == 0;
	}

	public Vector getChildren()
	{
		// Returns the live list itself; changes made through it bypass the container and the
		// parent links.
		return this.m_itemList;
	}

	public void enable()
	{
		super.enable();

		// Children follow the section's enabled state one by one, in list order.
		Enumeration iter = this.m_itemList.elements();
		while (iter.hasMoreElements())
		{
			BaseItem item = (BaseItem)iter.nextElement();
			item.enable();
		}
	}

	public void disable()
	{
		super.disable();

		Enumeration iter = this.m_itemList.elements();
		while (iter.hasMoreElements())
		{
			BaseItem item = (BaseItem)iter.nextElement();
			item.disable();
		}
	}
}
