package com.jaltalor.soda.client.micro.ui;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.ChoiceGroup;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;

public class MicroMultiChoiceGroup extends ChoiceGroup {


    /**
     * Creates a new multi-choice group
     *
     * @param label possible label
     */
    public MicroMultiChoiceGroup(String label) {
        // Both constructors build a MULTIPLE group; exGrid only describes the style and changes
        // nothing.
        super(label, ChoiceGroup.MULTIPLE, StyleSheet.defaultchoicegroupStyle);
    }

    /**
     * Creates a new multi-choice group
     *
     * @param label  possible label
     * @param exGrid If true this is an exclusive grid
     */
    public MicroMultiChoiceGroup(String label, boolean exGrid) {

        /**
         * Set based on style
         */
        super(label, ChoiceGroup.MULTIPLE, StyleSheet.exclusivegridchoicerowStyle);


    }

    /**
     * Is called when a key was pressed.
     *
     * @param keyCode the code of the pressed key (see Canvas)
     * @param gameAction the game action of the key or -1 when there is no game action for this key.
     * @return true when the key press has been animated or handled in another way
     */
    @Override
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        boolean handled = true;
        // Keys '1' to '9' toggle the corresponding option
        if ((this.choiceType == ChoiceGroup.MULTIPLE) && (keyCode >= 49) && (keyCode <= 57)) {
            int index = keyCode - 49; // index 0 is the first option
            // A digit with no matching option is still reported as handled.
            if (index < this.itemsList.size()) {
                this.setSelectedIndex(index, !this.isSelected(index));
                notifyStateChanged();
            }
        } else {
            handled = super.handleKeyPressed(keyCode, gameAction);
        }
        return handled;
    }

    /**
     * Is called when a key was released.
     *
     * @param keyCode the code of the released key (see Canvas)
     * @param gameAction the game action of the released key or -1 when there is no game action for this key.
     * @return true when the key release event has been animated or handled in another way
     */
    @Override
    protected boolean handleKeyReleased(int keyCode, int gameAction) {

        boolean handled = super.handleKeyReleased(keyCode, gameAction);
        if (this.choiceType == ChoiceGroup.MULTIPLE) {
            boolean isSelectionKey = getScreen().isGameActionFire(keyCode,	gameAction);
            if (isSelectionKey) {
                ChoiceItem choiceItem = (ChoiceItem) this.focusedItem;
                // The state change is reported only when the focused choice is now unselected.
                if (!choiceItem.isSelected) {
                    notifyStateChanged();
                }
            }
        }
        return handled;
    }

    public int append(String stringPart, Image imagePart, boolean exclusive) {
        return append(stringPart, imagePart, exclusive, null);
    }

    public int append(String stringPart, Image imagePart, boolean exclusive, Style elementStyle) {

        int result;
        if (exclusive) {
            // An exclusive entry is a radio-style ChoiceItem inside the multiple group.
            ChoiceItem item = new ChoiceItem(stringPart,imagePart,ChoiceGroup.EXCLUSIVE,elementStyle);
            result = super.append(item, elementStyle);
        } else {
            result = super.append(stringPart, imagePart, elementStyle);
        }
        return result;
    }


}
