/*
 * Fluent wrapper that configures a SectionItem, new or passed in, through its setters and returns
 * itself after each call. build runs SectionItem.build and hands back the same instance, so the
 * layout exists only once build has run on the item.
 */
package com.jaltalor.soda.client.items;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.ItemCommandListener;

public class SectionItemBuilder
{
	private SectionItem m_item;
	
	public SectionItemBuilder()
	{
		this(SectionItem.TYPE_DEFAULT);
	}
	
	public SectionItemBuilder(int type)
	{
		this.m_item = new SectionItem(type);
	}
	
	/**
	 * Wraps an existing item, so its current children and flags are kept and the next build lays
	 * it out again with any changes.
	 */
	public SectionItemBuilder(SectionItem item)
	{
		this.m_item = item;
	}
	
	public static SectionItemBuilder start()
	{
		return new SectionItemBuilder();
	}
	
	public static SectionItemBuilder start(int type)
	{
		return new SectionItemBuilder(type);
	}
	
	public static SectionItemBuilder start(SectionItem item)
	{
		return new SectionItemBuilder(item);
	}

	public SectionItemBuilder addLeftItem(BaseItem item)
	{
		this.m_item.setLeftItem(item);
		return this;
	}
	
	public SectionItemBuilder addCenterItem(BaseItem item)
	{
		this.m_item.setCenterItem(item);
		return this;
	}
	
	public SectionItemBuilder addRightItem(BaseItem item)
	{
		this.m_item.setRightItem(item);
		return this;
	}
	
	public SectionItemBuilder addLeftSeparator()
	{
		this.m_item.setLeftSeparator(true);
		return this;
	}
	
	public SectionItemBuilder addRightSeparator()
	{
		this.m_item.setRightSeparator(true);
		return this;
	}
	
	public SectionItemBuilder addCommand(Command command)
	{
		this.m_item.setCommand(command);
		return this;
	}
	
	public SectionItemBuilder addSubCommand(Command command)
	{
		this.m_item.setSubCommand(command);
		return this;
	}
	
	public SectionItemBuilder addCommand(Command command, ItemCommandListener listener)
	{
		this.m_item.setCommand(command, listener);
		return this;
	}
	
	/**
	 * Build the item but don't show it in any section
	 */
	public SectionItem build()
	{
		// Calling build again is allowed, since each call clears and refills the row.
		this.m_item.build();

		return this.m_item;
	}
}
