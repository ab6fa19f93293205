/*
 * Lays out one section row as a multi-column Container. setType stores the column count and
 * percentage widths in the root style. The setters record the left, center and right children and
 * the separator flags, and build refills the root in column order. Each build puts a constant
 * Spacer with a 0% width in column one, so the style declares one column more than the type asks
 * for. After each build, enable reattaches the command, listener and sub-command from BaseItem to
 * the rebuilt root.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.backgrounds.SimpleBackground;

public class SectionItem extends BaseItem implements Buildable, StateController
{
	// Possible component types
	public final static int TYPE_DEFAULT		= 0;
	public final static int TYPE_RIGHT_ICON		= 1;
	public final static int TYPE_RIGHT_INFO 	= 2;
	public final static int TYPE_SINGLE_INFO	= 3;
	public final static int TYPE_DEFAULT_SMALL  = 4;

	// Item
	private BaseItem m_centerItem;
	private BaseItem m_leftItem;
	private BaseItem m_rightItem;
	private boolean m_showLeftSeparator			= false;
	private boolean m_showRightSeparator		= false;
	private int m_type							= TYPE_DEFAULT;
	/**
	 * Reused across rebuilds, so the style set by setType survives while its children are
	 * replaced.
	 */
	private Container m_rootContainer			= new Container(false);

	
	public SectionItem (int type)
	{
		super();
		this.setType(type);
		
		// Constant spacer in the first column
		m_rootContainer.add(new Spacer(0, 35));

	}

	// ------------------------------------------------------------------------------------------------
	// Type and appearance manipulation
	//
	
	/**
	 * columns : item spacers + styled items; one more column is added for the constant spacer
	 * 
	 * widths : for example
	 *	Default: "20%,3%,71%"
	 *	RightIcon: "71%,3%,20%"
	 *  RightInfo: "45%,3%,45%"
	 *  SingleInfo: "95%"
	 * 
	 * @param columns Columns count
	 * @param widths The comma-delimited percentage widths of different columns
	 * @param leftPadding left padding of the root container
	 * @param rightPadding right padding of the root container
	 */
	private void setTypeStyle(int columns, String widths, int leftPadding, int rightPadding)
	{
		// Example: TYPE_RIGHT_ICON gives "0%,71%,3%,20%" and a column count of 3 + 1 = 4.
		String widthsIncludingSpacer = "0%," + widths;
		Style style = new Style(StyleSheet.sectionitemrootcontainerStyle);
		style.addAttribute(5, widthsIncludingSpacer);
		style.addAttribute(4, new Integer(columns + 1));
		// Handles left padding of root item
		style.addAttribute(-7, new Dimension(leftPadding, false));
		// Handles right padding of root item
		style.addAttribute(-8, new Dimension(rightPadding, false));
		this.m_rootContainer.setStyle(style);
		// The same padding is also set on the focused style, so both looks use it.
		this.m_rootContainer.getFocusedStyle().addAttribute(-7, new Dimension(leftPadding, false));
		this.m_rootContainer.getFocusedStyle().addAttribute(-8, new Dimension(rightPadding, false));
	}

	public int getBackgroundColor()
	{
		// Casts the current background, so the root style's background must be a SimpleBackground.
		return ((SimpleBackground) this.m_rootContainer.getStyle().background).getColor();
	}
	
	public void setBackgroundColor(int color)
	{
		this.m_rootContainer.setBackground(new SimpleBackground(color));
	}

	public void setType(int type)
	{
		this.m_type = type;

		// An unknown type is stored but keeps the previous style; TYPE_DEFAULT_SMALL uses the same
		// layout as TYPE_DEFAULT here.
		switch (type)
		{
			case TYPE_DEFAULT:
				setTypeStyle(3, "20%,3%,71%", 0, 0);
				break;

			case TYPE_RIGHT_ICON:
				setTypeStyle(3, "71%,3%,20%", 7, 3);
				break;

			case TYPE_RIGHT_INFO:
				setTypeStyle(3, "45%,3%,45%", 7, 3);
				break;

			case TYPE_SINGLE_INFO:
				setTypeStyle(1, "95%", 7, 0);
				break;
			
			case TYPE_DEFAULT_SMALL:
				setTypeStyle(3, "20%,3%,71%", 0, 0);
				break;

			default:
				break;
		}
	}

	// ------------------------------------------------------------------------------------------------
	// Item and separator affection
	//

	public void setLeftItem(BaseItem item)
	{
		this.m_leftItem = item;
		// Switches the child's root to plain appearance; the child shows up only after the next
		// build.
		this.m_leftItem.getRoot().setAppearanceMode(Item.PLAIN);
	}

	public void setRightSeparator(boolean show)
	{
		this.m_showRightSeparator = show;
	}

	public void setCenterItem(BaseItem item)
	{
		this.m_centerItem = item;
		this.m_centerItem.getRoot().setAppearanceMode(Item.PLAIN);
	}

	public void setRightItem(BaseItem item)
	{
		this.m_rightItem = item;
		this.m_rightItem.getRoot().setAppearanceMode(Item.PLAIN);
	}

	public void setLeftSeparator(boolean show)
	{
		this.m_showLeftSeparator = show;
	}

	// ------------------------------------------------------------------------------------------------
	// Build and display
	//

	public void setVisibility(int visibility)
	{
		if (visibility == 0)
		{
			if (this.getVisibility() == 1)
			{
				this.build();
				super.setVisibility(visibility);
			}
		}

		if (visibility == 1)
		{
			// Clearing removes every column, including the constant spacer, which build restores.
			this.m_rootContainer.clear();
			super.setVisibility(visibility);
		}
	}

	public Item getRoot()
	{
		return this.m_rootContainer;
	}

	public void clearChildren()
	{
		this.m_rootContainer.clear();
	}

	public void build()
	{
		// Start from an empty row holding only the constant spacer in the first column.
		m_rootContainer.clear();
		m_rootContainer.add(new Spacer(0, 35));

		// Default types fill spacer, left item or empty Spacer, separator, center: four cells for
		// the 3 + 1 declared columns.
		if (m_type == TYPE_DEFAULT || m_type == TYPE_DEFAULT_SMALL)
		{
			if (this.m_leftItem != null)
			{
				m_rootContainer.add(this.m_leftItem.getRoot());
			} else
			{
				m_rootContainer.add(new Spacer(0, 0));
			}

			if (m_showLeftSeparator)
			{
				Spacer leftSeparator = new Spacer(1, 25);
				leftSeparator.setStyle(StyleSheet.sectionitemverticalseparatorStyle);
				m_rootContainer.add(leftSeparator);
			} else
			{
				// Invisible separator keeps the column layout
				Spacer emptySeparator = new Spacer(1, 25);
				emptySeparator.setStyle(StyleSheet.sectionitemverticalseparatordisabledStyle);
				m_rootContainer.add(emptySeparator);
			}
		}

		if (this.m_centerItem != null)
		{
			m_rootContainer.add(this.m_centerItem.getRoot());
		} else
		{
			m_rootContainer.add(new Spacer(0, 0));
		}

		// Right-hand types fill spacer, center, separator, right item; without a right item the
		// row has one cell fewer than its four columns. TYPE_SINGLE_INFO skips both blocks,
		// leaving spacer and center for its two columns.
		if (m_type == TYPE_RIGHT_ICON || m_type == TYPE_RIGHT_INFO)
		{
			if (m_showRightSeparator)
			{
				Spacer rightSeparator = new Spacer(1, 25);
				rightSeparator.setStyle(StyleSheet.sectionitemverticalseparatorStyle);
				m_rootContainer.add(rightSeparator);
			} else
			{
				// Invisible separator keeps the column layout
				Spacer emptySeparator = new Spacer(1, 25);
				emptySeparator.setStyle(StyleSheet.sectionitemverticalseparatordisabledStyle);
				m_rootContainer.add(emptySeparator);
			}

			if (this.m_rightItem != null)
			{
				m_rootContainer.add(this.m_rightItem.getRoot());
			}
		}

		// Each build ends by enabling, so commands are reattached to the freshly filled root.
		this.enable();
	}

	public void enable()
	{
		super.enable();

		this.getRoot().setDefaultCommand(this.m_command);
		this.getRoot().setItemCommandListener(this.m_commandListener);

		if (this.m_subCommand != null)
		{
			this.getRoot().addCommand(this.m_subCommand);
		}
	}

	public void disable()
	{
		super.disable();
		// Only the default command and sub-command are detached; the command listener stays on the
		// root.
		this.getRoot().setDefaultCommand(null);

		if (this.m_subCommand != null)
		{
			this.getRoot().removeCommand(this.m_subCommand);
		}
	}
}
