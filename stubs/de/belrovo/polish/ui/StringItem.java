// Stand-in for the missing de.belrovo.polish framework: an item showing a label and a text (kept, not drawn).
package de.belrovo.polish.ui;

public class StringItem extends Item {
	String text;

	public StringItem(String label, String text) {
		this(label, text, PLAIN, null);
	}

	public StringItem(String label, String text, Style style) {
		this(label, text, PLAIN, style);
	}

	public StringItem(String label, String text, int appearanceMode, Style style) {
		super(label, style);
		this.text = text;
		this.appearanceMode = appearanceMode;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/** A new item that stands for a line break in rich text. */
	public static StringItem getRichTextLineBreaker() {
		return new StringItem(null, "\n");
	}
}
