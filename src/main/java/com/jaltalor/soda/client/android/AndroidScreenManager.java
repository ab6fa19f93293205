package com.jaltalor.soda.client.android;

import android.content.Context;
import android.util.DisplayMetrics;

import de.belrovo.polish.ui.Container;
import de.belrovo.polish.ui.Style;

/**
 * This is the screen manager in android to manage the screen size information.
 * All screen size changes will act through process of this class.
 *
 */
public class AndroidScreenManager{

    /**
     * Default Item Selection offsets as 20 on 160 Dpi devices
     */
    private static final int DEFAULT_ITEM_SELECT_OFFSET = 20;

    /**
     * Default Drag offsets as 0 on 160 Dpi devices
     */
    private static final int DEFAULT_DRAG_OFFSET = 0;

    /**
     * Item Selection offsets for devices with a density above 1.5
     */
    private static final int XHDPI_ITEM_SELECT_OFFSET = 28;

    /**
     * Items drag offsets for devices with a density above 1.5
     */
    private static final int XHDPI_DRAG_OFFSET = 8;

    /**
     * Defaults hold until initItemResizeAdjustment runs; the old-navigation-bar check reads this
     * suffix and the tablet flag.
     */
    private static String    s_iconAdjustSuffix = "~ldpi";
    private static int       s_statusBarHeight  = 19;
    private static boolean   s_isTablet         = false;

    /***
     * METHOD to Initialize and to make the scroll factors for release sliding, etc ....
     * @param ctx - context used to read the display metrics
     */
    public static void  initScrollFactors(Context ctx)
    {
        // get density factors etc
        DisplayMetrics     dm           = ctx.getResources().getDisplayMetrics();
        float dpi = dm.density;

        int itemSelect = DEFAULT_ITEM_SELECT_OFFSET;
        int dragOffset = DEFAULT_DRAG_OFFSET;
        // Densities above 1.5 use the larger offsets; 1.5 itself stays on the defaults.
        if (dpi > 1.5){
            itemSelect = XHDPI_ITEM_SELECT_OFFSET;
            dragOffset = XHDPI_DRAG_OFFSET;
        }

        // apply the values to polish - need to be adjusted for density
        Container.SetScrollItemSelectOffset((int)(itemSelect * dpi));
        // Offsets are scaled by density, e.g. density 2.0 gives an item select offset of 28 * 2 =
        // 56 px and a drag offset of 8 * 2 = 16 px; the cast truncates.
        Container.SetScrollDragOffset((int)(dragOffset * dpi));
      
    }

    /**
     * Reads the current metrics on each call, so the value follows rotation.
     */
    public static int getWidth(){
        DisplayMetrics dm = AndroidMidlet.getMidlet().getMidletBridge().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getHeight(){
        DisplayMetrics dm = AndroidMidlet.getMidlet().getMidletBridge().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static void  initItemResizeAdjustment(Context ctx)
    {
        // get density factors etc
        DisplayMetrics dm           = ctx.getResources().getDisplayMetrics();
        // DisplayMetrics.density is a scale factor such as 1.0 or 2.0, so the 200..240 range below
        // only matches unusually large values.
        float        adjust       =  dm.density;

        // first of all set image size adjustment prefix string (using adjust value)
        if (adjust >= 200 && adjust < 240){
            adjust = 240;
        }

        // Dividing by 0.75 scales up by a third, e.g. density 1.5 becomes 2.0, which selects
        // "~hdpi" and gives a status bar of 38 px.
        adjust = adjust / 0.75f; // this is needed to increase 33% of the size
        setIconAdjustmentSuffix(adjust);

        // work out if this is a tablet or a phone from display size and adjust factor to apply
        int widthInPixels = dm.widthPixels;
        int heighInPixels = dm.heightPixels;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        // Physical size from pixels and pixels per inch, e.g. 1080 px at 400 xdpi is 2.7 inches.
        float widthInInch = widthInPixels / xdpi;
        float heightInInch = heighInPixels / ydpi;
        double diagonalInInch = Math.sqrt(widthInInch*widthInInch + heightInInch* heightInInch);
        // Diagonals of 7 inches or more mark a tablet; every branch applies the same resize
        // factor, so only s_isTablet differs.
        if (diagonalInInch >= 10){
            // a 10" tablet
            Style.ANDROID_RESIZE_FACTOR = adjust;
            s_isTablet = true;
        } else if (diagonalInInch >= 7){
            // a 7" tablet ...
            Style.ANDROID_RESIZE_FACTOR = adjust;
            s_isTablet = true;
        } else {
            Style.ANDROID_RESIZE_FACTOR = adjust;
        }

        // Status bar height scales the base 19 px by the same adjusted factor.
        s_statusBarHeight = (int)(19 * adjust);
    }

    // return height of status bar in pixels
    public static int getStatusBarHeight(){
        return s_statusBarHeight;
    }

    public static String getIconAdjustmentSuffix(){
        return s_iconAdjustSuffix;
    }

    /**
     * Okay now we can work out which navigation image to use based on the image suffix.
     * Tablets always use the new navigation bar.
     * @return true if the old navigation bar should be used
     */
    public static boolean useOldNavigationBar(){
        // Only non-tablets whose suffix is "~ldpi" or "~mdpi" use the old bar.
        return !s_isTablet && (s_iconAdjustSuffix.equals("~ldpi") || s_iconAdjustSuffix.equals("~mdpi"));
    }

    /**
     * Ranges are half-open and contiguous from 0.9 upward; values below 0.9 and from 4.1 up both
     * fall to "~xxxhdpi".
     */
    private static void setIconAdjustmentSuffix(float adjust){
        if (adjust >= 0.9f  && adjust < 1.1f){
            s_iconAdjustSuffix = "~ldpi";
        } else if (adjust >= 1.1f  && adjust < 1.5f){
            s_iconAdjustSuffix = "~mdpi";
        } else if (adjust >= 1.5f  && adjust < 2.1f){
            s_iconAdjustSuffix = "~hdpi";
        } else if (adjust >= 2.1f && adjust < 2.8f){
            s_iconAdjustSuffix = "~xhdpi";
        } else if (adjust >= 2.8f && adjust < 4.1f){
            s_iconAdjustSuffix = "~xxhdpi";
        } else {
            s_iconAdjustSuffix = "~xxxhdpi";
        }
    }
}
