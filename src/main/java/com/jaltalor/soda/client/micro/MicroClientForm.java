/*
 * Lays out the root components of items in the top, center and bottom frames of a framed form, and
 * tracks one modal form shown over it. Which frame an item goes to depends on whether the display
 * reports pointer motion events. showModal makes the new modal current before the old one is
 * hidden. hideModal restores this form, refreshes the Android view and then hides and forgets the
 * modal. Subclasses supply the navigation toggles and save and restore their state as byte arrays.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.items.BaseItem;

import de.belrovo.polish.android.midlet.MidletBridge;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.FramedForm;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;

public abstract class MicroClientForm extends FramedForm implements Container.OnScrollBottomReachedListener {
  private ClientContext m_context;
  /**
   * Only stored and reported here; it starts false.
   */
  private boolean m_skipRedraw = false;
  /**
   * Modal currently shown over this form, or null when none; showModal sets it and hideModal
   * clears it.
   */
  private ModalForm m_modal;
  
  public MicroClientForm(ClientContext context) {
    // The form gets a null title; the null-context check can only run after the super call.
    super(null);
    if (context == null) {
      throw new IllegalArgumentException("Cannot construct form with null midlet");
    }
    m_context = context;
  }

  public MicroClientForm(ClientContext context, Style style) {
    super(null, style);
    if (context == null) {
      throw new IllegalArgumentException("Cannot construct form with null midlet");
    }
    m_context = context;
  }

  public void setSkipRedraw(boolean skip) {
    m_skipRedraw = skip;
  }

  public boolean isSkipRedraw() {
    return m_skipRedraw;
  }

  // Frame orientations: 16 is the top frame, 32 the bottom frame and -1 the center frame
  public void appendTop(BaseItem item) {
    // Without pointer motion events there is no separate top frame, so the item joins the center
    // frame and scrolls with the content.
    if (Display.getInstance().hasPointerMotionEvents()) {
      append(16, item.getRoot());
    } else {
      append(-1, item.getRoot());
    }
  }

  public void appendCenter(BaseItem item) {
    append(-1, item.getRoot());
  }

  public void appendBottom(BaseItem item) {
    // Without pointer motion events the item is not appended at all, so bottom items are simply
    // absent on such displays.
    if (Display.getInstance().hasPointerMotionEvents()) {
      append(32, item.getRoot());
    }
  }

  protected Container getCenterFrame() {
    return getFrame(-1);
  }

  protected void enableScrollBottomReach() {
    if (Display.getInstance().hasPointerMotionEvents()) {
      Container centerFrame = getFrame(-1);
      // Registering this form routes bottom-reached events to onScrollBottomReached, which is
      // empty here for subclasses to override.
      centerFrame.setOnScrollBottomReachedListener(this);
    }
  }

  protected void disableScrollBottomReach() {
    if (Display.getInstance().hasPointerMotionEvents()) {
      Container centerFrame = getFrame(-1);
      centerFrame.setOnScrollBottomReachedListener(null);
    }
  }

  public abstract void enableNavigation();

  public abstract void disableNavigation();

  public void onScrollBottomReached() {
  }

  public void onScrollAvailable() {
  }

  public ClientContext getClientContext() {
    return m_context;
  }

  public MicroClientGUI getMicroClientGUI() {
    return (MicroClientGUI)m_context.getClientGUI();
  }

  public MicroClientDevice getMicroClientDevice() {
    return (MicroClientDevice)m_context.getClientDevice();
  }

  public void showModal(ModalForm modal, CommandListener listener) {
    // The previous modal is kept so its onHide runs only after the new modal is already current.
    ModalForm prevModal = m_modal;
    m_modal = modal;
    m_modal.setCommandListener(listener);
    m_modal.onShow();
    // Menu visibility follows the modal before it is put on the display.
    MicroUtils.menuVisibilityController((AndroidMidlet)getMicroClientGUI().getMIDlet(), m_modal);
    getMicroClientGUI().getDisplay().setCurrent(m_modal);
    if (prevModal != null) {
      prevModal.onHide();
    }
  }

  public void hideModal() {
    // Does nothing when no modal is shown, so a repeated call is harmless.
    if (m_modal != null) {
      getMicroClientGUI().getDisplay().setCurrent(this);
      MicroUtils.menuVisibilityController((AndroidMidlet)getMicroClientGUI().getMIDlet(), this);
      ((MicroClientGUI)m_context.getClientGUI()).refreshAndroidView();
      m_modal.onHide();
      m_modal = null;
    }
  }

  public void reloadNativeView() {
  }

  public void onShow() {
    ((MicroClientGUI)m_context.getClientGUI()).postAndroidViewRunnable(new Runnable() {
      public void run() {
        // Clear any native views left in the custom layout
        ((MidletBridge)((AndroidMidlet)m_context).getMidletBridge()).getCustomLayout().removeAllViews();
      }
    });
  }

  public void onHide() {
  }

  public void refresh() {
  }

  public abstract void setState(byte[] state) throws IOException;

  public abstract byte[] getState() throws IOException;
  
  public void deleteAll(){
	  // Commands are removed first, then the items, so the form ends up with neither.
	  UiAccess.removeAllCommands(this);
	  super.deleteAll();
  }
}
