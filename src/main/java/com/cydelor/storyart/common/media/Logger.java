/*
 * Gates logging on one static level: the default 1 passes errors and verbose messages, while
 * setDebugEnabled(false) sets 6, above Log.WARN, which silences both.
 */
package com.cydelor.storyart.common.media;

import android.util.Log;

public class Logger {
    private static int logLevel = 1;

    public static void logError(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            Log.e(tag, msg);
        }
    }

    public static void setDebugEnabled(boolean bEnabled) {
        logLevel = bEnabled ? 1 : 6;
    }

    public static void logVerbose(String tag, String msg) {
        if (logLevel <= 1) {
            Log.v(tag, msg);
        }
    }
}
