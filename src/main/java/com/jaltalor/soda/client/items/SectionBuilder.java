package com.jaltalor.soda.client.items;

/**
 * Fluent helper that configures one Section and builds it; getSection() returns it without
 * building.
 */
public class SectionBuilder
{
	/**
	 * Public field left for callers; nothing in this class reads it.
	 */
	public boolean ComponentHeaderExistFlag = false;
	
	private Section m_section; 
	
	public SectionBuilder()
	{
		this.m_section = new Section();
	}
	
	public SectionBuilder(boolean modal)
	{
		this.m_section = new Section(modal);
	}
	
	public static SectionBuilder start()
	{
		return new SectionBuilder();
	}
	
	public static SectionBuilder start(boolean modal)
	{
		return new SectionBuilder(modal);
	}
	
	public SectionBuilder addHeader(String text)
	{
		this.m_section.setHeader(text);
		return this;
	}
	
	/**
	 * Show separator between each item in section.
	 * 
	 * @param show whether or not to show the separator
	 * @return this SectionBuilder
	 */
	public SectionBuilder addSeparator(boolean show)
	{
		this.m_section.setSeparator(show);
		return this;
	}
	
	/**
	 * Don't add the shadow below the section
	 * 
	 * @return this SectionBuilder
	 * 
	 */
	public SectionBuilder removeShadow()
	{
		this.m_section.setShadow(false);
		return this;
	}
	
	public SectionBuilder addRibbon()
	{
		this.m_section.setRibbon(true);
		return this;
	}
	
	/**
	 * The colour is set first, so it is ready when build() paints the ribbon.
	 */
	public SectionBuilder addRibbon(int color)
	{
		this.m_section.setRibbonColor(color);
		return this.addRibbon();
	}
	
	/**
	 * Add a item into this section
	 * 
	 * @param item the item to be added
	 * @return this SectionBuilder
	 */
	public SectionBuilder addItem(BaseItem item)
	{
		// Items are only listed here; they are laid into the container by build().
		this.m_section.addChild(item);
		return this;
	}

	public Section getSection()
	{
		return this.m_section;
	}
	
	/**
	 * @return the built section
	 */
	public Section build()
	{
		this.m_section.build();
		return this.m_section;
	}
}
