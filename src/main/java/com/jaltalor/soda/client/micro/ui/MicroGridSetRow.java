package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAItem;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.response.SetVariable;

import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

import java.util.Enumeration;

/**
 * Micro Grid Row is basically a SET variable
 *
 */
public class MicroGridSetRow extends MicroGridRow {

    private MicroMultiChoiceGroup m_choiceGroup;

    /**
     * Creates a new MicroGridSetRow
     *
     * @param context client context
     * @param var reference to the row variable
     */
    public MicroGridSetRow(ClientContext context, SODAVar var) {
        super(context, var);
    }

    /**
     * Not used for grid rows; see append(MicroFormQuestion, Container)
     *
     * @param form to build
     */
    @Override
    public void append(MicroFormQuestion form) {

    }

    /**
     * This is used to check if the Item is associated with a variable
     * The current implenetation will only return true for the choice group
     *
     * @return true if the item is the choice group of this row
     */
    @Override
    public boolean isVarItem(Item item) {
        // Compared by reference, so only this row's own choice group counts.
        return (item == m_choiceGroup);

    }

    /**
     * Checks if the display style of the category is a popup style
     *
     * @return true if the category data is to be shown in a popup
     */
    protected boolean isPopup() {

        /**
         * Check the display style
         */
        if (m_var.getVariableRef().getDisplayStyle() == 4) {
            return true;
        }

        /**
         * So far we are not popup
         * we return false
         */
        return false;
    }

    /**
     * Checks if the display order of the category is used to control the display
     * If the question has a filtered or autocomplete order then we use that
     *
     * @return true if the category data is to be filtered
     */
    protected boolean isFiltered() {

        /**
         * Check the display order (4 = auto complete, 5 = filter)
         */
        if (m_var.getVariableRef().getDisplayOrder() == 4
                || m_var.getVariableRef().getDisplayOrder() == 5) {
            return true;
        }

        /**
         * So far we are not filtered
         * we return false
         */
        return false;
    }


    /**
     * Receives an event notification by a variable
     */
    @Override
    public void notify(SODAVar var) {

    }

    /**
     * Receives commands on this item
     *
     * @param c   command
     * @param itm target item
     */
    @Override
    public void commandAction(Command c, Item itm) {

    }

    /**
     * Receives event notifications for the set choice group
     */
    @Override
    public void itemStateChanged(Item itm) {

        /**
         * We unregister as a listener.
         */
        m_var.removeObserver(this);

        /**
         * Get the current item focused
         */
        int focused = UiAccess.getFocusedIndex(m_choiceGroup);

        /**
         * Transfer the choice group state to the variable
         */
        try {

            /**
             * Create selected flags for update
             */
            boolean[] selected = new boolean[m_choiceGroup.size()];
            // The flags array must be sized to the current item count before it is filled.
            m_choiceGroup.getSelectedFlags(selected);


            /**
             * The value is transferred to the variable, which may update
             * the flags depending on whether an exclusive item has been selected
             */
            m_var.setValues(selected);

            /**
             * Update choice group as required
             */
            m_choiceGroup.setSelectedFlags(selected);

        } catch (Exception e) {
            // On failure the variable and the group may disagree. Focus is still restored and the
            // observer registered again below.
            System.out.println("Error updating set choice group " + e.getMessage());
        }

        /**
         * Restore focus on the item changed
         */
        UiAccess.focus(m_choiceGroup, focused);

        /**
         * We re register as a listener
         */
        m_var.addObserver(this);

    }

    /**
     * Utility function to set the choice group for the Grid Row
     *
     * @param form to be used
     * @param container to add the row to
     */
    @Override
    public void append(MicroFormQuestion form, Container container) {

        // Any failure shows an error entry in the group, which is created if needed and added to
        // the container.
        try {

            /**
             * Add row header
             */
            addRowHeader(form, container);

            /**
             * Create a new choice group that represents the category in a grid like format
             */
            m_choiceGroup = new MicroMultiChoiceGroup(null, true);


            /**
             * Register item state events
             */
            enableEvent();


            /**
             * Instantiate properly
             */
            SetVariable setVar = m_var.asSetVariable();

            // Get the items for the var
            Enumeration items = null;
            if (m_var.getVariableRef().getDisplayOrder() == 4 || m_var.getVariableRef().getDisplayOrder() == 5) {
                // For order types 4 and 5, the items come from the filtered list with an empty
                // filter text.
                items = m_var.getCategory().getFilteredItems("");
            } else {
                items = m_var.getCategory().getItems();
            }

            // Clear the item contents

            m_choiceGroup.deleteAll();


            /*
            * Display items
            */
            SODAItem item = null;


            /*
             * Set the selected flag index
             */
            int index = 0;
            while (items.hasMoreElements()) {
                // Get current item
                item = (SODAItem) items.nextElement();

                // Display a checkbox or radio button
                ChoiceItem citem = new ChoiceItem("",
                        null, 2, StyleSheet.exclusivegridchoiceitemStyle);
                // Exclusive items look like radio buttons but sit in a MULTIPLE group; exclusivity
                // is enforced by setValues in itemStateChanged.
                if (item.isExclusive()) {
                    citem.setSelectedImage(ImageUtils.loadIcon("icon_radiobutton_selected"));
                    citem.setPlainImage(ImageUtils.loadIcon("icon_radiobutton_unselected"));

                } else {
                    citem.setSelectedImage(ImageUtils.loadIcon("icon_checkbox_selected"));
                    citem.setPlainImage(ImageUtils.loadIcon("icon_checkbox_unselected"));
                }

                UiAccess.appendChoiceGroupItem(m_choiceGroup, citem);

                /*
                 * Get the value from the response if any
                 */
                m_choiceGroup.setSelectedIndex(index, setVar.selected(item.getValue()));

                /*
                 * Store the index on the item
                 */
                item.setIndex(index);

                /**
                 * Increament index
                 */
                index++;

            }

            /**
             * Update style so as to display with multiple columns
             */
            Style tempStyle = new Style(StyleSheet.exclusivegridchoicerowStyle);

            /**
             * Set the number of columns (attribute 4) to the index
             */
            tempStyle.addAttribute(4, new Integer(index));

            /**
             * Update Style
             */
            m_choiceGroup.setStyle(tempStyle);

            /**
             * Update header size based on number of columns
             */
            setRowHeaderSize(index);

            /**
             * Add choice group to container
             */
            container.add(m_choiceGroup);

        } catch (Exception e) {

            if (m_choiceGroup == null) {
                m_choiceGroup = new MicroMultiChoiceGroup(null, true);
            }

            // Add error message
            m_choiceGroup.append("Error displaying category", null);
            container.add(m_choiceGroup);
        }

    }

    /**
     * Gets the row item corresponding to the variable
     *
     * @return the row variable item
     */
    @Override
    public Item getRowItem() {
        return m_choiceGroup;
    }

    /**
     * This is the component with which the user will normally interact
     *
     * @return the UI component hat the user interacts with
     */
    @Override
    public Item getInputItem() {
        return null;

    }

    /**
     * Disables the event listener on the component.
     * This is used to temporarily prevent events
     */
    @Override
    public void stopListener() {

    }

    /**
     * Enables event listener on this component
     */
    @Override
    public void enableEvent() {

        // Register listeners
        UiAccess.setItemStateListener(m_choiceGroup, this);

    }

    /**
     * Disables event listener on this component
     */
    @Override
    public void disableEvent() {
        // Revoke listener
        UiAccess.setItemStateListener(m_choiceGroup, null);

    }

}
