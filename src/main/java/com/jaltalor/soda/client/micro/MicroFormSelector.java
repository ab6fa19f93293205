/*
 * Lists the forms a user may jump to from a question form, grouped into sections and filtered by
 * the text in a search field. onShow builds the navigation bar, the search section and the
 * results. searchForms rebuilds the result sections each time a search runs, and records in
 * m_formHash which list item stands for which form. Choosing an item queues a GotoFormEvent for
 * that form, while back or dismiss clears the question form and shows it again. onHide empties the
 * screen and the map, so each showing rebuilds everything in onShow.
 */
package com.jaltalor.soda.client.micro;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.events.GotoFormEvent;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.NavigationBar;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SectionSearchItem;
import com.jaltalor.soda.common.project.FormDef;
import com.jaltalor.soda.common.project.FormGroup;
import com.jaltalor.soda.common.response.FormStack;
import com.jaltalor.soda.common.response.FormStackRec;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class MicroFormSelector
  extends MicroClientForm
  implements ItemCommandListener, CommandListener
{
  private Command cmdBack;
  private Command cmdOpen;
  private Command cmdSearch;
  private ContentContainer m_contentContainer;
  private SectionSearchItem m_searchItem;
  /**
   * Maps the root item of each listed form row to its FormDef. commandAction looks up the selected
   * item here, so the map must be cleared whenever the rows are rebuilt.
   */
  private Hashtable m_formHash = new Hashtable();
  /**
   * The question form this selector was opened from; back returns to it, and its media-capture
   * flag is checked before a jump.
   */
  private MicroFormQuestion m_previousForm;
  
  public MicroFormSelector(ClientContext parentContext, MicroFormQuestion previousForm)
  {
    super(parentContext, StyleSheet.defaultformStyle);
    this.m_previousForm = previousForm;
  }
  
  public void onShow()
  {
    super.onShow();
    
    // The commands are created anew on each showing, because onHide has deleted all items.
    this.cmdOpen = new Command(Locale.get(93), 4, 2);
    
    this.cmdBack = new Command(Locale.get(82), 2, 4);
    
    this.cmdSearch = new Command(Locale.get(229), 8, 3);
    


    NavigationBar naviBar = NavigationBarBuilder.start(1).addCenterItem(ItemFactory.createSingleStringItem(Locale.get(61), 0)).addLeftItem(NavigationBarItemBuilder.start(0).addItem(ItemFactory.createSingleImageItem("icon_arrow_left")).addCommand(this.cmdBack).build()).addLeftSeparator().build();
    

    appendTop(naviBar);
    

    this.m_contentContainer = new ContentContainer();
    

    // The search item fires cmdSearch back to this object, which reruns searchForms with the new
    // text.
    this.m_searchItem = ItemFactory.createSearchItem(this.cmdSearch, this);
    



    this.m_contentContainer.add(SectionBuilder.start().addRibbon().addItem(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem(Locale.get(59)).getRoot())).addItem(this.m_searchItem).build());
    


    // Results are added after the search section, so that section is always the first child of the
    // container, which searchForms relies on when it removes the later children.
    searchForms();
    
    appendCenter(this.m_contentContainer);
    
    addCommand(this.cmdBack);
    
    requestRepaint();
    
    setCommandListener(this);
  }
  
  private void searchForms()
  {
    try
    {
      // keep the first child (the search section), drop the previous results
      this.m_contentContainer.removeChildren(1, 0, true, true);
      this.m_formHash.clear();
      int cntG = getClientContext().getClientEngine().getProjectUI().getFormGroupCount();
      // Group and form orders are 1-based and run up to and including the count.
      for (int idxG = 1; idxG <= cntG; idxG++)
      {
        FormGroup formGroup = getClientContext().getClientEngine().getProjectUI().getFormGroupByOrder(idxG);
        // Groups with no visible matching form are skipped, so no empty header is shown.
        if (isAnyFormInGroupInSelector(formGroup))
        {
          SectionBuilder currentSection = SectionBuilder.start();
          // The group named defaultgroup, in any letter case, gets a plain ribbon instead of a
          // header with its name.
          if (!formGroup.getName().equalsIgnoreCase("defaultgroup")) {
            currentSection.addHeader(formGroup.getName());
          } else {
            currentSection.addRibbon();
          }
          for (int idxF = 1; idxF <= formGroup.getFormDefCount(); idxF++)
          {
            FormDef form = formGroup.getFormDefByOrder(idxF);
            String formName = form.getName();
            if ((form.getFormInSelector()) && 
              (searchMatch(formName)))
            {
              SectionItemBuilder formItemBuilder = SectionItemBuilder.start(1).addCommand(this.cmdOpen, this).addCenterItem(ItemFactory.createSingleStringItem(formName));
              // Forms that already have a record in the form stack get a viewed icon.
              if (isFormInStack(form)) {
                formItemBuilder.addRightItem(ItemFactory.createSingleImageItemRight("icon_survey_viewed"));
              }
              SectionItem formItem = formItemBuilder.build();
              currentSection.addItem(formItem);
              // Keyed by the root item because that is the item commandAction receives when the
              // row's command fires.
              this.m_formHash.put(formItem.getRoot(), form);
            }
          }
          this.m_contentContainer.add(currentSection.build());
        }
      }
      // Added last, after all group sections.
      this.m_contentContainer.add(ItemFactory.createEmptyBottomBufferItem());
    }
    catch (Exception ex)
    {
      // A failure leaves in place whatever sections were added before it.
      SODALogger.logError("Failed to show search (goto) form", ex);
    }
  }
  
  public void onHide()
  {
    // Dropping the items and the map together leaves no item keys pointing at forms after the
    // screen is gone.
    deleteAll();
    this.m_formHash.clear();
  }
  
  private boolean searchMatch(String formName)
  {
    // Both the search text and the form name are lowercased, so matching is a case-insensitive
    // substring test: search text "sur" matches a form named "Survey A", and an empty search
    // matches every form.
    String searchText = searchText();
    
    return (searchText == null) || (searchText.length() == 0) || (formName.toLowerCase().indexOf(searchText) >= 0);
  }
  
  private boolean isAnyFormInGroupInSelector(FormGroup formGroup)
  {
    // Any exception while reading the group counts as no match, so the group is left out.
    try
    {
      for (int idxF = 1; idxF <= formGroup.getFormDefCount(); idxF++)
      {
        FormDef form = formGroup.getFormDefByOrder(idxF);
        if ((searchMatch(form.getName())) && 
          (form.getFormInSelector())) {
          return true;
        }
      }
    }
    catch (Exception ex) {}
    return false;
  }
  
  private boolean isFormInStack(FormDef form)
  {
    // Compares by form ID; any exception yields false, and the form then gets no viewed icon.
    try
    {
      FormStack formStack = getClientContext().getClientEngine().getFormStack();
      Enumeration formStackRecs = formStack.getFormStackRecs();
      while (formStackRecs.hasMoreElements())
      {
        FormStackRec formStackRec = (FormStackRec)formStackRecs.nextElement();
        if (formStackRec.getFormID() == form.getFormID()) {
          return true;
        }
      }
    }
    catch (Exception ex) {}
    return false;
  }
  
  public void commandAction(Command cmd, Item item)
  {
    if (cmd == this.cmdOpen)
    {
      // The item is the row's root item, which is the same key searchForms stored.
      FormDef selected = (FormDef)this.m_formHash.get(item);
      
      getClientContext().getClientEngine().resetLastEditedTime();
      // The question form disabled the timeout while this screen is up; leaving it re-arms it.
      getClientContext().getClientEngine().getResponse().setTimeoutTriggered(false);
      
      if ((this.m_previousForm.isContainMediaCapture()) && (!getClientContext().getClientEngine().isDemoTask())) {
        getClientContext().getClientEngine().getResponse();
      }
      // The jump is queued rather than run here; the listener reports navigation direction 2 and
      // does nothing when the jump finishes.
      getClientContext().getClientEngine().queueEvent(new GotoFormEvent(selected, new GotoFormEvent.GotoFormEventListener()
      {
        public int getNavigationDirection()
        {
          return 2;
        }
        
        public void onFinish() {}
      }));
    }
    else if (cmd == this.cmdSearch)
    {
      // The rebuild runs under the paint lock so a repaint never sees the container half rebuilt;
      // focus then returns to the search item that fired the command.
      synchronized (UiAccess.getPaintLock(this))
      {
        searchForms();
        UiAccess.focus(this, item);
      }
    }
    else
    {
      // Other commands go to the form's registered listener, which onShow sets to this object, so
      // they end up in the Displayable overload.
      UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(cmd, this);
    }
  }
  
  private String searchText()
  {
    return this.m_searchItem.getText().toLowerCase();
  }
  
  public void dismiss()
  {
    // Dismissing acts exactly like pressing back.
    UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(this.cmdBack, this);
  }
  
  public void commandAction(Command c, Displayable d)
  {
    if (c == this.cmdBack)
    {
      // The question form's items are deleted before it is shown again, and the timeout flag is
      // cleared here as well as on a jump.
      this.m_previousForm.deleteAll();
      getClientContext().getClientEngine().getResponse().setTimeoutTriggered(false);
      getMicroClientGUI().display(this.m_previousForm);
    }
  }
  
  public byte[] getState()
    throws IOException
  {
    // The selector keeps no state to save, and setState ignores its input.
    return null;
  }
  
  public void setState(byte[] state)
    throws IOException
  {}
  
  /**
   * The navigation hooks do nothing on this screen.
   */
  public void enableNavigation() {}
  
  public void disableNavigation() {}
}
