package com.jaltalor.soda.client.micro.ui;

import de.belrovo.polish.ui.Gauge;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.util.MathUtil;

public class MicroNumGauge extends Gauge {

    /**
     * Creates a new Gauge with a minimal value of zero.
     *
     * @param label    the label of the gauge
     * @param interactive true if the value can be set interactively
     * @param maxValue the maximal value of the Gauge
     * @param initialValue the initial value of the Gauge
     * @param style the style for this item
     */
    public MicroNumGauge(String label, boolean interactive, int maxValue, int initialValue, Style style) {

        super(label, interactive, 0, maxValue, initialValue, style);
    }

    /**
     * Creates a new Gauge.
     *
     * @param label    the label of the gauge
     * @param interactive true if the value can be set interactively
     * @param minValue the minimal value of the Gauge
     * @param maxValue the maximal value of the Gauge
     * @param initialValue the initial value of the Gauge
     * @param style the style for this item
     */
    public MicroNumGauge(String label, boolean interactive, int minValue, int maxValue,int initialValue, Style style) {

        super(label, interactive, minValue, maxValue, initialValue, style);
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

        boolean handled = super.handleKeyPressed(keyCode, gameAction);
        // Keys '0' to '9' set the value proportionally
        if ((!handled) && (keyCode >= 48 && keyCode <= 57)) {
            int keyNum = keyCode - 48;
            int max = getMaxValue();
            int value = keyNum;
            // For max 10 or less the digit becomes the value itself, so it may exceed max.
            if (max > 10) {
            // The division is integer division and happens before rounding, e.g. max 25 with key 3
            // gives 75 / 10 = 7.
            value = (int) MathUtil.round(max * keyNum / 10);
        }
             setValue(value);
            notifyStateChanged();
            handled = true;
        }
        return handled;
    }
}
