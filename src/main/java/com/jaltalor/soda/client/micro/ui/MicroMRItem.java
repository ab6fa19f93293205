package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.items.ItemFactory;
import com.jaltalor.soda.client.items.SectionBuilder;
import com.jaltalor.soda.client.micro.MicroFormQuestion;
import com.jaltalor.soda.common.GeneralUtils;
import com.jaltalor.soda.common.project.VariableDefinition;
import com.jaltalor.soda.common.response.Variable;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.Spacer;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MicroMRItem {

    /**
     * Reference to the variable loaded
     */
    private SODAVar m_var;
    /**
     * m_type is never read or written in this class.
     */
    private int m_type;

    private MicroFormQuestion m_form;
    private Container m_container;

    /**
     * Reference to client Context
     */
    private ClientContext m_context;
    private Vector m_items;

    /**
     * Creates new MROrder Item
     *
     * @param context client context
     * @param var reference to the variable
     */
    public MicroMRItem(ClientContext context, SODAVar var) {

        /**
         * Save variable and context
         */
        m_var = var;
        m_context = context;

        /**
         * Create vector of items
         */
        m_items = new Vector();
    }

    /**
     * This is used to add the item to the section
     *
     * @param form    current section which the item is added to
     * @param builder participating in
     */
    public void addToSection(MicroFormQuestion form, SectionBuilder builder) {

        /**
         * Set the form
         */
        m_form = form;

        /**
         * Clear items
         */
        m_items = new Vector();

        /**
         * Create order container
         */
        Container newCon = new Container(false);
        m_container = newCon;

        /**
         * Add Container to section
         */
        builder.addItem(ItemFactory.createSingleCustomDefaultItem(m_container));

    }

    /**
     * Appends an item to be rendered
     */
    public void append(IMRVarType item) {

        // Items are only collected here; they are rendered in applyDisplayOrder.
        m_items.addElement(item);

    }

    /**
     * Applies the display order to the items
     *
     * @throws IOException if unable to apply the items
     */
    public void applyDisplayOrder()
            throws IOException {
        /**
         * Apply display order (1 = randomize, 2 = rotate)
         */
        int orderType = m_var.getVariableRef().getDisplayOrder();
        if (orderType == 1 ||
                orderType == 2) {

            /**
             * Get appropriate seed Variable
             */
            int seedVID = m_var.getVariableRef().getDisplayOrderVariableID();
            Variable seedVar = null;
            // The seed logic matches MicroGridItem: an ID of zero means there is no seed variable.
            if (seedVID != 0) {
                VariableDefinition seedVarDef = m_context.getClientEngine().getProjectVariables().getVariableDefinition(seedVID);
                seedVar = m_context.getClientEngine().getVariables().getVariable(seedVarDef, m_context.getClientEngine().getVarIndex());
            }

            /**
             * Do randomization
             */
            if (orderType == 1) {

                /**
                 * We randomize the items
                 */
                int seed = m_context.getClientEngine().getResponse().getClientID() *
                        m_var.getVariableID() *
                        m_context.getClientEngine().getVarIndex() *
                        m_context.getClientDevice().getDeviceCertificate().hashCode();

                /**
                 * Apply seed variable (integer or real)
                 */
                if (seedVar != null && seedVar.getType() == 4) {
                    seed = seedVar.asInt();
                } else if (seedVar != null && seedVar.getType() == 1) {
                    seed = (int) seedVar.asDouble();
                }

                /**
                 * Apply randomization
                 */
                GeneralUtils.randomize(m_items, seed, 0, m_items.size() - 1);

            } else if (orderType == 2) {

                /**
                 * We rotate the items
                 */
                int seed = m_context.getClientEngine().getResponse().getClientID();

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
                GeneralUtils.rotate(m_items, seed, 0, m_items.size() - 1);
            }
        }
        /**
         * Render items
         */
        Enumeration iter = m_items.elements();
        while (iter.hasMoreElements()) {

            /**
             * Add separator if not first
             */
            if (m_container.size() > 0) {
                // The check uses the container size, so a separator goes between items and never
                // before the first.
                addHorizontalSeparator();
            }

            /**
             * Add item
             */
            IMRVarType item = (IMRVarType) iter.nextElement();
            // Calling applyDisplayOrder again adds every item a second time.
            item.addToMR(m_form, m_container);
        }
    }

    /**
     * Adds a horizontal separator to the container
     */
    private void addHorizontalSeparator() {

        /**
         * Create spacer as a line separator
         */
        Spacer separator = new Spacer(0, 1);

        /**
         * Update the style (attribute 226 is the width)
         */
        Style style = new Style(StyleSheet.sectionhorizontalseparatorStyle);
        // The separator spans 90% of the width.
        style.addAttribute(226, new Dimension(90, true));
        separator.setStyle(style);
        m_container.add(separator);
    }


}
