/*
 * Edits the device label in a modal settings screen. onShow builds a navigation bar whose back
 * arrow fires cancel, a text box filled with the current label and limited to 200 characters, and
 * an OK row. OK saves the text as the new label and returns to the settings screen, while cancel
 * returns without saving.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.TextBoxItem;
import com.jaltalor.soda.client.items.TextBoxItemBuilder;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.util.Locale;

import java.io.IOException;

public class MicroFormSettingLabel
  extends ModalForm
  implements CommandListener
{
  private Command cmdCancel;
  private Command cmdOk;
  private TextBoxItem m_txtDeviceLabel;
  
  public MicroFormSettingLabel(ClientContext parentContext)
  {
    super(parentContext, StyleSheet.defaultformStyle);
  }
  
  public void onShow()
  {
    super.onShow();
    
    // Both commands are created and registered on every showing, since onHide deletes all items.
    this.cmdOk = new Command(Locale.get(335), 4, 1);
    
    this.cmdCancel = new Command(Locale.get(328), 2, 2);
    
    addCommand(this.cmdOk);
    addCommand(this.cmdCancel);
    
    // The back arrow is bound to cmdCancel, so using it discards edits.
    NavigationBar naviBar = NavigationBarBuilder.start(1).addCenterItem(ItemFactory.createSingleStringItem(Locale.get(249), 0)).addLeftItem(NavigationBarItemBuilder.start(0).addItem(ItemFactory.createSingleImageItem("icon_arrow_left")).addCommand(this.cmdCancel).build()).addLeftSeparator().build();
    

    appendTop(naviBar);
    
    String deviceLabel = getClientContext().getClientDevice().getDeviceLabel();
    // The box is prefilled with the stored label, so pressing OK without edits saves the same
    // value.
    this.m_txtDeviceLabel = TextBoxItemBuilder.start().addText(deviceLabel).addMaxCharacters(200).build();
    




    ContentContainer contentContainer = new ContentContainer();
    // The OK row carries cmdOk as well, so tapping it saves just like the OK command.
    contentContainer.add(SectionBuilder.start().addRibbon().addItem(this.m_txtDeviceLabel).addItem(SectionItemBuilder.start().addLeftSeparator().addLeftItem(ItemFactory.createSingleImageItemCenter("icon_ok")).addCenterItem(ItemFactory.createSingleStringItem(Locale.get(92))).addCommand(this.cmdOk).build()).build());
    



    appendCenter(contentContainer);
    
    setCommandListener(this);
  }
  
  public void onHide()
  {
    deleteAll();
  }
  
  public void enableNavigation() {}
  
  public void disableNavigation() {}
  
  public void dismiss()
  {
    // Always returns to the settings screen, whether or not anything was saved.
    getMicroClientGUI().displaySettings();
  }
  
  public void commandAction(Command c, Displayable dsplbl)
  {
    if (c == this.cmdOk) {
      try
      {
        // The text is saved as typed, with no trimming, and an empty label is passed on unchanged.
        String deviceLabel = this.m_txtDeviceLabel.getText();
        getClientContext().getClientDevice().setDeviceLabel(deviceLabel);
        dismiss();
      }
      catch (IOException ex)
      {
        // On a save failure the form stays open with the typed text, because dismiss is not
        // reached.
        SODALogger.logError("Failed to save Device Label", ex);
      }
    } else if (c == this.cmdCancel) {
      dismiss();
    }
  }
}
