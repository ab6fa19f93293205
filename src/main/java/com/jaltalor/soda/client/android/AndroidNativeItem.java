/*
 * Keeps an Android native View laid over the screen area taken by a Polish Container, so a
 * subclass's real widget appears where the Polish layout placed it. Each append path first adds
 * the container to a Polish form or container. It then posts a runnable through MicroClientGUI
 * that reads the container's absolute position and background size, builds top-gravity FrameLayout
 * params, runs initView and adds getNativeView() to the MidletBridge custom layout. The item
 * listens for the container's position changes and posts another runnable that recomputes the
 * bounds and reapplies them to the existing view. The position and size fields are written only
 * inside these runnables and read by the getters.
 */
package com.jaltalor.soda.client.android;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.items.BaseItem;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.micro.MicroClientGUI;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.FramedForm;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Style;

/**
 * Create Native item class derived from this class, override <code>getNativeView()</code> and 
 * <code>initView()</code> to add true native items to GUI. The native view is added to the custom layout
 * when the item is appended through <code>appendCenter</code>, <code>append</code> or <code>getBaseItem</code>,
 * and is kept positioned over the Polish container that stands in for it.<br>
 * Sub class should only override <code>initView()</code> &amp; <code>getNativeView()</code>.
 */
public abstract class AndroidNativeItem implements Item.ItemPositionChangeListener{

    private ClientContext m_context = null;
    private Container m_container = null;
    
    /**
     * Last computed bounds in pixels, written only inside posted runnables, so the getters return
     * 0 until the first posted runnable has run.
     */
    private int m_absoluteX = 0;
    private int m_absoluteY = 0;
    private int m_width = 0;
    private int m_height = 0;
    /**
     * Read when a runnable runs, not when it is posted, so setting it after append but before the
     * runnable executes still takes effect.
     */
    private boolean m_fullScreen = false;
    
    /**
     * Creates a <code>AndroidNativeItem</code> with container style
     * @param context {@link com.jaltalor.soda.client.ClientContext}
     * @param style Polish style spec for container
     */
    public AndroidNativeItem(ClientContext context, Style style){
        m_context = context;
        m_container = new Container(false, style);
        // Registering here makes every later move of the container call onPositionChange, which
        // keeps the native view aligned.
        m_container.setItemPositionChangeListener(this);
    }
    
    /**
     * Creates a <code>AndroidNativeItem</code> with no style
     * @param context {@link com.jaltalor.soda.client.ClientContext}
     */
    public AndroidNativeItem(ClientContext context){
        this(context,null);
    }
    
    /**
     * Returns {@link com.jaltalor.soda.client.items.BaseItem}. Derived class should not override
     * this method.
     */
    public BaseItem getBaseItem(){
    	// The native view is not added here but posted, so the returned BaseItem exists before the
    	// view is attached.
    	BaseItem customItem = ItemFactory.createSingleCustomItem(m_container);
    	appendAndroidNative(true);
    	return customItem;
    }
    
    /**
     * Set true if you need to show this full screen
     * @param isFull true to stretch the view to the remaining screen area
     */
    public void setFullScreen(boolean isFull){
        m_fullScreen = isFull;
    }
    
    /**
     * Append the item to <code>FramedFormBase</code>'s center container. Derived should not override this
     * method.
     * @param form An instance of <code>FramedFormBase</code>
     */
    public void appendCenter(FramedForm form){
        form.append(16, m_container);
        // Call only one append method per item: each one posts another initView and addView.
        appendAndroidNative(true);
    }
    
    /**
     * Append this item to <code>Form</code> directly. Derived class should not override this method.
     * @param form An instance of <code>Form</code>
     */
    public void append(Form form){
        form.append(m_container);
        appendAndroidNative(true);
    }
    
    /**
     * Append this item to <code>Container</code> directly. Derived class should not override this method. 
     * @param container An instance of <code>Container</code>
     */
    public void append(Container container){
        container.add(m_container);
        appendAndroidNative(true);
    }
    
    /**
     * Returns the container associated with this item. Derived class should not override this method.
     * @return An instance of <code>Container</code>
     */
    public Container getPolishItem(){
        return m_container;
    }
    
    /**
     * Get the absolute x position of this view
     */
    public int getAbsoluteX(){
        return m_absoluteX;
    }
    
    /**
     * Gets the absolute y position of this view
     */
    public int getAbsoluteY(){
        return m_absoluteY;
    }
    
    /**
     * Gets the width of this view
     */
    public int getWidth(){
    	return m_width;
    }
    
    /**
     * Gets the height of this view
     */
    public int getHeight(){
    	return m_height;
    }
    
    /**
     * doInit is true for the first append and false from reloadView, so an existing view is
     * re-added without running initView again.
     */
    private void appendAndroidNative(final boolean doInit){
        ((MicroClientGUI)m_context.getClientGUI()).postAndroidViewRunnable(new Runnable() {
			
			public void run() {
				// Absolute position plus margin gives the top-left of the background area, e.g.
				// absoluteX 10 with marginLeft 4 gives leftMargin 14.
				m_absoluteX = m_container.getMarginLeft()+m_container.getAbsoluteX();
		        m_absoluteY = m_container.getMarginTop()+m_container.getAbsoluteY();
		        m_width = m_container.getBackgroundWidth();
		        m_height = m_container.getBackgroundHeight();
		        
		        if(m_fullScreen){
		            // Full screen clamps negative coordinates to 0 before the size is derived, so
		            // the view starts on screen.
		            if(m_absoluteX < 0){
		                m_absoluteX = 0;
		            }
		            
		            if(m_absoluteY < 0){
		                m_absoluteY = 0;
		            }
		            
		            // Fills the rest of the screen, e.g. an 800 px high screen, a 38 px status bar
		            // and y 100 give a height of 800 - 100 - 38 = 662.
		            m_width = AndroidScreenManager.getWidth() - m_absoluteX;
		            m_height = AndroidScreenManager.getHeight() - m_absoluteY - AndroidScreenManager.getStatusBarHeight();
		            
		        }
		        
		        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(m_width, m_height);
		        param.gravity = Gravity.TOP;
		        param.leftMargin = m_absoluteX;
		        param.topMargin = m_absoluteY;
		        
		        // initView runs before getNativeView is called, so a subclass can create its view
		        // there.
		        if(doInit)
		            initView();
		        
				((MidletBridge)((AndroidMidlet)m_context).
		        	getMidletBridge()).getCustomLayout().addView(getNativeView(), param);
			}
		});
    }
    
    /**
     * Gets the application's client context.
     */
    public ClientContext getClientContext(){
        return m_context;
    }
    
    /**
     * Uses the item passed in, which is the container this object registered on, and only updates
     * the params of a view already added; it never adds the view.
     */
    public void onPositionChange(final Item item) {
        ((MicroClientGUI)m_context.getClientGUI()).postAndroidViewRunnable(new Runnable() {
			
			public void run() {
				m_absoluteX = item.getMarginLeft()+item.getAbsoluteX();
		        m_absoluteY = item.getMarginTop()+item.getAbsoluteY();
		        m_width = item.getBackgroundWidth();
		        m_height = item.getBackgroundHeight();
		        
		        if(m_fullScreen){
		            if(m_absoluteX < 0){
		                m_absoluteX = 0;
		            }
		            
		            if(m_absoluteY < 0){
		                m_absoluteY = 0;
		            }
		            
		            m_width = AndroidScreenManager.getWidth() - m_absoluteX;
		            m_height = AndroidScreenManager.getHeight() - m_absoluteY - AndroidScreenManager.getStatusBarHeight();
		            
		        }
		        
		        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(m_width, m_height);
		        param.gravity = Gravity.TOP;
		        param.leftMargin = m_absoluteX;
		        param.topMargin = m_absoluteY;
		        
		        // A move can be reported before the subclass has created its view, in which case
		        // nothing is updated.
		        if(getNativeView() != null)
		            getNativeView().setLayoutParams(param);
			}
		});
    }

    /**
     * Gets the native layout params to mimic Polish item bounds
     * @param x The absolute x position 
     * @param y The absolute y position
     * @param width Width of the view
     * @param height height of the view
     * @return layout params
     */
    public static FrameLayout.LayoutParams getFrameLayoutParams(int x, int y, int width, int height){
        // Builds the same kind of params as the runnables: TOP gravity plus left and top margins
        // place the view at x,y inside a FrameLayout.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
        param.gravity = Gravity.TOP;
        param.leftMargin = x;
        param.topMargin = y;
        
        return param;
    }
    
    /**
     * Initializes the view only if required. (A call will be placed when the item is appended)
     */
    protected abstract void initView();
    
    /**
     * Implementing class should return their view in this override.
     */
    public abstract View getNativeView();

    /**
     * Reloads the view
     */
    public void reloadView(){
        // The removal happens at once, while the re-add with freshly computed bounds is posted and
        // runs later.
        if(isContain())
            ((MidletBridge)((AndroidMidlet)m_context).getMidletBridge()).getCustomLayout().removeView(getNativeView());
        
        appendAndroidNative(false);
    }
    
    /**
     * Linear scan of the custom layout's children, comparing each with getNativeView() through
     * equals; an empty layout gives false.
     */
    private boolean isContain(){
        int count = (((MidletBridge)((AndroidMidlet)m_context).getMidletBridge()).getCustomLayout().getChildCount());
        for (int i=0; i < count; i++){
            if (((MidletBridge)((AndroidMidlet)m_context).getMidletBridge()).getCustomLayout().getChildAt(i).equals(getNativeView()))
                return true;
        }
        
        return false;
    }
}
