// Stand-in for the missing de.belrovo.polish framework: a form with a top and a bottom frame around its scrolling centre.
package de.belrovo.polish.ui;

public class FramedForm extends Form {
	/** Frames 16 (top) and 32 (bottom); -1 is the form's own list. */
	Container top = newFrame();
	Container bottom = newFrame();

	public FramedForm(String title) {
		this(title, null);
	}

	public FramedForm(String title, Style style) {
		super(title, style);
	}

	public void append(int frame, Item item) {
		getFrame(frame).add(item);
	}

	public Container getFrame(int frame) {
		return frame == 16 ? top : frame == 32 ? bottom : container;
	}

	/** Clears all three frames. */
	public void deleteAll() {
		super.deleteAll();
		top.clear();
		bottom.clear();
	}
}
