package com.jaltalor.soda.client.micro.ui;

import com.jaltalor.soda.client.ClientContext;
import com.jaltalor.soda.client.SODAVar;
import com.jaltalor.soda.client.micro.ImageUtils;
import com.jaltalor.soda.client.micro.MicroFormQuestion;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Dimension;
import de.belrovo.polish.ui.ImageItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.StringItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

/**
 * Base class used by rows in a grid.
 */
public abstract class MicroGridRow extends MicroVarItem {

    /**
     * Row header item
     */
    protected Container rowHeaderItem;

    /**
     * Creates a new MicroGridRow
     *
     * @param context client context
     * @param var reference to the row variable
     */
    public MicroGridRow(ClientContext context, SODAVar var) {
        // The row header width depends on column count, which is only known after the row's
        // choices are built.
        super(context, var);
    }

    /**
     * Adds the header for the row
     *
     * @param form      to be used
     * @param container to add item to
     */
    protected void addRowHeader(MicroFormQuestion form, Container container) {

        /**
         * Row grid container
         */
        rowHeaderItem = new Container(false, StyleSheet.gridheaderitemStyle);

        /**
         * Header part constitutes of an image and string
         * We add the image
         */
        Image image = null;
        // An image ID of zero means no left image is shown.
        if (m_var.getVariableRef().getLeftImageID() != 0) {
            try {
                image = form.loadProjectImage(m_var.getVariableRef().getLeftImageID());
            } catch (Throwable e) {
                // Any failure while loading, including an Error, falls back to an error icon, so
                // the row still renders.
                image = ImageUtils.loadIcon("icon_error_picture");
            }
        }

        /**
         * Image item
         */
        ImageItem headerImage = new ImageItem("", image,
                ImageItem.LAYOUT_CENTER,
                null,
                StyleSheet.gridrowheaderimageStyle);
        /**
         * String item
         */
        String headerLabel = "";
        if (m_var.getLabel() != null) {
            headerLabel = m_var.getLabel();
        }

        /**
         * Wrap a bit if image is present
         */
        if (image != null) {
            // The extra line break keeps the label text apart from the image in the header.
            headerLabel = headerLabel + "\n ";

        }
        StringItem headerText = new StringItem(null, headerLabel, StringItem.PLAIN,
                StyleSheet.gridrowheadertextStyle);

        /**
         * Add it to row header
         */
        rowHeaderItem.add(headerImage);
        rowHeaderItem.add(headerText);

        /**
         * Add item to row
         */
        container.add(rowHeaderItem);

        /**
         * Add a small gap as a dummy to separate row header from first column item
         */
        StringItem gapDummy = new StringItem(null, "", StringItem.PLAIN, StyleSheet.girdcolumngapStyle);
        // The empty item only adds spacing through its style.
        container.add(gapDummy);

    }

    /**
     * Sets a fixed width on the row header when the row has few columns
     *
     * @param index number of columns in the row
     */
    protected void setRowHeaderSize(int index) {

        // Only rows with two or fewer columns get the fixed 40% header width; wider rows keep the
        // default style.
        if (index <= 2) {

            /**
             * Create style for temp header
             */
            Style tempHeaderStyle = new Style(StyleSheet.gridheaderitemStyle);

            /**
             * Set the width (attribute 226)
             */
            Dimension W = new Dimension(40, true);
            tempHeaderStyle.addAttribute(226, W);

            /**
             * Update Style
             */
            rowHeaderItem.setStyle(tempHeaderStyle);

        }

    }

    /**
     * Appends the row
     * This is a utility function that adds the row into the container
     *
     * @param form      to be used
     * @param container to append to
     */
    public abstract void append(MicroFormQuestion form, Container container);

    /**
     * Gets the row item corresponding to the variable
     *
     * @return the row variable item
     */
    public abstract Item getRowItem();


}
