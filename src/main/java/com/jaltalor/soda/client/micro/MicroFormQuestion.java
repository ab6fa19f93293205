/*
 * Builds and runs the question screen for one SODA form. onShow clears the list of variable items
 * and rebuilds the screen from the form's components: text, media and variable items go into
 * sections inside a content container, alongside a footer, a navigation bar and menu commands. The
 * variable items are kept in m_varItems, and later lookups, focus changes, enabling, disabling and
 * listener shutdown all run over that list. Commands from the menu or the bar go through
 * commandAction, which stops editing and disables navigation, then validates or checks for audio
 * capture and queues an engine event whose listener turns navigation back on. updateForm handles
 * background notices, and two volatile flags let a project upgrade finish before or after the user
 * confirms it.
 */
package com.jaltalor.soda.client.micro;

import android.content.Intent;

import com.jaltalor.soda.client.BackEvent;
import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.ClientDataSource;
import com.jaltalor.soda.client.ClientFileConnection;
import com.jaltalor.soda.client.SODAForm;
import com.jaltalor.soda.client.SODAFormText;
import com.jaltalor.soda.client.SODALogger;
import com.jaltalor.soda.client.SODAUpdatableForm;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.android.AndroidAudioVarItem;
import com.jaltalor.soda.client.android.AndroidBarcodeVarItem;
import com.jaltalor.soda.client.android.AndroidDataSource;
import com.jaltalor.soda.client.android.AndroidImageVarItem;
import com.jaltalor.soda.client.android.AndroidImageViewerActivity;
import com.jaltalor.soda.client.android.AndroidMediaPlayer;
import com.jaltalor.soda.client.android.AndroidMidlet;
import com.jaltalor.soda.client.android.AndroidRemoteLaunchManager;
import com.jaltalor.soda.client.android.AndroidRemoteProperties;
import com.jaltalor.soda.client.android.AndroidScreenManager;
import com.jaltalor.soda.client.android.AndroidVideoVarItem;
import com.jaltalor.soda.client.android.AndroidWebViewItem;
import com.jaltalor.soda.client.events.DiscardResponseEvent;
import com.jaltalor.soda.client.events.FormEvent;
import com.jaltalor.soda.client.events.NextEvent;
import com.jaltalor.soda.client.events.OpenResponseEvent;
import com.jaltalor.soda.client.events.SaveResponseEvent;
import com.jaltalor.soda.client.items.ContentContainer;
import com.jaltalor.soda.client.items.FooterBar;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.NavigationBarBuilder;
import com.jaltalor.soda.client.items.NavigationBarItem;
import com.jaltalor.soda.client.items.NavigationBarItemBuilder;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.items.SectionItem;
import com.jaltalor.soda.client.items.SectionItemBuilder;
import com.jaltalor.soda.client.items.SingleImageItem;
import com.jaltalor.soda.client.micro.ui.MediaPlayer;
import com.jaltalor.soda.client.micro.ui.MicroCatVarItem;
import com.jaltalor.soda.client.micro.ui.MicroDateVarItem;
import com.jaltalor.soda.client.micro.ui.MicroGPSVarItem;
import com.jaltalor.soda.client.micro.ui.MicroGridItem;
import com.jaltalor.soda.client.micro.ui.MicroMRItem;
import com.jaltalor.soda.client.micro.ui.MicroOENVarItem;
import com.jaltalor.soda.client.micro.ui.MicroOETVarItem;
import com.jaltalor.soda.client.micro.ui.MicroRankVarItem;
import com.jaltalor.soda.client.micro.ui.MicroSetVarItem;
import com.jaltalor.soda.client.micro.ui.MicroSliderVarItem;
import com.jaltalor.soda.client.micro.ui.MicroTextField;
import com.jaltalor.soda.client.micro.ui.MicroVarItem;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.Task;
import com.jaltalor.soda.common.TaskList;
import com.jaltalor.soda.common.project.AudioComponent;
import com.jaltalor.soda.common.project.FormComponent;
import com.jaltalor.soda.common.project.FormText;
import com.jaltalor.soda.common.project.ImageComponent;
import com.jaltalor.soda.common.project.Label;
import com.jaltalor.soda.common.project.ProjectFile;
import com.jaltalor.soda.common.project.VariableRef;
import com.jaltalor.soda.common.project.VideoComponent;
import com.jaltalor.soda.common.response.Response;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;
import de.belrovo.polish.util.Locale;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Question forms.
 */
public class MicroFormQuestion extends MicroClientForm implements CommandListener, ItemCommandListener, SODAUpdatableForm {

    /**
     * Returned by getFormIdentifier as the identifier for this kind of form.
     */
    public static final String IDENTIFIER = "FormQuestion";
    // Commands
    private Command cmdNext = new Command(Locale.get(170), Command.SCREEN, 1); /*NonNLS*/
    /**
     * This initial instance is replaced on every onShow. commandAction and handleKeyReleased
     * compare against whatever instance the field holds at that moment.
     */
    private Command cmdBack = new Command(Locale.get(160), Command.BACK, 2); /*NonNLS*/
    private Command cmdFormSelector = new Command(Locale.get(163), Command.SCREEN, 3); /*NonNLS*/
    private Command cmdQuit = new Command(Locale.get(175), Command.SCREEN, 4); /*NonNLS*/
    /**
     * A single item command is shared by audio and video rows. commandAction(Command, Item) tells
     * them apart by the component type stored for the item in m_formMultiMediaButtons.
     */
    private Command cmdPlay = new Command("Play", Command.ITEM, 12);
    private Command cmdLanguage = new Command(Locale.get(90), Command.SCREEN, 5);
    /**
     * Attached to each project image drawn on the form. Activating it opens that image in the
     * Android image viewer activity.
     */
    private Command cmdViewPhoto = new Command("View photo", Command.ITEM, 6);
    /**
     * Has no label and is marked in onShow to stay off the options menu. It is reached only
     * through the menu button on the newer navigation bar, and it skips the stop-editing and
     * disable-navigation steps in commandAction.
     */
    private Command cmdShowMenu = new Command(null, Command.ITEM, 8);
    // Form
    private SODAForm m_form = null;
    /**
     * Maps each UI item that carries cmdPlay or cmdViewPhoto to the FormComponent it shows. For
     * images the key is the inner image item; for audio and video it is the section item's root.
     * onHide clears it.
     */
    private Hashtable m_formMultiMediaButtons = new Hashtable();
    // Variables
    private boolean keyPressedHandled = false;    // sliders
    /**
     * Incremented once for each MicroSliderVarItem built in onShow, whether the slider stands
     * alone or sits in an MR group. getNumSliders exposes it.
     */
    private int m_numSliders = 0;
    /**
     * Maps Integer file IDs to images already scaled for the screen DPI. loadProjectImage fills it
     * and onHide clears it.
     */
    private Hashtable m_imageCache = new Hashtable();
    // Media Player
    private MediaPlayer m_player = null;
    /**
     * Holds the interactive variable items in build order. All grid rows share one MicroGridItem
     * entry. findVarItem, getExistGrid, disableNavigation, enableNavigation and stopEditing all
     * iterate this list.
     */
    private Vector m_varItems = new Vector();
    /**
     * Set to true when an image, audio or video capture item is built. The Next handler reads it
     * before queuing the NextEvent.
     */
    private boolean m_isContainMediaCapture = false;
    /**
     * Set when the user closes the project-update message. If the update-finished notice arrives
     * later, that notice performs the save and reopen.
     */
    private volatile boolean m_isUserConfirmedUpgradeProject = false;
    /**
     * Set when the update-finished notice arrives before the user has confirmed. The confirm
     * handler then performs the save and reopen. Both flags are volatile, so a write from one
     * thread is visible to a reader on another.
     */
    private volatile boolean m_isUpgradeFinishedBeforeUserConfirm = false;
    /**
     * Non-null only for web-view forms (form type 1). It decides whether the content container or
     * the web view fills the centre of the screen.
     */
    private AndroidWebViewItem m_webViewItem = null;
    /**
     * Time in milliseconds when the last NextEvent was queued. The Next handler uses it to ignore
     * a repeat Next that comes within 2000 ms.
     */
    private long m_lastNextQueuedTime = 0;
    /**
     * Recreated on each onShow. It receives each finished section in order, plus a bottom buffer
     * item at the end.
     */
    private ContentContainer m_contentContainer;
    /**
     * The section still being filled. The separator helpers build it into the container and start
     * a new ribbon section whenever a section break is needed.
     */
    private SectionBuilder m_currentSectionBuilder;
    /**
     * Assigned only when the form shows on-screen Back. disableNavigation and enableNavigation
     * guard it with the same showScreenBack check.
     */
    private NavigationBarItem m_btnBack;
    /**
     * Assigned only when the form shows on-screen Next. disableNavigation and enableNavigation
     * guard it with the same showScreenNext check.
     */
    private NavigationBarItem m_btnNext;
    /**
     * Visibility is set to 1 when scrolling reaches the bottom and to 0 when scrolling becomes
     * available.
     */
    private FooterBar m_footerBar;
    /**
     * Holds the audio capture items, so checkAudioIsCapturing can block leaving the screen while
     * one is recording. It stays null until a non-web form has been built.
     */
    private Vector m_audioVarItems;

    /**
     * Constructor.
     *
     * @param clientContext the client context.
     * @param form the SODA form.
     */
    public MicroFormQuestion(ClientContext clientContext, SODAForm form) {
        // Only stores the form. Items, commands and bars are created in onShow, not here.
        super(clientContext, StyleSheet.defaultformStyle);
        m_form = form;
    }

    public SODAForm getSODAForm() {
        return m_form;
    }

    /**
     * Reloads the form's components only. The visible items change only after refresh or the next
     * onShow.
     */
    public void reloadForm() {
        m_form.reloadComponents();
    }

    /**
     * Called when scrolling hits the bottom buffer item that onShow adds, and shows the footer
     * bar.
     */
    public void onScrollBottomReached() {
        m_footerBar.setVisibility(1);
    }

    /**
     * Hides the footer bar again while more content can be scrolled.
     */
    public void onScrollAvailable() {
        m_footerBar.setVisibility(0);
    }

    /**
     * onShow appends items without removing the old ones, so deleteAll must come first or the
     * screen would hold two copies. Unlike onHide, this leaves the image cache and the media
     * button map in place.
     */
    public void refresh() {
        deleteAll();
        onShow();
    }

    /**
     * Rebuilds the whole screen from the form definition on every call: commands, footer,
     * navigation bar, then either the component sections or a web view. It ends by registering
     * this object as the command listener and with the form updater.
     */
    public void onShow() {
        super.onShow();

        // Keeps the menu-drop command off the options menu. Only the navigation bar's menu button
        // carries it.
        cmdShowMenu.DoNotShowOnMenu = true;

        // A fresh Back command is created each time: type BACK when the device's hardware back
        // button is enabled, SCREEN otherwise. The new instance is the one attached to the menu
        // and the Back button below.
        if (getClientContext().getClientDevice().isHardwareBackButtonEnabled()) {
            cmdBack = new Command(Locale.get(160), Command.BACK, 2); /*NonNLS*/
        } else {
            cmdBack = new Command(Locale.get(160), Command.SCREEN, 2); /*NonNLS*/
        }

        // The upgrade handshake flags and the capture flag describe one showing of the screen, so
        // they are reset before anything is built.
        m_isUpgradeFinishedBeforeUserConfirm = false;
        m_isUserConfirmedUpgradeProject = false;
        m_isContainMediaCapture = false;

        // A three-column footer (10%, 80%, 10%) with an icon on each side of a localized string.
        MultipleCustomItem footerLabel = ItemFactory.createMultipleCustomItem(3, "10%,80%,10%");
        footerLabel.addChild(ItemFactory.createSingleImageItemCenter("icon_footer_below"));
        footerLabel.addChild(ItemFactory.createSingleStringItem(Locale.get(206), 7));
        footerLabel.addChild(ItemFactory.createSingleImageItemCenter("icon_footer_below"));

        m_footerBar = ItemFactory.createFooterBar(footerLabel);
        // The footer starts visible and is hidden by onScrollAvailable when the content can
        // scroll.
        m_footerBar.setVisibility(1);
        // The footer is added only for navigation position 0. In that same case the navigation bar
        // goes to the top of the screen.
        if (getClientContext().getClientDevice().getNavigationPosition() == 0) {
            appendBottom(m_footerBar);
        }

        boolean showNaviBar = false;
        NavigationBarBuilder naviBarBuilder;
        // The builder receives 4 for the old bar layout and 6 for the newer one. The two layouts
        // also place the Next and Back buttons differently below.
        if (AndroidScreenManager.useOldNavigationBar()) {
            naviBarBuilder = NavigationBarBuilder.start(4, false);
        } else {
            naviBarBuilder = NavigationBarBuilder.start(6, false);
        }
        // Counts the buttons placed on the old bar. When both Next and Back are present the count
        // reaches 2 and a left separator is added between them; for example, old bar plus both
        // buttons gives 1 after Next, 2 after Back.
        int buttonSeparatorVisibilityCount = 0;

        // The menu entry and the on-screen button are controlled by separate flags. Both carry the
        // same cmdNext, so either route reaches the same branch of commandAction.
        if (m_form.showMenuNext()) {
            addCommand(cmdNext);
        }

        if (m_form.showScreenNext()) {
            showNaviBar = true;
            // Label layout with the text in 88% of the width and a right arrow in 10%.
            MultipleCustomItem labelItem = ItemFactory.createMultipleCustomItem(2, "88%,10%");
            labelItem.addChild(ItemFactory.createSingleStringItem(Locale.get(170), 10));
            labelItem.addChild(ItemFactory.createSingleImageItemCenter("icon_navi_arrow_right"));
            m_btnNext = NavigationBarItemBuilder.start(0).
                    addItem(labelItem).
                    addCommand(cmdNext).
                    build();

            // The old bar centres Next. The newer bar puts it on the right with a separator, which
            // leaves the centre for the menu button.
            if (AndroidScreenManager.useOldNavigationBar()) {
                naviBarBuilder.addCenterItem(m_btnNext);
                buttonSeparatorVisibilityCount++;
            } else {
                naviBarBuilder.addRightItem(m_btnNext);
                naviBarBuilder.addRightSeparator();
            }
        }

        if (m_form.showFormSelector()) {
            addCommand(cmdFormSelector);
        }

        //Add Menu button
        if (!AndroidScreenManager.useOldNavigationBar()) {
            // Only the newer bar gets this menu button. It carries cmdShowMenu, which
            // commandAction answers by showing the menu.
            naviBarBuilder.addCenterItem(NavigationBarItemBuilder.start(2).addItem(ItemFactory.createSingleImageItem("icon_show_menu_drop")).addCommand(cmdShowMenu).build());
        }

        if (m_form.showMenuBack()) {
            addCommand(cmdBack);
        }

        if (m_form.showScreenBack()) {
            showNaviBar = true;
            // Mirrors the Next label, with the left arrow first and then the text.
            MultipleCustomItem labelItem = ItemFactory.createMultipleCustomItem(2, "10%,88%");
            labelItem.addChild(ItemFactory.createSingleImageItemCenter("icon_navi_arrow_left"));
            labelItem.addChild(ItemFactory.createSingleStringItem(Locale.get(160), 9));
            m_btnBack = NavigationBarItemBuilder.start(0).
                    addItem(labelItem).
                    addCommand(cmdBack).
                    build();
            // Back goes on the left in both layouts. Only the separator handling differs between
            // them.
            naviBarBuilder.addLeftItem(m_btnBack);

            if (AndroidScreenManager.useOldNavigationBar()) {
                buttonSeparatorVisibilityCount++;
            } else {
                naviBarBuilder.addLeftSeparator();
            }
        }

        if (buttonSeparatorVisibilityCount == 2) {
            naviBarBuilder.addLeftSeparator();
        }

        // Quit is available only from the menu and only when the form allows the menu.
        if (m_form.showMenu()) {
            addCommand(cmdQuit);
        }

        // The language command is added for every form, with no flag to check.
        addCommand(cmdLanguage);

        // A new container and an emptied item list make sure a rebuild never keeps items from an
        // earlier showing.
        m_contentContainer = new ContentContainer();
        m_varItems.removeAllElements();
        m_webViewItem = null;

        // Form type 1 shows one full-screen web view loaded from the form's URL. Its components
        // are not drawn.
        if (m_form.getFormDef().getFormType() == 1) {
            // web view form
            m_webViewItem = ItemFactory.createWebViewItem(getClientContext());
            m_webViewItem.setURL(m_form.getWebViewURL());
            m_webViewItem.setFullScreen(true);
        } else {
            // One MR collection per item kind. The first MR-grouped variable of a kind creates the
            // collection and inserts it into the section open at that time. Later variables of
            // that kind are appended into that collection, whichever section is open. The
            // collections are local and last for one build only.
            MicroMRItem collectionMROET = null;
            MicroMRItem collectionMROEN = null;
            MicroMRItem collectionMRSlider = null;
            MicroMRItem collectionMRCatGridPopup = null;
            MicroMRItem collectionMRSetGridPopup = null;

            m_audioVarItems = new Vector();

            // isFirstItem stays true until the first component has been processed. isLastItemText
            // records whether the previous component was text. The separator helpers use both to
            // decide when a section break is needed.
            boolean isFirstItem = true;
            boolean isLastItemText = false;

            try {
                // Draw components
                Enumeration iter = m_form.getComponents().elements();
                // The first section starts with a ribbon, just like each new section the separator
                // helpers start later.
                m_currentSectionBuilder = SectionBuilder.start().addRibbon();
                while (iter.hasMoreElements()) {
                    FormComponent component = (FormComponent) iter.nextElement();
                    if (component.getComponentType() == 1) { // text
                        isLastItemText = true;
                        SODAFormText text = m_form.getText((FormText) component);
                        // The label is looked up for the response's language. If there is none,
                        // this text component adds nothing, but it still counts as text for the
                        // next separator decision.
                        Label formLabel = text.getFormText().getLabel(getClientContext().getClientEngine().getResponse().getLang());
                        if (formLabel != null) {
                            // HTML labels go through the rich text item. Any other label becomes a
                            // plain string item.
                            if (formLabel.isHTML()) {
                                m_currentSectionBuilder.addItem(ItemFactory.createSingleCustomItem(ItemFactory.createRichTextLabelItem(text.getLabel()).getRoot()));
                            } else {
                                String label = text.getLabel();
                                // Removes exactly one trailing newline, so "Q1\n" becomes "Q1" and
                                // "Q1\n\n" becomes "Q1\n". A null or empty label passes through
                                // unchanged.
                                if (label != null && label.length() > 0 && text.getLabel().charAt(text.getLabel().length() - 1) == '\n') { // ignoring last return character
                                    label = text.getLabel().substring(0, text.getLabel().length() - 1);
                                }
                                m_currentSectionBuilder.addItem(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem(label).getRoot()));
                            }
                        }
                    } else if (component.getComponentType() == 4) { // image
                        // Images, audio and video use the non-variable rule for section breaks.
                        // The flag reset afterwards tells the next component that the previous one
                        // was not text.
                        addNonVarItemSeparator(isFirstItem, isLastItemText);
                        isLastItemText = false;
                        try {
                            int fileID = ((ImageComponent) component).getFileID();
                            ProjectFile file = getClientContext().getClientEngine().getProjectUI().getProjectFile(fileID);
                            // Images are limited to 70% of the screen width. For example, a
                            // 1080-pixel-wide screen gives a maximum width of 756.
                            int maxWidth = (int) (getMicroClientGUI().getScreenWidth() * 0.70);
                            // If the project file cannot be found, nothing is drawn for this
                            // component and nothing is logged.
                            if (file != null) {
                                SingleImageItem imageItem = ItemFactory.createSingleImageItem(ImageUtils.loadProjectFileImage(file, getClientContext().getClientDataSource(), maxWidth), Item.HYPERLINK);
                                imageItem.setCommand(cmdViewPhoto, this);
                                // The inner image item is the map key so that a cmdViewPhoto
                                // arriving on it can be resolved back to the ImageComponent.
                                m_formMultiMediaButtons.put(imageItem.getImageItem(), component);
                                m_currentSectionBuilder.addItem(ItemFactory.createSingleCustomItemCenter(imageItem.getRoot()));
                            }
                        } catch (Exception e) {
                            SODALogger.logError("Failed to load image variable", e); /*NonNLS*/
                            m_currentSectionBuilder.addItem(ItemFactory.createSingleCustomItem(ItemFactory.createSingleStringItem("Failed to load image").getRoot()));
                        }
                    } else if (component.getComponentType() == 3) { // audio
                        addNonVarItemSeparator(isFirstItem, isLastItemText);
                        isLastItemText = false;
                        // If the device cannot play audio, a localized string is shown instead. No
                        // Play row is built and nothing goes into the map.
                        if (getClientContext().getMultiMediaManager().audioPlaybackSupported()) {
                            SectionItem sectionItem = SectionItemBuilder.start().
                                    addLeftSeparator().
                                    addCommand(cmdPlay, this).
                                    addLeftItem(ItemFactory.createSingleImageItemCenter("icon_sound_play")).
                                    addCenterItem(ItemFactory.createSingleStringItem(Locale.get(159))).
                                    build();
                            m_currentSectionBuilder.addItem(sectionItem);
                            // The section item's root is the map key that commandAction looks up
                            // when cmdPlay arrives.
                            m_formMultiMediaButtons.put(sectionItem.getRoot(), component);
                        } else {
                            m_currentSectionBuilder.addItem(ItemFactory.createSingleStringItem(Locale.get(133)));
                        }
                    } else if (component.getComponentType() == 5) { // video
                        addNonVarItemSeparator(isFirstItem, isLastItemText);
                        isLastItemText = false;
                        if (getClientContext().getMultiMediaManager().videoPlaybackSupported()) {
                            SectionItem sectionItem = SectionItemBuilder.start().
                                    addLeftSeparator().
                                    addCommand(cmdPlay, this).
                                    addLeftItem(ItemFactory.createSingleImageItemCenter("icon_movie_play")).
                                    addCenterItem(ItemFactory.createSingleStringItem(Locale.get(191))).
                                    build();
                            m_currentSectionBuilder.addItem(sectionItem);
                            m_formMultiMediaButtons.put(sectionItem.getRoot(), component);
                        } else {
                            m_currentSectionBuilder.addItem(ItemFactory.createSingleStringItem(Locale.get(133)));
                        }
                    } else if (component.getComponentType() == 2) { // variable
                        VariableRef varRef = (VariableRef) component;
                        SODAVar var = m_form.getSODAVar(varRef);
                        // A variable with visibility 1 is skipped entirely, with no separator and
                        // no item. The continue also skips the isFirstItem update at the end of
                        // the loop, so the skipped variable does not count as the first item.
                        if (var.getVisibility() == 1) {
                            continue;
                        }

                        // Each flag is true only when a collection of that kind already exists and
                        // this variable has the matching type and a positive MR group, meaning it
                        // joins that collection. Both numeric flags test type 1 only, so an
                        // existing slider collection marks any MR numeric variable as a
                        // continuation.
                        boolean isMROETDisplayOrder = (collectionMROET != null && var.getType() == 2 && varRef.getMRGroup() > 0);
                        boolean isMROENDisplayOrder = (collectionMROEN != null && var.getType() == 1 && varRef.getMRGroup() > 0);
                        boolean isMRSliderDisplayOrder = (collectionMRSlider != null && var.getType() == 1 && varRef.getMRGroup() > 0);
                        boolean isMRCatGridPopupDisplayOrder = (collectionMRCatGridPopup != null && var.getType() == 4 && varRef.getMRGroup() > 0);
                        boolean isMRSetGridPopupDisplayOrder = (collectionMRSetGridPopup != null && var.getType() == 5 && varRef.getMRGroup() > 0);

                        boolean isMR = isMROETDisplayOrder || isMROENDisplayOrder || isMRSliderDisplayOrder || isMRCatGridPopupDisplayOrder || isMRSetGridPopupDisplayOrder;

                        // Looked up before this variable's own item is created, so it finds only
                        // grids made by earlier components.
                        MicroGridItem gridItem = getExistGrid();
                        // The last argument is false when the variable joins an existing grid
                        // (grid present and style 10) or an existing MR collection, so no section
                        // break splits the block. For example, a second grid row finds the grid,
                        // the argument is false, and the section stays open.
                        addVarItemSeparator(isFirstItem, isLastItemText, var, (gridItem == null || varRef.getDisplayStyle() != 10) && !isMR);
                        isLastItemText = false;

                        // Add component
                        switch (var.getType()) {
                            case 1: { // numeric
                                MicroVarItem numericVarItem;
                                // Display style 8 builds a slider. Any other style builds an
                                // open-ended numeric field.
                                switch (var.getVariableRef().getDisplayStyle()) {
                                    case 8: // slider
                                        // An MR slider is appended to the slider collection rather
                                        // than added to the section itself. The collection is
                                        // added to the section once, when the first MR slider
                                        // creates it.
                                        if (varRef.getMRGroup() > 0) {
                                            numericVarItem = new MicroSliderVarItem(getClientContext(), var);
                                            m_numSliders++;
                                            if (collectionMRSlider == null) {
                                                collectionMRSlider = new MicroMRItem(getClientContext(), var);
                                                collectionMRSlider.addToSection(this, m_currentSectionBuilder);
                                            }
                                            collectionMRSlider.append((MicroSliderVarItem) numericVarItem);
                                        } else {
                                            numericVarItem = new MicroSliderVarItem(getClientContext(), var);
                                            m_numSliders++;
                                            numericVarItem.addToSection(this, m_currentSectionBuilder);
                                        }
                                        break;
                                    default:
                                        if (varRef.getMRGroup() > 0) {
                                            numericVarItem = new MicroOENVarItem(getClientContext(), var);
                                            if (collectionMROEN == null) {
                                                collectionMROEN = new MicroMRItem(getClientContext(), var);
                                                collectionMROEN.addToSection(this, m_currentSectionBuilder);
                                            }
                                            collectionMROEN.append((MicroOENVarItem) numericVarItem);
                                        } else {
                                            numericVarItem = new MicroOENVarItem(getClientContext(), var);
                                            numericVarItem.addToSection(this, m_currentSectionBuilder);
                                        }
                                }
                                // Both MR and stand-alone numeric items go into m_varItems, so
                                // lookups and enable or disable reach them either way.
                                m_varItems.addElement(numericVarItem);
                            }
                            break;
                            case 2: // text
                                switch (var.getVariableRef().getDisplayStyle()) {
                                    // Display style 9 always becomes a barcode item, whatever its
                                    // MR group.
                                    case 9: // Barcode type
                                        AndroidBarcodeVarItem varBarcodeItem = new AndroidBarcodeVarItem(getClientContext(), var);
                                        varBarcodeItem.addToSection(this, m_currentSectionBuilder);
                                        m_varItems.addElement(varBarcodeItem);
                                        break;
                                    default:
                                        if (varRef.getMRGroup() > 0) {
                                            MicroOETVarItem varItemMR = new MicroOETVarItem(getClientContext(), var);
                                            if (collectionMROET == null) {
                                                collectionMROET = new MicroMRItem(getClientContext(), var);
                                                collectionMROET.addToSection(this, m_currentSectionBuilder);
                                            }
                                            collectionMROET.append(varItemMR);
                                            m_varItems.addElement(varItemMR);
                                        } else {
                                            MicroOETVarItem varItemDefault = new MicroOETVarItem(getClientContext(), var);
                                            varItemDefault.addToSection(this, m_currentSectionBuilder);
                                            m_varItems.addElement(varItemDefault);
                                        }
                                }
                                break;
                            case 3: // date
                                MicroDateVarItem varItem = new MicroDateVarItem(getClientContext(), var);
                                varItem.addToSection(this, m_currentSectionBuilder);
                                m_varItems.addElement(varItem);
                                break;
                            case 4: // category
                                switch (varRef.getDisplayStyle()) {
                                    // The first grid variable creates the grid, places it in the
                                    // section and adds its first row. Later category or set
                                    // variables with style 10 only add rows, so the grid appears
                                    // once in m_varItems.
                                    case 10: // grid
                                        if (gridItem == null) {
                                            gridItem = new MicroGridItem(getClientContext(), var);
                                            gridItem.addToSection(this, m_currentSectionBuilder);
                                            gridItem.appendCatRow(var);
                                            m_varItems.addElement(gridItem);
                                        } else {
                                            gridItem.appendCatRow(var);
                                        }
                                        break;
                                    default:
                                        // A category popup with a positive MR group joins the
                                        // shared category collection. The collection is created
                                        // and placed in the section the first time this happens.
                                        if (varRef.getMRGroup() > 0) {
                                            MicroCatVarItem varItemPopup = new MicroCatVarItem(getClientContext(), var);
                                            if (collectionMRCatGridPopup == null) {
                                                collectionMRCatGridPopup = new MicroMRItem(getClientContext(), var);
                                                collectionMRCatGridPopup.addToSection(this, m_currentSectionBuilder);
                                            }
                                            collectionMRCatGridPopup.append(varItemPopup);
                                            m_varItems.addElement(varItemPopup);
                                        } else {
                                            MicroCatVarItem varItem_MRCat = new MicroCatVarItem(getClientContext(), var);

                                            varItem_MRCat.addToSection(this, m_currentSectionBuilder);

                                            m_varItems.addElement(varItem_MRCat);
                                        }
                                        break;
                                }
                                break;
                            case 5: // set
                                switch (varRef.getDisplayStyle()) {
                                    case 10: // grid
                                        if (gridItem == null) {
                                            gridItem = new MicroGridItem(getClientContext(), var);
                                            gridItem.addToSection(this, m_currentSectionBuilder);
                                            gridItem.appendSetRow(var);
                                            m_varItems.addElement(gridItem);
                                        } else {
                                            gridItem.appendSetRow(var);
                                        }
                                        break;
                                    default:
                                        // Set popups follow the same pattern as category popups,
                                        // with their own collection.
                                        if (varRef.getMRGroup() > 0) {
                                            MicroSetVarItem varItemPopup = new MicroSetVarItem(getClientContext(), var);
                                            if (collectionMRSetGridPopup == null) {
                                                collectionMRSetGridPopup = new MicroMRItem(getClientContext(), var);
                                                collectionMRSetGridPopup.addToSection(this, m_currentSectionBuilder);
                                            }
                                            collectionMRSetGridPopup.append(varItemPopup);
                                            m_varItems.addElement(varItemPopup);
                                        } else {
                                            MicroSetVarItem varItem_MRSet = new MicroSetVarItem(getClientContext(), var);

                                            varItem_MRSet.addToSection(this, m_currentSectionBuilder);

                                            m_varItems.addElement(varItem_MRSet);
                                        }
                                        break;
                                }
                                break;
                            case 6: { // rank
                                MicroRankVarItem varItem_MRRank = new MicroRankVarItem(getClientContext(), var);
                                varItem_MRRank.addToSection(this, m_currentSectionBuilder);
                                m_varItems.addElement(varItem_MRRank);
                            }
                            break;
                            case 7: { // image capture
                                MicroVarItem imageVarItem = new AndroidImageVarItem(getClientContext(), var);
                                imageVarItem.addToSection(this, m_currentSectionBuilder);
                                m_varItems.addElement(imageVarItem);
                                m_isContainMediaCapture = true;
                            }
                            break;
                            case 8: { // audio capture
                                // Audio capture items are also kept in m_audioVarItems so that
                                // navigation can be refused while one is recording.
                                if (getClientContext().getMultiMediaManager().audioCaptureSupported()) {
                                    MicroVarItem audioVarItem = new AndroidAudioVarItem(getClientContext(), var);
                                    m_audioVarItems.addElement(audioVarItem);
                                    audioVarItem.addToSection(this, m_currentSectionBuilder);
                                    m_varItems.addElement(audioVarItem);
                                    m_isContainMediaCapture = true;
                                } else {
                                    // When capture is not supported the variable is marked missing
                                    // with -8 and a localized string is shown. No variable item is
                                    // created, so findVarItem returns null for this variable.
                                    var.setMissing(-8);
                                    m_currentSectionBuilder.addItem(ItemFactory.createSingleStringItem(Locale.get(133)));
                                }
                            }
                            break;
                            case 9: { // video capture
                                if (getClientContext().getMultiMediaManager().videoCaptureSupported()) {
                                    MicroVarItem videoVarItem = new AndroidVideoVarItem(getClientContext(), var);
                                    videoVarItem.addToSection(this, m_currentSectionBuilder);
                                    m_varItems.addElement(videoVarItem);
                                    m_isContainMediaCapture = true;
                                } else {
                                    // Same treatment as unsupported audio capture: the variable is
                                    // marked missing with -8 and a notice is shown in its place.
                                    var.setMissing(-8);
                                    m_currentSectionBuilder.addItem(ItemFactory.createSingleStringItem(Locale.get(133)));
                                }
                            }
                            break;
                            case 10: { // GPS
                                MicroGPSVarItem varItem_GPS = new MicroGPSVarItem(getClientContext(), var);
                                varItem_GPS.addToSection(this, m_currentSectionBuilder);
                                m_varItems.addElement(varItem_GPS);
                            }
                            break;
                        }
                    }

                    // Cleared after the first processed component, even a text component that drew
                    // nothing, so only the first component skips the section break.
                    if (isFirstItem) {
                        isFirstItem = false;
                    }
                }

                // Display order is applied only after the loop, once each grid and collection
                // holds all of its rows or members.
                MicroGridItem existGridItem = getExistGrid();
                if (existGridItem != null) {
                    existGridItem.applyDisplayOrder();
                }
                if (collectionMROET != null) {
                    collectionMROET.applyDisplayOrder();
                }
                if (collectionMROEN != null) {
                    collectionMROEN.applyDisplayOrder();
                }
                if (collectionMRSlider != null) {
                    collectionMRSlider.applyDisplayOrder();
                }
                if (collectionMRCatGridPopup != null) {
                    collectionMRCatGridPopup.applyDisplayOrder();
                }
                if (collectionMRSetGridPopup != null) {
                    collectionMRSetGridPopup.applyDisplayOrder();
                }

                // Closes the last open section. No separator helper has a later component to close
                // it.
                if (m_currentSectionBuilder != null) {
                    m_contentContainer.add(m_currentSectionBuilder.build());
                }

            } catch (IOException e) {
                SODALogger.logError("Failed to build components to draw", e); /*NonNLS*/
            }
        }
        // When the app was launched remotely, the current form's alias is handed to the remote
        // launch manager each time the screen is shown.
        if (AndroidRemoteProperties.getInstance().IsLaunchedRemotely) {
            AndroidRemoteLaunchManager.packCurrentForm(m_form.getFormDef().getAlias());
        }

        // Menu commands now reach commandAction(Command, Displayable), and binding to the form
        // updater routes updateForm notices to this screen.
        setCommandListener(this);
        getClientContext().getFormUpdater().bindForm(this);

        // add a dummy bottom buffer to enable scroll to bottom event
        m_contentContainer.add(ItemFactory.createEmptyBottomBufferItem());
        // Works with the bottom buffer item added just before it, which gives the scroll-bottom
        // callback something to reach.
        enableScrollBottomReach();

        // A web-view form leaves the content container off the screen. Its web view is appended at
        // the very end, after the navigation bar.
        if (m_webViewItem == null) {
            appendCenter(m_contentContainer);
        }

        // The newer layout always shows the bar because it carries the menu button, even when the
        // form has neither Next nor Back.
        if (!AndroidScreenManager.useOldNavigationBar()) {
            showNaviBar = true;
        }

        if (showNaviBar) {
            // Position 0 puts the bar at the top, matching the bottom footer added earlier.
            // Otherwise the bar is appended to the centre area after the content.
            if (getClientContext().getClientDevice().getNavigationPosition() == 0) {
                appendTop(naviBarBuilder.build());
            } else {
                appendCenter(naviBarBuilder.build());
            }
        }

        if (m_webViewItem != null) {
            m_webViewItem.appendCenter(this);
        }
    }

    /**
     * Section rule for images, audio and video. With fewer than three components, every non-first
     * item starts a new section. With more, a new section starts only when the previous component
     * was not text. For example, in [text, image, audio] the image stays with its text and the
     * audio starts a new section.
     */
    private void addNonVarItemSeparator(boolean isFirstItem, boolean isLastItemText) throws IOException {
        if (m_form.getComponents().size() < 3) { // small forms get a new section for every non-first item
            if (!isFirstItem) {
                m_contentContainer.add(m_currentSectionBuilder.build());
                m_currentSectionBuilder = SectionBuilder.start().addRibbon();
            }
        } else {
            if (!isLastItemText) {
                if (!isFirstItem) {
                    m_contentContainer.add(m_currentSectionBuilder.build());
                    m_currentSectionBuilder = SectionBuilder.start().addRibbon();
                }
            }
        }
    }

    /**
     * Section rule for variables, where isNotGrid is false for grid or MR continuations. Small
     * forms break before every non-first item that is not a continuation. Larger forms: after
     * text, a variable with a non-empty label breaks, while an unlabelled one stays with the text
     * and sets ComponentHeaderExistFlag on the open section. After anything else,
     * non-continuations break.
     */
    private void addVarItemSeparator(boolean isFirstItem, boolean isLastItemText, SODAVar var, boolean isNotGrid) throws IOException {
        if (m_form.getComponents().size() < 3) { // small forms get a new section for every non-first item
            if (!isFirstItem && isNotGrid) {
                m_contentContainer.add(m_currentSectionBuilder.build());
                m_currentSectionBuilder = SectionBuilder.start().addRibbon();
            }
        } else {
            if (!isFirstItem) {
                if (isLastItemText) {
                    if (var.getLabel() != null && var.getLabel().length() > 0) {
                        if (isNotGrid) {
                            m_contentContainer.add(m_currentSectionBuilder.build());
                            m_currentSectionBuilder = SectionBuilder.start().addRibbon();
                        }
                    } else {
                        m_currentSectionBuilder.ComponentHeaderExistFlag = true;
                    }
                } else {
                    if (isNotGrid) {
                        m_contentContainer.add(m_currentSectionBuilder.build());
                        m_currentSectionBuilder = SectionBuilder.start().addRibbon();
                    }
                }
            }
        }
    }

    /**
     * Returns the first item in m_varItems whose variable has display style 10, cast to
     * MicroGridItem. It returns null when there is none, for example before the first grid row is
     * built.
     */
    private MicroGridItem getExistGrid() {
        Enumeration itr = m_varItems.elements();
        MicroVarItem varItem;
        MicroGridItem gridItem;
        while (itr.hasMoreElements()) {
            varItem = (MicroVarItem) itr.nextElement();
            if (varItem.getVar().getVariableRef().getDisplayStyle() == 10) {
                gridItem = (MicroGridItem) varItem;
                return gridItem;
            }
        }
        return null;
    }

    /**
     * removing all items.
     */
    public void onHide() {
        // Clears the screen, the media button map, the image cache and the item list. The next
        // onShow rebuilds everything from the form.
        deleteAll();
        m_formMultiMediaButtons.clear();
        m_imageCache.clear();
        m_varItems.removeAllElements();
    }

    /**
     * When the variable's own label is empty, the label of the form's first component is used
     * instead, but only if that component is text and the form has more than one component. For
     * example, [text "Age?", var] gives "Age?". An IOException leaves the original empty label.
     */
    public String getVarLabel(SODAVar var) {
        String label = var.getLabel();
        if (GeneralUtils.isStringEmpty(label)) {
            // fall back to the leading text component of the form
            try {
                if (m_form.getComponents().size() > 1) {
                    FormComponent component = (FormComponent) m_form.getComponents().elementAt(0);
                    if (component.getComponentType() == 1) {
                        SODAFormText text = m_form.getText((FormText) component);
                        label = text.getLabel();
                    }
                }
            } catch (IOException e) {
            }
        }
        return label;
    }

    public int getNumSliders() {
        return m_numSliders;
    }

    /**
     * Grid variables are looked up through the grid's row lookup, because a grid row has no
     * separate entry in m_varItems. All other variables are found by identity in m_varItems.
     */
    public void setFocusedVar(SODAVar var) {
        if (var.getVariableRef().getDisplayStyle() == 10) {
            MicroGridItem grid = getExistGrid();
            if (grid != null) {
                grid.getRowVarItem(var);
            }
        } else {
            findVarItem(var);
        }
    }

    /**
     * Disable the navigation.
     */
    public void disableNavigation() {
        // Hide the menu
        MicroUtils.menuVisibility(false);
        // All menu commands are removed. enableNavigation adds them back using the same form flags
        // that onShow checks.
        removeAllCommands();

        if (m_form.showScreenNext()) {
            // The buttons exist only when the matching showScreen flag was true during onShow, so
            // the same checks guard them here.
            m_btnNext.disable();
        }

        if (m_form.showScreenBack()) {
            m_btnBack.disable();
        }

        // Disable interactivity
        Enumeration itr = m_varItems.elements();
        // Each variable item stops handling events, so input is ignored while a queued event or
        // dialog is pending.
        while (itr.hasMoreElements()) {
            MicroVarItem item = (MicroVarItem) itr.nextElement();
            item.disableEvent();
        }
    }

    /**
     * Enable the navigation.
     */
    public void enableNavigation() {
        // Shows the menu again and restores the commands, buttons and item events that
        // disableNavigation removed, using the same flags onShow used. cmdShowMenu never needs
        // restoring because it lives on the bar button, not in the command list.
        MicroUtils.menuVisibility(true);
        if (m_form.showMenuNext()) {
            addCommand(cmdNext);
        }
        if (m_form.showMenuBack()) {
            addCommand(cmdBack);
        }
        if (m_form.showMenu()) {
            addCommand(cmdQuit);
        }
        if (m_form.showFormSelector()) {
            addCommand(cmdFormSelector);
        }

        if (m_form.showScreenNext()) {
            m_btnNext.enable();
        }

        if (m_form.showScreenBack()) {
            m_btnBack.enable();
        }

        addCommand(cmdLanguage);

        // Enable interactivity
        Enumeration itr = m_varItems.elements();
        while (itr.hasMoreElements()) {
            MicroVarItem item = (MicroVarItem) itr.nextElement();
            item.enableEvent();
        }
    }

    /**
     * Stops any current editing to allow navigation.
     */
    private void stopEditing() {
        // The player is closed first, and the finally block sets the field to null even if close
        // throws, so a broken player is never reused.
        if (m_player != null) {
            try {
                m_player.close();
            } catch (IOException ioe) {
                SODALogger.logError("Error stoping media player", ioe);
            } finally {
                m_player = null;
            }
        }
        // Check if a text field is focused.
        Item item = UiAccess.getFocusedItem(this);
        // A focused text field gets itemStateChanged, so its pending text is written to the
        // variable before validation runs.
        if (item != null && UiAccess.cast(item) instanceof MicroTextField) {
            MicroVarItem varItem = findVarItem(item);
            if (varItem != null) {
                varItem.itemStateChanged(item);
            }
        }

        Enumeration iter = m_varItems.elements();
        while (iter.hasMoreElements()) {
            MicroVarItem varItem = (MicroVarItem) iter.nextElement();
            // Each variable item's listener is stopped before the screen is left or a dialog is
            // shown.
            varItem.stopListener();
        }
    }

    /**
     * Returns the SODAVarItem for the specified CustomItem or null if it is not present on the form as a Var Item.
     *
     * @param item the Item.
     * @return the VarItem associated with the CustomItem.
     */
    public MicroVarItem findVarItem(Item item) {
        // Returns the first variable item whose isVarItem accepts the given UI item, or null when
        // none of them owns it.
        Enumeration iter = m_varItems.elements();
        MicroVarItem varItem;
        while (iter.hasMoreElements()) {
            varItem = (MicroVarItem) iter.nextElement();
            if (varItem.isVarItem(item)) {
                return varItem;
            }
        }
        return null;
    }

    /**
     * Compares by reference, so only the exact SODAVar instance the item was built with matches.
     */
    public MicroVarItem findVarItem(SODAVar var) {
        Enumeration iter = m_varItems.elements();
        MicroVarItem varItem;
        while (iter.hasMoreElements()) {
            varItem = (MicroVarItem) iter.nextElement();
            if (varItem.getVar() == var) {
                return varItem;
            }
        }
        return null;
    }

    public void commandAction(Command command, Item item) {
        if (command == cmdPlay) {
            // The item that fired the command selects its component from the map. The component
            // type then chooses audio or video playback.
            FormComponent component = (FormComponent) m_formMultiMediaButtons.get(item);
            if (component.getComponentType() == 3) {
                int fileID = ((AudioComponent) component).getFileID();
                try {
                    ProjectFile projectFile = getClientContext().getClientEngine().getProjectUI().getProjectFile(fileID);
                    ClientFileConnection file = getClientContext().getClientDataSource().openProjectFile(projectFile, false);
                    MediaPlayer player = getMediaPlayer();
                    // Audio is played with the MIME type audio/mpeg, using the shared player from
                    // getMediaPlayer.
                    player.setMedia(file, "audio/mpeg");
                    player.play();
                    ((AndroidMidlet) getClientContext()).getBackgroundAudioRecorder().setKeepRecord(true);
                    // The file connection is closed right after playback starts. Any exception
                    // along the way is only logged, with nothing shown to the user.
                    file.close();
                } catch (Exception e) {
                    SODALogger.logError("Error playing audio file", e); /*NonNLS*/
                }
            }
            if (component.getComponentType() == 5) {
                int fileID = ((VideoComponent) component).getFileID();
                try {
                    ProjectFile projectFile = getClientContext().getClientEngine().getProjectUI().getProjectFile(fileID);
                    ClientFileConnection file = getClientContext().getClientDataSource().openProjectFile(projectFile, false);
                    MediaPlayer player = getMediaPlayer();
                    // Video goes through the same player with video/mpeg, and failures are handled
                    // the same way as for audio.
                    player.setMedia(file, "video/mpeg");
                    player.play();
                    ((AndroidMidlet) getClientContext()).getBackgroundAudioRecorder().setKeepRecord(true);
                    file.close();
                } catch (Exception e) {
                    SODALogger.logError("Error playing video file", e); /*NonNLS*/
                }
            }
        } else if (command == cmdViewPhoto) {
            FormComponent component = (FormComponent) m_formMultiMediaButtons.get(item);
            if (component.getComponentType() == 4) {
                int fileID = ((ImageComponent) component).getFileID();
                try {
                    ProjectFile projectFile = getClientContext().getClientEngine().getProjectUI().getProjectFile(fileID);
                    // The project file's URL is turned into a local path and passed to the image
                    // viewer activity as the "file.path" extra.
                    String path = AndroidDataSource.getAndroidFilePath(((AndroidDataSource) getClientContext().getClientDataSource()).fileURL(projectFile));
                    Intent intent = new Intent(((AndroidMidlet) getClientContext()).getMidletBridge(), AndroidImageViewerActivity.class);
                    intent.putExtra("file.path", path);
                    ((AndroidMidlet) getClientContext()).getMidletBridge().startActivity(intent);
                } catch (Exception e) {
                    SODALogger.logError("Error view photo file in backcheck", e); /*NonNLS*/
                }
            }
        } else {
            // Any other item command is forwarded to the listener registered on this screen, which
            // onShow sets to this form. Bar button commands such as Next and Back therefore reach
            // commandAction(Command, Displayable).
            UiAccess.cast(UiAccess.getCommandListener(this)).commandAction(command, this);
        }
    }

    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        // The result is stored so that the matching key release knows whether the press was
        // already consumed.
        keyPressedHandled = super.handleKeyPressed(keyCode, gameAction);
        return keyPressedHandled;
    }

    /**
     * Runs its own fallback only when neither press nor release was handled and the key is not a
     * soft key. If either was handled, it returns true without doing anything else.
     */
    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        boolean result = true;
        boolean handled = super.handleKeyReleased(keyCode, gameAction);
        if (!keyPressedHandled && !handled) {
            if (!UiAccess.isSoftKey(keyCode, gameAction, this)) {
                // fire keyPressed events on buttons if a soft button is not being used.
                int index = UiAccess.getFocusedIndex(this);
                Item currentItem = UiAccess.getFocusedItem(this);

                boolean isMenuActionKey = false;
                // Key codes 42 and 35 are the '*' and '#' characters. They act as shortcuts only
                // when a text field does not have focus, so typing those characters still works.
                if (!(currentItem instanceof MicroTextField) && (keyCode == 42 || keyCode == 35)) {
                    isMenuActionKey = true;
                }
                // macro the *
                if (isMenuActionKey && keyCode == 42 && (m_form.showMenuBack() || m_form.showScreenBack())) {
                    // '*' triggers Back only when the form shows Back in the menu or on screen.
                    // '#' triggers Next under the same rule for Next.
                    UiAccess.handleCommand(this, UiAccess.cast(cmdBack));
                } // macro the #
                else if (isMenuActionKey && keyCode == 35 && (m_form.showMenuNext() || m_form.showScreenNext())) {
                    UiAccess.handleCommand(this, UiAccess.cast(cmdNext));
                } else if (!(currentItem instanceof StringItem)) {
                    result = handled;
                } else if (index < size() - 1) {
                    boolean stop = false;
                    // Propagate keys to the next active item
                    while (index < size() && !stop) {
                        Item item = get(index);
                        index++;
                        MicroVarItem varItem = findVarItem(item);
                        if (varItem != null) {
                            // Check to activate this field
                            Item focusItem = varItem.getInputItem();
                            if (focusItem != null) {
                                UiAccess.focus(this, focusItem);
                                handled = UiAccess.handleKeyPressed(focusItem, keyCode, gameAction);
                                if (!handled) {
                                    handled = UiAccess.handleKeyReleased(focusItem, keyCode, gameAction);
                                }
                            }
                            stop = true;
                        }
                    }
                    return handled;
                } else {
                    result = handled;
                }
            } else {
                result = handled;
            }
        }

        return result;
    }

    // methods that work with media stored in the project file
    public Image loadProjectImage(int fileID) throws IOException {
        // File ID 0 returns null. Otherwise the scaled image is served from the cache or loaded,
        // scaled with the screen DPI and 1.5, and cached. The stream and connection are closed in
        // finally, so a failed decode leaves nothing cached and nothing open.
        Image image = null;
        if (fileID != 0) {
            image = (Image) m_imageCache.get(new Integer(fileID));
            if (image == null) {
                ClientDataSource dataSource = getClientContext().getClientDataSource();
                ProjectFile file = getClientContext().getClientEngine().getProjectUI().getProjectFile(fileID);
                ClientFileConnection fconn = dataSource.openProjectFile(file, false);
                InputStream in = fconn.openInputStream();
                try {
                    image = Image.createImage(in);
                    image = ImageUtils.scaleUserImageForDpi(image, getMicroClientDevice().getScreenDPI(), 1.5f);
                    m_imageCache.put(new Integer(fileID), image);
                } finally {
                    in.close();
                    fconn.close();
                }
            }
        }
        return image;
    }

    public MediaPlayer getMediaPlayer() {
        // Created only when first needed. The instance is reused until stopEditing closes it.
        if (m_player == null) {
            m_player = new AndroidMediaPlayer();
        }
        return m_player;
    }

    /**
     * The first audio item that is still recording triggers the GUI's audio-recording validation
     * error and returns true. Callers then re-enable navigation without doing anything else.
     */
    private boolean checkAudioIsCapturing() {
        if (m_audioVarItems != null) {
            for (int i = 0; i < m_audioVarItems.size(); i++) {
                AndroidAudioVarItem audioVarItem = (AndroidAudioVarItem) m_audioVarItems.elementAt(i);
                if (audioVarItem.isCapturing()) {
                    ((MicroClientGUI) (getClientContext().getClientGUI())).displayValidationErrorAudioRecording();
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isContainMediaCapture() {
        return m_isContainMediaCapture;
    }

    /**
     * Nothing happens while the form is auto-advancing. The menu command only opens the menu. Any
     * other command first stops editing and disables navigation, and each branch below turns
     * navigation back on, either directly or from the queued event's onFinish.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (!m_form.IsAutoAdvanceProcessing()) {
            if (command == this.cmdShowMenu) {
                AndroidMidlet.showMenu();
            } else {
                stopEditing();
                disableNavigation();

                if (command == cmdNext) {
                    try {
                        // Next goes ahead only when no audio is recording and the form validates.
                        // In every other case, including an IOException, navigation is re-enabled
                        // at once.
                        if (!checkAudioIsCapturing() && m_form.validate()) {
                            getClientContext().getClientEngine().resetLastEditedTime();
                            // To prevent moving too quickly.
                            if ((System.currentTimeMillis() - m_lastNextQueuedTime) > 2000) {
                                if (m_isContainMediaCapture && !getClientContext().getClientEngine().isDemoTask()) {
                                    getClientContext().getClientEngine().getResponse();
                                }
                                // The NextEvent's listener re-enables navigation when the event
                                // finishes. The timestamp is taken after queuing.
                                getClientContext().getClientEngine().queueEvent(new NextEvent(new FormEvent.FormEventListener() {
                                    public void onFinish() {
                                        enableNavigation();
                                    }
                                }));
                                m_lastNextQueuedTime = System.currentTimeMillis();
                            } else {
                                enableNavigation();
                            }
                        } else {
                            enableNavigation();
                        }
                    } catch (IOException e) {
                        SODALogger.logError("Failed to validate form", e); /*NonNLS*/
                        enableNavigation();
                    }
                }
                // This is a separate if, not part of the else chain, so after a Next the remaining
                // comparisons still run and all of them fail. Opening the form selector needs the
                // same audio and validation checks as Next, and also disables the engine timeout.
                if (command == cmdFormSelector) {
                    try {
                        if (!checkAudioIsCapturing() && m_form.validate()) {
                            getClientContext().getClientEngine().disableTimeout();
                            getMicroClientGUI().display(new MicroFormSelector(getClientContext(), this));
                            enableNavigation();
                        } else {
                            enableNavigation();
                        }
                    } catch (IOException e) {
                        SODALogger.logError("Failed to validate form", e); /*NonNLS*/
                        enableNavigation();
                    }
                } else if (command == cmdBack) {
                    if (!checkAudioIsCapturing()) {
                        getClientContext().getClientEngine().resetLastEditedTime();
                        getClientContext().getClientEngine().queueEvent(new BackEvent(new FormEvent.FormEventListener() {

                            public void onFinish() {
                                enableNavigation();
                            }
                        }));
                    } else {
                        enableNavigation();
                    }
                } else if (command == cmdLanguage) {
                    // The language screen is shown with this form as its parent, and navigation is
                    // restored straight away.
                    if (!checkAudioIsCapturing()) {
                        MicroFormProjectLanguage languages = new MicroFormProjectLanguage(getClientContext(), this);
                        getMicroClientGUI().display(languages);
                        enableNavigation();
                    } else {
                        enableNavigation();
                    }
                } else if (command == cmdQuit) {
                    if (!checkAudioIsCapturing()) {

                        getClientContext().getClientEngine().resetLastEditedTime();

                        Response response = getClientContext().getClientEngine().getResponse();
                        // When the response belongs to the device's demo task it is discarded
                        // straight away, with no password and no quit menu.
                        if (response.getTaskID() == getMicroClientDevice().getDemoTaskID()) {
                            getClientContext().getClientEngine().queueEvent(new DiscardResponseEvent(1));
                        } else {
                            // If this task has a quit password
                            try {
                                // A non-null per-project quit password shows a modal text box. A
                                // matching entry opens the quit menu, a wrong non-empty entry
                                // shows an error, and an empty entry or any other command just
                                // closes the modal. An IOException is swallowed.
                                String quitPassword = getClientContext().getClientDevice().getQuitPassword(response.getProjectID());
                                if (quitPassword != null) {
                                    MicroFormTextBox input = new MicroFormTextBox(getClientContext(), Locale.get(215), "");
                                    showModal(input, new CommandListener() {

                                        public void commandAction(Command command, Displayable displayable) {
                                            MicroFormTextBox input = (MicroFormTextBox) displayable;
                                            String pw = input.getText();
                                            hideModal();

                                            if (command == input.getCmdOk()) {
                                                // check password
                                                if (quitPassword.equals(pw)) {
                                                    displayQuitMenu();
                                                } // show error message
                                                else if (pw.length() > 0) {
                                                    MicroFormMessage error = new MicroFormMessage(getClientContext(), Locale.get(214), 1);
                                                    getMicroClientGUI().displayMessage(error, null);
                                                }
                                            }

                                        }
                                    });
                                } else {
                                    displayQuitMenu();
                                }
                            } catch (IOException e) {
                            }
                            // Runs as soon as the password box or quit menu is shown, not after
                            // the user answers.
                            enableNavigation();
                        }
                    } else {
                        enableNavigation();
                    }
                }
            }
        }
    }

    /**
     * Builds up to four quit options. optionIndices maps each fixed slot to its position among the
     * enabled options, with -100 marking a disabled slot so it never matches. For example, if
     * slots 1 and 3 are enabled but slot 2 is not, the indices are {0,-100,1,2}, and choosing 1
     * selects slot 2.
     */
    private void displayQuitMenu() {
        int[] optionIndices = new int[]{-100, -100, -100, -100};
        String[] options = {null, null, null, null};
        int visibleCount = 0;
        if (getClientContext().getClientDevice().isQuitMenuEnabled(1)) {
            optionIndices[0] = visibleCount;
            options[0] = Locale.get(96);

            visibleCount++;
        }
        if (getClientContext().getClientDevice().isQuitMenuEnabled(2)) {
            optionIndices[1] = visibleCount;
            options[1] = Locale.get(97);

            visibleCount++;
        }
        if (getClientContext().getClientDevice().isQuitMenuEnabled(3)) {
            optionIndices[2] = visibleCount;
            options[2] = Locale.get(86);

            visibleCount++;
        }

        // The last slot is always enabled and takes the next free position.
        optionIndices[3] = visibleCount;
        options[3] = Locale.get(188);

        // Captured so the nested dialog listeners can pass this form to menuVisibilityController.
        final MicroFormQuestion question = this;
        final MicroFormDialog dialog = new MicroFormDialog(getClientContext(), Locale.get(176), options, 2, 0);
        getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener() {

            public void onSelected(int option) {
                disableNavigation();
                // The first two slots queue SaveResponseEvent with 1 and 4 as the first argument.
                // Navigation was just disabled and is not re-enabled here.
                if (option == optionIndices[0]) {
                    getClientContext().getClientEngine().queueEvent(new SaveResponseEvent(1, 1, true));
                } else if (option == optionIndices[1]) {
                    getClientContext().getClientEngine().queueEvent(new SaveResponseEvent(4, 1, true));
                } else if (option == optionIndices[2]) {
                    getClientContext().getClientEngine().resetLastEditedTime();
                    String[] options = {Locale.get(181), Locale.get(183), Locale.get(188)};
                    MicroFormDialog dialog = new MicroFormDialog(getClientContext(), Locale.get(180), options, 2, 0);
                    getMicroClientGUI().displayDialog(dialog, new MicroClientGUI.DialogListener() {

                        public void onSelected(int option) {
                            disableNavigation();
                            boolean blockNavigation = false;
                            if (option == 1) {
                                getClientContext().getClientEngine().queueEvent(new DiscardResponseEvent(1));
                                blockNavigation = true;
                            } else {
                                MicroUtils.menuVisibilityController((AndroidMidlet) getMicroClientGUI().getMIDlet(), question);
                            }
                            if (m_webViewItem != null) {
                                m_webViewItem.reloadView();
                            }
                            if (!blockNavigation) {
                                enableNavigation();
                            }
                        }
                    });
                    // Runs immediately after the second dialog is shown. That dialog's own
                    // listener disables navigation again when the user picks an option.
                    enableNavigation();
                } else {
                    // The last slot, or any unmatched option, restores the menu and reloads a web
                    // view if there is one.
                    MicroUtils.menuVisibilityController((AndroidMidlet) getMicroClientGUI().getMIDlet(), question);
                    if (m_webViewItem != null) {
                        m_webViewItem.reloadView();
                    }
                    enableNavigation();
                }
            }
        });
    }

    public void reloadNativeView() {
        // Only web-view forms have a native view to reload. Other forms do nothing here.
        if (m_webViewItem != null) {
            m_webViewItem.reloadView();
        }
    }

    /**
     * This form saves no state: getState returns null and setState ignores its input.
     */
    public byte[] getState() throws IOException {
        return null;
    }

    public void setState(byte[] state) throws IOException {
    }

    // SODAUpdatableForm Implementation
    /**
     * Update form with update on form state.
     *
     * @param type type of form update.
     * @param params miscellaneous parameters.
     */
    public void updateForm(int type, final Vector params) {
        // Types 1 and 2 show modal messages. Type 3 shows the project-update notice, and type 4
        // signals that the update has finished. Types 3 and 4 use the two volatile flags, so
        // whichever of the user's confirmation and the finished update comes second performs the
        // save and reopen.
        switch (type) {
            case 1: // application update
                final MicroFormMessage infoUpdateApp = new MicroFormMessage(getClientContext(), "New Application update found. Please update SODA.", 0);
                ((MicroClientGUI) (getClientContext().getClientGUI())).displayModally(infoUpdateApp);
                break;
            case 2: // sync check
                final MicroFormMessage infoSyncCheck = new MicroFormMessage(getClientContext(), Locale.get(123), 0);
                // The modal ID tags this message as the sync-check notice.
                infoSyncCheck.setModalID("synccheck");
                ((MicroClientGUI) (getClientContext().getClientGUI())).displayModally(infoSyncCheck);
                break;
            case 3: // project update found
                // The notice appears only when the update concerns the project that is currently
                // open.
                if (getClientContext().getBackgroundProjectUpdater().isCurrentOpenedProject()) {
                    final MicroFormMessage info = new MicroFormMessage(getClientContext(), Locale.get(124), 0);
                    info.setModalID("ProjectUpdate");
                    ((MicroClientGUI) (getClientContext().getClientGUI())).displayMessage(info, new MicroClientGUI.MessageListener() {

                        // Marks the update as confirmed and closes the modal. If the update has
                        // already finished, the task is reloaded from the device task list, a save
                        // and then a reopen are queued in that order, and the finished flag is
                        // cleared. Otherwise a wait message stays up until the type 4 notice
                        // arrives.
                        public void onClose() {
                            m_isUserConfirmedUpgradeProject = true;
                            getClientContext().getClientGUI().getCurrentDisplay().hideModal();
                            if (m_isUpgradeFinishedBeforeUserConfirm) {
                                Response currentResponse = getClientContext().getClientEngine().getResponse();
                                Task currentTask = getClientContext().getClientEngine().getTask();

                                Task updatedTask = null;
                                try {
                                    TaskList taskList = getClientContext().getClientDevice().getTasks();
                                    updatedTask = taskList.getTask(currentTask.getTaskID());
                                } catch (IOException ex) {
                                    SODALogger.logError("Failed to update task while update project", ex); /*NonNLS*/
                                }

                                getClientContext().getClientEngine().queueEvent(new SaveResponseEvent(1, 1, true));
                                getClientContext().getClientEngine().queueEvent(new OpenResponseEvent(updatedTask, currentResponse));
                                m_isUpgradeFinishedBeforeUserConfirm = false;
                            } else {
                                getClientContext().getClientGUI().displayWaitMessage(Locale.get(289) + "...");
                            }
                        }
                    });
                }
                break;
            case 4: // project update finished
                // If the user has already confirmed, the save and reopen are queued now and the
                // confirmation flag is cleared. Otherwise only the finished flag is set, and the
                // user's later confirmation does the work.
                if (m_isUserConfirmedUpgradeProject) {
                    Response currentResponse = getClientContext().getClientEngine().getResponse();
                    Task currentTask = getClientContext().getClientEngine().getTask();

                    Task updatedTask = null;
                    try {
                        TaskList taskList = getClientContext().getClientDevice().getTasks();
                        updatedTask = taskList.getTask(currentTask.getTaskID());
                    } catch (IOException ex) {
                        SODALogger.logError("Failed to update task while update project", ex); /*NonNLS*/
                    }

                    // The save is queued before the reopen, so the response is saved before it is
                    // opened again under the updated task.
                    getClientContext().getClientEngine().queueEvent(new SaveResponseEvent(1, 1, true));
                    getClientContext().getClientEngine().queueEvent(new OpenResponseEvent(updatedTask, currentResponse));
                    m_isUserConfirmedUpgradeProject = false;
                } else {
                    m_isUpgradeFinishedBeforeUserConfirm = true;
                }
                break;
        }
    }

    public String getFormIdentifier() {
        // Always the fixed IDENTIFIER constant, the same for every question form.
        return IDENTIFIER;
    }
}
