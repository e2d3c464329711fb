package com.cydelor.codecsdk.base.util;

import android.app.ActivityManager;
import android.content.Context;

public final class DeviceUtils {

    /**
     * Low-RAM devices decode at a small size.
     */
    public static boolean needsSmallSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null ActivityManager counts as not low-RAM, so the full size is used.
        return am != null && am.isLowRamDevice();
    }
}
