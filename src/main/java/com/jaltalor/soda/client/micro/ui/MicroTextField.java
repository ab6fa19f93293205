package com.jaltalor.soda.client.micro.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jaltalor.soda.client.SODALogger;

import de.belrovo.polish.android.lcdui.AndroidDisplay;
import de.belrovo.polish.android.lcdui.ViewItem;
import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.Screen;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import javame.text.DecimalFormat;

/**
 * Text field item backed by a native EditText
 * 
 */
public class MicroTextField extends Container implements View.OnKeyListener, 
	TextWatcher, android.view.View.OnClickListener, android.view.View.OnTouchListener, 
	android.view.View.OnLongClickListener
{

	// Number of decimal places
	private int numDecimals = 0;

	// Maximum/minimum values
	private double max = Double.MAX_VALUE;
	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one.
	 */
	private double min = Double.MIN_VALUE;

	// Numeric editor
	private boolean isEditableNumeric = false;
	
	// Command fired on tap
	private Command defaultTapCommand = null;

	private boolean m_propertyNewLine = false;
	//Need to redraw if multi-line
	private boolean m_isMultiLineStart = false;
	
	// Character validator
	private CharacterValidator charValidator = null;
	
	private int maxSize;
	private int m_lastLineCount = 0;

	/**
	 * The editor widget
	 */
	private EditText editor;
	
	/**
	 * Creates a new Micro Text Field.
	 * 
	 * @param label
	 *            the label of the TextField, may be null
	 * @param text
	 *            the initial String value of the TextField
	 * @param maxSize
	 *            the maximum size of the TextField
	 * @param style
	 *            the style for this item
	 */
	public MicroTextField(String label, String text, int maxSize, Style style) {
		this(label, text, maxSize, false, style);
	}

	/**
	 * Creates a new Micro Text Field.
	 * 
	 * @param label
	 *            the label of the TextField, may be null
	 * @param text
	 *            the initial String value of the TextField
	 * @param maxSize
	 *            the maximum size of the TextField
	 */
	public MicroTextField(String label, String text, int maxSize) {
		this(label, text, maxSize, false,new Style());
	}

	/**
	 * Creates a new Micro Text Field.
	 * 
	 * @param label
	 *            the label of the TextField, may be null
	 * @param text
	 *            the initial String value of the TextField
	 * @param maxSize
	 *            the maximum size of the TextField
	 * @param labelAsHint
	 *            true if the label should be shown as hint inside the editor
	 */
	public MicroTextField(String label, String text, int maxSize,
			boolean labelAsHint, Style style) {

		this(label, text, maxSize, null, false, labelAsHint, style);
	}

	/**
	 * Creates a new Micro Text Field.
	 * 
	 * @param label
	 *            the label of the TextField, may be null
	 * @param text
	 *            the initial String value of the TextField
	 * @param maxSize
	 *            the maximum size of the TextField
	 * @param validator
	 *            the constraints for this TextField
	 */
	public MicroTextField(String label, String text, int maxSize,
			CharacterValidator validator, Style style) {

		this(label, text, maxSize, validator, false, false, style);
	}

	public MicroTextField(String label, String text, double min,
			double max, int numDecimals) {

		this(label, text, min, max, numDecimals, null);
	}

	public MicroTextField(String label, String text, int maxSize,
			CharacterValidator validator, boolean password) {

		this(label, text, maxSize, validator, password, false, new Style());
	}

	public MicroTextField(String label, String text, int maxSize,
			CharacterValidator validator) {

		this(label, text, maxSize, validator, false, false, new Style());
	}

	public MicroTextField(String label, String text, int maxSize,
			CharacterValidator validator, boolean password, boolean labelAsHint) {

		this(label, text, maxSize, validator, password, labelAsHint, new Style());
	}
	
	/**
	 * Creates a new numeric Micro Text Field.
	 * 
	 * @param label
	 *            the label of the TextField, may be null
	 * @param text
	 *            the initial String value of the TextField
	 * @param min
	 *            the minimum value
	 * @param max
	 *            the maximum value
	 * @param numDecimals
	 *            the number of decimal places
	 * @param style
	 */
	public MicroTextField(String label, String text, double min,
			double max, int numDecimals, Style style) {

		super(style);
		
		// Register listeners
		editor = new EditText(MidletBridge.getInstance());
		editor.setOnClickListener(this);
		editor.setOnKeyListener(this);
		editor.setOnTouchListener(this);
		editor.setOnLongClickListener(this);
		editor.addTextChangedListener(this);
		
		// Disable the extract UI
		editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		// Set the label
		this.add(new StringItem(label, null));
		
		// Set the text
		editor.setText(text);
		// This local maxSize shadows the field, so the numeric constructor leaves getMaxSize at 0
		// and sets no length filter.
		maxSize = MicroTextField.fieldSize(min,max,numDecimals);
		// The size is at least the length of the initial text.
		maxSize = Math.max(maxSize,text.length());
		
		// Set input type
		int inputType = InputType.TYPE_CLASS_NUMBER;
		if (numDecimals > 0){ inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL; }
		// The signed flag is set only when the range admits negative values.
		if (min < 0.0){ inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED; }
		
		editor.setInputType(inputType);
		
		// Add the editor
		this.add(new ViewItem(editor));
		
		// Set member vars
		this.min = min;
		this.max = max;
		this.numDecimals = numDecimals;
		this.isEditableNumeric = true;
	}
	
	/**
	 * Creates a new Micro Text Field.
	 * 
	 * @param label
	 *            the label of the TextField, may be null
	 * @param text
	 *            the initial String value of the TextField
	 * @param maxSize
	 *            the maximum size of the TextField
	 * @param charValidator
	 *            the constraints for this TextField
	 * @param password
	 *            unused
	 * @param labelAsHint
	 *            true if the label should be shown as hint inside the editor
	 */
	public MicroTextField(String label, String text, int maxSize,
			CharacterValidator charValidator, 
			boolean password, boolean labelAsHint, Style style) {

		super(style);
		
		editor = new EditText(MidletBridge.getInstance());
		editor.setText(text);
		editor.setOnClickListener(this);
		editor.setOnKeyListener(this);
		editor.setOnTouchListener(this);
		editor.setOnLongClickListener(this);
		editor.addTextChangedListener(this);
		
		// Disable the extract UI
		editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		// Set the label text
		if (label != null){
			if (labelAsHint){
				editor.setHint(label);
			}
			else{
				this.add(new StringItem(label, null));	
			}
		}
		
		this.add(new ViewItem(editor));
		
		// Set input filter
		InputFilter filter = new InputFilter.LengthFilter(maxSize);
		editor.setFilters(new InputFilter[] {filter});
		
		
		this.charValidator = charValidator;
		this.maxSize = maxSize;
	}

	/**
	 * Sets the properties which control the graphical aspects of 
	 * the field
	 * 
	 * @param password
	 * @param url
	 * @param multiline
	 * @param newline
	 */
	public void setProperties(boolean password, boolean url, boolean multiline, boolean newline)
	{
		if (password)
		{
			// Each flag replaces the whole input type, so if both password and url are set the URI
			// type wins.
			editor.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		
		if (url)
		{
			editor.setInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
		}
		
		if (multiline)
		{
			// Move to redraw
			editor.post(new Runnable() {
				@Override
				public void run() {
					redrawTextField();
				}});
			
			m_isMultiLineStart = true;
		}
		
		if (newline)
		{
			// A newline field starts two lines high and is redrawn on every text change.
			editor.setLines(2);
			m_propertyNewLine = newline;
		}
	}
	
	/**
	 * Field width from the widest bound in "#.#" form, less a trailing ".0", plus the decimals and
	 * the separator. With max 100, min 0 and 2 decimals: "100.0" gives 3, plus 3, so 6.
	 */
	private static int fieldSize(double min, double max, int numDecimals)
	{		
		// Maximum value digit length
		int maxLen = 20;
		DecimalFormat df = new DecimalFormat("#.#");

		// An infinite bound keeps the default of 20 characters.
		if (max != Double.POSITIVE_INFINITY){
			String maxStr = df.format(max);
			maxLen = maxStr.length();
			if (maxStr.endsWith(".0")){ maxLen -= 2; }
		}
		
		// Minimum value digit length
		int minLen = 20;
		if (min != Double.NEGATIVE_INFINITY){
			String minStr = df.format(min);
			minLen = minStr.length();
			if (minStr.endsWith(".0")){ minLen -= 2; }
		}
		
		// Calculate field size
		int fieldSize = Math.max(maxLen, minLen);
		if (numDecimals > 0){ 
			fieldSize = fieldSize + numDecimals + 1; 
		}
		
		return fieldSize;
	}

	@Override
	protected boolean handlePointerPressed(int x, int y){
	    return false;
	}

	/**
	 * Taps run the tap command first, then the default command; only non-numeric fields open the
	 * soft keyboard directly.
	 */
	@Override
	protected boolean handlePointerReleased(int x, int y){
	    if (isInItemArea(x, y)){
	    	// Action command if present
	    	if ((defaultTapCommand != null) && (itemCommandListener != null)) {
		        itemCommandListener.commandAction(defaultTapCommand, this);
		        return true;
		    }
		    else if ((defaultCommand != null) && (itemCommandListener != null)) {
		    	itemCommandListener.commandAction(defaultCommand, this);
		        return true;
		    }
	    	else if (!isEditableNumeric){
	    		showNativeInputBox();
	    		return true;
		    }
	    }
	    
	    return false;
	}
	
	public void setDefaultTapCommand(Command cmd){
		defaultTapCommand = cmd;
	}
	
	public void showNativeInputBox(){
		MidletBridge.getInstance().showSoftKeyboard();
	}
	/**
	 * Returns the current text of this TextField
	 * 
	 * @return the current text of this TextField
	 */
	public String getString() {
		return editor.getText().toString();
	}

	/**
	 * Sets this TextField's text
	 * 
	 * @param text the text for this TextField
	 */
	public void setString(String text) {
		editor.setText(text);
	}

	public int getCaretPosition() {
		// Returns the index of the last character, so an empty field gives -1.
		return getString().length()-1;
	}

	/**
	 * The character is always appended at the end; addSpace and newLine are not used.
	 */
	public void insertCharacter(char word, boolean addSpace, boolean newLine) {
		editor.getText().insert(editor.getText().length(), String.valueOf(word));
	}

	public void insert(String text, int position) {		
			editor.getText().insert(position, text);
	}

	@Override
	public int size() {
		return editor.getText().length();
	}

	public int getMaxSize() {
		return maxSize;
	}


	/**
	 * Tests if the given input character is valid for input at the given position
	 * 
	 * @param insertChar
	 *            The character to be inserted
	 * @param position
	 *            The position in the character sequence
	 * @param oldString
	 *            the old sequence of characters
	 * @return true if the given character can be inserted at the given
	 *         position, false if not.
	 */
	protected boolean isValidInput(char insertChar, int position, String oldString)
	{
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		boolean ret = true;
		
		/**
		 * A released back key on the editor is consumed, everything else is passed on
		 */
		if ((v != editor) || (keyCode != KeyEvent.KEYCODE_BACK)
				|| (event.getAction() != KeyEvent.ACTION_UP))
		{
			notifyStateChanged();
			ret = false;
		}
		
		return ret;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (isEditableNumeric && (numDecimals > 0))
		{
			// Check for too many decimal places
			int index = s.toString().indexOf(Locale.DECIMAL_SEPARATOR);
			if ((index >= 0) && ((s.length() - (index + 1)) > numDecimals)){
				// Trim the length of the EditText
				s.delete(index+numDecimals+1, s.length());
			}
		}
		if (m_isMultiLineStart || m_propertyNewLine)
			redrawTextField();
		notifyStateChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private void redrawTextField(){
		// detect correct # of lines
		int line = editor.getLineCount();
		// Style and layout are redone only when the line count changes, keeping the field height
		// in step with its text.
		if (m_lastLineCount != line)
		{
			// Need to set this in order to get correct height
			editor.setLines(line);
			AndroidDisplay.LayoutParams mlp = (AndroidDisplay.LayoutParams) editor.getLayoutParams();

			mlp.height = editor.getLineHeight() * editor.getLineCount();
			
			Style fieldStyle = new Style(StyleSheet.textboxitemStyle);
			// Height attribute of the field style
			fieldStyle.addAttribute(144,
					new Dimension(mlp.height));
			this.setStyle(fieldStyle);
			requestFullInit();
		
			// Update line count
			m_lastLineCount = line;
		}
	}

	private boolean scrolling = false;
	
	@Override
	public void onClick(View v)
	{
	    // A tap that ended a drag does not open the keyboard.
	    if(!scrolling)
	    {
	        try
	        {
				// Show the keyboard
				InputMethodManager inputMethodManager = 
						(InputMethodManager)MidletBridge.getInstance().
							getSystemService(Context.INPUT_METHOD_SERVICE);
				
				 if (!inputMethodManager.isActive(editor))
				 {
					 inputMethodManager.toggleSoftInputFromWindow(editor.getWindowToken(), 0, 0); 
					 
					 // Show the popup
					 inputMethodManager.showSoftInput(editor, 0);
				 }
	        }
	        catch (Exception e)
	        {
	        	SODALogger.logError("Error displaying keyboard", e);
			}

	    }
	}

	@Override
	public boolean onLongClick(View v) 
	{
		// Returning true while scrolling consumes the long press so it does not start text
		// selection.
		return scrolling;
	}
	
	private float yPos;
	private int scrollYOffset;
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction())
		{
            case MotionEvent.ACTION_DOWN: 
                // Drag start point and screen offset are saved so that moves scroll the screen
                // relative to them.
                scrolling = false;
                Screen m_activeScreen = AndroidDisplay.getInstance().
                		getCurrentPolishScreen();
            	if (m_activeScreen != null)
            	{
                    yPos = event.getRawY();
                    scrollYOffset = m_activeScreen.getScrollYOffset();
            	}
                break;
                
            case MotionEvent.ACTION_MOVE:
                scrolling = true;
                Screen m_activeScreen2 = AndroidDisplay.getInstance().getCurrentPolishScreen();
            	if (m_activeScreen2 != null)
            	{
                    int yMove = (int)(yPos - event.getRawY());
                    
					// Dragging up, so the finger's y shrinks, lowers the offset and moves content
					// up with the finger.
					int newOffset = scrollYOffset - yMove;
					m_activeScreen2.setScrollYOffset(newOffset, false);
					AndroidDisplay.getInstance().invalidate();
            	}
                break;
                
            case MotionEvent.ACTION_UP:
            	// Disable scrolling
                scrolling = false;
            	break;
		 }
		
          
		// Touches are never consumed, so the editor still gets its own focus and cursor handling.
		return false;
	}
}
