/*
 * Shows a modal form with an optional message, a text box prefilled with the given text, and OK
 * and Cancel rows. The content is built in onShow and cleared in onHide, so getText and dismiss
 * rely on the text box that exists only while the form is shown. Both command rows report to this
 * form's commandAction. That method forwards the command to the form's own command listener,
 * passing the form rather than the tapped item.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.TextBoxItem;
import com.jaltalor.soda.client.items.TextBoxItemBuilder;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

/**
 * 
 * <p>
 * Title: MicroFormTextBox
 * </p>
 * 
 * <p>
 * Description: Modal form that exposes a text box to user.
 * </p>
 * 
 */
public class MicroFormTextBox extends ModalForm implements ItemCommandListener {
	private TextBoxItem m_textField;
	private String m_message;
	public Command cmdOk, cmdCancel;
	private String m_text;

	public MicroFormTextBox(ClientContext context, String message, String text) {
		super(context, StyleSheet.modalformStyle);

		m_message = message;

		m_text = text;
	}

	public void onShow() {
		super.onShow();

		// The commands are recreated on every show, so getCmdOk and getCmdCancel return null
		// before the first onShow. Compare commands against the instances from the latest show.
		cmdOk = new Command(Locale.get(92), Command.OK, 1);
		cmdCancel = new Command(Locale.get(83), Command.CANCEL, 1);

		SectionBuilder sb = SectionBuilder.start(true).addRibbon()
				.removeShadow();

		// The message row is added only for a non-null, non-empty message.
		if (m_message != null && m_message.length() > 0) {
			sb = sb.addItem(ItemFactory.createSingleCustomItem(ItemFactory
					.createSingleStringItem(m_message).getRoot()));
		}

		// A null initial text is turned into an empty string, so the text box starts blank.
		if (m_text == null) {
			m_text = "";
		}

		// The text box accepts at most 20 characters.
		m_textField = TextBoxItemBuilder.start().addMaxCharacters(20).addText(
				m_text).build();
		sb = sb.addItem(m_textField);

		appendCenter(sb
				.addItem(
						SectionItemBuilder.start()
								.addLeftSeparator()
								.addCommand(cmdOk, this)
								.addLeftItem(
										ItemFactory
												.createSingleImageItemCenter("icon_ok"))
								.addCenterItem(
										ItemFactory
												.createSingleStringItem(Locale
														.get(92)))
								.build())
				.addItem(
						SectionItemBuilder
								.start()
								.addLeftSeparator()
								.addCommand(cmdCancel, this)
								.addLeftItem(
										ItemFactory
												.createSingleImageItemCenter("icon_delete"))
								.addCenterItem(
										ItemFactory
												.createSingleStringItem(Locale
														.get(83))).build())
				.build());
	}

	public void onHide() {
		deleteAll();
		// The text box reference is dropped here, so it is rebuilt on the next onShow.
		m_textField = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.belrovo.polish.ui.ItemCommandListener#commandAction(de.belrovo.polish.ui.Command,
	 *      de.belrovo.polish.ui.Item)
	 */
	public void commandAction(Command c, Item item) {
		(UiAccess.cast(UiAccess.getCommandListener(this))).commandAction(c,
				this);
	}

	/**
	 * Get text from text box
	 * 
	 * @return string text entered by user
	 */
	public String getText() {
		// Surrounding whitespace is trimmed: "  abc " yields "abc", and all-space input yields "".
		return m_textField.getText().trim();
	}

	public void enableNavigation() {
		// do nothing
	}

	public void disableNavigation() {
		// do nothing
	}

	public Command getCmdOk() {
		return cmdOk;
	}

	public Command getCmdCancel() {
		return cmdCancel;
	}

	/**
	 * Clean up work needed before dismissing form
	 */
	public void dismiss() {
		// clear the text field
		m_textField.setText("");
		(UiAccess.cast(UiAccess.getCommandListener(this))).commandAction(
				cmdCancel, this);
	}
}
