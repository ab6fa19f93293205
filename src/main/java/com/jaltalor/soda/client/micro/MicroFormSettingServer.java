/*
 * Edits the server URL in a modal settings screen with a navigation bar whose back arrow fires
 * cancel, a text box filled with the current URL and limited to 200 characters, and an OK row. OK
 * stores the typed URL, or a fixed default when the box is empty, clears the stored device
 * certificate and returns to settings. Cancel returns without changes.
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

public class MicroFormSettingServer
  extends ModalForm
  implements CommandListener
{
  private Command cmdCancel;
  private Command cmdOk;
  private TextBoxItem m_txtServiceURL;
  
  public MicroFormSettingServer(ClientContext parentContext)
  {
    super(parentContext, StyleSheet.defaultformStyle);
  }
  
  public void onShow()
  {
    super.onShow();
    
    // Commands are created and added on each showing, because onHide has deleted all items.
    this.cmdOk = new Command(Locale.get(335), 4, 1);
    
    this.cmdCancel = new Command(Locale.get(328), 2, 2);
    
    addCommand(this.cmdOk);
    addCommand(this.cmdCancel);
    
    NavigationBar naviBar = NavigationBarBuilder.start(1).addCenterItem(ItemFactory.createSingleStringItem(Locale.get(260), 0)).addLeftItem(NavigationBarItemBuilder.start(0).addItem(ItemFactory.createSingleImageItem("icon_arrow_left")).addCommand(this.cmdCancel).build()).addLeftSeparator().build();
    

    appendTop(naviBar);
    
    String serviceURL = getClientContext().getClientDevice().getServiceURL();
    // The box is prefilled with the current service URL, and the properties value is passed to the
    // text box builder as it stands.
    this.m_txtServiceURL = TextBoxItemBuilder.start().addText(serviceURL).addMaxCharacters(200).addProperties(4).build();
    




    ContentContainer contentContainer = new ContentContainer();
    // The OK row fires cmdOk, the same as the OK command.
    contentContainer.add(SectionBuilder.start().addRibbon().addItem(this.m_txtServiceURL).addItem(SectionItemBuilder.start().addLeftSeparator().addLeftItem(ItemFactory.createSingleImageItemCenter("icon_ok")).addCenterItem(ItemFactory.createSingleStringItem(Locale.get(92))).addCommand(this.cmdOk).build()).build());
    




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
    // Returns to the settings screen in all cases.
    getMicroClientGUI().displaySettings();
  }
  
  public void commandAction(Command c, Displayable dsplbl)
  {
    if (c == this.cmdOk) {
      try
      {
        String serverURL = this.m_txtServiceURL.getText();
        // An empty box restores the fixed default URL instead of saving an empty one.
        if (serverURL.length() == 0) {
          serverURL = "https://server.example";
        }
        // a new server needs a new certificate
        getClientContext().getClientDevice().setDeviceCertificate(null);
        
        // The URL is saved after the certificate is cleared, so once the new URL is stored no old
        // certificate remains.
        getClientContext().getClientDevice().setServiceURL(serverURL);
        dismiss();
      }
      catch (IOException ex)
      {
        // On failure the form stays open, because dismiss is not reached.
        SODALogger.logError("Failed to save Server URL", ex);
      }
    } else if (c == this.cmdCancel) {
      // Cancel leaves both the URL and the certificate unchanged.
      dismiss();
    }
  }
}
