package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.MultipleCustomItem;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.response.Variable;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StyleSheet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Micro Grid Question
 *
 */
public class MicroGridItem extends MicroVarItem {

    /**
     * Rows of the grid.
     * The rows are items of either a SET variable or a CATEGORY Variable
     */
    private Vector m_rows;

    /**
     * Filled once per addToSection; each row later places its own choice group inside m_container.
     */
    private MultipleCustomItem m_gridItem;

    private MicroFormQuestion m_form;
    private Container m_container;

    /**
     * Creates new Question Item
     *
     * @param context client context
     * @param var reference to the variable
     */
    public MicroGridItem(ClientContext context, SODAVar var) {
        super(context,var);
    }

    /**
     * This is used to add the item to the section. The grid header is
     * added to the grid container and the grid is added to the builder.
     *
     * @param form current section which the item is added to
     * @param builder receiving the grid item
     */
    @Override
    public void addToSection(MicroFormQuestion form, SectionBuilder builder) {

        /**
         * Set the form
         */
        m_form = form;

        /**
         * Create the grid item
         */
        m_gridItem = ItemFactory.createMultipleCustomItem();

        /**
         * Initialize rows list
         */
        m_rows = new Vector();

        /**
         * Create grid container
         */
        Container newCon = new Container(false, StyleSheet.gridcontainerStyle);
        // Kept because rows are only rendered into it later, by applyDisplayOrder.
        m_container = newCon;

        /**
         * Create the grid header
         */
        MicroGridHeader header = new MicroGridHeader(getClientContext(), m_var);
        // The header goes in before any row, so it always renders as the first line of the grid.
        header.append(form, m_container);

        /**
         * Add container to main grid
         */
        m_gridItem.addChild(ItemFactory.createSingleCustomDefaultItem(m_container));

        /**
         * Add Grid Item to build
         */
        builder.addItem(ItemFactory.createSingleCustomItem(m_gridItem.getRoot()));

    }

    /**
     * Appends a row for a category variable
     */
    public void appendCatRow(SODAVar var) {
        MicroGridRow row = new MicroGridCatRow(getClientContext(), var);
        // Rows are only collected here; nothing is drawn until applyDisplayOrder, so these calls
        // must come after addToSection and before that.
        m_rows.addElement(row);
    }

    /**
     * Appends a row for a set variable
     */
    public void appendSetRow(SODAVar var) {
        MicroGridRow row = new MicroGridSetRow(getClientContext(), var);
        m_rows.addElement(row);
    }

    /**
     * Gets the row item corresponding to the variable
     *
     * @param var of interest
     * @return row item of interest
     */
    public Item getRowVarItem(SODAVar var) {
        Item rowItem;

        // Find Item of interest
        Enumeration iter = m_rows.elements();
        while (iter.hasMoreElements()) {
            MicroGridRow row = (MicroGridRow) iter.nextElement();
            // A row matches only when both the variable ID and the index agree, because one ID can
            // appear in several rows with different indexes.
            if (row.getVar().getVariableID() == var.getVariableID() &&
                    row.getVar().getIndex() == var.getIndex()) {
                rowItem = row.getRowItem();
                return rowItem;

            }
        }

        // Not found
        rowItem = null;
        // Returns null when no row matches, including when no row has been appended.
        return rowItem;
    }

    /**
     * Applies the display order to the items
     *
     * @throws IOException on error in display order random number
     */
    public void applyDisplayOrder()
            throws IOException {
        /**
         * Apply display order (1 = randomize, 2 = rotate)
         */
        int orderType = getVar().getVariableRef().getDisplayOrder();
        // Any other order type keeps the rows in the order they were appended.
        if (orderType == 1 ||
                orderType == 2) {


            /**
             * Get appropriate seed Variable
             */
            int seedVID = getVar().getVariableRef().getDisplayOrderVariableID();
            Variable seedVar = null;
            // An ID of zero means there is no seed variable, so the computed seed is used.
            if (seedVID != 0) {
                VariableDefinition seedVarDef = getClientContext().getClientEngine().getProjectVariables().getVariableDefinition(seedVID);
                seedVar = getClientContext().getClientEngine().getVariables().getVariable(seedVarDef, getClientContext().getClientEngine().getVarIndex());
            }

            /**
             * Do randomization
             */
            if (orderType == 1) {

                /**
                 * We randomize the items
                 */
                int seed = getClientContext().getClientEngine().getResponse().getClientID() *
                        getVar().getVariableID() *
                        getClientContext().getClientEngine().getVarIndex() *
                        getClientContext().getClientDevice().getDeviceCertificate().hashCode();

                /**
                 * Apply seed variable (integer or real)
                 */
                if (seedVar != null && seedVar.getType() == 4) {
                    // A seed variable of type 4 or type 1 replaces the computed seed; any other
                    // type is ignored.
                    seed = seedVar.asInt();
                } else if (seedVar != null && seedVar.getType() == 1) {
                    // Casting a real value to int drops the fraction, so 3.9 and 3.1 give the same
                    // order.
                    seed = (int) seedVar.asDouble();
                }

                /**
                 * Apply randomization
                 */
                GeneralUtils.randomize(m_rows, seed, 0, m_rows.size() - 1);

            } else if (orderType == 2) {

                /**
                 * We rotate the items
                 */
                int seed = getClientContext().getClientEngine().getResponse().getClientID();

                /**
                 * Apply seed variable (integer or real)
                 */
                if (seedVar != null && seedVar.getType() == 4) {
                    seed = seedVar.asInt();
                } else if (seedVar != null && seedVar.getType() == 1) {
                    seed = (int) seedVar.asDouble();
                }

                /**
                 * Apply rotation
                 */
                GeneralUtils.rotate(m_rows, seed, 0, m_rows.size() - 1);
            }
        }
        /**
         * Render items
         */
        Enumeration iter = m_rows.elements();
        // Rows are rendered here in their final order. Calling this a second time appends every
        // row again.
        while (iter.hasMoreElements()) {
            MicroGridRow row = (MicroGridRow) iter.nextElement();
            row.append(m_form, m_container);

        }

    }

    /**
     * This method is used to check if the Item is associated with a variable
     *
     * @return true if he item is associated with a variable
     */
    @Override
    public boolean isVarItem(Item item) {
        // The grid itself binds no value; the rows own their variables.
        return false;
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

        /**
         * Registers for row items
         */
        Enumeration iter = m_rows.elements();
        while (iter.hasMoreElements()) {
            MicroGridRow row = (MicroGridRow) iter.nextElement();
            row.enableEvent();

        }

    }

    /**
     * Disables event listener on this component
     */
    @Override
    public void disableEvent() {

        /**
         * Removes unregisters for row items
         */
        Enumeration iter = m_rows.elements();
        while (iter.hasMoreElements()) {

            MicroGridRow row = (MicroGridRow) iter.nextElement();
            row.disableEvent();

        }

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
     * Receives event notifications for itemStateChanged on GridItem
     */
    @Override
    public void itemStateChanged(Item itm) {

        /**
         * We delegate item state change to the rows
         */
        Enumeration iter = m_rows.elements();
        // Every row gets the event, and each row decides for itself whether the item is its own.
        while (iter.hasMoreElements()) {
            MicroGridRow row = (MicroGridRow) iter.nextElement();
            row.itemStateChanged(itm);

        }
    }

}
