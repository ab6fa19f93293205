/*
 * Builds and caches the list of answer items shown for one categorical question, working on the
 * question's response variable. Building happens on the first call to getItems, size or
 * getFilteredItems, and it reads the engine's project variables and response variables. Items
 * ruled out by a category filter variable are dropped, and their values are removed from the
 * current answer. The remaining items are then randomized, rotated or sorted between any anchored
 * items at the head and tail of the list. getFilteredItems narrows that cached list by the current
 * answer and a typed lookup string.
 */
package com.jaltalor.soda.client;

import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.project.Category;
import com.jaltalor.soda.common.project.CategoryItem;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.response.RankVariable;
import com.jaltalor.soda.common.response.SetVariable;
import com.jaltalor.soda.common.response.Variable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SODA Category cache of category data.
 */
public class SODACategory extends ClientContextAware {
	/**
	 * Category definition whose items are enumerated when the cache is built; replaced by
	 * setCategoryList, which does not rebuild m_items.
	 */
	private Category m_category = null;
	private SODAVar m_var = null;
	/**
	 * Cached SODAItem list; null until built, which is the signal every lazy accessor checks.
	 */
	private Vector m_items = null;
	/**
	 * Recomputed on each build: true when at least one unfiltered item is marked exclusive.
	 */
	private boolean m_hasExclusive = false;

	public SODACategory(ClientContext clientContext, Category category,
			SODAVar var) {
		super(clientContext);

		m_category = category;
		m_var = var;
	}

	public SODAVar getVar() {
		return m_var;
	}

	/**
	 * Type 5 is treated as a set answer and type 6 as a rank answer. Their typed views are taken
	 * up front so that values of filtered items can be removed from the answer as the loop runs.
	 */
	private void buildItems() throws IOException {

		SetVariable setVar = null;
		RankVariable rankVar = null;
		switch (m_var.getType()) {
		case 5: // set
			setVar = m_var.asSetVariable();
			break;
		case 6: // rank
			rankVar = m_var.asRankVariable();
			break;
		}

		m_hasExclusive = false;

		Variable filterVar = null;
		SetVariable filterSetVar = null;
		RankVariable filterRankVar = null;
		// A non-zero ID names a variable whose current answer decides which items are kept.
		int filterVID = getVar().getVariableRef().getCategoryFilterVID();
		int filterType = 0;

		Enumeration items = m_category.getCategoryItems();

		m_items = new Vector();
		m_items.ensureCapacity(m_category.getNumCategoryItems());

		// get category filter info if it is set
		if (filterVID != 0) {
			VariableDefinition filterVarDef = getClientContext()
					.getClientEngine().getProjectVariables()
					.getVariableDefinition(filterVID);

			filterVar = getClientContext().getClientEngine().getVariables()
					.getVariable(filterVarDef,
							getClientContext().getClientEngine().getVarIndex());
			// filterVar keeps its general type, so the loop below can switch on it and pick the
			// matching isItemFiltered overload.
			if (filterVar.getType() == 5) {
				filterSetVar = filterVar.asSetVariable();
			} else if (filterVar.getType() == 6) {
				filterRankVar = filterVar.asRankVariable();
			}
			filterType = getVar().getVariableRef().getCategoryFilterType();

		}

		while (items.hasMoreElements()) {
			SODAItem item = new SODAItem(getClientContext(),
					(CategoryItem) items.nextElement());

			boolean filtered = false;
			if (filterVID != 0) {
				switch (filterVar.getType()) {
				case 5:
					filtered = isItemFiltered(filterSetVar, item.getValue(),
							filterType);
					break;
				case 6:
					filtered = isItemFiltered(filterRankVar, item.getValue(),
							filterType);
					break;
				default:
					filtered = isItemFiltered(filterVar, item.getValue(),
							filterType);
					break;
				}
			}

			// A filtered item is also stripped from the answer, so a hidden choice cannot stay
			// selected: a matching int answer is marked missing with -7, a set value is excluded
			// and a rank value is unranked.
			if (filtered) {

				switch (m_var.getType()) {
				case 4: // int
					if (m_var.asInt() == item.getValue()) {
						m_var.setMissing(-7);
					}
					break;
				case 5:
					setVar.exclude(item.getValue());
					break;
				case 6:
					rankVar.unRank(item.getValue());
					break;
				}
			} else {

				// preload the label
				item.getLabel();

				m_items.addElement(item);

				if (item.isExclusive()) {
					m_hasExclusive = true;
				}
			}
		}

		// The set and rank views were changed in place, so they are written back through setValue
		// to commit the removal.
		if (filterVID != 0) {
			// filtered out item so we need to commit
			switch (m_var.getType()) {
			case 5:
				m_var.setValue(setVar, true);
				break;
			case 6:
				m_var.setValue(rankVar, true);
				break;
			}

		}

		// Finds the block of unanchored items that may be reordered. For example, anchored flags
		// A,A,U,U,A give startIndex 2 and endIndex 3. Leading anchored items raise startIndex, and
		// the loop stops at the first anchored item after an unanchored one.
		int startIndex = 0;
		int endIndex = -1;

		// we want to figure out which ones are anchored at the beginning
		boolean starting = true;
		int size = m_items.size();
		for (int i = 0; i < size; i++) {
			SODAItem item = (SODAItem) m_items.elementAt(i);
			if ((starting) && (item.isAnchored())) {
				startIndex++;
			} else if ((!starting) && (item.isAnchored())) {
				break;
			} else if ((starting) && (!item.isAnchored())) {
				starting = false;
			}
			endIndex++;
		}

		// Order 1 randomizes and order 2 rotates, but only when the display style is not 10 and
		// the variable is not in an MR group. Orders 3, 4 and 5 sort the range by lower-cased
		// label.
		int orderType = getVar().getVariableRef().getDisplayOrder();

		if ((getVar().getVariableRef().getDisplayStyle() != 10)
				&& (getVar().getVariableRef().getMRGroup() == 0)
				&& ((orderType == 1) || (orderType == 2))) {

			int seedVID = getVar().getVariableRef().getDisplayOrderVariableID();

			Variable seedVar = null;
			if (seedVID != 0) {
				VariableDefinition seedVarDef = getClientContext()
						.getClientEngine().getProjectVariables()
						.getVariableDefinition(seedVID);

				seedVar = getClientContext().getClientEngine().getVariables()
						.getVariable(seedVarDef,
								getClientContext().getClientEngine()
										.getVarIndex());
			}

			if (orderType == 1) {
				// Randomize

				int seed = getClientContext().getClientEngine().getResponse()
						.getClientID()
						* getVar().getVariableID()
						* getClientContext().getClientEngine().getVarIndex()
						* getClientContext().getClientDevice()
								.getDeviceCertificate().hashCode();

				// By default the seed is the product of client ID, variable ID, var index and
				// device certificate hash, wrapping on int overflow. An int seed variable replaces
				// it, and a double seed variable replaces it truncated.
				if ((seedVar != null) && (seedVar.getType() == 4)) {
					seed = seedVar.asInt();
				} else if (seedVar != null && seedVar.getType() == 1) {
					seed = (int)seedVar.asDouble();	
				}

				GeneralUtils.randomize(m_items, seed, startIndex, endIndex);

			} else if (orderType == 2) {
				// Rotate

				int seed = getClientContext().getClientEngine().getResponse()
						.getClientID();

				if ((seedVar != null) && (seedVar.getType() == 4)) {
					seed = seedVar.asInt();
				} else if (seedVar != null && seedVar.getType() == 1) {
					
					seed = (int)seedVar.asDouble();
				}

				// Rotation is seeded by the client ID alone unless a seed variable overrides it.
				GeneralUtils.rotate(m_items, seed, startIndex, endIndex);
			}
		} else if ((orderType == 3)
				|| (orderType == 4)
				|| (orderType == 5)) {
			// Sort List
			GeneralUtils.quicksort(m_items, new SODAItemLabelComparator(),
					startIndex, endIndex);
		}
	}

	public Enumeration getItems() throws IOException {
		if (m_items == null)
			buildItems();

		return m_items.elements();
	}

	/**
	 * Returns the field as it stands, so this is null before any lazy accessor has built the list.
	 */
	public Vector getItemsVector() throws IOException {
		return m_items;
	}

	public void setItemsVector(Vector items) {
		m_items = items;
	}

	public void setCategoryList(Category category) {
		m_category = category;
	}

	public int size() throws IOException {
		if (m_items == null)
			buildItems();

		return m_items.size();
	}

	/**
	 * Items already in the answer are always kept: an equal int value, a selected set value, or a
	 * rank above 0. Other items are kept only if their lower-cased label starts with the lookup
	 * (order 4) or contains it (order 5). A null lookup keeps only the selected items.
	 */
	public Enumeration getFilteredItems(String lookup) throws IOException {
		if (m_items == null)
			buildItems();

		SetVariable setVar = null;
		RankVariable rankVar = null;
		int value = -1;

		switch (m_var.getType()) {
		case 4:
			value = m_var.asInt();
			break;
		case 5:
			setVar = m_var.asSetVariable();
			break;
		case 6:
			rankVar = m_var.asRankVariable();
			break;
		}

		if (lookup != null) {
			lookup = lookup.toLowerCase();
		}

		Vector filteredItems = new Vector();

		Enumeration iter = m_items.elements();

		SODAItem item;
		while (iter.hasMoreElements()) {
			item = (SODAItem) iter.nextElement();
			// Every cached item's index is reset to -1 here, so findItemByIndex fails until
			// indexes are set again.
			item.setIndex(-1);

			boolean selected = false;
			switch (m_var.getType()) {
			case 4:
				if (value == item.getValue()) {
					selected = true;
				} else {
					selected = false;
				}
				break;
			case 5:
				selected = setVar.selected(item.getValue());
				break;
			case 6:
				if (rankVar.getRank(item.getValue()) > 0) {
					selected = true;
				} else {
					selected = false;
				}
				break;
			}

			if (selected) {
				filteredItems.addElement(item);
			} else {
				// order 4 matches by prefix, order 5 by substring
				if (m_var.getVariableRef().getDisplayOrder() == 4) {
					if ((lookup != null)
							&& (item.getLabel().toLowerCase()
									.startsWith(lookup))) {
						filteredItems.addElement(item);
					}
				} else if (m_var.getVariableRef().getDisplayOrder() == 5) {
					if ((lookup != null)
							&& (item.getLabel().toLowerCase().indexOf(lookup) >= 0)) {
						filteredItems.addElement(item);
					}
				}
			}
		}
		return filteredItems.elements();
	}

	/**
	 * Linear scan of the built list; it throws IllegalArgumentException when no item, for example
	 * a filtered one, has the value.
	 */
	public SODAItem findItemByValue(int value) throws IllegalArgumentException,
			IOException {
		Enumeration items = getItems();

		while (items.hasMoreElements()) {
			SODAItem item = (SODAItem) items.nextElement();

			if (item.getValue() == value) {
				return item;
			}
		}
		throw new IllegalArgumentException(value
				+ " value does not exist int category");
	}

	/**
	 * Matches the index last set on an item, not its position in the list.
	 */
	public SODAItem findItemByIndex(int index) throws IllegalArgumentException,
			IOException {
		Enumeration items = getItems();

		while (items.hasMoreElements()) {
			SODAItem item = (SODAItem) items.nextElement();

			if (item.getIndex() == index) {
				return item;
			}
		}
		throw new IllegalArgumentException("Item with index " + index
				+ " does not exist in category");
	}

	public boolean hasExclusive() {
		return m_hasExclusive;
	}

	/**
	 * Filter type 0 flags an item the filter variable does not hold; type 1 flags one it does
	 * hold. Any other type flags nothing.
	 */
	private boolean isItemFiltered(SetVariable setVar, int value, int filterType) {
		return ((filterType == 0) && (!setVar
				.selected(value)))
				|| ((filterType == 1) && (setVar
						.selected(value)));
	}

	private boolean isItemFiltered(RankVariable rankVar, int value,
			int filterType) {
		return ((filterType == 0) && (rankVar
				.getRank(value) == 0))
				|| ((filterType == 1) && (rankVar
						.getRank(value) > 0));
	}

	/**
	 * Compares against the filter variable's int answer, so only single-value filters behave as
	 * intended here.
	 */
	private boolean isItemFiltered(Variable var, int value, int filterType) {
		// we are just dealing with int case 
		return ((filterType == 0) && (var.asInt() != value))
				|| ((filterType == 1) && (var.asInt() == value));
	}

	private static class SODAItemOrderComparator implements
			GeneralUtils.Comparator {

		public int compare(Object first, Object second) {
			SODAItem item1 = (SODAItem) first;
			SODAItem item2 = (SODAItem) second;
			return item1.getOrder() - item2.getOrder();
		}
	}

	/**
	 * Case-insensitive label order, used by the sorted display orders.
	 */
	private static class SODAItemLabelComparator implements
			GeneralUtils.Comparator {

		public int compare(Object x, Object y) {
			SODAItem item1 = (SODAItem) x;
			SODAItem item2 = (SODAItem) y;
			return item1.getLabel().toLowerCase()
					.compareTo(item2.getLabel().toLowerCase());
		}
	}
}
