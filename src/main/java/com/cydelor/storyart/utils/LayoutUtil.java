package com.cydelor.storyart.utils;

import android.content.res.Resources;

/**
 * Sizes of the onboarding layout.
 */
public class LayoutUtil {
    /** The side of the square guide videos: the screen width. */
    public static int getVideoSize() {
        // The whole display's width from system resources, not the width of this activity's
        // window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
