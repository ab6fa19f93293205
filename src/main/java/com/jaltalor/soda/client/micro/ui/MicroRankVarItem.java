/*
 * Presents a rank-order survey variable in one of two forms, chosen by the reference's display
 * style. In popup form a row opens a modal MicroFormCategorical and shows the current ranks as a
 * comma-separated list. Otherwise a MicroRankChoiceGroup lists the visible category items with
 * rank labels, behind a search field when the display order is filtered. rankLookup rebuilds that
 * list from the category and the current RankVariable, commandAction handles search and select,
 * and itemStateChanged turns the selection flags into ranks. addToSection must run first, because
 * it sets the form and the widgets that the other methods read.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientUtils;
import com.jaltalor.soda.client.SODACategory;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SectionSearchItem;
import com.jaltalor.soda.client.items.SingleCustomItem;
import com.jaltalor.soda.client.items.SingleStringItem;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormCategorical;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.response.RankVariable;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;

public class MicroRankVarItem extends MicroVarItem
{
	private MicroFormQuestion m_form;
    /**
     * Fired from the search item to run rankLookup again with the typed filter.
     */
    private Command cmdLookup = new Command(Locale.get(169), Command.ITEM, 1);
	private SectionSearchItem m_searchItem;
	
	/**
	 * Holds the label and then exactly one of m_categoryItem or m_categoryEmptyLabel;
	 * commandAction swaps between those two.
	 */
	private MultipleCustomItem m_mainMultipleItem;
	private MicroRankChoiceGroup m_choiceGroup;
	private SingleCustomItem m_categoryItem;
	/**
	 * Shown instead of the choice group when a lookup yields no items.
	 */
	private SingleCustomItem m_categoryEmptyLabel;
	
	/**
	 * Used only in popup form, where it holds the ranked labels or the prompt text.
	 */
	private SingleStringItem m_popupLabelItem;
	
    /**
     * Attached to the popup row, where it opens the modal category panel.
     */
    private Command cmdSelect = new Command(Locale.get(207), Command.ITEM, 1);

	public MicroRankVarItem(ClientContext context, SODAVar var) {
		super(context, var);
	}

	public void addToSection(MicroFormQuestion form, SectionBuilder builder) {
		m_form = form;
        
        m_mainMultipleItem = ItemFactory.createMultipleCustomItem();		
		String itemLabel = m_var.getLabel();
		
		if (itemLabel != null && itemLabel.length() > 0) {
			SingleStringItem itemLabelItem = ItemFactory.createSingleStringItem(itemLabel);
			m_mainMultipleItem.addChild(itemLabelItem);
		}
		
		// In popup form the label container is added only when there is a label, since it would
		// otherwise be empty.
		if (this.isPopup()) {
			if (itemLabel != null && itemLabel.length() > 0) {
				SingleCustomItem customItem = ItemFactory.createSingleCustomItem(
                	m_mainMultipleItem.getRoot());
				
				builder.addItem(customItem);
			}
			
			m_popupLabelItem = ItemFactory.createSingleStringItem("");
			
			builder.addItem(SectionItemBuilder.start()
									.addLeftSeparator()
									.addCommand(cmdSelect, this)
									.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_search"))
									.addCenterItem(m_popupLabelItem).build());
	        
			// Fills the popup row from the current value at once rather than waiting for a change.
			notify(m_var);
		}
		else {
			// Created before enableEvent, because enableEvent skips the listener while the group
			// is null.
			m_choiceGroup = new MicroRankChoiceGroup(null);
			
			this.enableEvent();
	
			m_categoryItem = ItemFactory.createSingleCustomDefaultItem(m_choiceGroup);
			
			m_categoryEmptyLabel = ItemFactory.createSingleCustomDefaultItem(
									ItemFactory.createSingleStringItem(Locale.get(151)).getRoot());
			
			if (this.isFiltered()) {
				m_searchItem = ItemFactory.createSearchItem(cmdLookup, this);
				builder.addItem(m_searchItem);
											
				// The first lookup passes a null filter; an empty result shows the empty label in
				// place of the group.
				rankLookup(null);
	        	
				if (m_choiceGroup.size() == 0) {
	        		m_mainMultipleItem.addChild(m_categoryEmptyLabel);	        		
	        	}
				else {
					m_mainMultipleItem.addChild(m_categoryItem);
	        	}	        	
			} 
			else {
				rankLookup(null);
	        	m_mainMultipleItem.addChild(m_categoryItem);
	        }
			
			SingleCustomItem customItem = ItemFactory.createSingleCustomItem(
				m_mainMultipleItem.getRoot());
			
			builder.addItem(customItem);
		}
	}
	
	@Override
	public boolean isVarItem(Item item) {
		return item == m_choiceGroup;
	}
	
	protected boolean isPopup() {
		// Display style 4 selects popup form; every other style uses the inline choice group.
		return (m_var.getVariableRef().getDisplayStyle() == 4);
	}

	public void notify(SODAVar var) {
		if (this.isPopup()) {
			// Builds the label from rank 1 up to size in order, each value mapped to its category
			// label, for example ranks held by items labelled Tea and Coffee give "Tea, Coffee".
			// When missing is non-zero or there are no ranks, the row falls back to the prompt
			// text.
			if (m_var.getMissing() == 0) {
				try {
					StringBuffer label = new StringBuffer();
			        RankVariable rank = m_var.asRankVariable();
			        if (rank.size() > 0) {
			        	SODAItem item;
				        for (int i=1; i<=rank.size(); ++i) {
				            int value = rank.getValue(i);
				            item = m_var.getCategory().findItemByValue(value);
				            if (i > 1) {
				            	label.append(", ");
				            }
				            label.append(item.getLabel());
				        }
				        m_popupLabelItem.setText(label.toString());
				        // Skips the prompt text below once a label has been set.
				        return;
			        }
				}
				catch (IOException e) {
					m_popupLabelItem.setText("Unknown value");
				}
			}
			
			m_popupLabelItem.setText(Locale.get(207));
		}
		else if (this.isFiltered()) {
			// Rebuilds the inline list and keeps the current search text as the filter.
			rankLookup(m_searchItem.getText());
		} else {
			rankLookup(null);
		}		
	}
	
	protected boolean isFiltered() {
		// Display orders 4 and 5 both turn on the search field and filtered lookup.
		return m_var.getVariableRef().getDisplayOrder() == 4 ||
				m_var.getVariableRef().getDisplayOrder() == 5;
	}
	
	public void commandAction(Command c, Item item) {
		if (c == cmdLookup) {
			rankLookup(m_searchItem.getText());
			
			// The contains checks keep exactly one of the group or the empty label in the
			// container and stop either being added twice.
			if (m_choiceGroup.size() > 0) {
				if (m_mainMultipleItem.contains(m_categoryEmptyLabel)) {
					m_mainMultipleItem.removeChild(m_categoryEmptyLabel);
				}
				
				if (!m_mainMultipleItem.contains(m_categoryItem)) {
					m_mainMultipleItem.addChild(m_categoryItem);
				}
			}
			else {

				if (m_mainMultipleItem.contains(m_categoryItem)) {
					m_mainMultipleItem.removeChild(m_categoryItem);
				}
				
				if (!m_mainMultipleItem.contains(m_categoryEmptyLabel)) {
					m_mainMultipleItem.addChild(m_categoryEmptyLabel);
				}
				
				StringItem stringItem = (StringItem)m_categoryEmptyLabel.getChildItem();
				// An empty search shows a different message from the one set when the item was
				// created.
				stringItem.setText(Locale.get(148));
			}			
		}
		else if (c == cmdSelect) {
            MicroFormCategorical panel = new MicroFormCategorical(this.getClientContext(), m_form, m_var);
            
            // Cancel reverts the panel's changes first; any command then closes the modal.
            m_form.showModal(panel, new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    MicroFormCategorical p = (MicroFormCategorical)d;
					                    
                    if (c == p.getCmdCancel()) {
                        p.revert();
                    }
                    
                    m_form.hideModal();
                }
            });
        }
	}

	/**
	 * Reads the selection flags of all choices, lets the variable turn them into ranks, then sets
	 * the selection and rank label of choice i from the category item with index i. The variable
	 * is not observed during this, so notify's full rebuild does not run, and the focused index
	 * saved first is restored at the end.
	 */
	public void itemStateChanged(Item item) {
		m_var.removeObserver(this);
		
		int focused = UiAccess.getFocusedIndex(m_choiceGroup);
		
		try {
            boolean[] selected = new boolean[m_choiceGroup.size()];
            m_choiceGroup.getSelectedFlags(selected);
            
            RankVariable rankVar = this.m_var.setRanks(selected);
            
            SODACategory category = this.m_var.getCategory();
            
            for (int i=0; i<m_choiceGroup.size(); ++i) {
                SODAItem sItem = category.findItemByIndex(i);
                int rank = rankVar.getRank(sItem.getValue());
                
                ChoiceItem citem = UiAccess.getChoiceGroupItem(m_choiceGroup, i);
                citem.select(rank > 0);
                citem.setText(ClientUtils.createRankLabel(rank, sItem.getLabel()));                
            }
        } 
		catch (IOException ioe) {
            SODALogger.logError("Error updating rank", ioe);
        }
		
		UiAccess.focus(m_choiceGroup, focused);
		m_var.addObserver(this);
	}
	
	private void rankLookup(String filter) {
		// Holds the form's paint lock while the group is emptied and refilled, so painting cannot
		// interleave with the rebuild.
		synchronized (UiAccess.getPaintLock(this.m_form)) {
	        try {
	        	Enumeration items;

	    		if (this.isFiltered()) {
	    			items = m_var.getCategory().getFilteredItems(filter);
	    		}
	    		else {
	    			items = m_var.getCategory().getItems();
	    		}
	    		
	    		RankVariable rankVar = m_var.asRankVariable();
	    		
	            // Cleared only after the items and ranks have been read; an exception from then on
	            // leaves an error entry in the list.
	            m_choiceGroup.deleteAll();
	            
	            SODAItem item;
	    		int index = 0;
	    		
	    		while (items.hasMoreElements()) {
	    			item = (SODAItem) items.nextElement();
	    			
	    			// Only items with visibility 0 become choices.
	    			if (item.getVisibility() == 0) {
	    				int rank = rankVar.getRank(item.getValue());
	    				
	       				ChoiceItem citem = new ChoiceItem(ClientUtils.createRankLabel(rank, item.getLabel()),
	       						null, 2, StyleSheet.exclusivedefaultchoiceitemStyle);
	       				if (item.isExclusive()) {
	       					citem.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
	       					citem.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));
	       				}
	       				else {
	       					citem.setSelectedImage(ImageUtils.loadIcon("icon_checkbox_selected"));
	       					citem.setPlainImage(ImageUtils.loadIcon("icon_checkbox_unselected"));
	       				}

	       				// A choice starts selected when its item has a rank above zero.
	       				citem.select(rank > 0);
	       				
	    				if (item.getCategoryItem().getImageFileID() != 0) {
	    					// The image target width is 80% of the screen width for an image-only
	    					// choice and 30% when a label is also present, for example 384 or 144
	    					// pixels on a 480-pixel screen.
	    					int imageTargetWidth = (int) (this.getClientContext().getClientGUI().getScreenWidth() * 0.8);
	    					if (item.getLabel().length() > 0) {
	    						imageTargetWidth = (int) (this.getClientContext().getClientGUI().getScreenWidth() * 0.3);
	    					}
	    					try {
	    						Image image = m_form.loadProjectImage(
										item.getCategoryItem().getImageFileID());				

	    						ImageThumbnailCreator.Size targetDim = ImageThumbnailCreator.thumbnailSize(
	    								image,new ImageThumbnailCreator.Size(-1, imageTargetWidth));
								citem.setImage(ImageUtils.resizeImage(image, targetDim.width, targetDim.height));
							}
	    					catch (Throwable e) {
	    						Image image = ImageUtils.loadIcon("icon_error_picture");
								citem.setImage(image);
							}
	    				}
	    				
	    				UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);
	    				
	    				// Visible items are numbered 0, 1, 2 in list order, which lets
	    				// itemStateChanged map choice index i back to its item with
	    				// findItemByIndex.
	    				item.setIndex(index);
	    				++index;
	    			}
	    		}
	    		
	       	} 
	    	catch (Exception e) {
	    		m_choiceGroup.append("Error displaying category", null);
	    	}
		}
	}
	
   public Item getInputItem() {
		// Only the inline filtered form has an input item, the search field; the other forms
		// return null.
		if (this.isFiltered() && !this.isPopup()) {
			return m_searchItem.getRoot();
		}

		return null;
	}

	public void stopListener() {
		// no operation
	}
	
	@Override
	public void enableEvent() {
		// The null check covers popup form, where no choice group is created.
		if (m_choiceGroup != null) {
			UiAccess.setItemStateListener(m_choiceGroup, this);
		}		
	}

	@Override
	public void disableEvent() {
		if (m_choiceGroup != null) {
			UiAccess.setItemStateListener(m_choiceGroup, null);
		}		
	}
}
