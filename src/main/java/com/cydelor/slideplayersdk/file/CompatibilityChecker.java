package com.cydelor.slideplayersdk.file;

import android.content.Context;

/**
 * Tells whether this device can't play slides; the view then never resumes. No device is known to
 * be unsupported.
 */
public class CompatibilityChecker {
    public static boolean check(Context context) {
        // Always false, whatever the device.
        return false;
    }
}
