package com.cydelor.mediabridgelib.util;

import android.content.res.Resources;

/**
 * The screen's size in pixels.
 */
public class ScreenSizeUtil {

    public static int getScreenWidth() {
        // Read through the system Resources, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
