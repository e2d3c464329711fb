/*
 * Maps the display width in pixels to a resolution tier: under 480 gives 800, 480 to 719 gives
 * 1200, and 720 or more gives 1600.
 */
package com.cydelor.slideplayersdk.file;

import android.content.Context;

public class ScreenUtil {

    public static int getResolutionByWidth(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (screenWidth < 480) {
            return 800;
        } else if (screenWidth < 720) {
            return 1200;
        }
        return 1600;
    }
}
