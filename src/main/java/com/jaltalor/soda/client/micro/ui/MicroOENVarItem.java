/*
 * Shows a numeric survey variable as an optional label above a text box limited by the variable
 * reference's minimum, maximum and decimal count. addToMR or addToSection stores the form and
 * calls buildItem, which creates the box and registers this object as its command and item-state
 * listener. The box must exist before isVarItem, notify, getInputItem, enableEvent or disableEvent
 * run, since they all use m_numberField. User edits reach the variable through itemStateChanged,
 * and changes made elsewhere come back through notify.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.items.BaseItem;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SingleStringItem;
import com.jaltalor.soda.client.items.TextBoxItem;
import com.jaltalor.soda.client.items.TextBoxItemBuilder;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.project.VariableRef;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroOENVarItem extends MicroVarItem implements IMRVarType {
	IconCustomItem m_btnKeyboard;
	TextBoxItem m_numberField;
	MicroFormQuestion m_form;
	
	private Command cmdClear = new Command(Locale.get(162), Command.ITEM, 1);

	public MicroOENVarItem(ClientContext context, SODAVar var) {
		super(context, var);
	}

	/**
	 * Does nothing; this item is placed only through addToMR or addToSection.
	 */
	public void append(MicroFormQuestion form) {
	}
	
	public void addToMR(MicroFormQuestion form, Container container) {
		m_form = form;
		
		BaseItem item = buildItem();
		container.add(item.getRoot());
	}
	
	private void addHorizontalSeparator(Container container){
		Spacer separator = new Spacer(0, 1);
		Style seperatorStyle = new Style(
				StyleSheet.sectionhorizontalseparatorStyle);
		// enable the line to take up the whole width of the parent element
		// alternatively you can specify any other absolute width
		seperatorStyle.addAttribute(226, new Dimension(90, true));
		separator.setStyle(seperatorStyle);
		container.add(separator);
	}

	public void addToSection(MicroFormQuestion form, SectionBuilder builder) {
		m_form = form;
		
		BaseItem item = buildItem();
		builder.addItem(item);
		
		return;
	}
	
	/**
	 * Puts the label, only when it is non-empty, and then the numeric box into one container, and
	 * wraps that container's root in a single custom item for the caller to add. Each call
	 * replaces m_numberField, so later calls act on the newest box.
	 */
	private BaseItem buildItem(){
		VariableRef ref = m_var.getVariableRef();
		double minVal = ref.getMin();
		double maxVal = ref.getMax();
		
		MultipleCustomItem mRoot = ItemFactory.createMultipleCustomItem();
		String itemLabel = m_var.getLabel();
		
		if (itemLabel != null && itemLabel.length() > 0) {
			SingleStringItem itemLabelItem = ItemFactory.createSingleStringItem(itemLabel);
			mRoot.addChild(itemLabelItem);
		}
		
		// The box starts with the variable's current string value, so an answer already given is
		// shown again when the question is rebuilt.
		m_numberField = TextBoxItemBuilder.start(1)
							.addText(m_var.asString())
							.addMinNumeric(minVal)
							.addMaxNumeric(maxVal)
							.addDecimals(ref.getNumericDecimals()).build();
		
		// Makes commandAction receive the commands fired on the box.
		m_numberField.getRoot().setItemCommandListener(this);
		// Has to follow the build step, because enableEvent reads m_numberField.
		enableEvent();
		
		mRoot.addChild(m_numberField);
		
		return ItemFactory.createSingleCustomItem(mRoot.getRoot());
	}

	@Override
	public boolean isVarItem(Item item) {
		// Compares by identity, so only this variable's own widgets match.
		return item == m_btnKeyboard || item == m_numberField.getRoot();
	}
	
	public void notify(SODAVar var) {
		// Copies the variable's string form into the box after the value is changed elsewhere.
		m_numberField.setText(var.asString());
	}

	public void commandAction(Command c, Item item) {
		// Clearing empties both the stored value and the visible text, so the two stay in step.
		if(c == cmdClear){
			m_var.setValue("", true);
			m_numberField.setText("");
		}
	}

	/**
	 * This object stops observing while it writes, so its own setValue is not notified back into
	 * the box being edited; it observes again afterwards. Empty input is stored as the empty
	 * string.
	 */
	public void itemStateChanged(Item item) {
		m_var.removeObserver(this);
		
		String value = m_numberField.getText();
		value.trim();
		
		if (value == null || value.length() == 0) {
			m_var.setValue("", true);
		} else {
			m_var.setValue(value, true); 
		}

		m_var.addObserver(this);
		
		return;
	}
	
	public Item getInputItem() {
		return m_numberField.getRoot();
	}
	
	public void stopListener() {
		// no operation
	}

	@Override
	public void enableEvent() {
		// The listener goes on the inner text field rather than the root item, so typing in the
		// field triggers itemStateChanged.
		UiAccess.setItemStateListener(m_numberField.getTextField(), this);
	}

	@Override
	public void disableEvent() {
		// After this, edits stop reaching the variable until enableEvent is called again.
		UiAccess.setItemStateListener(m_numberField.getTextField(), null);
	}
}
