/*
 * Builds a slider question item for one SODAVar and keeps the slider and the variable in step.
 * addToMR or addToSection stores the form and calls buildItem, which lays out the header label, an
 * optional left thumbnail, the slider and an optional right thumbnail. Moving the slider triggers
 * itemStateChanged, which writes the value into the variable; a change to the variable arrives
 * through notify and moves the slider. The slider only exists after buildItem runs, so isVarItem,
 * notify, getInputItem and the event methods need addToMR or addToSection to have run first.
 */
package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.items.BaseItem;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SingleSliderItem;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.project.VariableRef;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

public class MicroSliderVarItem 
	extends MicroVarItem 
	implements IMRVarType
{
	// Slider
	private SingleSliderItem m_slider;
	
	// Command
	private Command cmdClear = new Command(Locale.get(162), Command.ITEM, 1);
	
	// Parent form
	private MicroFormQuestion m_form;
	
	private static int IMAGE_LEFT = 1;
	private static int IMAGE_RIGHT = 2;
	
	// Constructor
	public MicroSliderVarItem(ClientContext context, SODAVar var){
		// The base constructor registers this item as an observer of var, which is how notify gets
		// called later.
		super(context,var);
		
	}

	/**
	 * Does nothing, so the slider only appears on screen through addToMR or addToSection.
	 */
	@Override
	public void append(MicroFormQuestion form) {
	}
	
	@Override
	public void addToMR(MicroFormQuestion form, Container matrixItem) {
		// The form must be stored before buildItem, because buildItem loads thumbnails and reads
		// the slider count through it.
		m_form = form;
		matrixItem.add(buildItem().getRoot());		
	}
	
	@Override
	public void addToSection(MicroFormQuestion form,SectionBuilder cb) {
		m_form = form;
		cb.addItem(buildItem());
	}

	private BaseItem buildItem(){

		// Get UI parameters
		VariableRef varRef = m_var.getVariableRef();
		
		// Get parameters
		double min = varRef.getMin();
		double max = varRef.getMax();
		
		// Check for valid min max			
		if (min < 0){ min = 0; }
		// Ranges are forced into ints: a negative min becomes 0, and a max at or above
		// Integer.MAX_VALUE becomes 10, so the int casts below cannot overflow.
		if (max >= Integer.MAX_VALUE){ max = 10; }
		
		// Create Container
		Container cRoot = new Container(false);
		Container container = new Container(false);

		// Slider container columns
		int sliderCols = 0;
		String colWidth = "";
		
		// Root container columns
		int cols = 0;
		
		// Create left thumbnail
		if (varRef.getLeftImageID() != 0)
		{
			// cols counts the columns of cRoot. Thumbnails are added to cRoot, while the spacers
			// that stand in for them go into the inner slider container and count in sliderCols.
			cols++;
			try {
				// Load original image
				Image image = m_form.loadProjectImage(varRef.getLeftImageID());
				// The thumbnail bound is 20% of the screen width, truncated; for example, a 480
				// pixel screen gives 96.
				ImageThumbnailCreator.Size size = ImageThumbnailCreator.thumbnailSize(image, 
						new ImageThumbnailCreator.Size(-1,(int)(getClientContext().getClientGUI().getScreenWidth() * 0.20)));
				
				// Resize the image and create itemImage
				ImageItem item = new ImageItem(null,ImageUtils.resizeImage(image,size.width,size.height),Item.LAYOUT_CENTER,null);
				cRoot.add(item);
			}
			catch (Throwable e)
			{
				// Load default image icon
				Image image = ImageUtils.loadIcon("icon_error_picture");
				ImageItem item = new ImageItem(null,image,Item.LAYOUT_CENTER,null);
				cRoot.add(item);
			}
		}
		else
		{
			// Add spacer
			container.add(new Spacer(0,0));
			sliderCols++;
			colWidth += "7%";
		}

		MultipleCustomItem header = ItemFactory.createMultipleCustomItem();
		String label = m_var.getLabel();
		if ((label != null) && (label.length() > 0))
		{
			header.addChild(ItemFactory.createSingleStringItem(label));
		}

		if (m_form.getNumSliders() == 0)
		{
		}
		
		// Create slider
		if (m_var.getVariable().getMissing() != 0)
		{
			// Without a stored value the slider starts at the midpoint and is not marked answered;
			// for example, min 2 and max 9 give (int)3.5 + 2 = 5.
			int initialValue = (int)((max - min) / 2) + (int)min;
			m_slider = ItemFactory.createSingleSliderItem((int)min, (int)max,initialValue);

		}
		else
		{
			// With a stored value the slider starts there and is flagged as answered.
			m_slider = ItemFactory.createSingleSliderItem((int)min, (int)max,m_var.asInt());
			m_slider.setUserAnswered(true);
		}
		
		// Slider as event listener
		enableEvent();
		
		
		// Add slider (local/mr)
		container.add(m_slider.getRoot());
		
		if (sliderCols > 0) { colWidth += ","; }
		// With no thumbnails the widths become "7%,85%,6%" across 3 slider columns and cols is 1.
		// With both thumbnails they become just "85%" and cols is 3.
		colWidth += "85%";
		sliderCols++;
		
		// Add container
		cRoot.add(container);
		cols++;
		
		// Create right thumbnail
		if (varRef.getRightImageID() != 0)
		{
			cols++;
			try {
				// Load original image
				Image image = m_form.loadProjectImage(varRef.getRightImageID());
				ImageThumbnailCreator.Size size = ImageThumbnailCreator.thumbnailSize(image, 
						new ImageThumbnailCreator.Size(-1,(int)(getClientContext().getClientGUI().getScreenWidth() * 0.20)));
				
				// Resize the image and create itemImage
				ImageItem item = new ImageItem(null,ImageUtils.resizeImage(image,size.width,size.height),Item.LAYOUT_CENTER,null);
				cRoot.add(item);
			}
			catch (Throwable e)
			{
				// Load default image icon
				Image image = ImageUtils.loadIcon("icon_error_picture");
				ImageItem item = new ImageItem(null,image,Item.LAYOUT_CENTER,null);
				cRoot.add(item);
			}
		}
		else
		{
			// Add spacer
			container.add(new Spacer(0,0));
			sliderCols++;
			colWidth += ",6%";			
		}
		
		// Configure the slider container (column count and widths)
		Style style3 = new Style();
		style3.addAttribute(4, new Integer(sliderCols));
		style3.addAttribute(5, colWidth);
		container.setStyle(style3);
		
		// Configure container (column count and vertically centered layout)
		Style style = new Style();
		style.addAttribute(4, new Integer(cols));
		style.addAttribute(32712, new Integer(Item.LAYOUT_VCENTER));
		cRoot.setStyle(style);
			
		header.addChild(ItemFactory.createSingleCustomDefaultItem(cRoot));
		
		return ItemFactory.createSingleCustomItem(header.getRoot());

	}
	
	@Override
	public boolean isVarItem(Item item)
	{
		// Compares by identity with the inner slider, which is the item that enableEvent registers
		// for state changes.
		return (item == m_slider.getSlider());
	}

	@Override
	public void notify(SODAVar var) 
	{
		m_slider.setValue(var.asInt());
	}

	@Override
	public void commandAction(Command c, Item source) 
	{
		// Process command
		if(c == cmdClear){
			// Clearing stores an empty string in the variable and moves the slider to 0, even when
			// 0 lies below min.
			m_var.setValue("", true);
			m_slider.setValue(0);
		}		
	}

	@Override
	public Item getInputItem() {
		// Returns the wrapping root item, not the inner slider that isVarItem matches.
		return m_slider.getRoot();
	}

	@Override
	public void stopListener() {
	}
	
	@Override
	public void enableEvent() {
		UiAccess.setItemStateListener(m_slider.getSlider(), this);
	}
	
	@Override
	public void disableEvent() {
		UiAccess.setItemStateListener(m_slider.getSlider(), null);
	}

	@Override
	public void itemStateChanged(Item item)
	{
		// Observation is paused so that this setValue does not call notify back on this item and
		// set the slider again.
		m_var.removeObserver(this);
		m_var.setValue(m_slider.getValue(),true);
		m_var.addObserver(this);
	}
	
}
