package com.cydelor.advanceditor.editbase.util;

import android.content.Context;

import com.cydelor.common.utils.ThreadUtils;

/** Screen measures for the editor base. */
public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return ThreadUtils.dp2px(context, dp);
    }

    /** The system's status bar height in pixels, 0 when the platform does not name one. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when no such resource exists, hence the 0 result.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
