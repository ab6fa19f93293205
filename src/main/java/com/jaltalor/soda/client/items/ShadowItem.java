/*
 * Produces a spacer drawn with a shadow image as its patch background, placed by Section.build
 * under the section's items.
 */
package com.jaltalor.soda.client.items;

import com.jaltalor.soda.client.micro.ImageUtils;

import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.backgrounds.PatchBackground;

public class ShadowItem extends BaseItem
{
	private static Style m_shadowStyle = null;
	private static int m_height = 0;

	private Spacer m_rootSpacer;

	public ShadowItem()
	{
		super();

		// The shadow style is shared by all instances and created once
		if (m_shadowStyle == null)
		{
			m_shadowStyle = new Style(StyleSheet.shadoweffectitemStyle);
			m_shadowStyle.background = new PatchBackground(ImageUtils.getIconURL("effect_shadow"), 0, 0, 0, 0, false);

			// The height is the icon height less 2 and is computed together with the style on
			// first use, so every later ShadowItem reuses both.
			m_height = ImageUtils.getIconHeight("effect_shadow", "~ldpi") - 2;
		}

		this.m_rootSpacer = new Spacer(0, m_height);
		this.m_rootSpacer.setStyle(m_shadowStyle);
	}

	public Item getRoot()
	{
		return this.m_rootSpacer;
	}
}
