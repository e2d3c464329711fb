package com.melnetor.gallery.util;

import android.os.SystemClock;

/** Drops repeated clicks: a click counts only when the last one is at least the interval ago. */
public class ClickUtil {
    /**
     * Static: one timer shared by every caller in the process.
     */
    private static long lastClickTime;

    public static boolean isClickable() {
        return isClickable(500);
    }

    public static synchronized boolean isClickable(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // Dropped clicks don't move the timer: with 500 ms, clicks 300 and 600 ms after a counted
        // one are dropped and counted.
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
