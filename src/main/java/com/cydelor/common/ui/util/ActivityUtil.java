package com.cydelor.common.ui.util;

import android.app.Activity;

/** Whether an activity can still show things: not finishing and not destroyed. */
public class ActivityUtil {
    public static boolean isValid(Activity activity) {
        // A null activity counts as invalid.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
