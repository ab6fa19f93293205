/*
 * Provides a modal numeric keypad for entering a number into a MicroTextField bounded by min, max
 * and decimals. onShow builds the field, a grid of twelve icon buttons (digits, decimal separator,
 * minus) and rows for clear, OK and cancel, all routed to commandAction. Digit buttons append
 * through appendNumber only while the text is shorter than the field's max size. Decimal and minus
 * are fed to the field as key presses, and clear uses the field's own clear command. OK and cancel
 * are forwarded to the form's command listener, which can read the entered value with getText.
 * dismiss acts like cancel.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.micro.ui.MicroTextField;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.TextField;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroFormNumberPad extends ModalForm implements ItemCommandListener  {

	/**
	 * Exists only between onShow and onHide. commandAction, getText and appendNumber all
	 * dereference it.
	 */
	private MicroTextField m_numberField;

	private Command cmdOk;
	private Command cmdCancel;
	
	private Command cmdClear;
	private Command cmdDecimal;
	private Command cmdMinus;
	/**
	 * The digit commands are created once with the form, unlike the others, which onShow
	 * recreates. Each one is the default command of one button and is matched by identity in
	 * commandAction.
	 */
	private Command cmdOne = new Command("1", Command.ITEM, 1);
	private Command cmdTwo = new Command("2", Command.ITEM, 1);
	private Command cmdThree = new Command("3", Command.ITEM, 1);
	private Command cmdFour = new Command("4", Command.ITEM, 1);
	private Command cmdFive = new Command("5", Command.ITEM, 1);
	private Command cmdSix = new Command("6", Command.ITEM, 1);
	private Command cmdSeven = new Command("7", Command.ITEM, 1);
	private Command cmdEight = new Command("8", Command.ITEM, 1);
	private Command cmdNine = new Command("9", Command.ITEM, 1);
	private Command cmdZero = new Command("0", Command.ITEM, 1);
	
	/**
	 * The constructor arguments are only stored. They take effect when onShow builds the field.
	 */
	private String m_label;
	private String m_value;
	private double m_min;
	private double m_max;
	private int m_decimals;
	
	public MicroFormNumberPad(ClientContext context, String label, String value, double min, double max, int decimals) {
		super(context, StyleSheet.modalformStyle);
		
		m_label = label;
		m_value = value;
		m_min = min;
		m_max = max;
		m_decimals = decimals;
	}
	
	public void onShow() {
		super.onShow();
		
		cmdClear = new Command(Locale.get(84), Command.ITEM, 1);
		// The minus and decimal labels use the locale's characters, matching what the key presses
		// in commandAction send.
		cmdMinus = new Command(new String(new char[] {Locale.MINUS_SIGN}), Command.ITEM, 1);
	    cmdDecimal = new Command(new String(new char[] {Locale.DECIMAL_SEPARATOR}), Command.ITEM, 1);
		
		cmdOk = new Command(Locale.get(92), Command.OK, 1);
	    cmdCancel = new Command(Locale.get(83), Command.BACK, 1);
	    
	    Image imageNum0 = ImageCache.loadScaledImage("num0_");
	    Image imageNum1 = ImageCache.loadScaledImage("num1_");
	    Image imageNum2 = ImageCache.loadScaledImage("num2_");
	    Image imageNum3 = ImageCache.loadScaledImage("num3_");
	    Image imageNum4 = ImageCache.loadScaledImage("num4_");
	    Image imageNum5 = ImageCache.loadScaledImage("num5_");
	    Image imageNum6 = ImageCache.loadScaledImage("num6_");
	    Image imageNum7 = ImageCache.loadScaledImage("num7_");
	    Image imageNum8 = ImageCache.loadScaledImage("num8_");
	    Image imageNum9 = ImageCache.loadScaledImage("num9_");
	    
	    Image imageDec = ImageCache.loadScaledImage("num_decimal_dot");
		// A comma separator switches to the comma icon; any other separator keeps the dot icon.
		if (Locale.DECIMAL_SEPARATOR == ',') imageDec = ImageCache.loadScaledImage("num_decimal_comma");

	    Image imageMinus = ImageCache.loadScaledImage("num_plusminus");
	    
	    Container containerField = new Container(false, StyleSheet.numberfieldcontainerStyle);
	    
	    // The initial text and its min, max and decimals limits come from the constructor
	    // arguments.
	    m_numberField = new MicroTextField(null, m_value, m_min, m_max, m_decimals, StyleSheet.numberfielditemStyle);
	    // Clears the field's default tap command, so tapping the field does not trigger a command
	    // of its own.
	    m_numberField.setDefaultTapCommand(null);
	    
	    containerField.add(m_numberField);
	    
	    // Buttons are added in the order 1 to 9, decimal, 0, minus. Their grid placement comes
	    // from the container style, not from this code.
	    Container container = new Container(false, StyleSheet.numberpadcontainerStyle);
	    
	    IconCustomItem btnOne = new IconCustomItem(null, "", imageNum1, StyleSheet.numberpadbuttonStyle);
	    btnOne.setDefaultCommand(cmdOne);
	    btnOne.setItemCommandListener(this);
	    
	    container.add(btnOne);
	    
	    IconCustomItem btnTwo = new IconCustomItem(null, "", imageNum2, StyleSheet.numberpadbuttonStyle);
	    btnTwo.setDefaultCommand(cmdTwo);
	    btnTwo.setItemCommandListener(this);
	    
	    container.add(btnTwo);
	    
	    IconCustomItem btnThree = new IconCustomItem(null, "", imageNum3, StyleSheet.numberpadbuttonStyle);
	    btnThree.setDefaultCommand(cmdThree);
	    btnThree.setItemCommandListener(this);
	    
	    container.add(btnThree);
	    
	    IconCustomItem btnFour = new IconCustomItem(null, "", imageNum4, StyleSheet.numberpadbuttonStyle);
	    btnFour.setDefaultCommand(cmdFour);
	    btnFour.setItemCommandListener(this);
	    
	    container.add(btnFour);
	    
	    IconCustomItem btnFive = new IconCustomItem(null, "", imageNum5, StyleSheet.numberpadbuttonStyle);
	    btnFive.setDefaultCommand(cmdFive);
	    btnFive.setItemCommandListener(this);
	    
	    container.add(btnFive);
	    
	    IconCustomItem btnSix = new IconCustomItem(null, "", imageNum6, StyleSheet.numberpadbuttonStyle);
	    btnSix.setDefaultCommand(cmdSix);
	    btnSix.setItemCommandListener(this);
	    
	    container.add(btnSix);
	    
	    IconCustomItem btnSeven = new IconCustomItem(null, "", imageNum7, StyleSheet.numberpadbuttonStyle);
	    btnSeven.setDefaultCommand(cmdSeven);
	    btnSeven.setItemCommandListener(this);
	    
	    container.add(btnSeven);
	    
	    IconCustomItem btnEight = new IconCustomItem(null, "", imageNum8, StyleSheet.numberpadbuttonStyle);
	    btnEight.setDefaultCommand(cmdEight);
	    btnEight.setItemCommandListener(this);
	    
	    container.add(btnEight);
	    
	    IconCustomItem btnNine = new IconCustomItem(null, "", imageNum9, StyleSheet.numberpadbuttonStyle);
	    btnNine.setDefaultCommand(cmdNine);
	    btnNine.setItemCommandListener(this);
	    
	    container.add(btnNine);
	    
	    IconCustomItem btnDecimal = new IconCustomItem(null, "", imageDec, StyleSheet.numberpadbuttonStyle);
	    btnDecimal.setDefaultCommand(cmdDecimal);
	    btnDecimal.setItemCommandListener(this);
	    
	    container.add(btnDecimal);
	    
	    IconCustomItem btnZero = new IconCustomItem(null, "", imageNum0, StyleSheet.numberpadbuttonStyle);
	    btnZero.setDefaultCommand(cmdZero);
	    btnZero.setItemCommandListener(this);
	    
	    container.add(btnZero);
	    
	    IconCustomItem btnMinus = new IconCustomItem(null, "", imageMinus, StyleSheet.numberpadbuttonStyle);
	    btnMinus.setDefaultCommand(cmdMinus);
	    btnMinus.setItemCommandListener(this);
	    
	    container.add(btnMinus);
	    
	    SectionBuilder sectionBuilder = SectionBuilder.start(true).addRibbon().removeShadow();
	    
	    // The label row is added only for a non-null, non-empty label, so "" shows no label.
	    if (m_label != null && m_label.length() > 0) {
	    	sectionBuilder = sectionBuilder.addItem(ItemFactory.createSingleCustomItem(
	    			ItemFactory.createSingleStringItem(m_label).getRoot()));
	    }
	    
	    // Sections are stacked as the optional label, field, keypad, clear, OK and cancel. The
	    // three rows send their commands to this form's commandAction.
	    appendCenter(sectionBuilder
			.addItem(ItemFactory.createSingleCustomItem(containerField))
			.addItem(ItemFactory.createSingleCustomItem(container))
			.addItem(SectionItemBuilder
					.start().addLeftSeparator().addCommand(cmdClear, this)
					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_clear"))
					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(84))).build())
			.addItem(SectionItemBuilder
					.start().addLeftSeparator().addCommand(cmdOk, this)
					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_ok"))
					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(92))).build())
			.addItem(SectionItemBuilder
					.start().addLeftSeparator().addCommand(cmdCancel, this)
					.addLeftItem(ItemFactory.createSingleImageItemCenter("icon_delete"))
					.addCenterItem(ItemFactory.createSingleStringItem(Locale.get(83))).build())
			.build());
	}
	
	public void onHide() {
		deleteAll();
		
		m_numberField = null;
	}
	
	public void commandAction(Command c, Item item) {		
		if (c == cmdClear) {
			// Clearing goes through the field's own command rather than setting the string
			// directly.
			UiAccess.handleCommand(m_numberField, TextField.CLEAR_CMD);
		}
		else if (c == cmdDecimal) {
			// Sent as a key press carrying the separator character, so the field handles it as
			// typed input. The max-size check used for digits is not applied here.
			UiAccess.handleKeyPressed(m_numberField, Locale.DECIMAL_SEPARATOR, -1);
		}
		else if (c == cmdEight) {
			// Digits are ignored once the text reaches the field's max size. For example, with a
			// max size of 5 and "12345" shown, tapping 8 changes nothing.
			if (m_numberField.getString().length() < m_numberField.getMaxSize()) {
				appendNumber("8");
			}
		}
		else if (c == cmdFive) {
			if (m_numberField.getString().length() < m_numberField.getMaxSize()) {
				appendNumber("5");
			}
		}
		else if (c == cmdFour) {
			if (m_numberField.getString().length() < m_numberField.getMaxSize()) {
				appendNumber("4");
			}
		}
		else if (c == cmdMinus) {
			UiAccess.handleKeyPressed(m_numberField, Locale.MINUS_SIGN, -1);
		}
		else if (c == cmdNine) {
			if (m_numberField.getString().length() < m_numberField.getMaxSize()) {
				appendNumber("9");
			}
		}
		else if (c == cmdOne) {
			if (m_numberField.getString().length() < m_numberField.getMaxSize()) {
				appendNumber("1");
			}
		}
		else if (c == cmdSeven) {
			if (m_numberField.getString().length() < m_numberField.getMaxSize()) {
				appendNumber("7");
			}
		}
		else if (c == cmdSix) {
			if (m_numberField.getString().length() < m_numberField.getMaxSize()) {
				appendNumber("6");
			}
		}
		else if (c == cmdThree) {
			if (m_numberField.getString().length() < m_numberField.getMaxSize()) {
				appendNumber("3");
			}
		}
		else if (c == cmdTwo) {
			if (m_numberField.getString().length() < m_numberField.getMaxSize()) {
				appendNumber("2");
			}
		}
		else if (c == cmdZero) {
			if (m_numberField.getString().length() < m_numberField.getMaxSize()) {
				appendNumber("0");
			}
		}
		else {
			// Anything else, such as OK or cancel, goes to the form's command listener with this
			// form as the displayable.
			UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(c, this);
		}
	}
	
	public String getText() {
		// Surrounding whitespace is trimmed, so the listener gets, for example, "12.5" rather than
		// " 12.5".
		return m_numberField.getString().trim();
	}
	
	public Command getCmdOk() {
		return cmdOk;
	}
	
	public Command getCmdCancel() {
		return cmdCancel;
	}
	
	public void dismiss() {
		// Dismissal is reported as cancel, so the listener handles it the same way as the cancel
		// row.
		UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmdCancel, this);
	}
	
	public void appendNumber(String num) {
		// Inserting at size() always appends at the end, whatever the caret position.
		m_numberField.insert(num, m_numberField.size());
	}
	
	public void enableNavigation() {
		
	}
	
	public void disableNavigation() {
		
	}
}
