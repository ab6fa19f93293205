/*
 * Shows one image in an ImageItem, either as the root itself or centered or right-aligned inside a
 * Container, and lets callers swap the image or attach a default command. The image comes either
 * from an icon name resolved through ImageUtils or from an Image passed in, and both paths build
 * the same structure. getRoot returns whichever item wraps the image, while getImageItem always
 * returns the inner ImageItem.
 */
package com.jaltalor.soda.client.items;

import com.jaltalor.soda.client.micro.ImageUtils;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;

public class SingleImageItem extends BaseItem 
{
	/*
	 * Item Types
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_CENTER = 1;
	public static final int TYPE_RIGHT = 2;
	
	private ImageItem m_imageItem;
	/**
	 * Either m_imageItem itself or m_rootContainer, depending on the type given to the
	 * constructor.
	 */
	private Item m_rootItem;
	/**
	 * Stays null for the default layout, since only TYPE_CENTER and TYPE_RIGHT create a container.
	 */
	private Container m_rootContainer;
	
	
	/*
	 * SingleImageItem(String imageName)
	 * Constructor 
	 */
	public SingleImageItem(String imageName) 
	{		
		this(TYPE_DEFAULT, imageName);
	}
	
	/*
	 * SingleImageItem(int type, String imageName)
	 * Constructor 
	 */
	public SingleImageItem(int type,String imageName) 
	{		
		m_imageItem = new ImageItem(null, ImageUtils.loadIcon(imageName), 51, null, StyleSheet.singleimageitemStyle);
		
		// The default branch is listed first, but Java matches cases by value, so TYPE_DEFAULT and
		// any unrecognised type both use the bare ImageItem as root.
		switch(type)
		{
		default:			
			m_rootItem = m_imageItem;			
			break;
			
		case TYPE_CENTER:
			
			m_rootContainer = new Container(false);
			m_rootContainer.setLayout(Item.LAYOUT_CENTER);
			
			m_rootContainer.add(m_imageItem);
			m_rootItem = m_rootContainer;
			
			break;
			
			
		case TYPE_RIGHT:
			
			m_rootContainer = new Container(false);
			m_rootContainer.setLayout(Item.LAYOUT_RIGHT);
			
			m_rootContainer.add(m_imageItem);
			m_rootItem = m_rootContainer;
			
			break;
				
		}
	}
	
	/*
	 * SingleImageItem(int type, Image image, Command command, ItemCommandListener listener)
	 * Constructor 
	 */
	public SingleImageItem(int type, Image image, Command command, ItemCommandListener listener) 
	{		
		// Builds the layout first so m_imageItem exists before the command and listener are
		// attached to it.
		this(type, image);
		
		m_imageItem.setDefaultCommand(command);
		m_imageItem.setItemCommandListener(listener);
	}
	
	/*
	 * SingleImageItem(int type, Image image)
	 * Constructor 
	 */
	public SingleImageItem(int type, Image image) 
	{		
		m_imageItem = new ImageItem(null, image, 51, null, StyleSheet.singleimageitemStyle);
		
		switch(type)
		{
		default:						
			m_rootItem = m_imageItem;			
			break;
			
		case TYPE_CENTER:
			
			m_rootContainer = new Container(false);
			m_rootContainer.setLayout(Item.LAYOUT_CENTER);
			
			m_rootContainer.add(m_imageItem);
			m_rootItem = m_rootContainer;
			
			break;
			
			
		case TYPE_RIGHT:
			
			m_rootContainer = new Container(false);
			m_rootContainer.setLayout(Item.LAYOUT_RIGHT);
			
			m_rootContainer.add(m_imageItem);
			m_rootItem = m_rootContainer;
			
			break;
				
		}
	}
	
	//--------------------------------------------------------------------//
	//------------------------------ Methods -----------------------------//
	//--------------------------------------------------------------------//
	public ImageItem getImageItem()
	{
		return m_imageItem;
	}
	
	/*
	 * setCommand(Command command, ItemCommandListener listener)
	 * Sets the default command of the image
	 */
	public void setCommand(Command command, ItemCommandListener listener)
	{
		// Command and listener go on the inner ImageItem, not the container, so they attach to the
		// image whatever the layout.
		m_imageItem.setDefaultCommand(command);
		m_imageItem.setItemCommandListener(listener);
	}
	
	/*
	 * setImage(String imageName)
	 * Sets image to be displayed
	 */
	public void setImage(String imageName)
	{
		// Replaces only the image inside the existing ImageItem; the root and layout chosen at
		// construction stay as they are.
		m_imageItem.setImage(ImageUtils.loadIcon(imageName));
	}
	
	public void setImage(Image image)
	{
		m_imageItem.setImage(image);
	}
	
	//--------------------------------------------------------------------//
	//------------------- Inherited from  BaseItem ----------------------//
	//--------------------------------------------------------------------//
	
	/*
	 * getRoot()
	 * Override base class method 
	 */
    public Item getRoot()
    {
    	return m_rootItem;
    }
   
  
}
