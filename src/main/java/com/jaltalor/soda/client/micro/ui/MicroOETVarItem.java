/*
 * Shows a free-text survey variable as an optional label above a text box whose character limit
 * comes from the variable reference's maximum, or MAX_TEXT_SIZE when no maximum is set. addToMR
 * and addToSection both call buildItem, which creates the box and attaches this object as its
 * item-state listener; the other methods use that box. Edits are written to the variable in
 * itemStateChanged, and changes made elsewhere are shown through notify.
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
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroOETVarItem extends MicroVarItem implements IMRVarType {
	/**
	 * Character limit used when the reference leaves its maximum unset.
	 */
	private static final int MAX_TEXT_SIZE = 1000;
	private static final int MULTILINE_TEXT_SIZE= 20;
	private TextBoxItem m_textField;
	
	/**
	 * Handled in commandAction, where it opens the native input box of the field.
	 */
	private Command cmdEditText = new Command(Locale.get(167), Command.ITEM, 1);

	public MicroOETVarItem(ClientContext context, SODAVar var) {
		super(context, var);
	}
	
	public void append(MicroFormQuestion form) {
	}
	
	public void addToMR(MicroFormQuestion form, Container container) {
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
		BaseItem item = buildItem();
		builder.addItem(item);
		return;
	}
	
	/**
	 * Each call builds a new box and replaces m_textField. Example: a reference maximum of 250
	 * gives a 250-character limit, and Integer.MAX_VALUE gives 1000.
	 */
	public BaseItem buildItem() {
		VariableRef ref = m_var.getVariableRef();
		int length = MAX_TEXT_SIZE;
		
		// an unset maximum is stored as Integer.MAX_VALUE
		if(ref.getMax()!= Integer.MAX_VALUE){
			// The maximum is a double, so the cast drops any fraction, for example 80.9 becomes
			// 80.
			length = (int)ref.getMax();
		}
		
		MultipleCustomItem mRoot = ItemFactory.createMultipleCustomItem();
		String itemLabel = m_var.getLabel();

		if (itemLabel != null && itemLabel.length() > 0) {
			SingleStringItem itemLabelItem = ItemFactory.createSingleStringItem(itemLabel);
			mRoot.addChild(itemLabelItem);
		}
		
		// The box is seeded with the variable's current string, so an answer already given shows
		// again.
		m_textField = TextBoxItemBuilder.start()
							.addText(m_var.asString())
							.addMaxCharacters(length)
							.addProperties(2)
							.build();
		
		// Must follow the build step, because enableEvent reads m_textField.
		enableEvent();
		
		mRoot.addChild(m_textField);
		
		return ItemFactory.createSingleCustomItem(mRoot.getRoot());
	}

	@Override
	public boolean isVarItem(Item item) {
		// Compares by identity with the box root, so only this variable's field matches.
		return item == m_textField.getRoot();
	}

	public void notify(SODAVar var) {
		// Rewrites the box when the variable is changed outside this item.
		m_textField.setText(var.asString());
	}

	public void commandAction(Command c, Item item) {
		if(c == cmdEditText){
			m_textField.getTextField().showNativeInputBox();
		}
	}

	/**
	 * The text is stored exactly as read, empty or not. This object stops observing during the
	 * write, so the change is not notified back into the same box, and observes again afterwards.
	 */
	public void itemStateChanged(Item item) {
		m_var.removeObserver(this);
		
		m_var.setValue(m_textField.getText(), true); 

		m_var.addObserver(this);
		return;
	}
	
	public Item getInputItem() {
		return m_textField.getRoot();
	}
	
	public void stopListener() {
		// no operation
	}

	@Override
	public void enableEvent() {
		// The listener is set on the inner text field, so edits there call itemStateChanged.
		UiAccess.setItemStateListener(m_textField.getTextField(), this);
	}

	@Override
	public void disableEvent() {
		// Detaches this object, so edits no longer reach the variable until enableEvent runs.
		UiAccess.setItemStateListener(m_textField.getTextField(), null);
	}
}
