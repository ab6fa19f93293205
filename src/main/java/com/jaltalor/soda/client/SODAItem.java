/*
 * Caches one category item for display, exposing its value, order, anchored and exclusive flags,
 * and a label resolved once from the response language with an "eng" fallback. Index and
 * visibility are plain settable fields.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.project.CategoryItem;
import com.jaltalor.soda.common.project.Label;

import java.io.IOException;

/**
 * SODA Category item cache of category data.
 */
public class SODAItem extends ClientContextAware {
	private CategoryItem m_item;

	/**
	 * -1 means no index has been assigned.
	 */
	private int m_index = -1;
	private String m_label = null;
	private int m_visibility = 0;

	public SODAItem(ClientContext clientContext, CategoryItem item) {
		super(clientContext);
		m_item = item;
	}

	public int getVisibility() {
		return this.m_visibility;
	}

	public void setVisibility(int visibility) {
		this.m_visibility = visibility;
	}

	public int getValue() {
		return m_item.getValue();
	}

	public CategoryItem getCategoryItem() {
		return m_item;
	}

	/**
	 * Only a stored flag of exactly 1 counts as anchored; the exclusive flag follows the same
	 * rule.
	 */
	public boolean isAnchored() {
		return m_item.getAnchored() == 1;
	}

	public boolean isExclusive() {
		return m_item.getExclusive() == 1;
	}

	public int getIndex() {
		return m_index;
	}

	public void setIndex(int index) {
		m_index = index;
	}

	public int getOrder() {
		return m_item.getOrder();
	}

	public String getLabel()  {
		if (m_label == null) {
			try {
				Label label = m_item.getLabel(getClientContext().getClientEngine()
						.getResponse().getLang());
				if (label == null) {
					label = m_item.getLabel("eng");
				}
				if (label == null) {
					m_label = "";
				} else {
					m_label = getClientContext().getClientEngine()
							.processTextScripts(label.getText());
				}
			} catch (IOException e) {
				// A failed load caches this text, so the label is not loaded again.
				m_label = "Error loading text";
			}
		}
		return m_label;
	}
}
